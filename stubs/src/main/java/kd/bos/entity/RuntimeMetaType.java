// Stand-in for the platform's runtime metadata record kinds: the FTYPE code of each row of T_META_FORM / T_META_ENTITY (Version rows are 10).
package kd.bos.entity;

public enum RuntimeMetaType {
	Rule(0), Control(1), Client(2), Form(3), List(4), MobList(5), Entity(6), Operate(7), Operations(8), BusinessControl(9),
	Version(10), LinkSet(11), CtLinkSet(12), BillParameter(13), PermissionControlType(14), EncryptedField(15), GenericExtPlugin(16),
	LightExt(17), ResourceTermLangValue(18), PrincipalRelation(19), BaseDataFieldFilter(20), NetCtrlOperate(21);

	private final int value;

	RuntimeMetaType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
