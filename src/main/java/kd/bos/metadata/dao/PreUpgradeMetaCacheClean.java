/*
 * Clears metadata caches during a pre-upgrade from record lists that a caller provides through the
 * setters. Both lists must be set before cleanCache, because they are read without null checks.
 * cleanCache runs a fixed series of clearing steps and appends a localized timing message for each
 * step to the shared builder. Form and app records are split into batches of batchSize and
 * submitted to one static thread pool. The waits are bounded, failures are only logged, and each
 * remaining step still runs.
 */
package kd.bos.metadata.dao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.db.DB;
import kd.bos.entity.filter.FilterMetadata;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.BuildFormDesignMeta;
import kd.bos.metadata.devportal.AppDesignMetaReader;
import kd.bos.metadata.devportal.AppPreUpgradeMetaReader;
import kd.bos.metadata.entity.businessfield.BasedataEntitymetaReader;
import kd.bos.metadata.upgrade.PreUpgradeTable;
import kd.bos.metadata.upgrade.cache.PreUpgradeRebuildAppRecord;
import kd.bos.metadata.upgrade.cache.PreUpgradeRebuildDymRecord;
import kd.bos.orm.datamanager.DataEntityCacheManager;
import kd.bos.service.botp.BOTPServiceFactory;
import kd.bos.service.botp.metadata.IBOTPMetadataReaderProxy;
import kd.bos.threads.ThreadPools;
import kd.bos.util.ConfigurationChangeListener;
import kd.bos.util.ConfigurationUtil;

public class PreUpgradeMetaCacheClean extends MetaCacheClean {
    private static final Log log = LogFactory.getLog(PreUpgradeMetaCacheClean.class);

    /**
     * The pool below is sized from this value only once, during class initialization, so a later
     * change from the listener (which defaults to 8) updates only the field and not the pool's
     * thread count.
     */
    private static int MAX_Threads = Runtime.getRuntime().availableProcessors();

    private static final String rebuild_thread_core = "rebuild.thread.core";

    private static final String DEPA_BUILDER_BATCH_SIZE = "depa.builder.batch.size";
    /**
     * Read afresh on every batching call, so a configuration change applies to the next run; a
     * value of 0 makes the batch division throw ArithmeticException.
     */
    private static volatile int batchSize = Integer.parseInt(System.getProperty(DEPA_BUILDER_BATCH_SIZE, "6"));

    static {
        ConfigurationUtil.observeChange(rebuild_thread_core, new ConfigurationChangeListener() {
            @Override
            public void onChange(Object key, Object newValue) {
                MAX_Threads = Integer.parseInt(System.getProperty(rebuild_thread_core, "8"));
            }
        });
        ConfigurationUtil.observeChange(DEPA_BUILDER_BATCH_SIZE, new ConfigurationChangeListener() {
            @Override
            public void onChange(Object key, Object newValue) {
                batchSize = Integer.parseInt(System.getProperty(DEPA_BUILDER_BATCH_SIZE, "6"));
            }
        });
    }

    private static final ExecutorService es = ThreadPools.newExecutorService("PreUpgradeMetaCacheCleanPool", MAX_Threads);

    private long upgradeId;

    /**
     * Collects all timing messages; it is never reset, so calling cleanCache again appends to the
     * existing text.
     */
    private final StringBuilder builder = new StringBuilder();

    public long getUpgradeId() {
        return upgradeId;
    }

    public void setUpgradeId(long upgradeId) {
        this.upgradeId = upgradeId;
    }

    public StringBuilder getBuilder() {
        return builder;
    }

    public List<PreUpgradeRebuildDymRecord> getPrepDymRecordList() {
        return prepDymRecordList;
    }

    public void setPrepDymRecordList(List<PreUpgradeRebuildDymRecord> prepDymRecordList) {
        this.prepDymRecordList = prepDymRecordList;
    }

    public List<PreUpgradeRebuildAppRecord> getPrepAppRecordList() {
        return prepAppRecordList;
    }

    public void setPrepAppRecordList(List<PreUpgradeRebuildAppRecord> prepAppRecordList) {
        this.prepAppRecordList = prepAppRecordList;
    }

    private List<PreUpgradeRebuildDymRecord> prepDymRecordList;

    private List<PreUpgradeRebuildAppRecord> prepAppRecordList;

    public PreUpgradeMetaCacheClean() {
    }

    public PreUpgradeMetaCacheClean(long upgradeId) {
        this.upgradeId = upgradeId;
    }

    /**
     * Made a no-op so that any call to clearCache on this type does nothing; the batch tasks reach
     * the inherited implementation explicitly through super.clearCache.
     */
    @Override
    protected void clearCache(List<BuildFormDesignMeta> metas) {
        //do nothing
    }

    /**
     * Runs the steps in this order: app cache, cloud cache, form/app batches, filter and basedata
     * caches, BOTP rule caches, then designer tables. Each step is timed in milliseconds with
     * currentTimeMillis.
     */
    public void cleanCache()
    {
        long appStart = System.currentTimeMillis();
        MetadataDao.cleanAllAppMetadataCache();
        long appEnd = System.currentTimeMillis();
        builder.append(String.format(ResManager.loadKDString("清除应用总体缓存成功，耗时：%s。", "PreUpgradeMetaCacheClean_0", "bos-metadata"), appEnd - appStart));
        long cloudStart = System.currentTimeMillis();
        MetadataDao.cleanPreinsdataCache();
        long cloudEnd = System.currentTimeMillis();
        builder.append(String.format(ResManager.loadKDString("清除云总体缓存成功，耗时：%s。", "PreUpgradeMetaCacheClean_1", "bos-metadata"), cloudEnd - cloudStart));
        // Appends its own message, with the form count, between the cloud and BOTP messages.
        clearMetaCache();
        FilterMetadata.cleareCache();
        BasedataEntitymetaReader.removeLocalCache();
        long botpStart = System.currentTimeMillis();
        BOTPServiceFactory.getSingletonService(IBOTPMetadataReaderProxy.class).clearAllConvertRuleCache();
        BOTPServiceFactory.getSingletonService(IBOTPMetadataReaderProxy.class).clearAllWriteBackRuleCache();
        long botpEnd = System.currentTimeMillis();
        builder.append(String.format(ResManager.loadKDString("清除botp元数据缓存成功，耗时：%s。", "PreUpgradeMetaCacheClean_2", "bos-metadata"), botpEnd - botpStart));
        long designStart = System.currentTimeMillis();
        clearDesignerMetaCache();
        long designEnd = System.currentTimeMillis();
        builder.append(String.format(ResManager.loadKDString("清除预升级表缓存成功，耗时：%s。", "PreUpgradeMetaCacheClean_3", "bos-metadata"), designEnd - designStart));
    }

    protected void clearMetaCache() {
        long start = System.currentTimeMillis();

        // Both sets of tasks are submitted before any wait begins, so form batches and app batches
        // run in the pool at the same time.
        List<Future<?>> metaFuture = asyncClearMetaCache();
        List<Future<?>> appFuture = asyncClearAppMetaCache();

        for (Future<?> future : metaFuture) {
            try {
                // Each task gets up to 30 minutes. A timeout or failure is logged and the loop
                // moves on to the next future; a timed-out task is not cancelled.
                future.get(30, TimeUnit.MINUTES);
            } catch (InterruptedException | ExecutionException | TimeoutException e) {
                if (e instanceof InterruptedException) {
                    Thread.currentThread().interrupt();
                }
                log.error("async clear meta cache error", e);
            }
        }

        for (Future<?> future : appFuture) {
            try {
                future.get(30, TimeUnit.MINUTES);
            } catch (InterruptedException | ExecutionException | TimeoutException e) {
                if (e instanceof InterruptedException) {
                    Thread.currentThread().interrupt();
                }
                log.error("async clear app cache error", e);
            }
        }

        long metaEnd = System.currentTimeMillis();
        // The count is the number of input records, not the number that were cleared successfully.
        builder.append(String.format(ResManager.loadKDString("清除表单元数据缓存成功，表单个数：%1$s，耗时：%2$s。", "PreUpgradeMetaCacheClean_4", "bos-metadata"), prepDymRecordList.size(), metaEnd - start));
    }

    private List<Future<?>> asyncClearMetaCache() {
        // An empty list submits no tasks.
        if (prepDymRecordList.isEmpty()) {
            return Collections.emptyList();
        }

        // Copies each record's fields into the BuildFormDesignMeta shape that the inherited
        // clearCache accepts.
        List<BuildFormDesignMeta> designMetas = new ArrayList<>(prepDymRecordList.size());
        for (PreUpgradeRebuildDymRecord record : prepDymRecordList) {
            BuildFormDesignMeta designMeta = new BuildFormDesignMeta();
            designMeta.setId(record.getId());
            designMeta.setNumber(record.getNumber());
            designMeta.setEntityId(record.getEntityId());
            designMeta.setModelType(record.getModelType());
            designMeta.setTableName(record.getTableName());
            designMeta.setOldKey(record.getOldNumber());
            designMetas.add(designMeta);
        }

        // Ceiling division: 14 metas with batchSize 6 give 2 full batches plus a remainder of 2,
        // so 3 batches covering [0,6), [6,12) and [12,14).
        int batch = designMetas.size() / batchSize;
        int mod = designMetas.size() % batchSize;
        if (mod > 0) {
            batch = batch + 1;
        }

        List<List<BuildFormDesignMeta>> buildFormDesignMetaList = new ArrayList<>(batch);
        for (int i = 0; i < batch; i++) {
            int start = i * batchSize;
            int end = start + batchSize;
            if (end > designMetas.size()) {
                end = designMetas.size();
            }
            // These are views over the local designMetas list, which is not changed after this
            // point, so the tasks can read them concurrently.
            List<BuildFormDesignMeta> subList = designMetas.subList(start, end);
            buildFormDesignMetaList.add(subList);
        }

        List<Future<?>> futures = new ArrayList<>(batch);
        for (List<BuildFormDesignMeta> designMetaList : buildFormDesignMetaList) {
            // One pool task per batch, each calling the real inherited clearing code on its slice.
            Future<?> future = es.submit(() -> {
                super.clearCache(designMetaList);
            });
            futures.add(future);
        }

        return futures;
    }

    private List<Future<?>> asyncClearAppMetaCache() {
        if (prepAppRecordList.isEmpty()) {
            return Collections.emptyList();
        }
        // The same ceiling split as for forms, applied to app records.
        int appBatch = prepAppRecordList.size() / batchSize;
        int appMod = prepAppRecordList.size() % batchSize;
        if (appMod > 0) {
            appBatch = appBatch + 1;
        }

        List<List<PreUpgradeRebuildAppRecord>> appRecordList = new ArrayList<>(appBatch);
        for (int i = 0; i < appBatch; i++) {
            int start = i * batchSize;
            int end = start + batchSize;
            if (end > prepAppRecordList.size()) {
                end = prepAppRecordList.size();
            }
            // These are views over the caller's list, so the caller must not add or remove records
            // until every app task has finished.
            List<PreUpgradeRebuildAppRecord> recordList = prepAppRecordList.subList(start, end);
            appRecordList.add(recordList);
        }

        List<Future<?>> appFutures = new ArrayList<>(appBatch);

        // Both readers are created once and shared by all app tasks: the pre-upgrade reader cleans
        // caches, and the reader with the default group refreshes the number-to-id mapping and
        // then cleans its own caches.
        AppDesignMetaReader adr = new AppPreUpgradeMetaReader();
        AppDesignMetaReader adrWithDefaultGroup = new AppDesignMetaReader();
        adrWithDefaultGroup.setAppGroup("defaultGroup");

        for (List<PreUpgradeRebuildAppRecord> recordList : appRecordList) {
            Future<?> appFuture = es.submit(() -> {
                // For each record the order is: clean pre-upgrade caches, update the number/id
                // cache, then clean the default-group caches.
                recordList.forEach(record -> {
                    adr.cleanAppCache(record.getAppId(), record.getMasterId(), record.getOldNumber());
                    adrWithDefaultGroup.updateAppNumberAndIdCache(record.getAppId(), record.getNumber());
                    adrWithDefaultGroup.cleanAppCache(record.getAppId(), record.getMasterId(), record.getOldNumber());
                });
            });
            appFutures.add(appFuture);
        }

        return appFutures;
    }

    private void clearDesignerMetaCache() {
        // Visits every PreUpgradeTable constant and uses the constant's name as the table name.
        PreUpgradeTable[] preUpgradeTables = PreUpgradeTable.values();
        for (PreUpgradeTable preUpgradeTable : preUpgradeTables) {
            // A missing table is logged and skipped; the other tables are still processed.
            if (!DB.exitsTable(preUpgradeTable.getDbType(), preUpgradeTable.name())) {
                log.error(String.format("preUpgrade table %s not exits", preUpgradeTable.name()));
                continue;
            }
            IDataEntityType dataEntityType = null;
            Object classNameOrInstance = preUpgradeTable.getClassNameOrInstance();
            try {
                // The entity type comes from a Class or from a class name; any other value leaves
                // it null, so that table's cache is not touched.
                if (classNameOrInstance instanceof Class) {
                    dataEntityType = OrmUtils.getDataEntityType((Class)classNameOrInstance);
                } else if (classNameOrInstance instanceof String) {
                    Class<?> clz = Class.forName((String)classNameOrInstance);
                    dataEntityType = OrmUtils.getDataEntityType(clz);
                }
            } catch (Exception e) {
                // A class that cannot be loaded or resolved is only logged; dataEntityType stays
                // null and removal is skipped.
                log.error("clearDesignerMetaCache error", e);
            }
            if (dataEntityType != null) {
                try {
                    DataEntityCacheManager cacheManager = new DataEntityCacheManager(dataEntityType);
                    cacheManager.removeByDt();
                } catch (Throwable e) {
                    log.error(String.format("clear table:%s designer cache error", preUpgradeTable.name()), e);
                }
            }
        }
    }
}
