// Stand-in for the platform's metadata language resource row: the data of one form in one language.
package kd.bos.entity.meta.resource;

public class MetaLangResObject {
	private String localeId;
	private String inheritPath;
	private String isv;
	private String data;

	public String getLocaleId() {
		return localeId;
	}

	public void setLocaleId(String localeId) {
		this.localeId = localeId;
	}

	public String getInheritPath() {
		return inheritPath;
	}

	public void setInheritPath(String inheritPath) {
		this.inheritPath = inheritPath;
	}

	public String getIsv() {
		return isv;
	}

	public void setIsv(String isv) {
		this.isv = isv;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
