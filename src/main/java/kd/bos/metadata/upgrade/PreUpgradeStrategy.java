/*
 * Marks an upgrade as PRE_UPGRADE and carries two long ids, upgradeId and taskId, which stay 0
 * when the no-argument constructor is used.
 */
package kd.bos.metadata.upgrade;

public class PreUpgradeStrategy extends UpgradeStrategy {
    //蓝绿布署
    public final static String BLUE_GREEN_TABLE = "H";

    private long upgradeId;

    private long taskId;
    
    public long getUpgradeId() {
        return upgradeId;
    }

    public void setUpgradeId(long upgradeId) {
        this.upgradeId = upgradeId;
    }

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public PreUpgradeStrategy() {
        setUpgradeType(UpgradeType.PRE_UPGRADE);
    }
    
    public PreUpgradeStrategy(long upgradeId, long taskId) {
        // Chains to the no-argument constructor first, so the PRE_UPGRADE type is set before the
        // ids are stored.
        this();
        this.upgradeId = upgradeId;
        this.taskId = taskId;
    }
}
