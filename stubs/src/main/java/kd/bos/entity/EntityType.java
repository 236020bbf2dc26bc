// Stand-in for the platform's runtime entity type: a DynamicObjectType whose properties are the fields (and entries) of an entity.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.IFieldHandle;

public class EntityType extends DynamicObjectType {
	/** The field properties of this entity by name: entries and key properties are not fields. */
	public Map<String, IDataEntityProperty> getFields() {
		Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
		for (IDataEntityProperty p : properties) {
			if (p instanceof IFieldHandle && !((IFieldHandle) p).isSysField()) {
				fields.put(p.getName(), p);
			}
		}
		return fields;
	}
}
