// Stand-in for the platform's runtime entity type: named, table alias and route, registered properties, creates DynamicObjects.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DynamicObjectType implements IDataEntityType, Cloneable {
	protected String name;
	protected String alias;
	protected String dbRouteKey;
	protected String extendName;
	protected LocaleString displayName;
	protected DynamicObjectType parent;
	protected boolean dbIgnore;
	protected DataEntityPropertyCollection properties = new DataEntityPropertyCollection(this);

	public DynamicObjectType() {
	}

	public DynamicObjectType(String name) {
		this.name = name;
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

	@Override
	public void setAlias(String alias) {
		this.alias = alias;
	}

	@SimplePropertyAttribute(name = "DBRouteKey")
	@Override
	public String getDBRouteKey() {
		return dbRouteKey;
	}

	public void setDBRouteKey(String dbRouteKey) {
		this.dbRouteKey = dbRouteKey;
	}

	@SimplePropertyAttribute(name = "DisplayName")
	@Override
	public LocaleString getDisplayName() {
		return displayName;
	}

	public void setDisplayName(LocaleString displayName) {
		this.displayName = displayName;
	}

	@SimplePropertyAttribute(name = "ExtendName")
	public String getExtendName() {
		return extendName;
	}

	public void setExtendName(String extendName) {
		this.extendName = extendName;
	}

	/** Live list: adding a DynamicProperty makes this type its parent. */
	@CollectionPropertyAttribute(name = "Properties", collectionItemPropertyType = DynamicProperty.class)
	@Override
	public DataEntityPropertyCollection getProperties() {
		return properties;
	}

	public boolean isDbIgnore() {
		return dbIgnore;
	}

	public void setDbIgnore(boolean dbIgnore) {
		this.dbIgnore = dbIgnore;
	}

	@Override
	public DynamicObjectType getParent() {
		return parent;
	}

	public void setParent(DynamicObjectType parent) {
		this.parent = parent;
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

	public DynamicProperty getProperty(String name) {
		return (DynamicProperty) properties.get(name);
	}

	public DynamicProperty findProperty(String name) {
		return getProperty(name);
	}

	@Override
	public DynamicObject createInstance() {
		return new DynamicObject(this);
	}

	public DynamicSimpleProperty registerProperty(String name, Class<?> propertyType, Object defaultValue, boolean readOnly) {
		// The readOnly argument is ignored in this stub, so the property it registers carries no
		// read-only flag; the platform's registerProperty makes a read-only property when that
		// argument is true.
		return registerSimpleProperty(new DynamicSimpleProperty(name, propertyType, defaultValue));
	}

	public <T extends DynamicSimpleProperty> T registerSimpleProperty(T property) {
		addProperty(property);
		return property;
	}

	public <T extends DynamicCollectionProperty> T registerCollectionProperty(T property) {
		addProperty(property);
		if (property.getItemType() != null) {
			property.getItemType().setParent(this);
		}
		return property;
	}

	/** Adds a property; a second property of the same name is refused. */
	public void addProperty(DynamicProperty property) {
		if (properties.containsKey(property.getName())) {
			throw new IllegalStateException(String.format("Entity type %s already has a property %s", name, property.getName()));
		}
		properties.add(property);
	}

	/** Copies every property and clones collection item types, so aliases set on the copy stay there. */
	@Override
	public DynamicObjectType clone() throws CloneNotSupportedException {
		DynamicObjectType copy = (DynamicObjectType) super.clone();
		copy.properties = new DataEntityPropertyCollection(copy);
		for (IDataEntityProperty p : properties) {
			DynamicProperty pc = ((DynamicProperty) p).clone();
			if (pc instanceof DynamicCollectionProperty && ((DynamicCollectionProperty) pc).itemType != null) {
				DynamicObjectType itemType = ((DynamicCollectionProperty) pc).itemType.clone();
				itemType.setParent(copy);
				((DynamicCollectionProperty) pc).itemType = itemType;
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
