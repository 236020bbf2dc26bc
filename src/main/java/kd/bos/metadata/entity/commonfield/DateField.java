/*
 * Turns the date-time field into a date-only field: the constructor sets the region type to the
 * Date format, and the field builds a DateProp, a DateEdit server editor, and a client editor and
 * filter control both typed "date". Time zone conversion is always the system time zone, whatever
 * value is configured.
 */
package kd.bos.metadata.entity.commonfield;

import java.util.Map;

import kd.bos.entity.format.FormatTypes;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.service.InteTimeZone;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class DateField extends DateTimeField {
	public DateField() {
		this.setRegionType(FormatTypes.Date.getValue());
	}
	@Override
	public int getTimeZoneTransType() {
		return InteTimeZone.TransType.SysTimeZone.getValue();
	}

	@Override
	public DateTimeProp createDynamicProperty() {
		return new DateProp();
	}

	@Override
	protected FieldEdit createServerEditor() {
		return new DateEdit();
	}

	@SuppressWarnings("unchecked")
	@Override
	public Map<String, Object> createEditor() {
		// Keeps every entry the parent editor map holds and only replaces the type key.
		Map<String, Object> editor = super.createEditor();
		editor.put("type", "date");
		return editor;
	}



	@Override
	public String getFilterControlType() {
		return "date";
	}
}
