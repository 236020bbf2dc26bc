/*
 * Single radio button: a boolean value kept in a CHAR column as "1" or "0", shown by a "radio"
 * editor captioned with the field name.
 */
package kd.bos.metadata.entity.commonfield;

import java.sql.Types;
import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.property.BooleanProp;
import kd.sdk.annotation.SdkPublic;

/**
 * The single defValue feeds both the runtime BooleanProp default and the column default, so the
 * stored default and the runtime default stay in step.
 */
@SdkPublic
public class RadioField extends Field<BooleanProp> {
	private boolean defValue;

	@SimplePropertyAttribute(name = "DefValue")
	public boolean getDefValue() {
		return defValue;
	}

	public void setDefValue(boolean defValue) {
		this.defValue = defValue;
	}

	@Override
	protected BooleanProp createDynamicProperty() {
		return new BooleanProp();
	}

	@Override
	protected void setDynamicProperty(BooleanProp prop) {
		// Runs the base setup first so name, alias, DB ignore, table group and features are set
		// before the default is added.
		super.setDynamicProperty(prop);
		prop.setDefValue(getDefValue());
	}

	@Override
	public Map<String, Object> createEditor() {
		Map<String, Object> editor = super.createEditor();
		editor.put("type", "radio");
		// The caption is the field's display name, shown beside the button.
		editor.put("caption", getName());
		return editor;
	}

	@Override
	public int getFieldDBType() {
		// CHAR also makes Field.getFieldLen return 1, giving a one-character column.
		return Types.CHAR;
	}

	@Override
	public String getDBDefValue() {
		// Overrides Field's blank CHAR default: a true design default gives "1", false gives "0".
		return getDefValue() ? "1" : "0";
	}

	@Override
	public String getFilterControlType() {
		// Filtered as an enum choice rather than as free text.
		return "enum";
	}

	@Override
	public String getRptColFieldType() {
		return "boolean";
	}
}
