// Stand-in for the platform's runtime property base: named value slot of a DynamicObject, with column alias and table group.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicProperty implements IDataEntityProperty, Cloneable {
	protected String name;
	protected String alias;
	protected String tableGroup;
	protected LocaleString displayName;
	protected Class<?> propertyType = Object.class;
	protected DynamicObjectType parent;
	protected boolean dbIgnore;

	public DynamicProperty() {
	}

	@SimplePropertyAttribute(name = "Name")
	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@SimplePropertyAttribute(name = "Alias")
	@Override
	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	@SimplePropertyAttribute(name = "DisplayName")
	@Override
	public LocaleString getDisplayName() {
		return displayName;
	}

	public void setDisplayName(LocaleString displayName) {
		this.displayName = displayName;
	}

	@SimplePropertyAttribute(name = "TableGroup")
	@Override
	public String getTableGroup() {
		return tableGroup;
	}

	public void setTableGroup(String tableGroup) {
		this.tableGroup = tableGroup;
	}

	@SimplePropertyAttribute(name = "DbIgnore")
	@Override
	public boolean isDbIgnore() {
		return dbIgnore;
	}

	public void setDbIgnore(boolean dbIgnore) {
		this.dbIgnore = dbIgnore;
	}

	@Override
	public Class<?> getPropertyType() {
		return propertyType;
	}

	@Override
	public DynamicObjectType getParent() {
		return parent;
	}

	public void setParent(DynamicObjectType parent) {
		this.parent = parent;
	}

	@Override
	public Object getValue(Object entity) {
		return ((DynamicObject) entity).getDataStorage().get(name);
	}

	@Override
	public void setValue(Object entity, Object value) {
		((DynamicObject) entity).getDataStorage().put(name, value);
	}

	@Override
	public DynamicProperty clone() {
		try {
			return (DynamicProperty) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String toString() {
		return name;
	}
}
