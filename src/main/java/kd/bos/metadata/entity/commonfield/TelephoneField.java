/*
 * Telephone number field: text stored in an NVARCHAR column, optionally encrypted or shown as a
 * password, edited by a "telephone" editor.
 */
package kd.bos.metadata.entity.commonfield;

import java.sql.Types;
import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.property.TextProp;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.metadata.form.mcontrol.mobtable.tablecolumn.TextMobTableColumnAp;
import kd.sdk.annotation.SdkPublic;

/**
 * Has no MaxLength setting of its own, so both the property length and the column length come from
 * getFieldLen, which Field gives as 50 for a non-CHAR column.
 */
@SdkPublic
public class TelephoneField extends Field<TextProp> {
	private boolean password;

	@SimplePropertyAttribute(name = "Password")
	public boolean isPassword() {
		return password;
	}

	public void setPassword(boolean password) {
		this.password = password;
	}

	@Override
	protected TextProp createDynamicProperty() {
		return new TextProp();
	}

	@Override
	protected void setDynamicProperty(TextProp prop) {
		super.setDynamicProperty(prop);
		// NVARCHAR is not CHAR, so Field.getFieldLen yields 50 and input is capped at the column
		// length.
		prop.setMaxLength(getFieldLen());
		// The Encrypt flag is copied here because Field.setDynamicProperty does not copy it.
		prop.setEncrypt(isEncrypt());
	}

	@Override
	protected FieldEdit createServerEditor() {
		// Uses the same server editor as TextField.
		return new TextEdit();
	}

	@Override
	public Map<String, Object> createEditor() {
		Map<String, Object> editor = super.createEditor();
		editor.put("type", "telephone");
		if (isPassword()) {
			// The pwd flag is only added when set; without it the client shows a plain box.
			editor.put("pwd", true);
		}
		return editor;
	}

	@Override
	public int getFieldDBType() {
		// NVARCHAR makes Field.getDBDefValue give a single blank as the column default.
		return Types.NVARCHAR;
	}

	@Override
	public String getMobTableColFieldType() {
		return TextMobTableColumnAp.class.getName();
	}
}
