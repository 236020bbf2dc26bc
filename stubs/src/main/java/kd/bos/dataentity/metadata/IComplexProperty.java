// Stand-in for the platform's complex ORM property: a nested object of another entity type.
package kd.bos.dataentity.metadata;

public interface IComplexProperty extends IDataEntityProperty {
	IDataEntityType getComplexType();
}
