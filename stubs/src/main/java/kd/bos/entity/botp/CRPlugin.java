// Stand-in for the platform's conversion rule plug-in entry: class, kind, script and enabled flag.
package kd.bos.entity.botp;

public class CRPlugin {
	private String className;
	private int type;
	private String scriptId;
	private boolean enabled;

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getScriptId() {
		return scriptId;
	}

	public void setScriptId(String scriptId) {
		this.scriptId = scriptId;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
