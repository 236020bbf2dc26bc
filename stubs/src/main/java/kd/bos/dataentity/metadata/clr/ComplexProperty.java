// Stand-in for the platform's reflective complex property: a nested bean whose type comes from the getter's return type.
package kd.bos.dataentity.metadata.clr;

import java.lang.reflect.Method;

import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.OrmUtils;

public class ComplexProperty extends DataEntityProperty implements IComplexProperty {
	private IDataEntityType complexType;

	public ComplexProperty(String name, Method getter, Method setter) {
		super(name, getter, setter);
	}

	@Override
	public IDataEntityType getComplexType() {
		if (complexType == null) {
			complexType = OrmUtils.getDataEntityType(propertyType);
		}
		return complexType;
	}
}
