/*
 * Parameter of the "toDate" default of a date-time field (JSON in the default value design): a
 * fixed date ("yyyy-MM-dd") or date-time ("yyyy-MM-dd HH:mm:ss"). buildDefValue2 turns it into a
 * TO_DATE formula read in the user's or the system's time zone, as the field converts.
 */
package kd.bos.metadata.entity.fielddefvalue;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.property.FieldDefValue;
import kd.bos.entity.property.FieldDefValueType;
import kd.bos.metadata.entity.commonfield.DateTimeField;
import kd.bos.service.TransType;

public class DateTimeDefValue {
	private String date;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	/** Null for a blank date. */
	public FieldDefValue buildDefValue2(DateTimeField field) {
		if (StringUtils.isBlank(date)) {
			return null;
		}
		String value = date.trim();
		String format = value.length() > 15 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd";
		int transType = field.getTimeZoneTransType();
		String formula;
		if (transType == TransType.USERTIMEZONE.getValue()) {
			formula = String.format("TO_DATE(\"%s\",\"%s\", %s)", value, format, "GetUserTimeZoneId()");
		} else if (transType == TransType.SYSTIMEZONE.getValue()) {
			formula = String.format("TO_DATE(\"%s\",\"%s\", %s)", value, format, "GetSysTimeZoneId()");
		} else {
			formula = String.format("TO_DATE(\"%s\",\"%s\")", value, format);
		}
		FieldDefValue defValue2 = new FieldDefValue();
		defValue2.setDefValueType(FieldDefValueType.Formula);
		defValue2.setFormula(formula);
		return defValue2;
	}
}
