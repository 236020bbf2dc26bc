// Stand-in for the platform's filter row: field, compare type id, value, brackets and the logic (0 and, 1 or) joining it to the next row.
package kd.bos.entity.filter;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class SimpleFilterRow {
	private String fieldName;
	private String compareType;
	private String value;
	private String leftBracket;
	private String rightBracket;
	private String logic;

	@SimplePropertyAttribute(name = "FieldName")
	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	@SimplePropertyAttribute(name = "CompareType")
	public String getCompareType() {
		return compareType;
	}

	public void setCompareType(String compareType) {
		this.compareType = compareType;
	}

	@SimplePropertyAttribute(name = "Value")
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@SimplePropertyAttribute(name = "LeftBracket")
	public String getLeftBracket() {
		return leftBracket;
	}

	public void setLeftBracket(String leftBracket) {
		this.leftBracket = leftBracket;
	}

	@SimplePropertyAttribute(name = "RightBracket")
	public String getRightBracket() {
		return rightBracket;
	}

	public void setRightBracket(String rightBracket) {
		this.rightBracket = rightBracket;
	}

	@SimplePropertyAttribute(name = "Logic")
	public String getLogic() {
		return logic;
	}

	public void setLogic(String logic) {
		this.logic = logic;
	}
}
