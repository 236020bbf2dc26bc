/*
 * Holds an upgrade mode and maps a mode name to a strategy object.
 */
package kd.bos.metadata.upgrade;

/**
 * 升级策略
 */
public class UpgradeStrategy {

    private UpgradeType upgradeType;

    /**
     * UpgradeType.valueOf throws IllegalArgumentException for names that are not constants. GRAY
     * maps to GrayUpgradeStrategy, MAINTENANCE to StandUpgradeStrategy and PRE_UPGRADE to
     * PreUpgradeStrategy.
     */
    public static UpgradeStrategy valueOf(String upgradeTypeStr) {
        UpgradeType upgradeType = UpgradeType.valueOf(upgradeTypeStr);
        switch (upgradeType) {
            case GRAY:
                return new GrayUpgradeStrategy();
            case MAINTENANCE:
                return new StandUpgradeStrategy();
            case PRE_UPGRADE:
                return new PreUpgradeStrategy();
            default:
                return null;
        }
    }

    public UpgradeType getUpgradeType() {
        return upgradeType;
    }

    public void setUpgradeType(UpgradeType upgradeType) {
        this.upgradeType = upgradeType;
    }
}
