/*
 * A form rule action that sets display formats for fields on the client. buildAction adds the
 * client action class, the action list, the raise-event data from buildRunRaiseEvent and the
 * action name to the parent's map. createActionList makes one entry per DisplayStyle, in list
 * order. Each entry carries the field's id as fieldKey, a "style" map of the caption and value
 * colours and font sizes, and the summary flag.
 */
package kd.bos.metadata.form.rule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;

public class ClientSetFieldfmtAction extends FormRuleAction{

    /**
     * Defaults to "setf". setActionName can replace it, and buildAction reads it through
     * getActionName.
     */
    protected String actionName = "setf";

    private List<DisplayStyle> displayStyles = new ArrayList<DisplayStyle>();

    @Override
    public Map<String, Object> buildAction() {
        Map<String,Object> action = super.buildAction();
        action.put("class", "kd.bos.form.rule.ClientRuleAction");
        action.put("actionClass", "ClientSetFieldfmtAction");
        action.put("actionList", createActionList());
        action.put("ret", buildRunRaiseEvent());
        action.put("actionName", getActionName());
        return action;
    }

    private List<Map<String, Object>> createActionList()
    {
        List<Map<String,Object>> actionList = new ArrayList<Map<String,Object>>();
        for (DisplayStyle prop : displayStyles) {
            Map<String,Object> action = new HashMap<String,Object>();
            Map<String,Object> actionContent = new HashMap<String,Object>();
            actionContent.put("fc",prop.getForeColor());
            actionContent.put("bc",prop.getBackgroundColor());
            // The font size is sent only when it is neither 12 nor 0. For example, 14 gives "fs":
            // 14, while 12 or 0 leaves "fs" out.
            if(prop.getFontSize()!=12 && prop.getFontSize()!=0) {
                actionContent.put("fs",prop.getFontSize());
            }
            // The value colours and value font size are always written, even when they are null.
            actionContent.put("vfc",prop.getValueForeColor());
            actionContent.put("vbc",prop.getValueBackgroundColor());
            actionContent.put("vfs",prop.getValueFontSize());
            action.put("style",actionContent);
            // The field id links the style to one field. An empty displayStyles list gives an
            // empty actionList.
            action.put("fieldKey",prop.getId());
            action.put("issum",prop.isSummary());
            actionList.add(action);
        }
        return actionList;
    }

    public String getActionName() {
        return actionName;
    }

    @CollectionPropertyAttribute(collectionItemPropertyType=DisplayStyle.class)
    public List<DisplayStyle> getDisplayStyles() {
        return displayStyles;
    }

    public void setDisplayStyles(List<DisplayStyle> displayStyles) {
        this.displayStyles = displayStyles;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }
}
