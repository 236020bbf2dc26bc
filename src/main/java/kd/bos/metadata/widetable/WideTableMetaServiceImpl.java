/*
 * Default meta service: builds a WideTableMapper over the table collection from the default
 * template and runs it for a wide-table entity. The template is created lazily and kept per
 * service object. Because WideTableServiceProvider returns a new object on each call, every call
 * through WideTableManager calls createInstance again.
 */
package kd.bos.metadata.widetable;

import java.util.Collections;
import java.util.List;

import kd.bos.exception.KDException;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.IWideTableMainEntity;
import kd.bos.metadata.exception.ErrorInfo;

/**
 * 默认实现，使用当前宽表template配置
 */
public class WideTableMetaServiceImpl implements IWideTableMetaService {

    private DefaultWideTableTemplate tableTemplate = null;

    private DefaultWideTableTemplate getTableTemplate(){

        if(tableTemplate ==null){
            tableTemplate = DefaultWideTableTemplate.createInstance();
        }
        return tableTemplate;
    }

    @Override
    public List<ErrorInfo> createAndBindEntity(EntityMetadata metadata) {
        if (!(metadata.getRootEntity() instanceof IWideTableMainEntity)) {
            // A non-wide-table root is rejected with its class name, or with an empty name when
            // the root is null.
            throw new KDException("The rootEntity type is invalid:" + (metadata.getRootEntity() != null ? metadata.getRootEntity().getClass().getName() : ""));
        }
        WideTableCollection tableCollection = getTableTemplate().getConfiguration();

        WideTableMapper mapper = new WideTableMapper(tableCollection, metadata);
        return mapper.run();
    }

    @Override
    public List<ErrorInfo> checkEntityMetadata(EntityMetadata metadata) {
        // Entities that are not wide-table entities yield an empty list.
        if (!(metadata.getRootEntity() instanceof IWideTableMainEntity)) {
            return Collections.emptyList();
        }

        //后面走校验
        return null;
    }

}
