/*
 * Loads the cached operation type descriptions, either all of them or narrowed by a domain model
 * type together with its parent types, one or more app numbers, and an entity number.
 */
package kd.bos.metadata.entity.operation;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.OperationTypeCache;
import kd.bos.entity.operate.OperationTypes;
import kd.bos.metadata.domainmodel.define.DomainModelTypeFactory;

public class OperationTypeLoader {
    
    /**
     * 加载所有操作类型描述信息
     * @return
     */
    public static OperationTypes loadAll() {
        return OperationTypeCache.loadAll();
    }
    
    /**
     * 加载指定模型类型和表单标识的操作类型描述
     * @param modelType
     * @param appNumber
     * @param entityNumber
     * @return
     */
    public static  OperationTypes loadAll(String modelType, String appNumber, String entityNumber) {
        
        OperationTypes opTypes =  OperationTypeCache.loadAll();
        Set<String> modelTypes = new HashSet<String>();
        // A blank modelType leaves the set empty, and filter receives it as it is; otherwise the
        // set holds the parent domain types plus modelType itself, so one parent gives two
        // entries.
        if(StringUtils.isNotBlank(modelType)){
        modelTypes = DomainModelTypeFactory.getParentDomainType(modelType);
        modelTypes.add(modelType);
        }
        return opTypes.filter(modelTypes, appNumber, entityNumber);
    }
    
    /**
     * Same as the overload above, but filters by a list of app numbers instead of a single one.
     */
    public static  OperationTypes loadAll(String modelType, List<String> appNumbers, String entityNumber) {
        
        OperationTypes opTypes =  OperationTypeCache.loadAll();
        Set<String> modelTypes = new HashSet<String>();
        if(StringUtils.isNotBlank(modelType)){
	        modelTypes = DomainModelTypeFactory.getParentDomainType(modelType);
	        modelTypes.add(modelType);
        }
        return opTypes.filter(modelTypes, appNumbers, entityNumber);
    }
}
