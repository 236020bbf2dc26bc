// Stand-in for the platform's date-time property: a DATETIME column with time zone conversion, range and default value settings.
package kd.bos.entity.property;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class DateTimeProp extends FieldProp {
	private String defValueText;
	private FieldDefValue defValue2;
	private int timeZoneTransType;
	private String relateOrg;
	private boolean useRegion;
	private int regionType;
	private Date minDate;
	private Date maxDate;
	private String relateDateTimeRange;
	private boolean startDateTimeRange;
	private String quickOptions;

	public DateTimeProp() {
		this.propertyType = Date.class;
	}

	@SimplePropertyAttribute(name = "DefValueText")
	public String getDefValueText() {
		return defValueText;
	}

	public void setDefValueText(String defValueText) {
		this.defValueText = defValueText;
	}

	@ComplexPropertyAttribute(name = "DefValue2")
	public FieldDefValue getDefValue2() {
		return defValue2;
	}

	public void setDefValue2(FieldDefValue defValue2) {
		this.defValue2 = defValue2;
	}

	@SimplePropertyAttribute(name = "TimeZoneTransType")
	public int getTimeZoneTransType() {
		return timeZoneTransType;
	}

	public void setTimeZoneTransType(int timeZoneTransType) {
		this.timeZoneTransType = timeZoneTransType;
	}

	@SimplePropertyAttribute(name = "RelateOrg")
	public String getRelateOrg() {
		return relateOrg;
	}

	public void setRelateOrg(String relateOrg) {
		this.relateOrg = relateOrg;
	}

	@SimplePropertyAttribute(name = "UseRegion")
	public boolean isUseRegion() {
		return useRegion;
	}

	public void setUseRegion(boolean useRegion) {
		this.useRegion = useRegion;
	}

	@SimplePropertyAttribute(name = "RegionType")
	public int getRegionType() {
		return regionType;
	}

	public void setRegionType(int regionType) {
		this.regionType = regionType;
	}

	@SimplePropertyAttribute(name = "MinDate")
	public Date getMinDate() {
		return minDate;
	}

	public void setMinDate(Date minDate) {
		this.minDate = minDate;
	}

	@SimplePropertyAttribute(name = "MaxDate")
	public Date getMaxDate() {
		return maxDate;
	}

	public void setMaxDate(Date maxDate) {
		this.maxDate = maxDate;
	}

	@SimplePropertyAttribute(name = "RelateDateTimeRange")
	public String getRelateDateTimeRange() {
		return relateDateTimeRange;
	}

	public void setRelateDateTimeRange(String relateDateTimeRange) {
		this.relateDateTimeRange = relateDateTimeRange;
	}

	@SimplePropertyAttribute(name = "StartDateTimeRange")
	public boolean isStartDateTimeRange() {
		return startDateTimeRange;
	}

	public void setStartDateTimeRange(boolean startDateTimeRange) {
		this.startDateTimeRange = startDateTimeRange;
	}

	@SimplePropertyAttribute(name = "QuickOptions")
	public String getQuickOptions() {
		return quickOptions;
	}

	public void setQuickOptions(String quickOptions) {
		this.quickOptions = quickOptions;
	}

	public void setDefValue(String defValue) {
		this.defValueText = defValue;
	}

	/** The pattern of this property's values (date and time). */
	public DateFormat getDateFormat() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	}

	@Override
	public String getFilterControlType() {
		return "datetime";
	}

	@Override
	public String getCompareGroupID() {
		return "5,0,2,4";
	}
}
