// Stand-in for the platform's main organisation property: the organisation field that owns the bill.
package kd.bos.entity.property;

public class MainOrgProp extends OrgProp {
}
