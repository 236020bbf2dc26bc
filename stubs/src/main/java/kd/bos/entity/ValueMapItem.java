// Stand-in for the platform's option of a combo: image, value, caption and visibility.
package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class ValueMapItem {
	private String imageKey;
	private String value;
	private LocaleString name;
	private boolean itemVisible = true;

	@SimplePropertyAttribute(name = "ImageKey")
	public String getImageKey() {
		return imageKey;
	}

	public void setImageKey(String imageKey) {
		this.imageKey = imageKey;
	}

	@SimplePropertyAttribute(name = "Value")
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@SimplePropertyAttribute(name = "Name")
	public LocaleString getName() {
		return name;
	}

	public void setName(LocaleString name) {
		this.name = name;
	}

	@SimplePropertyAttribute(name = "ItemVisible")
	public boolean isItemVisible() {
		return itemVisible;
	}

	public void setItemVisible(boolean itemVisible) {
		this.itemVisible = itemVisible;
	}

	public ValueMapItem() {
	}

	public ValueMapItem(String imageKey, String value, LocaleString name) {
		this(imageKey, value, name, true);
	}

	public ValueMapItem(String imageKey, String value, LocaleString name, boolean itemVisible) {
		this.imageKey = imageKey;
		this.value = value;
		this.name = name;
		this.itemVisible = itemVisible;
	}
}
