/*
 * Instead of clearing form caches directly, this plugin saves a cache-rebuild record for each form
 * as pre-upgrade data, so the clearing can happen later from the saved rows. Schema building is
 * optional and runs only when the instance flag or the global property allows it. The inherited
 * upgrade strategy must be a PreUpgradeStrategy, because both the upgrade id and the task id are
 * read from it by casting.
 */
package kd.bos.metadata.dao;

import java.util.Date;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.MainEntity;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.upgrade.PreUpgradeStrategy;
import kd.bos.metadata.upgrade.cache.PreUpgradeRebuildDymRecord;
import kd.bos.metadata.upgrade.predata.PrepData;
import kd.bos.metadata.upgrade.predata.PrepDataDao;
import kd.bos.metadata.upgrade.predata.PrepDataType;
import kd.bos.metadata.upgrade.predata.PrepFileType;
import kd.bos.util.ConfigurationChangeListener;
import kd.bos.util.ConfigurationUtil;

/**
 * 升级准备表单元数据插件，将表单缓存清理记录保存为预升级数据
 */
public class PreUpgradeFormmetaDaoPlugin extends FormmetaDaoPlugin {

    private static final String PRE_UPGRADE_ALTER_TABLE = "preUpgrade.support.alter.table";

    /**
     * Global switch read from the system property, defaulting to false; the listener below
     * re-reads it whenever that configuration key changes, so every instance sees the new value.
     */
    private static volatile boolean preUpgradeAlterTable = Boolean.parseBoolean(System.getProperty(PRE_UPGRADE_ALTER_TABLE, "false"));

    /**
     * Per-instance override set by the constructor or setBuildSchema; either this or the global
     * switch enables schema building.
     */
    private boolean isBuildSchema = false;
    static {
        ConfigurationUtil.observeChange(PRE_UPGRADE_ALTER_TABLE, new ConfigurationChangeListener() {
            @Override
            public void onChange(Object key, Object newValue) {
                preUpgradeAlterTable = Boolean.parseBoolean(System.getProperty(PRE_UPGRADE_ALTER_TABLE, "false"));
            }
        });
    }

    public PreUpgradeFormmetaDaoPlugin() {
    }

    public PreUpgradeFormmetaDaoPlugin(boolean isBuildSchema) {
        this.isBuildSchema = isBuildSchema;
    }

    @Override
    public void rebuildAndSchemaBuild(FormMetadata formMeta, EntityMetadata entityMeta) {

        // When neither switch is on, this override does nothing at all: only schemaBuilder is
        // called, never an inherited rebuild step.
        if (isBuildSchema || preUpgradeAlterTable) {
            super.schemaBuilder(formMeta, entityMeta);
        }
    }

    @Override
    protected void clearCache(FormMetadata formMeta, EntityMetadata entityMeta) {
        // A null form leaves nothing to record, so no row is saved.
        if (formMeta == null) {
            return;
        }
        // The casts below throw ClassCastException when the strategy in use is not a
        // PreUpgradeStrategy.
        PreUpgradeRebuildDymRecord record = new PreUpgradeRebuildDymRecord();
        record.setId(formMeta.getId());
        record.setNumber(formMeta.getKey());
        //获取升级id
        record.setUpgradeId(((PreUpgradeStrategy) this.getUpgradeStrategy()).getUpgradeId());
        record.setModelType(formMeta.getModelType());
        // Without entity metadata, the entity id, table name and old number stay unset in the
        // saved JSON.
        if (entityMeta != null) {
            record.setEntityId(entityMeta.getId());
            MainEntity rootEntity = entityMeta.getRootEntity();
            // 表名为空时写入空格
            String tableName = StringUtils.isNotBlank(rootEntity.getTableName()) ? rootEntity.getTableName() : " ";
            record.setTableName(tableName);
            record.setOldNumber(entityMeta.getOldKey());
        }
        PrepData prepData = new PrepData();
        // A fresh global id is generated on every call, so clearing the same form twice saves two
        // separate rows.
        prepData.setPkId(DB.genGlobalLongId());
        prepData.setPrepFileType(PrepFileType.DYM);
        prepData.setPrepDataType(PrepDataType.CACHE);
        prepData.setUpgradeId(record.getUpgradeId());
        prepData.setTaskId(((PreUpgradeStrategy) this.getUpgradeStrategy()).getTaskId());
        prepData.setCreateTime(new Date());
        // The whole record is stored as a JSON string, and the row is tagged as DYM file type and
        // CACHE data type.
        prepData.setData(SerializationUtils.toJsonString(record));
        PrepDataDao.save(prepData);
    }

    public void setBuildSchema(boolean buildSchema) {
        isBuildSchema = buildSchema;
    }

    public void setFormMeta(FormMetadata formMetadata) {
        this.setFormMetaData(formMetadata);
    }
}
