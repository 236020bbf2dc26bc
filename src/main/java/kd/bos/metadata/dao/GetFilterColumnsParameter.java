/*
 * Mutable parameter object carrying one flag, false until set, asking for the base data primary
 * key field to be included.
 */
package kd.bos.metadata.dao;

public final class GetFilterColumnsParameter{

	/** 获取基础资料主键字段 */
	private boolean isNeedBasedataIdField;
	
	public boolean isNeedBasedataIdField() {
		return isNeedBasedataIdField;
	}
	
	public void setNeedBasedataIdField(boolean isNeedBasedataIdField) {
		this.isNeedBasedataIdField = isNeedBasedataIdField;
	}
	
}
