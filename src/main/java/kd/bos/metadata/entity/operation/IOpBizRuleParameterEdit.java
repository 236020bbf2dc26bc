/*
 * Contract for a panel that edits an operation business rule's parameters. Implementers must
 * supply the bill metadata, validation and the parameter text, while the operation and rule
 * default to null unless overridden.
 */
package kd.bos.metadata.entity.operation;

import kd.bos.metadata.entity.EntityMetadata;
import kd.sdk.annotation.SdkPublic;

/**
 * 操作业务规则参数编辑面板接口定义
 *
 */
@SdkPublic
public interface IOpBizRuleParameterEdit {

	/**
	 * 获取单据实体元数据
	 */
	public EntityMetadata getBillEntityMetadata();

	/**
	 *获取操作
	 */
	public default Operation getOperation(){
		return null;
	};

	/**
	 *获取操作业务规则
	 */
	public default OpBizRuleElement getOpBizRule(){
		return null;
	};
	
	/**
	 * 参数检验
	 * @return true，成功，false，失败
	 */
	public boolean checkParameter();
	
	/**
	 * @return 获取参数
	 */
	public String getParameter();
}
