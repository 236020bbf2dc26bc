// Stand-in for the platform's simple ORM property: a scalar value with primary-key flag, SQL type and default.
package kd.bos.dataentity.metadata;

public interface ISimpleProperty extends IDataEntityProperty {
	boolean isPrimaryKey();

	int getDbType();

	Object getDefaultValue();

	boolean shouldSerializeValue(Object entity);

	void resetValue(Object entity);
}
