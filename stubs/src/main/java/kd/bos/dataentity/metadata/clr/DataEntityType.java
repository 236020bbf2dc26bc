// Stand-in for the platform's reflective entity type: built by OrmUtils from the ORM annotations of a bean class.
package kd.bos.dataentity.metadata.clr;

import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.PkSnapshotSet;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.utils.OrmUtils;

public class DataEntityType implements IDataEntityType, Cloneable {
	protected Class<?> dataEntityClass;
	protected String name;
	protected String alias;
	protected String dbRouteKey;
	protected LocaleString displayName;
	protected DataEntityPropertyCollection properties;
	private Map<Object, PkSnapshotSet> pkSnapshots = Collections.synchronizedMap(new WeakHashMap<>());
	private transient Object template;
	private transient boolean templateTried;

	public DataEntityType(Class<?> dataEntityClass) {
		this.dataEntityClass = dataEntityClass;
		this.properties = new DataEntityPropertyCollection(this);
		DataEntityTypeAttribute att = dataEntityClass.getAnnotation(DataEntityTypeAttribute.class);
		this.name = att != null && !att.name().isEmpty() ? att.name() : dataEntityClass.getSimpleName();
		if (att != null) {
			this.alias = att.tableName().isEmpty() ? null : att.tableName();
			this.dbRouteKey = att.dbRouteKey().isEmpty() ? null : att.dbRouteKey();
		}
	}

	public static DataEntityType getDataEntityType(Class<?> type) {
		return OrmUtils.getDataEntityType(type);
	}

	public Class<?> getDataEntityClass() {
		return dataEntityClass;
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
	public void setAlias(String alias) {
		this.alias = alias;
	}

	@Override
	public String getDBRouteKey() {
		return dbRouteKey;
	}

	@Override
	public IDataEntityType getParent() {
		return null;
	}

	@Override
	public LocaleString getDisplayName() {
		return displayName;
	}

	public void setDisplayName(LocaleString displayName) {
		this.displayName = displayName;
	}

	@Override
	public DataEntityPropertyCollection getProperties() {
		return properties;
	}

	@Override
	public ISimpleProperty getPrimaryKey() {
		for (IDataEntityProperty p : properties) {
			if (p instanceof ISimpleProperty && ((ISimpleProperty) p).isPrimaryKey()) {
				return (ISimpleProperty) p;
			}
		}
		return null;
	}

	@Override
	public Object createInstance() {
		try {
			Constructor<?> ctor = dataEntityClass.getDeclaredConstructor();
			ctor.setAccessible(true);
			return ctor.newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot create an instance of " + dataEntityClass.getName(), e);
		}
	}

	/** A new instance kept to learn the values a constructor gives; null when the class cannot be instantiated. */
	Object getTemplate() {
		if (!templateTried) {
			templateTried = true;
			if (!Modifier.isAbstract(dataEntityClass.getModifiers()) && !dataEntityClass.isInterface()) {
				try {
					template = createInstance();
				} catch (Throwable e) {
					template = null;
				}
			}
		}
		return template;
	}

	public void setPkSnapshot(Object dataEntity, PkSnapshotSet snapshotSet) {
		pkSnapshots.put(dataEntity, snapshotSet);
	}

	public PkSnapshotSet getPkSnapshot(Object dataEntity) {
		return pkSnapshots.get(dataEntity);
	}

	/** Copies the property list and each property, and clones collection item types, so aliases set on the copy stay there. */
	@Override
	public DataEntityType clone() throws CloneNotSupportedException {
		DataEntityType copy = (DataEntityType) super.clone();
		copy.properties = new DataEntityPropertyCollection(copy);
		for (IDataEntityProperty p : properties) {
			DataEntityProperty pc = ((DataEntityProperty) p).clone();
			pc.parent = copy;
			if (pc instanceof CollectionProperty) {
				IDataEntityType itemType = ((CollectionProperty) pc).getItemType();
				((CollectionProperty) pc).itemType = itemType == this ? copy : (IDataEntityType) itemType.clone();
			}
			copy.properties.add(pc);
		}
		return copy;
	}

	@Override
	public String toString() {
		return name;
	}
}
