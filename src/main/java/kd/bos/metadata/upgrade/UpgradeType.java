/*
 * Upgrade modes that decide whether table names and aliases get suffixes.
 */
package kd.bos.metadata.upgrade;

public enum UpgradeType {

    /**
     * 非预升级、非灰度版本
     */
    MAINTENANCE,

    /**
     * 预升级版本
     */
    PRE_UPGRADE,

    /**
     * 灰度版本
     */
    GRAY,

}
