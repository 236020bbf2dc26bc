/*
 * Represents one permission item, identified by itemId, with an ordering index and an ISV marker
 * required by IIsvFlag. It can convert itself into a generic map through a JSON round trip.
 */
package kd.bos.metadata.perm;

import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.IIsvFlag;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

@ScriptDeprecated
@SdkPublic
public class PermissionItem implements IIsvFlag {
    private String itemId;

    private String index;

    private String isvStr = "";

    /**
     * Returns itemId, so getId and getItemId always give the same value.
     */
    public String getId() {
        return itemId;
    }

    // 标识取自itemId，此处忽略设置
    public void setId(String id) {
    }

    /**
     * itemId is the declared primary key, which is why getId simply mirrors it.
     */
    @SimplePropertyAttribute(isPrimaryKey = true)
    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    @SimplePropertyAttribute
    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    /**
     * 将当前权限项序列化为JSON后再转换为Map返回
     */
    public Map<String, Object> createPermItems() {
        // Serializes this object with SerializationUtils and parses the JSON back into a Map. The
        // result reflects whatever the serializer writes for this object, not the raw fields.
        return SerializationUtils.fromJsonString(SerializationUtils.toJsonString(this), Map.class);
    }

    @Override
    public void setIsv(String isvStr) {
        this.isvStr = isvStr;
    }

    @Override
    public String getIsv() {
        return isvStr;
    }
}
