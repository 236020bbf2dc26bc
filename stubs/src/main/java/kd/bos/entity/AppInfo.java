// Stand-in for the platform's app information: number, kind, cloud and developer of an app.
package kd.bos.entity;

public class AppInfo {
	private String type;
	private String number;
	private String cloudId;
	private String isv;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getCloudId() {
		return cloudId;
	}

	public void setCloudId(String cloudId) {
		this.cloudId = cloudId;
	}

	public String getIsv() {
		return isv;
	}

	public void setIsv(String isv) {
		this.isv = isv;
	}
}
