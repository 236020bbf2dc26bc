// Stand-in for the platform's organisation of a delegate relation: its number.
package kd.bos.entity.property.org;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class OrgRelationItemOrg {
	private String number;

	@SimplePropertyAttribute(name = "Number")
	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}
}
