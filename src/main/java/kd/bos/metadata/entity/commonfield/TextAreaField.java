/*
 * Multi-line text field: a text field shown in a "textarea" editor.
 */
package kd.bos.metadata.entity.commonfield;

import java.util.Map;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class TextAreaField extends TextField {
	@Override
	public Map<String, Object> createEditor() {
		Map<String, Object> editor = super.createEditor();
		editor.put("type", "textarea");
		return editor;
	}
}
