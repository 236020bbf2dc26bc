/*
 * Clears the distributed and local caches tied to saved designs, one design at a time. For each
 * design it removes the form entries. When form and entity share an id, it also removes entity,
 * old-key, table-data and parameter caches. It then stamps a new version, resets the run-mode
 * entity cache and the data caches of three design tables. GrayUpgradeMetaCacheClean overrides the
 * list entry point and reuses clearParameterCache.
 */
package kd.bos.metadata.dao;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.param.ParamPublishObject;
import kd.bos.form.FormMetadataCache;
import kd.bos.metadata.BuildFormDesignMeta;
import kd.bos.mservice.runmode.RunModeService;
import kd.bos.orm.datamanager.DataEntityCacheManager;
import kd.bos.param.ParameterReader;
import kd.bos.param.ParameterWriter;
import kd.bos.service.ServiceFactory;

class MetaCacheClean {

    protected static final String BOS_METADATA = "bos-metadata";
    /**
     * A null or empty list does nothing; otherwise each design is handled independently in list
     * order.
     */
    protected void clearCache(List<BuildFormDesignMeta> metas){
        if (metas == null || metas.isEmpty()) {
            return;
        }
        for (BuildFormDesignMeta metadata : metas) {
            clearCache(metadata);
        }
    }

    private void clearCache(BuildFormDesignMeta metadata){
        // Designs lacking an id, number or entity id are skipped without error.
        if (metadata == null || StringUtils.isBlank(metadata.getId()) || StringUtils.isBlank(metadata.getNumber())) {
            return;
        }
        if (StringUtils.isBlank(metadata.getEntityId())) {
            return;
        }

        // Number N gives the keys N, N_mob and N_filter, removed from the distributed cache and
        // then from the local form cache.
        String key = metadata.getNumber();
        String mobKey = String.format("%s_mob", key);
        String filterKey = String.format("%s_filter", key);

        MetaCacheUtils.removeDistributeCache(key, mobKey, filterKey);
        MetaCacheUtils.removeDistributeCache(metadata.getId(), "formnumber", 0);

        FormMetadataCache.removeLocalCache(key);
        FormMetadataCache.removeLocalCache(mobKey);
        FormMetadataCache.removeLocalCache(filterKey);

        // 表单与实体同id时清除实体相关缓存
        if (metadata.getId().equals(metadata.getEntityId())) {
            // The old key is removed only when it is non-blank.
            if (StringUtils.isNotBlank(metadata.getOldKey())) {
                MetaCacheUtils.removeDistributeCache(metadata.getOldKey());
            }
            MetaCacheUtils.removeDistributeCache(metadata.getNumber());
            MetaCacheUtils.removeDistributeCache(metadata.getId(), "entitynumber", 0);
            EntityMetadataCache.removeDataEntityTypeLocalCache(metadata.getNumber());

            if (StringUtils.isNotBlank(metadata.getTableName())) {
                // The table-data cache is cleared only when the design names a table.
                DataEntityCacheManager cm = new DataEntityCacheManager(metadata.getTableName());
                //清除该表的数据缓存
                cm.removeByDt();
            }
            //清除参数相关缓存
            clearParameterCache(metadata);
        }

        // GlobalCache 处理
        String cacheVerKey = CacheType.getCacheVersionKey(key);
        // Stores the current millisecond time as the new version under the number's version key,
        // after the removals above (the entity ones included).
        MetaCacheUtils.putDistributeCache(key, cacheVerKey, 0, String.valueOf(new Date().getTime()));

        RunModeService runModeService = ServiceFactory.getService(RunModeService.class);
        // Runs for every design that passed the checks, whether or not its id equals its entity
        // id.
        runModeService.removeCache("entity");
        clearBizObjectCache(metadata.getNumber());
    }

    /**
     * 清除参数相关缓存
     */
    protected void clearParameterCache(BuildFormDesignMeta metadata) {
        // Acts only for model type ParameterFormModel_application with a parameter object found by
        // form number; both the single and batch parameter caches of its cloud and app are
        // dropped.
        String modelType = metadata.getModelType();
        if ("ParameterFormModel_application".equals(modelType)) {
            ParamPublishObject paramObj = ParameterReader.getParameterObjByFormId(metadata.getNumber());
            if (paramObj != null) {
                String cloudId = paramObj.getCloudId();
                String appId = paramObj.getAppId();
                ParameterWriter.removeParameterCache(cloudId, appId);
                ParameterWriter.removeBatchParameterCache(cloudId, appId);
            }
        }
    }



    private void clearBizObjectCache(String number){
        // Drops the data caches of the three design tables named below, in this order.
        DataEntityCacheManager cacheManager = new DataEntityCacheManager("t_meta_formdesign");
        cacheManager.removeByDt();
        cacheManager = new DataEntityCacheManager("t_meta_entitydesign");
        cacheManager.removeByDt();
        cacheManager = new DataEntityCacheManager("t_meta_mainentityinfo");
        cacheManager.removeByDt();
    }
}
