// Stand-in for the platform's text property: a string column with maximum length and default text.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class TextProp extends FieldProp {
	private int maxLength;

	public TextProp() {
		this.propertyType = String.class;
	}

	@SimplePropertyAttribute(name = "MaxLength")
	public int getMaxLength() {
		return maxLength;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	public void setDefValue(String defValue) {
		this.defaultValue = defValue;
	}
}
