/*
 * Serializable holder for one application whose model is rebuilt before an upgrade, tied to that
 * upgrade by upgradeId. PreUpgradeRebuildRecord writes it to the app record table and reads it
 * back, storing appId as FID and masterId, number and oldNumber in their like-named columns.
 */
package kd.bos.metadata.upgrade.cache;

import java.io.Serializable;

/**
 * 升级指定开关前应用模型迁移
 */
public class PreUpgradeRebuildAppRecord implements Serializable {

    private static final long serialVersionUID = -2826447263913941677L;

    /**
     * 应用ID
     */
    private String appId;

    /**
     * 应用集群
     */
    private String masterId;

    /**
     * 应用标识
     */
    private String number;

    /**
     * 旧应用标识
     */
    private String oldNumber;

    /**
     * 升级ID
     */
    private long upgradeId;

    public PreUpgradeRebuildAppRecord() {

    }

    /**
     * When records are read back, appId takes the stored FID and upgradeId takes the value that
     * was queried. Together these two identify the row, so saving the same pair again replaces it.
     */
    public PreUpgradeRebuildAppRecord(String appId, String masterId, String number, String oldNumber, long upgradeId) {
        this.appId = appId;
        this.masterId = masterId;
        this.number = number;
        this.oldNumber = oldNumber;
        this.upgradeId = upgradeId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getMasterId() {
        return masterId;
    }

    public void setMasterId(String masterId) {
        this.masterId = masterId;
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

    public long getUpgradeId() {
        return upgradeId;
    }

    public void setUpgradeId(long upgradeId) {
        this.upgradeId = upgradeId;
    }
}
