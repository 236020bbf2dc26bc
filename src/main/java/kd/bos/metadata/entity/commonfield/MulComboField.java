/*
 * Multi-select combo field: several item values kept in one text value as ",v1,v2,"; the runtime
 * property is a MulComboProp and the editor a "mulcombo" (or a flat "checkboxgroup").
 */
package kd.bos.metadata.entity.commonfield;

import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.MulComboProp;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class MulComboField extends ComboField {
	@Override
	protected ComboProp createDynamicProperty() {
		return new MulComboProp();
	}

	@Override
	public Map<String, Object> createEditor() {
		Map<String, Object> editor = super.createEditor();
		editor.put("type", StringUtils.equals(getOptionDisplayMode(), "flat") ? "checkboxgroup" : "mulcombo");
		return editor;
	}

	@Override
	public String getCompareGroupID() {
		return "12";
	}

	@Override
	public Map<String, Object> createEntityTreeNode() {
		Map<String, Object> col = super.createEntityTreeNode();
		col.put("Type", "MulComboListColumnAp");
		return col;
	}
}
