// Stand-in for the platform's runtime entity: property values of a DynamicObjectType, read and written by property name.
package kd.bos.dataentity.entity;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.utils.OrmUtils;

public class DynamicObject {
	private final DynamicObjectType dataEntityType;
	private final Map<String, Object> storage = new HashMap<>();
	private final DataEntityState dataEntityState = new DataEntityState();
	private Object parent;

	public DynamicObject(DynamicObjectType type) {
		this.dataEntityType = type;
	}

	public DynamicObjectType getDynamicObjectType() {
		return dataEntityType;
	}

	public DynamicObjectType getDataEntityType() {
		return dataEntityType;
	}

	/** Raw values by property name, as the properties store them. */
	public Map<String, Object> getDataStorage() {
		return storage;
	}

	public DataEntityState getDataEntityState() {
		return dataEntityState;
	}

	public Object getParent() {
		return parent;
	}

	public void setParent(Object parent) {
		this.parent = parent;
	}

	public boolean containsProperty(String name) {
		return dataEntityType.getProperty(name) != null;
	}

	private DynamicProperty property(String name) {
		DynamicProperty p = dataEntityType.getProperty(name);
		if (p == null) {
			throw new IllegalArgumentException(String.format("Entity type %s has no property %s", dataEntityType.getName(), name));
		}
		return p;
	}

	public Object get(String name) {
		return property(name).getValue(this);
	}

	public Object get(IDataEntityProperty property) {
		return property.getValue(this);
	}

	public void set(String name, Object value) {
		property(name).setValue(this, value);
	}

	public void set(IDataEntityProperty property, Object value) {
		property.setValue(this, value);
	}

	public Object getPkValue() {
		ISimpleProperty pk = dataEntityType.getPrimaryKey();
		return pk == null ? null : pk.getValue(this);
	}

	public String getString(String name) {
		Object v = get(name);
		return v == null ? null : v.toString();
	}

	public int getInt(String name) {
		return (Integer) OrmUtils.convertValue(get(name), int.class);
	}

	public long getLong(String name) {
		return (Long) OrmUtils.convertValue(get(name), long.class);
	}

	public boolean getBoolean(String name) {
		return (Boolean) OrmUtils.convertValue(get(name), boolean.class);
	}

	public Date getDate(String name) {
		return (Date) OrmUtils.convertValue(get(name), Date.class);
	}

	/** The text of a multi-language property; plain text or a map is turned into a LocaleString and stored back. */
	public LocaleString getLocaleString(String name) {
		Object v = get(name);
		if (v instanceof LocaleString) {
			return (LocaleString) v;
		}
		LocaleString ls = v == null ? new LocaleString() : (LocaleString) OrmUtils.convertValue(v, LocaleString.class);
		storage.put(name, ls);
		return ls;
	}

	public DynamicObject getDynamicObject(String name) {
		return (DynamicObject) get(name);
	}

	public DynamicObjectCollection getDynamicObjectCollection(String name) {
		return (DynamicObjectCollection) get(name);
	}

	@Override
	public String toString() {
		return dataEntityType.getName() + storage;
	}
}
