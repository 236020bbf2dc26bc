// Stand-in for the platform's organisation view scheme of an org field: carried from design to runtime (no settings read here).
package kd.bos.entity.property.org;

public class OrgViewSchemeProp {
}
