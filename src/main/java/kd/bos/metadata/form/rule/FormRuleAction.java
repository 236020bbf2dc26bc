/*
 * Action of a form rule. Besides the runtime map of BizRuleAction, an action may add its part to
 * the form's client rule actions (buildClientAction, keyed by the action id) and follow renamed
 * control ids (resetItemId); both do nothing here.
 */
package kd.bos.metadata.form.rule;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.metadata.entity.rule.BizRuleAction;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.EntryAp;

public class FormRuleAction extends BizRuleAction {

    public void buildClientAction(FormMetadata metaData, String ruleId, Map<String, Object> clientRuleActions) {
    }

    public void resetItemId(Map<String, String> idMap) {
    }

    /**
     * The fields the action applies to; none here.
     */
    public List<FieldId> getFields() {
        return Collections.emptyList();
    }

    /**
     * The entry grid that holds the control with the given parent id, looked up through any
     * containers between them; the control with that id itself when no entry grid is above it.
     */
    protected ControlAp<?> getParentAp(FormMetadata metaData, String parentId) {
        ControlAp<?> parent = metaData.getItem(parentId);
        ControlAp<?> ap = parent;
        while (ap != null && !(ap instanceof EntryAp)) {
            ap = ap.getParentId() == null || ap.getParentId().equals(ap.getId()) ? null : metaData.getItem(ap.getParentId());
        }
        return ap != null ? ap : parent;
    }
}
