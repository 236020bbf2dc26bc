/*
 * Holds the settings of an unaudit operation: a status field and the value it is reset to, plus an
 * optional comment field. createEntityOperateParameter resolves both field ids against the parent
 * entity and writes each field's key only when it is found. resetItemId remaps the two ids
 * independently when field ids are renumbered.
 */
package kd.bos.metadata.entity.operation;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.commonfield.Field;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

@ScriptDeprecated
@SdkPublic
public class UnAuditParameter extends OperationParameter {

    private String statusFieldId;
    private String value;
    private String commentFieldId;

    @SimplePropertyAttribute
    public String getCommentFieldId() {
        return commentFieldId;
    }

    public void setCommentFieldId(String commentFieldId) {
        this.commentFieldId = commentFieldId;
    }

    /**
     * Stores the object's toString form, so non-string ids can be assigned; null stays null.
     */
    public void setCommentFieldId(Object commentFieldId) {
        this.commentFieldId = null == commentFieldId ? null : commentFieldId.toString();
    }

    // 状态字段标识
    @SimplePropertyAttribute
    public String getStatusFieldId() {
        return statusFieldId;
    }

    public void setStatusFieldId(String statusFieldId) {
        this.statusFieldId = statusFieldId;
    }

    public void setStatusFieldId(Object statusFieldId) {
        this.statusFieldId = null == statusFieldId ? null : statusFieldId.toString();
    }

    // 目标状态值
    @SimplePropertyAttribute
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setValue(Object value) {
        this.value = null == value ? null : value.toString();
    }

    @Override
    public Map<String, Object> createEntityOperateParameter(EntityMetadata parent) {
        // The two lookups are independent, so the map may carry the comment field without the
        // status field, or the other way round.
        Field<?> statusField = parent.getFieldById(statusFieldId);
        Field<?> commentField = parent.getFieldById(commentFieldId);
        Map<String, Object> para = new HashMap<>();
        // value travels only together with statusProp; an unresolved status field drops both.
        if (null != statusField) {
            para.put("statusProp", statusField.getKey());
            para.put("value", this.getValue());
        }
        if (null != commentField) {
            para.put("commentProp", commentField.getKey());
        }

        return para;
    }

    @Override
    public void resetItemId(Map<String, String> idmap) {
        super.resetItemId(idmap);
        String newid = idmap.get(getStatusFieldId());
        if (newid != null)
            setStatusFieldId(newid);

        // newid is reused for the comment field; each of the two ids is replaced only when idmap
        // maps it.
        newid = idmap.get(getCommentFieldId());
        if (newid != null)
            setCommentFieldId(newid);
    }

}
