/*
 * Upgrade strategy whose only effect is to set the upgrade type to MAINTENANCE.
 */
package kd.bos.metadata.upgrade;

public class StandUpgradeStrategy extends UpgradeStrategy {
    public StandUpgradeStrategy(){
        setUpgradeType(UpgradeType.MAINTENANCE);
    }
}
