/*
 * Base type for operation parameters: createEntityOperateParameter returns an empty map, which
 * Operation stores under "parameter", and resetItemId does nothing; subclasses override either one
 * to add content or remap ids.
 */
package kd.bos.metadata.entity.operation;

import java.util.HashMap;
import java.util.Map;

import kd.bos.metadata.entity.EntityMetadata;
import kd.sdk.annotation.SdkPublic;

/**
 * Class Description：操作参数基类<br>
 * <ul>
 * <li>操作参数的可选项：
 * <li>推式生单操作 {@link PushAndSaveParameter}
 * <li>打印操作 {@link PrintParameter}
 * </ul>
 */
@SdkPublic
public abstract class OperationParameter {

    /**
     * 创建实体操作参数，以便实体元数据包含操作参数信息
     * 
     * @return 实体操作参数列表
     */
    public Map<String, Object> createEntityOperateParameter(EntityMetadata meatdata) {
        return new HashMap<String, Object>();
    }
    
    /**
     * 重新设置子property的id。
     * @param idMap 老的id（key）到新id(value)的映射关系
     */
    public void resetItemId(Map<String, String> idMap) {

    }
}
