// Stand-in for the platform's time property: seconds of the day, optionally the start or end of a time range.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class TimeProp extends FieldProp {
	private String defValueText;
	private String relateTimeRange;
	private boolean startTimeRange;

	public TimeProp() {
		this.propertyType = Integer.class;
	}

	@SimplePropertyAttribute(name = "DefValueText")
	public String getDefValueText() {
		return defValueText;
	}

	public void setDefValueText(String defValueText) {
		this.defValueText = defValueText;
	}

	@SimplePropertyAttribute(name = "RelateTimeRange")
	public String getRelateTimeRange() {
		return relateTimeRange;
	}

	public void setRelateTimeRange(String relateTimeRange) {
		this.relateTimeRange = relateTimeRange;
	}

	@SimplePropertyAttribute(name = "StartTimeRange")
	public boolean isStartTimeRange() {
		return startTimeRange;
	}

	public void setStartTimeRange(boolean startTimeRange) {
		this.startTimeRange = startTimeRange;
	}

	public void setDefValue(String defValue) {
		this.defValueText = defValue;
	}

	@Override
	public String getFilterControlType() {
		return "time";
	}

	@Override
	public String getCompareGroupID() {
		return "5,0,1,2,4";
	}
}
