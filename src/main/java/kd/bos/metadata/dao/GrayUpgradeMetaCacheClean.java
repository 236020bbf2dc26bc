/*
 * Clears metadata caches for a batch of saved designs during a gray upgrade, scoping distributed
 * removals to the application group held in appGroup. clearCache first drops every design number
 * from the group's distributed cache in one call. It then runs the per-design clearGrayCache,
 * which removes entity, form, table-data and parameter caches and stamps a new version.
 * Group-qualified local caches and the suffixed table cache are cleared last, only for a
 * non-default group. All steps read the shared appGroup field, so it must hold the intended group
 * before clearCache runs.
 */
package kd.bos.metadata.dao;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.FormMetadataCache;
import kd.bos.metadata.BuildFormDesignMeta;
import kd.bos.orm.datamanager.DataEntityCacheManager;

class GrayUpgradeMetaCacheClean extends MetaCacheClean {
    private String appGroup = "defaultGroup";

    /**
     * The argument replaces the field's initial value even when null or blank; the gray-only steps
     * then behave as for defaultGroup.
     */
    public GrayUpgradeMetaCacheClean(String appGroup) {
        this.appGroup = appGroup;
    }

    @Override
    protected void clearCache(List<BuildFormDesignMeta> metas) {
        // metas must be non-null, since size() is called before anything else.
        List<String> metaNumbers = new ArrayList<>(metas.size());
        for (BuildFormDesignMeta meta : metas){
            metaNumbers.add(meta.getNumber());
        }
        // 按应用分组删除分布式缓存
        MetaCacheUtils.removeGroupDistributeCache(appGroup, metaNumbers);

        for (BuildFormDesignMeta meta : metas){
            clearGrayCache(meta);
        }
    }

    private void clearGrayCache(BuildFormDesignMeta meta) {
        // redis 缓存删除 --- distribute cache
        MetaCacheUtils.removeGroupDistributeCache(appGroup, meta.getId(), "entitynumber", 0);

        // 本地缓存删除 --- local cache
        EntityMetadataCache.removeDataEntityTypeLocalCache(meta.getNumber());

        // datamanager缓存删除 --- table name cache
        if (!StringUtils.isBlank(meta.getTableName())) {
            DataEntityCacheManager cm = new DataEntityCacheManager(meta.getTableName());
            cm.removeByDt();
        }

        //清除参数相关缓存
        if (meta.getId().equals(meta.getEntityId())) {
            clearParameterCache(meta);
        }

        // groupcache
        List<String> numbers = new ArrayList<>();
        String key = meta.getNumber();
        // For number N the related keys are N_mob and N_filter; these three plus the old key are
        // removed from the group in one call.
        String mobKey = String.format("%s_mob", key);
        String filterKey = String.format("%s_filter", key);
        numbers.add(key);
        numbers.add(mobKey);
        numbers.add(filterKey);
        numbers.add(meta.getOldKey());
        MetaCacheUtils.removeGroupDistributeCache(appGroup, numbers);
        MetaCacheUtils.removeGroupDistributeCache(appGroup, meta.getId(), "formnumber", 0);
        FormMetadataCache.removeLocalCache(key);
        FormMetadataCache.removeLocalCache(mobKey);
        FormMetadataCache.removeLocalCache(filterKey);

        String cacheVerKey = CacheType.getCacheVersionKey(key);
        // Writes the current time in milliseconds under the number's version key, so the stored
        // version changes on every clean.
        MetaCacheUtils.putDistributeCache(key, cacheVerKey, 0, String.valueOf(new Date().getTime()));

        // 灰度
        clearGrayCache(appGroup, meta, key, mobKey, filterKey);
    }

    /**
     * 清理灰度应用缓存
     */
    private void clearGrayCache(String appGroup, BuildFormDesignMeta meta, String key, String mobKey, String filterKey) {
        // Runs only for a non-blank group other than defaultGroup; the shared caches were already
        // cleared above for every group.
        if(StringUtils.isNotBlank(appGroup) && !"defaultGroup".equals(appGroup)){
            EntityMetadataCache.removeDataEntityTypeLocalCache(appGroup, meta.getNumber());
            if (StringUtils.isNotBlank(meta.getTableName())) {
                DataEntityCacheManager cm = new DataEntityCacheManager(getGrayTableName(meta.getTableName()));
                cm.removeByDt();
            }
            FormMetadataCache.removeLocalCache(appGroup, meta.getNumber());
            FormMetadataCache.removeLocalCache(appGroup, key);
            FormMetadataCache.removeLocalCache(appGroup, mobKey);
            FormMetadataCache.removeLocalCache(appGroup, filterKey);
        }
    }

    /**
     * Appends the group to a table name: t_a with group g1 gives t_a_g1, while a blank group or
     * defaultGroup returns t_a unchanged.
     */
    private String getGrayTableName(String tabName) {
        if (StringUtils.isBlank(appGroup) || "defaultGroup".equals(appGroup)) {
            return tabName;
        } else {
            return String.format("%s_%s", tabName, appGroup);
        }
    }

    public String getAppGroup() {
        return appGroup;
    }

    /**
     * Affects only clearCache calls made after it.
     */
    public void setAppGroup(String appGroup) {
        this.appGroup = appGroup;
    }

}
