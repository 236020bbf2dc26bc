// Stand-in for the platform's boolean property: a check box value stored as '1'/'0'.
package kd.bos.entity.property;

public class BooleanProp extends FieldProp {
	public BooleanProp() {
		this.propertyType = Boolean.class;
		this.defaultValue = Boolean.FALSE;
	}

	public void setDefValue(boolean defValue) {
		this.defaultValue = defValue;
	}

	@Override
	public String getFilterControlType() {
		return "enum";
	}

	@Override
	public String getCompareGroupID() {
		return "10";
	}
}
