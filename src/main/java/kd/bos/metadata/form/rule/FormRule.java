/*
 * Business rule kept on a form or entry grid. Its FormRuleActions also give client actions
 * (buildClientActions) and follow renamed control ids (resetItemId). A rule of type KFlowRule
 * starts a flow: buildRuntimeRule adds the flow action to the runtime rule, and
 * convertToKFlowRule gives the flow reference that the writer registers.
 */
package kd.bos.metadata.form.rule;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.rule.BR;
import kd.bos.metadata.entity.rule.BizRule;
import kd.bos.metadata.entity.rule.BizRuleAction;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.kflow.rule.KFlowRule;

public class FormRule extends BizRule {

    private String ruleType;

    private String kfId;

    private String refId;

    private String bizAppId;

    private String objectId;

    private int triggerTime;

    @SimplePropertyAttribute
    public String getRuleType() {
        return ruleType;
    }

    public void setRuleType(String ruleType) {
        this.ruleType = ruleType;
    }

    @SimplePropertyAttribute(name = "KFId")
    public String getKFId() {
        return kfId;
    }

    public void setKFId(String kfId) {
        this.kfId = kfId;
    }

    @SimplePropertyAttribute
    public String getRefId() {
        return refId;
    }

    public void setRefId(String refId) {
        this.refId = refId;
    }

    @SimplePropertyAttribute
    public String getBizAppId() {
        return bizAppId;
    }

    public void setBizAppId(String bizAppId) {
        this.bizAppId = bizAppId;
    }

    @SimplePropertyAttribute
    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    @SimplePropertyAttribute
    public int getTriggerTime() {
        return triggerTime;
    }

    public void setTriggerTime(int triggerTime) {
        this.triggerTime = triggerTime;
    }

    /**
     * The entity rule with, as first true action, the start of the rule's flow.
     */
    public BR buildRuntimeRule(String source) {
        BR rule = buildEntityRule(source);
        Map<String, Object> action = new HashMap<>(8);
        action.put("class", "kd.bos.form.rule.KFlowRuleAction");
        action.put("actionId", getId());
        action.put("kfId", kfId);
        action.put("refId", refId);
        action.put("triggerTime", triggerTime);
        rule.getTrueActions().add(0, action);
        return rule;
    }

    public KFlowRule convertToKFlowRule() {
        KFlowRule flowRule = new KFlowRule();
        flowRule.setKFId(kfId);
        flowRule.setRefId(refId);
        flowRule.setBizAppId(bizAppId);
        flowRule.setObjectId(objectId);
        flowRule.setTriggerTime(triggerTime);
        return flowRule;
    }

    /**
     * Adds the client actions of an enabled rule, true actions first.
     */
    public void buildClientActions(FormMetadata metaData, Map<String, Object> clientRuleActions) {
        if (!isEnabled()) {
            return;
        }
        buildClientActions(getTrueActions(), metaData, clientRuleActions);
        buildClientActions(getFalseActions(), metaData, clientRuleActions);
    }

    private void buildClientActions(List<BizRuleAction> actions, FormMetadata metaData, Map<String, Object> clientRuleActions) {
        for (BizRuleAction action : actions) {
            if (action instanceof FormRuleAction) {
                ((FormRuleAction) action).buildClientAction(metaData, getId(), clientRuleActions);
            }
        }
    }

    public void resetItemId(Map<String, String> idMap) {
        for (BizRuleAction action : getTrueActions()) {
            if (action instanceof FormRuleAction) {
                ((FormRuleAction) action).resetItemId(idMap);
            }
        }
        for (BizRuleAction action : getFalseActions()) {
            if (action instanceof FormRuleAction) {
                ((FormRuleAction) action).resetItemId(idMap);
            }
        }
    }
}
