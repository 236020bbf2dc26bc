// Stand-in for the platform's modifier property: the user who last saved a row.
package kd.bos.entity.property;

public class ModifierProp extends UserProp {
}
