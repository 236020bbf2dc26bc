// Stand-in for the platform's decimal property: a DECIMAL column with precision, scale, range and display switches.
package kd.bos.entity.property;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.SummaryToField;

public class DecimalProp extends FieldProp {
	private int precision = 23;
	private int scale = 10;
	private boolean enableNull;
	private String controlPropName;
	private String dataScope;
	private BigDecimal min;
	private BigDecimal max;
	private boolean inclMin;
	private boolean inclMax;
	private boolean useRegion;
	private boolean zeroShow;
	private SummaryToField summaryToField;

	public DecimalProp() {
		this.propertyType = BigDecimal.class;
		this.defaultValue = BigDecimal.ZERO;
	}

	@SimplePropertyAttribute(name = "Precision")
	public int getPrecision() {
		return precision;
	}

	public void setPrecision(int precision) {
		this.precision = precision;
	}

	@SimplePropertyAttribute(name = "Scale")
	public int getScale() {
		return scale;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	@SimplePropertyAttribute(name = "EnableNull")
	public boolean isEnableNull() {
		return enableNull;
	}

	public void setEnableNull(boolean enableNull) {
		this.enableNull = enableNull;
	}

	@SimplePropertyAttribute(name = "ControlPropName")
	public String getControlPropName() {
		return controlPropName;
	}

	public void setControlPropName(String controlPropName) {
		this.controlPropName = controlPropName;
	}

	@SimplePropertyAttribute(name = "DataScope")
	public String getDataScope() {
		return dataScope;
	}

	public void setDataScope(String dataScope) {
		this.dataScope = dataScope;
	}

	@SimplePropertyAttribute(name = "Min")
	public BigDecimal getMin() {
		return min;
	}

	public void setMin(BigDecimal min) {
		this.min = min;
	}

	@SimplePropertyAttribute(name = "Max")
	public BigDecimal getMax() {
		return max;
	}

	public void setMax(BigDecimal max) {
		this.max = max;
	}

	@SimplePropertyAttribute(name = "InclMin")
	public boolean isInclMin() {
		return inclMin;
	}

	public void setInclMin(boolean inclMin) {
		this.inclMin = inclMin;
	}

	@SimplePropertyAttribute(name = "InclMax")
	public boolean isInclMax() {
		return inclMax;
	}

	public void setInclMax(boolean inclMax) {
		this.inclMax = inclMax;
	}

	@SimplePropertyAttribute(name = "UseRegion")
	public boolean isUseRegion() {
		return useRegion;
	}

	public void setUseRegion(boolean useRegion) {
		this.useRegion = useRegion;
	}

	@SimplePropertyAttribute(name = "ZeroShow")
	public boolean isZeroShow() {
		return zeroShow;
	}

	public void setZeroShow(boolean zeroShow) {
		this.zeroShow = zeroShow;
	}

	@ComplexPropertyAttribute(name = "SummaryToField")
	public SummaryToField getSummaryToField() {
		return summaryToField;
	}

	public void setSummaryToField(SummaryToField summaryToField) {
		this.summaryToField = summaryToField;
	}

	public void setDefValue(BigDecimal defValue) {
		this.defaultValue = defValue;
	}

	@Override
	public String getFilterControlType() {
		return "number";
	}

	@Override
	public String getCompareGroupID() {
		return "0,4,15";
	}
}
