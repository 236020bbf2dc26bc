// Stand-in for the platform's flex property: a reference to flex (auxiliary dimension) rows of one flex type, based on another reference field.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class FlexProp extends BasedataProp {
	private int flexTypeId;
	private String basePropertyKey;

	@SimplePropertyAttribute(name = "FlexTypeId")
	public int getFlexTypeId() {
		return flexTypeId;
	}

	public void setFlexTypeId(int flexTypeId) {
		this.flexTypeId = flexTypeId;
	}

	@SimplePropertyAttribute(name = "BasePropertyKey")
	public String getBasePropertyKey() {
		return basePropertyKey;
	}

	public void setBasePropertyKey(String basePropertyKey) {
		this.basePropertyKey = basePropertyKey;
	}
}
