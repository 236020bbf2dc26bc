/*
 * Design-time element for one operation business rule: its type, an enable switch, a precondition
 * held as JSON text with a description, and parameter text. endInit makes sure the id is set by
 * falling back to the key, and getId marks the id as the primary key. buildRuntimeMetadata copies
 * the rule into an OpBizRule and returns it serialized as JSON. The enable switch is not copied,
 * so the runtime text does not carry it.
 */
package kd.bos.metadata.entity.operation;

import java.util.Map;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.ISupportInitialize;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.bizrule.OpBizRule;
import kd.bos.metadata.AbstractElement;
import kd.sdk.annotation.SdkPublic;

/**
 * 操作业务规则
 *
 */
@SdkPublic
public class OpBizRuleElement extends AbstractElement implements ISupportInitialize {

	private static final long serialVersionUID = 5854411696549819294L;

	private String ruleType;

	/**
	 * True by default, matching the default value on isEnable, so an element with no stored value
	 * is enabled.
	 */
	private boolean enable = true;

	private String precondition;

	private LocaleString preconditionDesc;

	private String parameter;

	@Override
	public void beginInit() {
		super.beginInit();
	}

	@Override
	public void endInit() {
		super.endInit();
		// Runs after the parent's endInit so the key is available; a blank id, such as null or
		// spaces, takes the key's value.
		if (StringUtils.isBlank(super.getId())) {
			super.setId(this.getKey());
		}
	}

	public String buildRuntimeMetadata() {
		OpBizRule runMeta = new OpBizRule();
		runMeta.setRuleType(this.ruleType);
		runMeta.setParameter(this.parameter);

		// The precondition must be a JSON object with a "RuleCondition" entry; only that entry's
		// text is passed on, e.g. a condition object from the editor is reduced to its
		// RuleCondition value.
		if (StringUtils.isNotBlank(precondition)) {
			Map<String, Object> preCondition = SerializationUtils.fromJsonString(precondition, Map.class);
			runMeta.setPrecondition(preCondition.get("RuleCondition").toString());
		}

		// The description, name and key are copied even when there is no precondition.
		runMeta.setPreConditionDesc(this.preconditionDesc);
		runMeta.setName(this.getName());
		runMeta.setKey(this.getKey());

		// Returns JSON text rather than the OpBizRule object.
		return SerializationUtils.toJsonString(runMeta);
	}

	@Override
	@SimplePropertyAttribute(isPrimaryKey = true)
	public String getId() {
		return super.getId();
	}

	/**
	 * 规则类型
	 * 
	 * @return
	 */
	@SimplePropertyAttribute
	public String getRuleType() {
		return ruleType;
	}

	/**
	 * 规则类型
	 * 
	 * @param ruleType
	 */
	public void setRuleType(String ruleType) {
		this.ruleType = ruleType;
	}

	/**
	 * 是否启用
	 * 
	 * @return
	 */
	@SimplePropertyAttribute(name = "Enable")
	@DefaultValueAttribute("true")
	public boolean isEnable() {
		return enable;
	}

	/**
	 * 是否启用
	 * 
	 * @param enable
	 */
	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	/**
	 * 触发条件
	 * 
	 * @return
	 */
	@SimplePropertyAttribute
	public String getPrecondition() {
		return precondition;
	}

	/**
	 * 触发条件
	 * 
	 * @param precondition
	 */
	public void setPrecondition(String precondition) {
		this.precondition = precondition;
	}

	/**
	 * 触发条件描述
	 * 
	 * @return
	 */
	@SimplePropertyAttribute
	public LocaleString getPreconditionDesc() {
		return preconditionDesc;
	}

	/**
	 * 触发条件描述
	 * 
	 * @param preconditionDesc
	 */
	public void setPreconditionDesc(LocaleString preconditionDesc) {
		this.preconditionDesc = preconditionDesc;
	}

	/**
	 * 参数信息
	 * 
	 * @return
	 */
	@SimplePropertyAttribute
	public String getParameter() {
		return parameter;
	}

	/**
	 * 参数信息
	 * 
	 * @param parameter
	 */
	public void setParameter(String parameter) {
		this.parameter = parameter;
	}
}
