/*
 * Holds the entity metadata under validation and a list that collects its errors; getErrors
 * returns the live list, so entries added through either route are shared.
 */
package kd.bos.metadata.widetable;

import java.util.ArrayList;
import java.util.List;

import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.exception.ErrorInfo;

/**
 * 校验用的上下文信息
 */
class ValidContext {

    private EntityMetadata entityMetadata;

    private List<ErrorInfo> errors;

    public ValidContext(EntityMetadata entityMetadata){
        this.errors = new ArrayList<>(10);
        this.entityMetadata = entityMetadata;
    }

    public EntityMetadata getEntityMetadata(){
        return this.entityMetadata;
    }

    public List<ErrorInfo> getErrors(){
        return this.errors;
    }

    public void addErrors(ErrorInfo error) {
        this.errors.add(error);
    }
}
