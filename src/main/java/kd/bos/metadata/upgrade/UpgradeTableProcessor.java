/*
 * Applies all UpgradeTableInfo repair statements in declaration order, each on its own DB route.
 */
package kd.bos.metadata.upgrade;

import kd.bos.db.DB;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class UpgradeTableProcessor {

    private static final Log log = LogFactory.getLog(UpgradeTableProcessor.class);

    public static void processorUpgradeTable() {
        UpgradeTableInfo[] upgradeTables = UpgradeTableInfo.values();
        try {
            // The first failure is logged and rethrown, so the statements after it are never
            // executed.
            for (UpgradeTableInfo upgradeTable : upgradeTables) {
                DB.execute(upgradeTable.getDbRoute(), upgradeTable.getSql());
            }
        } catch (Throwable e) {
            log.error("processorUpgradeTable error", e);
            throw e;
        }
    }
}
