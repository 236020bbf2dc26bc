// Stand-in for the platform's user property: a reference to user rows.
package kd.bos.entity.property;

public class UserProp extends BasedataProp {
}
