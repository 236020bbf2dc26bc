/*
 * Options of a MetaDeploy run: the app group whose tables receive the deployed rows (blank or
 * "defaultGroup" means the base tables).
 */
package kd.bos.metadata.deploy;

public class DeployParameter {
	private String appGroup;

	public String getAppGroup() {
		return appGroup;
	}

	public void setAppGroup(String appGroup) {
		this.appGroup = appGroup;
	}
}
