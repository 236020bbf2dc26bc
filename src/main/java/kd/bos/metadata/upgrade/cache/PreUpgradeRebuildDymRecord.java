/*
 * Serializable holder for one dynamic form model that is rebuilt before an upgrade, tied to that
 * upgrade by upgradeId. PreUpgradeRebuildRecord writes it to the dynamic record table and reads it
 * back; PreUpgradeMetaCacheClean turns it into a BuildFormDesignMeta to clear the caches.
 */
package kd.bos.metadata.upgrade.cache;

import java.io.Serializable;

public class PreUpgradeRebuildDymRecord implements Serializable {

    private static final long serialVersionUID = 3517604462874052091L;

    private String id;
    private String entityId;
    private String number;
    private String oldNumber;
    private String tableName;
    private String modelType;
    private long upgradeId;

    public PreUpgradeRebuildDymRecord() {

    }

    public PreUpgradeRebuildDymRecord(String id, String entityId, String number, String oldNumber, String tableName, String modelType, long upgradeId) {
        this.id = id;
        this.entityId = entityId;
        this.number = number;
        this.oldNumber = oldNumber;
        this.tableName = tableName;
        this.modelType = modelType;
        this.upgradeId = upgradeId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getOldNumber() {
        return oldNumber;
    }

    public void setOldNumber(String oldNumber) {
        this.oldNumber = oldNumber;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getModelType() {
        return modelType;
    }

    public void setModelType(String modelType) {
        this.modelType = modelType;
    }

    public long getUpgradeId() {
        return upgradeId;
    }

    public void setUpgradeId(long upgradeId) {
        this.upgradeId = upgradeId;
    }
}
