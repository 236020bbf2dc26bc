// Stand-in for the platform's item class property: a reference whose entity is chosen by the companion item class type property.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class ItemClassProp extends BasedataProp {
	private String typePropName;

	@SimplePropertyAttribute(name = "TypePropName")
	public String getTypePropName() {
		return typePropName;
	}

	public void setTypePropName(String typePropName) {
		this.typePropName = typePropName;
	}
}
