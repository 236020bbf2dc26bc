// Stand-in for the platform's referenced property entry: the name of one property of a referenced entity that a field loads.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class RefProp {
	private String name;

	@SimplePropertyAttribute(name = "Name")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
