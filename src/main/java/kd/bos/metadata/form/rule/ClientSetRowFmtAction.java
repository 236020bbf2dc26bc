/*
 * A form rule action that sets the display format of whole rows on the client. It reports the
 * group "rowStyleRules". buildAction adds the client action class, the action list, the
 * raise-event data and the action name to the parent's map. Unlike the field variant, each list
 * entry has only foreground colour, background colour, optional font size, the summary flag and
 * the fixed type "rowStyleRules", with no field key and no value styles.
 */
package kd.bos.metadata.form.rule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;

public class ClientSetRowFmtAction extends FormRuleAction{

    protected String actionName = "setf";

    /**
     * The 3 is only the initial capacity. The list can hold any number of styles.
     */
    private List<DisplayStyle> displayStyles = new ArrayList<DisplayStyle>(3);

    /**
     * Places this action in the "rowStyleRules" group rather than in the parent's group.
     */
    @Override
    public String getGroupName()
    {
            return "rowStyleRules";
    }

    @Override
    public Map<String, Object> buildAction() {
        Map<String,Object> action = super.buildAction();
        action.put("class", "kd.bos.form.rule.ClientRuleAction");
        action.put("actionClass", "ClientSetRowFmtAction");
        action.put("actionList", createActionList());
        action.put("ret", buildRunRaiseEvent());
        action.put("actionName", getActionName());
        return action;
    }

    private List<Map<String, Object>> createActionList()
    {
        List<Map<String,Object>> actionList = new ArrayList<Map<String,Object>>();
        for (DisplayStyle rowStyle : displayStyles) {
            Map<String,Object> action = new HashMap<String,Object>();
            Map<String,Object> actionContent = new HashMap<String,Object>();
            actionContent.put("fc",rowStyle.getForeColor());
            actionContent.put("bc",rowStyle.getBackgroundColor());
            // As in the field variant, the font size is left out when it is 12 or 0. For example,
            // 16 gives "fs": 16.
            if(rowStyle.getFontSize()!=12 && rowStyle.getFontSize()!=0) {
                actionContent.put("fs",rowStyle.getFontSize());
            }
            action.put("issum",rowStyle.isSummary());
            action.put("style",actionContent);
            // Every entry is tagged with the same type as the group name.
            action.put("type","rowStyleRules");
            actionList.add(action);
        }
        return actionList;
    }

    public String getActionName() {
        return actionName;
    }

    @CollectionPropertyAttribute(collectionItemPropertyType = DisplayStyle.class)
    public List<DisplayStyle> getDisplayStyles() {
        return displayStyles;
    }

    public void setDisplayStyles(List<DisplayStyle> displayStyles) {
        this.displayStyles = displayStyles;
    }
}
