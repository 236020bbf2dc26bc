// Stand-in for the platform's published parameter object of a form: the app and cloud it belongs to.
package kd.bos.entity.param;

public class ParamPublishObject {
	private String appId;
	private String cloudId;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getCloudId() {
		return cloudId;
	}

	public void setCloudId(String cloudId) {
		this.cloudId = cloudId;
	}
}
