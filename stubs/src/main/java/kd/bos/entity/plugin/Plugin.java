// Stand-in for the platform's runtime plug-in entry: class name, kind, script number and order of a plug-in of a form, operation or entity.
package kd.bos.entity.plugin;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class Plugin {
	private String className;
	private int type;
	private String scriptNumber;
	private int rowKey;

	@SimplePropertyAttribute(name = "ClassName")
	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	@SimplePropertyAttribute(name = "Type")
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	@SimplePropertyAttribute(name = "ScriptNumber")
	public String getScriptNumber() {
		return scriptNumber;
	}

	public void setScriptNumber(String scriptNumber) {
		this.scriptNumber = scriptNumber;
	}

	@SimplePropertyAttribute(name = "RowKey")
	public int getRowKey() {
		return rowKey;
	}

	public void setRowKey(int rowKey) {
		this.rowKey = rowKey;
	}
}
