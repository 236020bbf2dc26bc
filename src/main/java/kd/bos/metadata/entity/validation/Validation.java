/*
 * One validation of an operation: the rule type (a ValidationType id), whether it is enabled, its
 * description, error level, precondition, the entity it checks and its parameter text.
 * createValidate turns it into the runtime map of the operation, with the checked entity's key.
 */
package kd.bos.metadata.entity.validation;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class Validation {
	private String id;
	private String ruleType;
	private boolean enabled = true;
	private LocaleString description;
	private int level = 2;
	private String preCondition;
	private String entityId;
	private String parameter;

	@SimplePropertyAttribute(name = "Id", isPrimaryKey = true)
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@SimplePropertyAttribute(name = "RuleType")
	public String getRuleType() {
		return ruleType;
	}

	public void setRuleType(String ruleType) {
		this.ruleType = ruleType;
	}

	@SimplePropertyAttribute(name = "Enabled")
	@DefaultValueAttribute("true")
	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@SimplePropertyAttribute(name = "Description")
	public LocaleString getDescription() {
		return description;
	}

	public void setDescription(LocaleString description) {
		this.description = description;
	}

	/** 1 warns, 2 stops the operation. */
	@SimplePropertyAttribute(name = "Level")
	@DefaultValueAttribute("2")
	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	@SimplePropertyAttribute(name = "PreCondition")
	public String getPreCondition() {
		return preCondition;
	}

	public void setPreCondition(String preCondition) {
		this.preCondition = preCondition;
	}

	/** Id of the entity (root or entry) whose rows are checked; blank for the root. */
	@SimplePropertyAttribute(name = "EntityId")
	public String getEntityId() {
		return entityId;
	}

	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}

	@SimplePropertyAttribute(name = "Parameter")
	public String getParameter() {
		return parameter;
	}

	public void setParameter(String parameter) {
		this.parameter = parameter;
	}

	public Map<String, Object> createValidate(EntityMetadata metadata) {
		Map<String, Object> validate = new HashMap<>(12);
		validate.put("id", id);
		validate.put("ruleType", ruleType);
		validate.put("enabled", enabled);
		validate.put("description", description);
		validate.put("level", level);
		validate.put("preCondition", preCondition);
		EntityItem<?> entity = StringUtils.isBlank(entityId) ? null : metadata.getItemById(entityId);
		validate.put("entityKey", entity == null ? metadata.getKey() : entity.getKey());
		validate.put("parameter", parameter);
		return validate;
	}
}
