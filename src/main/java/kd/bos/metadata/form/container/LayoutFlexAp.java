/*
 * Describes a flex layout container. It holds the direction, wrap, child property collection and
 * icon position settings, writes them into the client map, and creates a LayoutFlex at runtime.
 */
package kd.bos.metadata.form.container;

import java.util.Map;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.container.LayoutFlex;
import kd.bos.metadata.form.ContainerAp;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

@KSObject(name = "LayoutFlexAp")
@SdkPublic
public class LayoutFlexAp extends ContainerAp<LayoutFlex> {

	/**
	 * Icon position value that is treated as the default and so is never written to the client
	 * map.
	 */
	private static final String DEFAULT_VALUE = "2";

	private String direction = "row";

	private boolean wrap = true;

	private String childrenPropertyCollection = "";
	/**
	 * Has no declared default and stays null until set, which keeps it out of the client map.
	 */
	private String iconPosition;

	@SimplePropertyAttribute
	@DefaultValueAttribute("row")
	public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	@SimplePropertyAttribute(name = "Wrap")
	@DefaultValueAttribute("true")
	public boolean isWrap() {
		return wrap;
	}

	public void setWrap(boolean warp) {
		this.wrap = warp;
	}

	@SimplePropertyAttribute
	@DefaultValueAttribute("")
	public String getChildrenPropertyCollection() {
		return childrenPropertyCollection;
	}

	public void setChildrenPropertyCollection(String childrenPropertyCollection) {
		this.childrenPropertyCollection = childrenPropertyCollection;
	}

	@SimplePropertyAttribute(name = "IconPosition")
	public String getIconPosition() {
		return iconPosition;
	}

	public void setIconPosition(String iconPosition) {
		this.iconPosition = iconPosition;
	}

	@Override
	public Map<String, Object> createControl() {
		Map<String, Object> ctl = super.createControl();
		ctl.put("type", "layoutFlex");
		ctl.put("text", getName());
		// Unlike cpc and iconPosition, direction and wrap are always written, even at their row
		// and true defaults.
		ctl.put("dr", this.direction);
		ctl.put("wr", this.wrap);
		if (StringUtils.isNotBlank(this.childrenPropertyCollection)) {
			ctl.put("cpc", this.childrenPropertyCollection);
		}
		// Icon position is sent only for collapsible containers and only when it is set to a value
		// other than 2. A collapsible container with 1 writes 1; with 2 or a blank value it writes
		// nothing.
		if (this.isCollapsible() && StringUtils.isNotBlank(this.getIconPosition())
				&& !DEFAULT_VALUE.equals(this.getIconPosition())) {
			ctl.put("iconPosition", this.getIconPosition());
		}
		return ctl;
	}

	@Override
	protected LayoutFlex createRuntimeControl() {
		return new LayoutFlex();
	}

}
