/*
 * Time-of-day field: seconds since midnight in an INTEGER column, a TimeProp at runtime with an
 * optional "HH:mm:ss" default, edited by a "time" editor.
 */
package kd.bos.metadata.entity.commonfield;

import java.sql.Types;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.property.TimeProp;
import kd.bos.metadata.form.mcontrol.mobtable.tablecolumn.TimeMobTableColumnAp;
import kd.sdk.annotation.SdkPublic;

/**
 * The default value and empty text are kept as text and passed on without parsing; the column,
 * filter, report and mobile types all treat the value as a time.
 */
@SdkPublic
public class TimeField extends Field<TimeProp> {
	/**
	 * Passed unchanged to the TimeProp; it is not validated against any format here.
	 */
	private String defValue;
	private LocaleString emptyText;

	@SimplePropertyAttribute(name = "DefValue")
	public String getDefValue() {
		return defValue;
	}

	public void setDefValue(String defValue) {
		this.defValue = defValue;
	}

	@SimplePropertyAttribute(name = "EmptyText")
	public LocaleString getEmptyText() {
		return emptyText;
	}

	public void setEmptyText(LocaleString emptyText) {
		this.emptyText = emptyText;
	}

	@Override
	protected TimeProp createDynamicProperty() {
		return new TimeProp();
	}

	@Override
	protected void setDynamicProperty(TimeProp prop) {
		super.setDynamicProperty(prop);
		// Set after the base setup, which has already filled name, alias and the other common
		// settings.
		prop.setDefValue(getDefValue());
	}

	@Override
	public Map<String, Object> createEditor() {
		Map<String, Object> editor = super.createEditor();
		editor.put("type", "time");
		// The placeholder tip is only added when the empty text is not blank.
		if (StringUtils.isNotBlank(getEmptyText())) {
			editor.put("emptytip", getEmptyText());
		}
		return editor;
	}

	@Override
	public int getFieldDBType() {
		// INTEGER is not a character or date type, so Field.getDBDefValue takes its default branch
		// and the column defaults to "0".
		return Types.INTEGER;
	}

	@Override
	public String getCompareGroupID() {
		// These compare group ids are passed as one string to FilterMetadata.getCompareTypes,
		// replacing Field's "0,1,2".
		return "5,0,1,2,4";
	}

	@Override
	public String getFilterControlType() {
		// Uses a time filter control instead of text, matching the "time" report column type
		// below.
		return "time";
	}

	@Override
	public String getRptColFieldType() {
		return "time";
	}

	@Override
	public String getMobTableColFieldType() {
		return TimeMobTableColumnAp.class.getName();
	}
}
