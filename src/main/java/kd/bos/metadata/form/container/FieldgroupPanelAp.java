/*
 * Serializes a flex panel as a field group panel and adds whether its title is shown.
 */
package kd.bos.metadata.form.container;

import java.util.Map;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class FieldgroupPanelAp extends FlexPanelAp {

	private boolean showTitle;

	@SimplePropertyAttribute(name = "ShowTitle")
	@DefaultValueAttribute("false")
	public boolean isShowTitle() {
		return showTitle;
	}

	public void setShowTitle(boolean showLabel) {
		this.showTitle = showLabel;
	}

	@Override
	public Map<String, Object> createControl() {
		Map<String, Object> ctl = super.createControl();
		ctl.put("type", "fieldgrouppanel");
		// Written even when false, unlike options that are omitted at their default, so clients
		// always receive sti.
		ctl.put("sti", this.isShowTitle());
		return ctl;
	}
}
