/*
 * Single-line text field: a TextProp limited to MaxLength characters with an optional default,
 * stored in an NVARCHAR column of that length, edited by a "text" editor (optionally as a password
 * box).
 */
package kd.bos.metadata.entity.commonfield;

import java.sql.Types;
import java.util.Map;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.property.TextProp;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.metadata.form.mcontrol.mobtable.tablecolumn.TextMobTableColumnAp;
import kd.sdk.annotation.SdkPublic;

/**
 * MaxLength drives the runtime property, the client editor ("ml") and the column length together;
 * for example MaxLength 200 gives TextProp max length 200, ml 200 and an NVARCHAR column of 200.
 */
@SdkPublic
public class TextField extends Field<TextProp> {
	/**
	 * Starts at 50, the same value as the getter's DefaultValueAttribute and Field's text column
	 * length.
	 */
	private int maxLength = 50;
	private boolean password;
	/**
	 * Copied as is to the TextProp; null leaves the property with no default.
	 */
	private String defValue;
	private LocaleString emptyText;

	@SimplePropertyAttribute(name = "MaxLength")
	@DefaultValueAttribute("50")
	public int getMaxLength() {
		return maxLength;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	@SimplePropertyAttribute(name = "Password")
	public boolean isPassword() {
		return password;
	}

	public void setPassword(boolean password) {
		this.password = password;
	}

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
	protected TextProp createDynamicProperty() {
		return new TextProp();
	}

	@Override
	protected void setDynamicProperty(TextProp prop) {
		// Base setup first, so name, alias and DB ignore are in place before the text settings are
		// added.
		super.setDynamicProperty(prop);
		prop.setMaxLength(getMaxLength());
		prop.setDefValue(getDefValue());
		// Field.setDynamicProperty does not copy Encrypt, so it is set here.
		prop.setEncrypt(isEncrypt());
	}

	@Override
	protected FieldEdit createServerEditor() {
		return new TextEdit();
	}

	@Override
	public Map<String, Object> createEditor() {
		Map<String, Object> editor = super.createEditor();
		editor.put("type", "text");
		editor.put("ml", getMaxLength());
		if (isPassword()) {
			editor.put("pwd", true);
		}
		// The placeholder tip is sent only when the empty text is not blank; otherwise the key is
		// absent.
		if (StringUtils.isNotBlank(getEmptyText())) {
			editor.put("emptytip", getEmptyText());
		}
		return editor;
	}

	@Override
	public int getFieldDBType() {
		return Types.NVARCHAR;
	}

	@Override
	public int getFieldLen() {
		// Replaces Field's fixed 50, so changing MaxLength also changes the column width.
		return getMaxLength();
	}

	@Override
	public String getMobTableColFieldType() {
		// Mobile tables show this field in a text column.
		return TextMobTableColumnAp.class.getName();
	}
}
