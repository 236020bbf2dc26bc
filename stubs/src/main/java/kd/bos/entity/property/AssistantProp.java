// Stand-in for the platform's assistant data property: a reference to assistant data rows of one assistant type.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.orm.query.QFilter;

public class AssistantProp extends BasedataProp {
	private String asstTypeId;
	private String asstParentId;
	private String asstCloudNumber;
	private String asstTypeNumber;

	@SimplePropertyAttribute(name = "AsstTypeId")
	public String getAsstTypeId() {
		return asstTypeId;
	}

	public void setAsstTypeId(String asstTypeId) {
		this.asstTypeId = asstTypeId;
	}

	@SimplePropertyAttribute(name = "AsstParentId")
	public String getAsstParentId() {
		return asstParentId;
	}

	public void setAsstParentId(String asstParentId) {
		this.asstParentId = asstParentId;
	}

	@SimplePropertyAttribute(name = "AsstCloudNumber")
	public String getAsstCloudNumber() {
		return asstCloudNumber;
	}

	public void setAsstCloudNumber(String asstCloudNumber) {
		this.asstCloudNumber = asstCloudNumber;
	}

	@SimplePropertyAttribute(name = "AsstTypeNumber")
	public String getAsstTypeNumber() {
		return asstTypeNumber;
	}

	public void setAsstTypeNumber(String asstTypeNumber) {
		this.asstTypeNumber = asstTypeNumber;
	}

	/** Rows of this property's assistant type; null when no type is set. */
	public QFilter getGroupQFilter() {
		if (asstTypeId == null || asstTypeId.trim().isEmpty()) {
			return null;
		}
		return new QFilter("group", "=", Long.valueOf(asstTypeId.trim()));
	}
}
