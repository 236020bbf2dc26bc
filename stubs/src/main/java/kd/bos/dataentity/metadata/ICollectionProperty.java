// Stand-in for the platform's collection ORM property: a list of objects of an item type.
package kd.bos.dataentity.metadata;

public interface ICollectionProperty extends IDataEntityProperty {
	IDataEntityType getItemType();
}
