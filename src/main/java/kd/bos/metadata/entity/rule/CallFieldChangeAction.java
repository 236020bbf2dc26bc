/*
 * Builds an action map that hands a stored expression to kd.bos.entity.rule.CallFieldChangeAction:
 * it reuses the base map, replaces its class key and adds the expression without validating it.
 */
package kd.bos.metadata.entity.rule;

import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class CallFieldChangeAction extends BizRuleAction {
    private String expression;

    @Override
    public Map<String, Object> buildAction() {
        Map<String, Object> action = super.buildAction();
        action.put("class", "kd.bos.entity.rule.CallFieldChangeAction");
        action.put("ret", buildRunRaiseEvent());
        action.put("expression", this.expression);
        return action;
    }

    @SimplePropertyAttribute
    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }
}
