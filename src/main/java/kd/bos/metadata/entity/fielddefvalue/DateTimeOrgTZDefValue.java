/*
 * Parameter of the "getTodayOrgTZ" default of a date-time field (JSON in the default value
 * design): the function to run and the org field whose time zone it uses.
 */
package kd.bos.metadata.entity.fielddefvalue;

public class DateTimeOrgTZDefValue {
	private String funcName;
	private String orgField;

	public String getFuncName() {
		return funcName;
	}

	public void setFuncName(String funcName) {
		this.funcName = funcName;
	}

	public String getOrgField() {
		return orgField;
	}

	public void setOrgField(String orgField) {
		this.orgField = orgField;
	}
}
