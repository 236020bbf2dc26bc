// Stand-in for the platform's operation of a signature rule: its operation code.
package kd.bos.entity.ca;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class SignOperate {
	private String opCode;

	@SimplePropertyAttribute(name = "OpCode", isPrimaryKey = true)
	public String getOpCode() {
		return opCode;
	}

	public void setOpCode(String opCode) {
		this.opCode = opCode;
	}
}
