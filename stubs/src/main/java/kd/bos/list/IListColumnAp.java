// Stand-in for the platform's list column model: a list column that may be bound to an entity field.
package kd.bos.list;

public interface IListColumnAp {
    String getListFieldId();
}
