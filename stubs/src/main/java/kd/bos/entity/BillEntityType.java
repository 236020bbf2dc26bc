// Stand-in for the platform's bill runtime type: a main entity type with a bill number property.
package kd.bos.entity;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class BillEntityType extends MainEntityType {
	private String billNo;

	@SimplePropertyAttribute(name = "BillNo")
	public String getBillNo() {
		return billNo;
	}

	public void setBillNo(String billNo) {
		this.billNo = billNo;
	}
}
