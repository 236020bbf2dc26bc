/*
 * Multi-language text field: a MuliLangTextProp whose per-language values live in the entity's
 * locale table (<table>_L); GL also keeps the value in the main table column.
 */
package kd.bos.metadata.entity.commonfield;

import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.TextProp;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class MuliLangTextField extends TextField {
	private boolean gl;

	@SimplePropertyAttribute(name = "GL")
	public boolean isGL() {
		return gl;
	}

	public void setGL(boolean gl) {
		this.gl = gl;
	}

	@Override
	protected TextProp createDynamicProperty() {
		return new MuliLangTextProp();
	}

	@Override
	protected void setDynamicProperty(TextProp prop) {
		super.setDynamicProperty(prop);
		((MuliLangTextProp) prop).setGL(isGL());
	}

	@Override
	public Map<String, Object> createEditor() {
		Map<String, Object> editor = super.createEditor();
		editor.put("type", "multilangtext");
		return editor;
	}
}
