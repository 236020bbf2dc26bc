/*
 * Builds an action from a single expression of the form "target = formula". buildAction builds the
 * base map and validates the expression with check. On success it splits the expression into
 * fieldkey and formula and records the formula's variables as dependency fields. On failure the
 * error goes into getErrorInfos, and BizRule then drops the map.
 */
package kd.bos.metadata.entity.rule;

import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.formula.FormulaEngine;
import kd.bos.metadata.exception.ErrorInfo;

public class FormulaAction extends BizRuleAction {
    private static final String BOS_METADATA = "bos-metadata";
    private String expression; // 公式表达式

    @SimplePropertyAttribute
    public String getExpression() {
        return expression;
    }

    public void setExpression(String formula) {
        this.expression = formula;
    }

    @Override
    public Map<String, Object> buildAction() {
        Map<String, Object> action = super.buildAction();
        action.put("class", "kd.bos.entity.rule.FormulaAction");
        action.put("expression", this.expression);
        action.put("ret", buildRunRaiseEvent());

        if (check()) {
            // Splits at the first '='; check guarantees that one exists after position 0, so "amt
            // = price*qty" gives fieldkey "amt" and formula " price*qty", with the formula left
            // untrimmed.
            String fieldKey = expression.substring(0, expression.indexOf('=')).trim();
            String formula = expression.substring(expression.indexOf('=') + 1);

            // Only the part of each variable before its first dot is recorded; exceptions from
            // extractVariables are not caught here and leave buildAction.
            String[] vars = FormulaEngine.extractVariables(formula);
            for (String var : vars) {
            	if (StringUtils.isNotBlank(var)) {
            		getDependencyFields().add(var.split("\\.")[0]);
            	}
            }
            action.put("fieldkey", fieldKey);
            action.put("formula", formula);
        }
        return action;
    }

    /**
     * Rejects a blank expression, or one whose first '=' is missing or at index 0, by adding one
     * LEVEL_ERROR entry on property Expression; the message names the description when one is set.
     */
    private boolean check() {
        String errMsg = null;
        if (StringUtils.isBlank(expression)) {
            if (StringUtils.isBlank(getDescription())) {
                errMsg = ResManager.loadKDString("计算定义公式的值并填写到指定列：没有设置计算公式。",
                    "FormulaAction_0", BOS_METADATA, new Object[0]);
            } else {
                errMsg =
                    String.format(
                        ResManager.loadKDString("%s：没有设置计算公式。",
                            "FormulaAction_4", BOS_METADATA, new Object[0]),
                        getDescription());
            }
        } else if (expression.indexOf("=") <= 0) {
            if (StringUtils.isBlank(getDescription())) {
                errMsg = String.format(
                    ResManager.loadKDString("计算定义公式的值并填写到指定列：'%s' 格式错误；正确的格式是 '目标字段 = 表达式'。",
                        "FormulaAction_2", BOS_METADATA, new Object[0]),
                    expression);
            } else {
                errMsg = String.format(
                    ResManager.loadKDString("%1$s：'%2$s' 格式错误；正确的格式是 '目标字段 = 表达式'。",
                        "FormulaAction_5", BOS_METADATA, new Object[0]),
                    getDescription(), expression);
            }
        }

        if (StringUtils.isNotBlank(errMsg)) {
            ErrorInfo info = new ErrorInfo();
            info.setPropertyName("Expression");
            info.setType("FormulaAction");
            info.setLevel(ErrorInfo.LEVEL_ERROR);
            info.setError(errMsg);
            getErrorInfos().add(info);
            return false;
        }
        return true;
    }
}
