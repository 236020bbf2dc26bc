// Stand-in for the platform's combined multi-language text: a LocaleString that also names the resource of its added part.
package kd.bos.entity.meta.resource;

import kd.bos.dataentity.entity.LocaleString;

public class CombineLocaleString extends LocaleString {
	private static final long serialVersionUID = 1L;
	private String resKDProject;
	private String resKDId;

	public void setResKDStr(String project, String resId) {
		this.resKDProject = project;
		this.resKDId = resId;
	}

	public String getResKDProject() {
		return resKDProject;
	}

	public String getResKDId() {
		return resKDId;
	}
}
