/*
 * Holds the settings of one plugin that is loaded as an extension, as a set of annotated
 * getter/setter pairs that the metadata layer reads and writes. The description has two views over
 * one shared LocaleString. getMulDescription and setMulDescription handle the whole multi-language
 * value, and that is the one stored under the name "Description". getDescription and
 * setDescription read or write only the value for the current locale on that same object.
 */
package kd.bos.metadata.form.genericext;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * 通过扩展方式加载插件对象
 *
 */
public class GenericExtPlugin
{

	private String pkId;

	private String className;

	private boolean enabled = false;

	private LocaleString description;

	private int type = 0;

	private String extNumber;
	
	private String elementKey;
	/**
	 * pkId is marked as the primary key, so it is what identifies one plugin entry among its
	 * siblings.
	 */
	@SimplePropertyAttribute(isPrimaryKey=true)
	public String getPkId() {
		return pkId;
	}

	public void setPkId(String fpk) {
		this.pkId = fpk;
	}
	@SimplePropertyAttribute
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getDescription() {
		// Returns null when no description has been set, not an empty string.
		if(description == null)	return null;
		return description.getLocaleValue();
	}
	
	public void setDescription(String description) {
		// Creates the LocaleString on first use, so a plain string can be set before any
		// multi-language value exists. Later calls update the same object that getMulDescription
		// returns.
		if(this.description == null)	this.description = new LocaleString();
		this.description.setLocaleValue(description);
	}
	@SimplePropertyAttribute(name = "Description")
	public LocaleString getMulDescription() {
		return description;
	}

	public void setMulDescription(LocaleString description) {
		this.description = description;
	}

	/**
	 * The declared default false matches the field initializer, so a new plugin entry starts
	 * disabled.
	 */
	@SimplePropertyAttribute(name="Enabled")
	@DefaultValueAttribute("false")
	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	@SimplePropertyAttribute
	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}
	@SimplePropertyAttribute
	public String getExtNumber() {
		return extNumber;
	}

	public void setExtNumber(String extNumber) {
		this.extNumber = extNumber;
	}
	@SimplePropertyAttribute
	public String getElementKey() {
		return elementKey;
	}

	public void setElementKey(String elementKey) {
		this.elementKey = elementKey;
	}

	private String isv;

	@SimplePropertyAttribute
	public String getIsv() {
		return isv;
	}

	public void setIsv(String isv) {
		this.isv = isv;
	}
}
