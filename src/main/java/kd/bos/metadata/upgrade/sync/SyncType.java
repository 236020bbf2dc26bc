package kd.bos.metadata.upgrade.sync;

/**
 * 同步方式枚举
 */
public enum SyncType {
    /**
     * 全量同步
     */
    FULL,
    /**
     * 按时间戳同步
     */
    TIMESTAMP
}
