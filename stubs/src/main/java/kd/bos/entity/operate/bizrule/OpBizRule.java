// Stand-in for the platform's runtime operation business rule: key, name, kind, condition and parameter.
package kd.bos.entity.operate.bizrule;

import kd.bos.dataentity.entity.LocaleString;

public class OpBizRule {
	private String key;
	private LocaleString name;
	private String ruleType;
	private String precondition;
	private LocaleString preConditionDesc;
	private String parameter;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public LocaleString getName() {
		return name;
	}

	public void setName(LocaleString name) {
		this.name = name;
	}

	public String getRuleType() {
		return ruleType;
	}

	public void setRuleType(String ruleType) {
		this.ruleType = ruleType;
	}

	public String getPrecondition() {
		return precondition;
	}

	public void setPrecondition(String precondition) {
		this.precondition = precondition;
	}

	public LocaleString getPreConditionDesc() {
		return preConditionDesc;
	}

	public void setPreConditionDesc(LocaleString preConditionDesc) {
		this.preConditionDesc = preConditionDesc;
	}

	public String getParameter() {
		return parameter;
	}

	public void setParameter(String parameter) {
		this.parameter = parameter;
	}
}
