/*
 * Metadata for a custom designer control, pairing a new CustomDesigner runtime object with a
 * client control map whose type is customdesigner.
 */
package kd.bos.metadata.form.control;

import java.util.Map;

import kd.bos.form.control.CustomDesigner;
import kd.bos.metadata.form.ControlAp;

/**
 * 自定义设计器控件元数据
 */
public class CustomDesignerAp extends ControlAp<CustomDesigner> {

	@Override
	protected CustomDesigner createRuntimeControl() {
		return new CustomDesigner();
	}
	
    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> ctl = super.createControl();
        ctl.put("type", "customdesigner");
        return ctl;
    }


}
