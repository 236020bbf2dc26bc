// Stand-in for the platform's runtime business rule: source, condition, trigger, actions when true and when false.
package kd.bos.entity.rule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

public class BR extends AbstractRule {
	private String source;
	private String preCondition;
	private String triggerField;
	private LocaleString localPreDescription;
	private int RET;
	private String description;
	private boolean enabled;
	private String depFldKeys;
	private List<Map<String, Object>> trueActions = new ArrayList<>();
	private List<Map<String, Object>> falseActions = new ArrayList<>();

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getPreCondition() {
		return preCondition;
	}

	public void setPreCondition(String preCondition) {
		this.preCondition = preCondition;
	}

	public String getTriggerField() {
		return triggerField;
	}

	public void setTriggerField(String triggerField) {
		this.triggerField = triggerField;
	}

	public LocaleString getLocalPreDescription() {
		return localPreDescription;
	}

	public void setLocalPreDescription(LocaleString localPreDescription) {
		this.localPreDescription = localPreDescription;
	}

	public int getRET() {
		return RET;
	}

	public void setRET(int RET) {
		this.RET = RET;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getDepFldKeys() {
		return depFldKeys;
	}

	public void setDepFldKeys(String depFldKeys) {
		this.depFldKeys = depFldKeys;
	}

	public List<Map<String, Object>> getTrueActions() {
		return trueActions;
	}

	public void setTrueActions(List<Map<String, Object>> trueActions) {
		this.trueActions = trueActions;
	}

	public List<Map<String, Object>> getFalseActions() {
		return falseActions;
	}

	public void setFalseActions(List<Map<String, Object>> falseActions) {
		this.falseActions = falseActions;
	}
}
