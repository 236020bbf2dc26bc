/*
 * Holds the settings of a save operation: the operation to run after saving, an optional status
 * field id and the value it takes after saving, a data-version check flag and an extra settings
 * map. createEntityOperateParameter resolves the stored field id against the parent entity's
 * metadata and writes that field's key, not its id. resetItemId rewrites the stored id when field
 * ids are remapped, which keeps the later lookup pointing at the same field.
 */
package kd.bos.metadata.entity.operation;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.commonfield.Field;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

@ScriptDeprecated
@SdkPublic
public class SaveParameter extends OperationParameter {

    private String statusFieldId;
    private String value;
    private String afterOperation;
    private boolean checkDataVersion = false;// 是否校验数据版本
    private Map<String, Object> saveOpSetting;

    @SimplePropertyAttribute
    public Map<String, Object> getSaveOpSetting() {
        return saveOpSetting;
    }

    public void setSaveOpSetting(Map<String, Object> saveOpSetting) {
        this.saveOpSetting = saveOpSetting;
    }

    // 保存后操作,保存完成后调用的操作的标识
    @SimplePropertyAttribute
    public String getAfterOperation() {
        return afterOperation;
    }

    public void setAfterOperation(String afterOperation) {
        this.afterOperation = afterOperation;
    }

    // 状态属性ID,保存后将该属性设成对应的值value
    @SimplePropertyAttribute
    public String getStatusFieldId() {
        return statusFieldId;
    }

    public void setStatusFieldId(String statusFieldId) {
        this.statusFieldId = statusFieldId;
    }

    /**
     * Accepts any object and stores its toString form, so a numeric id such as 12 becomes "12";
     * null stays null.
     */
    public void setStatusFieldId(Object statusFieldId) {
        this.statusFieldId = null == statusFieldId ? null : statusFieldId.toString();
    }

    // 保存后状态属性值
    @SimplePropertyAttribute
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Same conversion as the id overload: a non-string value is stored as its toString text, and
     * null stays null.
     */
    public void setValue(Object value) {
        this.value = null == value ? null : value.toString();
    }

    @SimplePropertyAttribute(name = "CheckDataVersion")
    @DefaultValueAttribute("false")
    public boolean isCheckDataVersion() {
        return checkDataVersion;
    }

    public void setCheckDataVersion(boolean checkDataVersion) {
        this.checkDataVersion = checkDataVersion;
    }

    @Override
    public Map<String, Object> createEntityOperateParameter(EntityMetadata parent) {
        // The lookup uses the stored id; what the map receives is the key of the field it finds.
        Field<?> fld = parent.getFieldById(statusFieldId);
        Map<String, Object> para = new HashMap<>();
        para.put("afterOperation", this.getAfterOperation());
        // With no settings map, the saveOp key is left out rather than written as null.
        if(null != getSaveOpSetting())
            para.put("saveOp", this.getSaveOpSetting());
        // statusProp and value depend on the status field resolving; checkFormDataVersion does not.
        if (null != fld){
            para.put("statusProp", fld.getKey());
            para.put("value", this.getValue());
        }
        para.put("checkFormDataVersion", checkDataVersion);

        return para;
    }

    @Override
    public void resetItemId(Map<String, String> idmap) {
        super.resetItemId(idmap);
        // An id that has no entry in idmap keeps its old value.
        String newid = idmap.get(getStatusFieldId());
        if (newid != null)
            setStatusFieldId(newid);
    }

}
