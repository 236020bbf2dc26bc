// Stand-in for the platform's privacy companion property: the masked copy (<name>_pr) of a field with a privacy type.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class PrivacyProp extends TextProp {
	private String originalPropKey;

	@SimplePropertyAttribute(name = "OriginalPropKey")
	public String getOriginalPropKey() {
		return originalPropKey;
	}

	public void setOriginalPropKey(String originalPropKey) {
		this.originalPropKey = originalPropKey;
	}
}
