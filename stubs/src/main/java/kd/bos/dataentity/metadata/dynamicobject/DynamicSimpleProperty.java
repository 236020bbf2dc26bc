// Stand-in for the platform's runtime simple property: typed scalar with default value, primary-key flag and SQL type.
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.utils.OrmUtils;

public class DynamicSimpleProperty extends DynamicProperty implements ISimpleProperty {
	protected boolean primaryKey;
	protected int dbType;
	protected Object defaultValue;

	public DynamicSimpleProperty() {
	}

	public DynamicSimpleProperty(String name, Class<?> propertyType, Object defaultValue) {
		this.name = name;
		this.propertyType = propertyType == null ? Object.class : propertyType;
		this.defaultValue = defaultValue;
	}

	@SimplePropertyAttribute(name = "PrimaryKey")
	@Override
	public boolean isPrimaryKey() {
		return primaryKey;
	}

	public void setPrimaryKey(boolean primaryKey) {
		this.primaryKey = primaryKey;
	}

	@Override
	public int getDbType() {
		return dbType != 0 ? dbType : OrmUtils.getDbType(propertyType);
	}

	@SimplePropertyAttribute(name = "DefValue")
	@Override
	public Object getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(Object defaultValue) {
		this.defaultValue = defaultValue;
	}

	/** A value never set reads as the default value. */
	@Override
	public Object getValue(Object entity) {
		Map<String, Object> storage = ((DynamicObject) entity).getDataStorage();
		return storage.containsKey(name) ? storage.get(name) : defaultValue;
	}

	@Override
	public void setValue(Object entity, Object value) {
		super.setValue(entity, propertyType == Object.class ? value : OrmUtils.convertValue(value, propertyType));
	}

	@Override
	public boolean shouldSerializeValue(Object entity) {
		return !Objects.equals(getValue(entity), defaultValue);
	}

	@Override
	public void resetValue(Object entity) {
		((DynamicObject) entity).getDataStorage().remove(name);
	}
}
