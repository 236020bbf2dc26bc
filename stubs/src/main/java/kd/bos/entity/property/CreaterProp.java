// Stand-in for the platform's creator property: the user who created a row.
package kd.bos.entity.property;

public class CreaterProp extends UserProp {
}
