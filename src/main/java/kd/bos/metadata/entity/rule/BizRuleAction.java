/*
 * Base for one step of a business rule. It holds the persisted action type, id, order, description
 * and interaction value, and buildAction turns these into the map a runtime rule stores.
 * Subclasses call super.buildAction first, then add their own keys and may add errors or
 * dependency fields through the live collections. BizRule reads both collections after each build
 * to decide whether to keep the map.
 */
package kd.bos.metadata.entity.rule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dataentity.utils.Uuid16;
import kd.bos.entity.IIsvFlag;
import kd.bos.metadata.exception.ErrorInfo;
import kd.bos.metadata.form.rule.FormRuleActionType;
import kd.bos.metadata.form.rule.FormRuleActionTypeCache;

public class BizRuleAction implements IIsvFlag {

    public void setIsv(String isv) {
        this.isvStr = isv;
    }

    public String getIsv() {
        return this.isvStr;
    }
    
    private String id;
    private int seq;
    private LocaleString description = new LocaleString();
    private String actionType;
    /**
     * Combined bitwise with the action type's own value in buildRunRaiseEvent before it is written
     * under "ret".
     */
    private int raiseEventType;
    private String groupName;
    private List<ErrorInfo> errorInfos = new ArrayList<>();// 校验错误消息
    private Set<String> dependencyFields = new HashSet<>();// 校验依赖字段
    
    private String isvStr = "";

    @SimplePropertyAttribute
    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    @SimplePropertyAttribute
    public int getRET() {
        return this.raiseEventType;
    }

    public void setRET(int raiseEventType) {
        this.raiseEventType = raiseEventType;
    }

    @Deprecated
    public String getDescription() {
        String localDescription = this.description.toString();
        return localDescription == null ? "" : localDescription;
    }

    public void setDescription(String description) {
        this.description = new LocaleString(description);
    }

    @SimplePropertyAttribute(name = "Description")
    public LocaleString getLocalDescription() {
        return description;
    }

    public void setLocalDescription(LocaleString description) {
        this.description = description;
    }

    @SimplePropertyAttribute
    public String getActionType() {
        return this.actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    @SimplePropertyAttribute(isPrimaryKey = true)
    public String getId() {
        // The lazily created id is also written as actionId in the runtime map, so it stays the
        // same across builds.
        if (StringUtils.isBlank(this.id)) {
            this.id = Uuid16.create().toString();
        }
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @SimplePropertyAttribute
    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public List<ErrorInfo> getErrorInfos() {
        return this.errorInfos;
    }

    /**
     * Returns the live set, so fields a subclass adds after super.buildAction also appear under
     * the map's dependencyFields key.
     */
    public Set<String> getDependencyFields() {
        return dependencyFields;
    }

    public void addDependencyFields(Set<String> dependencyFields) {
        this.dependencyFields.addAll(dependencyFields);
    }

    /**
     * Starts each build with empty error and dependency collections so that both describe only
     * this build; the map holds the set itself, not a copy.
     */
    public Map<String, Object> buildAction() {
        this.errorInfos.clear();
        this.dependencyFields.clear();
        Map<String, Object> action = new HashMap<>();
        action.put("class", "kd.bos.form.rule.ClientAction");
        action.put("actionId", getId());
        action.put("ret", buildRunRaiseEvent());
        action.put("dependencyFields", getDependencyFields());
        return action;
    }

    /**
     * An unknown action type keeps the configured value; a known type keeps only the bits it also
     * allows, so 6 & 3 gives 2.
     */
    public int buildRunRaiseEvent() {
        FormRuleActionType type = FormRuleActionTypeCache.geFormRuleActionType(getActionType());
        if (type == null) {
            return this.raiseEventType;
        }
        return this.raiseEventType & type.getRaiseEventType();
    }
}
