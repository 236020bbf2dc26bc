/*
 * Marks an upgrade as GRAY and carries an application group name, which is defaultGroup unless the
 * constructor or setter supplies another.
 */
package kd.bos.metadata.upgrade;

public class GrayUpgradeStrategy extends UpgradeStrategy {
    private String appGroup="defaultGroup";
    public GrayUpgradeStrategy(){
        setUpgradeType(UpgradeType.GRAY);
    }
    public GrayUpgradeStrategy(String appGroup){
        this();
        this.appGroup=appGroup;
    }
    public String getAppGroup() {
        return appGroup;
    }
    public void setAppGroup(String appGroup) {
        this.appGroup = appGroup;
    }
}
