// Stand-in for the platform's reflective ORM property base: a getter/setter pair on a bean class.
package kd.bos.dataentity.metadata.clr;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.OrmUtils;

public abstract class DataEntityProperty implements IDataEntityProperty, Cloneable {
	protected String name;
	protected String alias;
	protected LocaleString displayName;
	protected Class<?> propertyType;
	protected Method getter;
	protected Method setter;
	protected DataEntityType parent;
	protected boolean dbIgnore;

	protected DataEntityProperty(String name, Method getter, Method setter) {
		this.name = name;
		this.getter = getter;
		this.setter = setter;
		this.propertyType = getter.getReturnType();
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getAlias() {
		return alias;
	}

	@Override
	public LocaleString getDisplayName() {
		return displayName;
	}

	public void setDisplayName(LocaleString displayName) {
		this.displayName = displayName;
	}

	@Override
	public Class<?> getPropertyType() {
		return propertyType;
	}

	@Override
	public DataEntityType getParent() {
		return parent;
	}

	@Override
	public boolean isDbIgnore() {
		return dbIgnore;
	}

	@Override
	public String getTableGroup() {
		return null;
	}

	@Override
	public Object getValue(Object entity) {
		return entity == null ? null : invoke(getter, entity);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public void setValue(Object entity, Object value) {
		if (entity == null) {
			return;
		}
		if (setter == null) {
			Object current = getValue(entity);
			if (current instanceof Collection && current != value) {
				((Collection) current).clear();
				if (value instanceof Collection) {
					((Collection) current).addAll((Collection) value);
				}
			}
			return;
		}
		invoke(setter, entity, OrmUtils.convertValue(value, setter.getParameterTypes()[0]));
	}

	private static Object invoke(Method m, Object target, Object... args) {
		try {
			return m.invoke(target, args);
		} catch (InvocationTargetException e) {
			Throwable t = e.getCause();
			throw t instanceof RuntimeException ? (RuntimeException) t : new IllegalStateException(t);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public DataEntityProperty clone() {
		try {
			return (DataEntityProperty) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String toString() {
		return name;
	}
}
