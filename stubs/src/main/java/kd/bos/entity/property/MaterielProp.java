// Stand-in for the platform's material property: a reference to material rows.
package kd.bos.entity.property;

public class MaterielProp extends BasedataProp {
}
