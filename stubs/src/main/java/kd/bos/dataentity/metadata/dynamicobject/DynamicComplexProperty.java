// Stand-in for the platform's runtime complex property: a nested DynamicObject of another type (reference data, for example).
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IComplexProperty;

public class DynamicComplexProperty extends DynamicProperty implements IComplexProperty {
	protected DynamicObjectType complexType;

	public DynamicComplexProperty() {
		this.propertyType = DynamicObject.class;
	}

	public DynamicComplexProperty(String name, DynamicObjectType complexType) {
		this();
		this.name = name;
		this.complexType = complexType;
	}

	@Override
	public DynamicObjectType getComplexType() {
		return complexType;
	}

	public DynamicObjectType getDynamicComplexPropertyType() {
		return complexType;
	}

	public void setComplexType(DynamicObjectType complexType) {
		this.complexType = complexType;
	}
}
