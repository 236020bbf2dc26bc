/*
 * Holds one option of a drop-down list: a sequence number, a localized caption, a string value, an
 * optional image key, and visible and disabled flags. The getters marked with
 * SimplePropertyAttribute describe the item's described properties, with value as the primary key.
 * The Object-taking constructors turn value and image key into strings through toString, keep null
 * as null, and chain down to the three-argument constructor, so every path sets seq, caption and
 * value the same way.
 */
package kd.bos.metadata.entity.commonfield;

import java.io.Serializable;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.IIsvFlag;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class ComboItem implements Serializable, IIsvFlag {
	private static final long serialVersionUID = 5308223655737876848L;

	private int seq;

	private LocaleString caption;

	private String value;
	
	private String imageKey;

	/**
	 * Starts as true so items built by the shorter constructors are shown, matching the
	 * DefaultValueAttribute on isItemVisible.
	 */
	private boolean itemVisible = true;

	private boolean disable;

	private String isvStr = "";	// 包含的isv信息

	@Override
	public void setIsv(String isvStr) {
		this.isvStr = isvStr;
	}

	@Override
	public String getIsv() {
		return isvStr;
	}
	
	public ComboItem() {
		
	}
	public ComboItem(int seq, LocaleString caption, String value) {
		this.seq = seq;
		this.caption = caption;
		this.value = value;
	}
	/**
	 * Lets callers pass non-string values, for example the Integer 3 becomes the string "3"; a
	 * null value stays null.
	 */
	public ComboItem(int seq, LocaleString caption, Object value) {
		this(seq, caption, value == null ? null : value.toString());
	}
	
	public ComboItem(int seq, LocaleString caption, String value, String imageKey) {
		this(seq, caption, value);
		this.setImageKey(imageKey);
	}
	
	public ComboItem(int seq, LocaleString caption, Object value, Object imageKey) {
		this(seq, caption, value);
		this.setImageKey(imageKey == null?null:imageKey.toString());
	}
	
	public ComboItem(int seq, LocaleString caption, Object value, Object imageKey, boolean visible) {
		this(seq, caption, value,imageKey);
		this.setItemVisible(visible);
	}
	
	@SimplePropertyAttribute
	public int getSeq() {
		return seq;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

	/**
	 * Marked as the item's primary key, so the value, not seq or caption, identifies an item.
	 */
	@SimplePropertyAttribute(isPrimaryKey = true)
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@SimplePropertyAttribute
	public LocaleString getCaption() {
		return caption;
	}

	public void setCaption(LocaleString caption) {
		this.caption = caption;
	}

	@SimplePropertyAttribute
	public String getImageKey() {
		return imageKey;
	}

	public void setImageKey(String imageKey) {
		this.imageKey = imageKey;
	}

	@SimplePropertyAttribute(name="ItemVisible")
	@DefaultValueAttribute("true")
	public boolean isItemVisible() {
		return itemVisible;
	}

	public void setItemVisible(boolean itemVisible) {
		this.itemVisible = itemVisible;
	}

	/**
	 * Unlike the other properties, disable has no SimplePropertyAttribute on its getter.
	 */
	public boolean isDisable() {
		return disable;
	}

	public void setDisable(boolean disable) {
		this.disable = disable;
	}
}
