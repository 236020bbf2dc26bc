/*
 * One pre-install file of an import: a url that is its primary key, an enabled switch and an isv
 * text exposed through IIsvFlag.
 */
package kd.bos.metadata.entity.operation;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.IIsvFlag;

public class ImportPreInsFile implements IIsvFlag
{
	private String url;
	private boolean enabled;
	/**
	 * Initialised so getIsv returns a non-null value until setIsv is given null.
	 */
	private String isvStr = "";

	public void setIsv(String isv)
	{
		this.isvStr = isv;
	}

	public String getIsv()
	{
		return this.isvStr;
	}

	/**
	 * Leaves url null and enabled false for the setters to fill.
	 */
	public ImportPreInsFile()
	{
	}

	public ImportPreInsFile(String url, boolean enabled)
	{
		this.url = url;
		this.enabled = enabled;
	}

	@SimplePropertyAttribute(isPrimaryKey=true)
	public String getUrl() {
		return this.url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@SimplePropertyAttribute(name="Enabled")
	public boolean isEnabled() {
		return this.enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
