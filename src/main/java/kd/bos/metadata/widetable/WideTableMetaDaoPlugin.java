/*
 * Runs wide-table mapping inside metadata saving. Before the parent save, each EntityMetadata
 * whose root entity is an IWideTableMainEntity is linked to tables, which fills in table names on
 * its entities. Mapping errors are appended to the batch's build errors instead of stopping the
 * save, and super.save then runs for the whole array.
 */
package kd.bos.metadata.widetable;

import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.DesignMeta;
import kd.bos.metadata.dao.FormmetaDaoPlugin;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.IWideTableMainEntity;
import kd.bos.metadata.exception.ErrorInfo;

/**
 * 宽表结构处理
 */
public class WideTableMetaDaoPlugin extends FormmetaDaoPlugin {

    private static final Log log = LogFactory.getLog(WideTableMetaDaoPlugin.class);

    /**
     * 保存前为宽表实体进行表映射
     */
    @Override public void save(AbstractMetadata[] metadatas) {
        for (AbstractMetadata meta : metadatas) {
            // 如果是数据实体
            if (meta instanceof EntityMetadata) {
                if (((EntityMetadata) meta).getRootEntity() instanceof IWideTableMainEntity) {
                    // Mapping runs first, so the table names it sets are already on the metadata
                    // passed to super.save.
                    List<ErrorInfo> errInfos = IWideTableMainEntity.linkToTable((EntityMetadata)meta);
                    if (errInfos != null && !errInfos.isEmpty()) {
                        this.getBuildErrors(metadatas).addAll(errInfos);
                    }
                }

            }
        }

        super.save(metadatas);
    }

    @Override
    public void setDesignMeta(AbstractMetadata abstractMetadata, DesignMeta designMeta) {
        super.setDesignMeta(abstractMetadata, designMeta);
    }
}
