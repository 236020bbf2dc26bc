// Stand-in for the platform's organisation relation setting of a bill: an item of the bill's relation list (no settings read here).
package kd.bos.entity.property.org;

public class OrgRelationConfig {
}
