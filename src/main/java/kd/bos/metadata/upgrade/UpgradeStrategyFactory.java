/*
 * Chooses an upgrade strategy from a request parameter map, checking the keys in a fixed order.
 */
package kd.bos.metadata.upgrade;

import java.util.Map;

public class UpgradeStrategyFactory {

    private static final String APPGROUP = "appGroup";
    private static final String BLUE_GREEN = "blueGreen";
    private static final String IS_PRE_UPGRADE = "isPreUpgrade";

    public static UpgradeStrategy getUpgradeStrategy(Map<String, Object> params) {
        //带appGroup参数时为灰度版本
        Object appGroup = params.get(APPGROUP);
        // Any non-null "appGroup" value, cast to String, selects gray mode before "type" is looked
        // at.
        if (appGroup != null) {
            return new GrayUpgradeStrategy((String) appGroup);
        }
        //type为preUpgrade时为预升级版本，否则为普通版本
        Object type = params.get("type");
        // Only the exact value "preUpgrade" selects pre-upgrade mode. A missing or different
        // "type" falls through to the standard strategy.
        if ("preUpgrade".equals(type)) {
            return new PreUpgradeStrategy();
        }
        else {
            return new StandUpgradeStrategy();
        }
    }
}
