// Stand-in for the platform's entry runtime type: the rows of an entry, held by an EntryProp of the parent type.
package kd.bos.entity;

public class EntryType extends EntityType {
}
