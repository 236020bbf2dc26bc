/*
 * Whole-number field: a decimal field with scale 0 and 10 digits, stored as INTEGER, whose runtime
 * property is an IntegerProp and whose editor bounds default to the int range. setEditorDefScope
 * writes the bounds into the editor map (BigIntField widens them to the long range).
 */
package kd.bos.metadata.entity.commonfield;

import java.sql.Types;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.IntegerProp;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class IntegerField extends DecimalField {
	@Override
	protected DecimalProp createDynamicProperty() {
		return new IntegerProp();
	}

	@Override
	public int getScale() {
		return 0;
	}

	@Override
	public int getPrecision() {
		return 10;
	}

	@Override
	public int getFieldDBType() {
		return Types.INTEGER;
	}

	@Override
	public Map<String, Object> createEditor() {
		Map<String, Object> editor = super.createEditor();
		editor.put("nt", "I");
		editor.remove("max");
		editor.remove("min");
		setEditorDefScope(editor);
		return editor;
	}

	/** Configured bounds as text; a side left open falls back to the int limit. */
	protected void setEditorDefScope(Map<String, Object> editor) {
		String max = getMaxDataScope();
		String min = getMinDataScope();
		editor.put("max", StringUtils.isNotBlank(max) ? max : String.valueOf(Integer.MAX_VALUE));
		editor.put("min", StringUtils.isNotBlank(min) ? min : String.valueOf(Integer.MIN_VALUE));
		editor.put("sysMax", String.valueOf(Integer.MAX_VALUE));
		editor.put("sysMin", String.valueOf(Integer.MIN_VALUE));
	}

	@Override
	public Map<String, Object> createEntityTreeNode() {
		Map<String, Object> col = super.createEntityTreeNode();
		col.put("DataType", "integer");
		return col;
	}
}
