// Stand-in for the platform's diff actions: the "action" attribute values of diff XML elements.
package kd.bos.dataentity.serialization;

public enum DcAction {
	PropertyAction_SetValue("setvalue"), PropertyAction_Reset("reset"), PropertyAction_SetNull("setnull"),
	ComplexAction_Edit("edit"), ListAction_Add("add"), ListAction_Edit("edit"), ListAction_Remove("remove"),
	ListAction_Clear("clear"), ListAction_Reset("reset");

	private final String actionName;

	DcAction(String actionName) {
		this.actionName = actionName;
	}

	public String getActionName() {
		return actionName;
	}
}
