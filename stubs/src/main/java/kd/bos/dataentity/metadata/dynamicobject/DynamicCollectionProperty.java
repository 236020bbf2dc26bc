// Stand-in for the platform's runtime collection property: rows (entries) of an item type, created on first read.
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.Collection;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.ICollectionProperty;

public class DynamicCollectionProperty extends DynamicProperty implements ICollectionProperty {
	protected DynamicObjectType itemType;

	public DynamicCollectionProperty() {
		this.propertyType = DynamicObjectCollection.class;
	}

	public DynamicCollectionProperty(String name, DynamicObjectType itemType) {
		this();
		this.name = name;
		this.itemType = itemType;
	}

	@ComplexPropertyAttribute(name = "ItemType")
	@Override
	public DynamicObjectType getItemType() {
		return itemType;
	}

	public void setItemType(DynamicObjectType itemType) {
		this.itemType = itemType;
	}

	public DynamicObjectType getDynamicCollectionItemPropertyType() {
		return itemType;
	}

	@Override
	public DynamicObjectCollection getValue(Object entity) {
		DynamicObjectCollection rows = (DynamicObjectCollection) super.getValue(entity);
		if (rows == null) {
			rows = new DynamicObjectCollection(itemType, entity);
			super.setValue(entity, rows);
		}
		return rows;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void setValue(Object entity, Object value) {
		if (value instanceof DynamicObjectCollection || value == null) {
			super.setValue(entity, value);
		} else {
			DynamicObjectCollection rows = getValue(entity);
			rows.clear();
			for (Object row : (Collection<Object>) value) {
				rows.add((DynamicObject) row);
			}
		}
	}
}
