// Stand-in for the platform's administrative division property: the id of a division as text.
package kd.bos.entity.property;

public class AdminDivisionProp extends FieldProp {
	public void setDefValue(String defValue) {
		this.defaultValue = defValue;
	}

	@Override
	public String getFilterControlType() {
		return "admindivision";
	}
}
