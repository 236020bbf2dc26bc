/*
 * Turns a design-time business rule into the runtime BR returned by buildEntityRule. The rule
 * holds a precondition formula, a trigger field and two lists of actions. buildEntityRule copies
 * the persisted properties onto a new BR, then builds the actions for a true precondition and for
 * a false one. Along the way it gathers the fields the precondition and the actions depend on into
 * dependencyFields. Validation errors from rejected actions go into errorInfos, which callers read
 * through getErrorInfos after the build.
 */
package kd.bos.metadata.entity.rule;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dataentity.utils.Uuid16;
import kd.bos.entity.IIsvFlag;
import kd.bos.entity.rule.BR;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.formula.FormulaEngine;
import kd.bos.metadata.exception.ErrorInfo;

public class BizRule implements IIsvFlag {
    
    public void setIsv(String isv) {
        this.isvStr = isv;
    }

    public String getIsv() {
        return this.isvStr;
    }
    
    private String id;
    private LocaleString description;
    private boolean enabled=true;
    private String preCondition;
    private String triggerField;
    private LocaleString preDescription = new LocaleString();
    private int seq;
    private List<BizRuleAction> trueActions = new ArrayList<>();
    private List<BizRuleAction> falseActions = new ArrayList<>();

    private int raiseEventType;// 运行时允许的交互

    private List<ErrorInfo> errorInfos = new ArrayList<>();// 校验错误消息
    /**
     * Filled by buildEntityRule with the first dot-separated part of each precondition variable,
     * and by buildActions with the fields of each accepted action.
     */
    private Set<String> dependencyFields = new HashSet<>();// 校验依赖字段

    private static final String BOS_METADATA = "bos-metadata";
    
    private String isvStr = "";
    
    @SimplePropertyAttribute(isPrimaryKey = true)
    public String getId() {
        // The id is created lazily: a blank id gets a new Uuid16 on first read and then stays
        // fixed until setId replaces it.
        if (StringUtils.isBlank(this.id)) {
            this.id = Uuid16.create().toString();
        }
        return this.id;
    }

    public void setId(String value) {
        this.id = value;
    }

    @SimplePropertyAttribute
    public int getSeq() {
        return this.seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    @SimplePropertyAttribute
    public LocaleString getDescription() {
        return description;
    }

    public void setDescription(LocaleString description) {
        this.description = description;
    }

    @SimplePropertyAttribute(name = "Enabled")
    @DefaultValueAttribute("true")
    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @SimplePropertyAttribute
    public int getRET() {
        return this.raiseEventType;
    }

    public void setRET(int raiseEventType) {
        this.raiseEventType = raiseEventType;
    }

    @Deprecated
    public String getPreDescription() {
        // A null localized text is returned as an empty string.
        String description = this.preDescription.toString();
        return description == null ? "" : description;
    }

    public void setPreDescription(String preDescription) {
        this.preDescription = new LocaleString(preDescription);
    }

    @SimplePropertyAttribute(name = "PreDescription")
    public LocaleString getLocalPreDescription() {
        return preDescription;
    }

    public void setLocalPreDescription(LocaleString localPreDescription) {
        this.preDescription = localPreDescription;
    }

    @SimplePropertyAttribute
    public String getPreCondition() {
        return preCondition;
    }

    public void setPreCondition(String preCondition) {
        this.preCondition = preCondition;
    }

    @SimplePropertyAttribute
    public String getTriggerField() {
        return triggerField;
    }

    public void setTriggerField(String triggerField) {
    	this.triggerField=triggerField;
    }
    
    @CollectionPropertyAttribute(collectionItemPropertyType = BizRuleAction.class)
    public List<BizRuleAction> getTrueActions() {
        return this.trueActions;
    }

    public void setTrueActions(List<BizRuleAction> value) {
        // A null list is ignored, so trueActions is never null when buildActions iterates it.
        if (value != null) {
            this.trueActions = value;
        }
    }

    @CollectionPropertyAttribute(collectionItemPropertyType = BizRuleAction.class)
    public List<BizRuleAction> getFalseActions() {
        return this.falseActions;
    }

    public void setFalseActions(List<BizRuleAction> value) {
        if (value != null) {
            this.falseActions = value;
        }
    }

    /**
     * Live list filled by the most recent buildEntityRule call; it is empty when every action
     * passed validation.
     */
    public List<ErrorInfo> getErrorInfos() {
        return errorInfos;
    }

    public BR buildEntityRule(String source) {
        // Errors and dependencies from an earlier build are discarded so they reflect only this call.
        this.errorInfos.clear();
        this.dependencyFields.clear();
        BR rule = new BR();
        rule.setSource(source);
        rule.setPreCondition(this.preCondition);
        rule.setTriggerField(this.triggerField);
        rule.setLocalPreDescription(this.preDescription);
        rule.setRET(this.raiseEventType);
        // When no description is set, the text of preDescription is used instead.
        rule.setDescription(this.description == null ? this.preDescription.toString() : this.description.toString());
        rule.setEnabled(this.enabled);
        rule.setSeq(this.seq);
        if (StringUtils.isNotBlank(this.preCondition)) {
        	try {
        		String[] vars = FormulaEngine.extractVariables(this.preCondition);
        		for (String var : vars) {
        			// Only the part before the first dot is kept, so a variable "entry.qty"
        			// records "entry".
        			if (StringUtils.isNotBlank(var)) {
        				this.dependencyFields.add(var.split("\\.")[0]);
        			}
        		}
        	} catch (Exception e) {
        		String formulaValidStr = ResManager.loadKDString("计算定义公式校验失败，请检查：'%s'", "BizRule_0", BOS_METADATA,
			new Object[] {});
        		String msg = String.format(formulaValidStr, this.preCondition);
        		// A precondition the formula engine cannot process stops the whole build with a
        		// KDException carrying the formatted message and the cause.
        		throw new KDException(e, BosErrorCode.bOS, new Object[]{msg, e});
        	}
        }
        // True actions are built before false actions; both feed dependencyFields and errorInfos,
        // and an action that reports errors is left out of the BR.
        buildActions(this.trueActions, rule.getTrueActions());
        buildActions(this.falseActions, rule.getFalseActions());
        // A trigger field takes precedence over collected dependencies: the text inside each pair
        // of parentheses becomes a key, so "a(f1)b(f2)" gives "f1,f2". Only without a trigger
        // field are the collected fields joined, in HashSet iteration order.
        if(StringUtils.isNotBlank(this.triggerField)) {
        	List<String> nodeIds= new ArrayList<>();
        	Pattern pattern = Pattern.compile("\\((.*?)\\)");
        	Matcher matcher = pattern.matcher(this.triggerField);
        	while (matcher.find()) {
        		nodeIds.add(matcher.group(1));
        	}
        	rule.setDepFldKeys(StringUtils.join(nodeIds.toArray(), ","));
        }else if(!this.dependencyFields.isEmpty()) {
        	rule.setDepFldKeys(StringUtils.join(this.dependencyFields.toArray(), ","));
        }
        return rule;
    }

    /**
     * Builds each action's runtime map and keeps it, along with the action's dependency fields,
     * only when the action reported no errors; otherwise the action's errors are copied into
     * errorInfos and the map is dropped.
     */
    private void buildActions(List<BizRuleAction> designActions, List<Map<String, Object>> runActions) {
        for (BizRuleAction action : designActions) {
            Map<String, Object> brAction = action.buildAction();
            action.addDependencyFields(this.dependencyFields);
            if (action.getErrorInfos().isEmpty()) {
                runActions.add(brAction);
                this.dependencyFields.addAll(action.getDependencyFields());
            } else {
                this.errorInfos.addAll(action.getErrorInfos());
            }
        }
    }
}
