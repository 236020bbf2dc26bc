// Stand-in for the platform's ORM property: reads and writes its value on an entity.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty extends IMetadata {
	Class<?> getPropertyType();

	Object getValue(Object entity);

	void setValue(Object entity, Object value);

	IDataEntityType getParent();

	boolean isDbIgnore();

	String getTableGroup();
}
