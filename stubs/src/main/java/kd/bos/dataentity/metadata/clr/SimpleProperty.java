// Stand-in for the platform's reflective simple property: scalar value, primary-key flag, column alias, SQL type and default value.
package kd.bos.dataentity.metadata.clr;

import java.lang.reflect.Method;
import java.util.Objects;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.utils.OrmUtils;

public class SimpleProperty extends DataEntityProperty implements ISimpleProperty {
	protected boolean primaryKey;
	protected int dbType;
	protected String defaultValueText;
	private transient Object defaultValue;
	private transient boolean defaultResolved;

	public SimpleProperty(String name, Method getter, Method setter, SimplePropertyAttribute att, String defaultValueText) {
		super(name, getter, setter);
		this.alias = att.alias().isEmpty() ? null : att.alias();
		this.primaryKey = att.isPrimaryKey();
		this.dbType = att.dbType();
		this.dbIgnore = att.isDbIgnore();
		this.displayName = att.displayName().isEmpty() ? null : new LocaleString(att.displayName());
		this.defaultValueText = defaultValueText;
	}

	@Override
	public boolean isPrimaryKey() {
		return primaryKey;
	}

	@Override
	public int getDbType() {
		return dbType != 0 ? dbType : OrmUtils.getDbType(propertyType);
	}

	/**
	 * The value a new instance gets: the annotated default converted to the property type, or, when the class can be
	 * instantiated, what its constructor leaves in the property, else the Java default of the type.
	 */
	@Override
	public Object getDefaultValue() {
		if (!defaultResolved) {
			Object template = parent == null ? null : parent.getTemplate();
			if (template != null) {
				defaultValue = getValue(template);
			} else if (defaultValueText != null) {
				defaultValue = OrmUtils.convertValue(defaultValueText, propertyType);
			} else {
				defaultValue = OrmUtils.convertValue(null, propertyType);
			}
			defaultResolved = true;
		}
		return defaultValue;
	}

	@Override
	public boolean shouldSerializeValue(Object entity) {
		return !Objects.equals(getValue(entity), getDefaultValue());
	}

	@Override
	public void resetValue(Object entity) {
		setValue(entity, getDefaultValue());
	}
}
