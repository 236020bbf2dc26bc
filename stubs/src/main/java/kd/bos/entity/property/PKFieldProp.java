// Stand-in for the platform's primary key property base: the id column of an entity or entry.
package kd.bos.entity.property;

public class PKFieldProp extends FieldProp {
}
