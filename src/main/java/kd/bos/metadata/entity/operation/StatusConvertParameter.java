/*
 * Holds the settings of an operation that sets a status field to a fixed value.
 * createEntityOperateParameter looks up the status field by its id in the parent entity. It writes
 * that field's key and the target value only when the field is found, while the whole-bill flag is
 * always written. resetItemId keeps the stored id in step with remapped field ids.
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
public class StatusConvertParameter extends OperationParameter {

    private String statusFieldId;
    private String value;

    /**
     * Saved under the property name isFullBillOperate and always copied into the map, with false
     * by default.
     */
    private boolean fullBillOperate;

    @Override
    public Map<String, Object> createEntityOperateParameter(EntityMetadata parent) {
        Field<?> statusField = parent.getFieldById(this.statusFieldId);
        Map<String, Object> para = new HashMap<>();
        // If no field matches the id, neither statusProp nor value is written, so the target value
        // is dropped along with the key.
        if (null != statusField) {
            para.put("statusProp", statusField.getKey());
            para.put("value", this.getValue());
        }
        para.put("isFullBillOperate", fullBillOperate);
        return para;
    }

    @SimplePropertyAttribute(name = "isFullBillOperate")
    public boolean isFullBillOperate() {
        return fullBillOperate;
    }

    public void setFullBillOperate(boolean isFullBillOperate) {
        this.fullBillOperate = isFullBillOperate;
    }

    // 状态字段标识
    @SimplePropertyAttribute
    public String getStatusFieldId() {
        return statusFieldId;
    }

    public void setStatusFieldId(String statusFieldId) {
        this.statusFieldId = statusFieldId;
    }

    // 目标状态值
    @SimplePropertyAttribute
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public void resetItemId(Map<String, String> idmap) {
        super.resetItemId(idmap);
        // The id is replaced only when idmap has an entry for it; otherwise the old id stays.
        String newid = idmap.get(getStatusFieldId());
        if (newid != null)
            setStatusFieldId(newid);
    }

}
