// Stand-in for the platform's bill reference property: holds a row of another bill (number in BaseEntityId).
package kd.bos.entity.property;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class RefBillProp extends BasedataProp {
	private String numberProp;

	@SimplePropertyAttribute(name = "NumberProp")
	public String getNumberProp() {
		return numberProp;
	}

	public void setNumberProp(String numberProp) {
		this.numberProp = numberProp;
	}

	public void setBillEntityId(String billEntityId) {
		setBaseEntityId(billEntityId);
	}
}
