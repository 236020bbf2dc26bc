/*
 * Drives the moves between original and pre-upgrade backup tables for every PreUpgradeTable
 * constant. The constructor sorts each constant into one of three lists. The two public methods
 * then run the same order in either direction: custom tables first, then timestamp tables, then
 * full tables. Custom sync classes are loaded by name and given their table before the call. Their
 * failures are logged and swallowed per table, while FullSync rethrows.
 */
package kd.bos.metadata.upgrade.sync;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.TypesContainer;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.upgrade.PreUpgradeTable;

/**
 * 预升级表数据同步实现
 */
public class PreUpgradeTableDataSync {
    private static final Log log = LogFactory.getLog(PreUpgradeTableDataSync.class);

    /**
     * These three lists are filled once by init and shared by both directions. Every call builds
     * fresh TimeStampSync and FullSync objects over the same lists.
     */
    private final List<PreUpgradeTable> timeStampSync = new ArrayList<>(10);
    private final List<PreUpgradeTable> fullSync = new ArrayList<>(10);
    private final List<PreUpgradeTable> customSync = new ArrayList<>(10);

    public PreUpgradeTableDataSync() {
        //初始化需要同步数据的表
        init();
    }

    private void init() {
        // A non-null custom sync class name takes precedence over the sync type. A constant with
        // no custom class and a sync type other than FULL or TIMESTAMP lands in no list and is
        // never synced.
        final PreUpgradeTable[] preUpgradeTables = PreUpgradeTable.values();
        for (PreUpgradeTable preUpgradeTable : preUpgradeTables) {
            if (preUpgradeTable.getCustomSync() != null) {
                this.customSync.add(preUpgradeTable);

            } else if (preUpgradeTable.getSyncType() == SyncType.FULL) {
                this.fullSync.add(preUpgradeTable);
            } else if (preUpgradeTable.getSyncType() == SyncType.TIMESTAMP) {
                this.timeStampSync.add(preUpgradeTable);
            }
        }
    }

    /**
     * 预升级表迁移到原表
     */
    public void preUpgradeTable2OriginalTable() {
        //自定义预升级表归纳
        customPreUpgradeTable2OriginTable();
        //按时间戳迁移数据
        TableDataSync timeSync = new TimeStampSync(this.timeStampSync);
        timeSync.preUpgradeSync2original();
        //全量迁移数据
        TableDataSync fullSync = new FullSync(this.fullSync);
        fullSync.preUpgradeSync2original();
    }


    /**
     * 原始表迁移到预备表
     */
    public void originalTable2PreUpgradeTable() {
        //自定义原表归纳
        customOriginTable2PreUpgradeTable();
        //按时间戳迁移数据
        TableDataSync timeSync = new TimeStampSync(this.timeStampSync);
        timeSync.originalSync2preUpgrade();
        //全量迁移数据
        TableDataSync fullSync = new FullSync(this.fullSync);
        fullSync.originalSync2preUpgrade();
    }

    /**
     * 原表自定义归纳
     */
    private void customOriginTable2PreUpgradeTable() {
        if (this.customSync.isEmpty()) {
            return;
        }

        for (PreUpgradeTable preUpgradeTable : this.customSync) {
            try {
                String tableCustomSync = preUpgradeTable.getCustomSync();
                // A new instance is created for every table on every call. The name must resolve
                // to a TableSync subclass, and a ClassCastException or creation error is caught
                // below like any other failure.
                TableSync tableSync = (TableSync) TypesContainer.createInstance(tableCustomSync);
                // The table must be set before the sync call, because an instance built with the
                // no-argument constructor has no table.
                tableSync.setUpgradeTable(preUpgradeTable);
                tableSync.originalSync2preUpgrade();
            } catch (Throwable e) {
                // Catching Throwable here means one failing custom table neither stops the others
                // nor the timestamp and full syncs that follow.
                log.error("customOriginTable2PreUpgradeTable error", e);
            }
        }
    }

    /**
     * 预备表自定义归纳
     */
    private void customPreUpgradeTable2OriginTable() {
        if (this.customSync.isEmpty()) {
            return;
        }

        for (PreUpgradeTable preUpgradeTable : this.customSync) {
            try {
                String tableCustomSync = preUpgradeTable.getCustomSync();
                TableSync tableSync = (TableSync) TypesContainer.createInstance(tableCustomSync);
                tableSync.setUpgradeTable(preUpgradeTable);
                tableSync.preUpgradeSync2original();
            } catch (Throwable e) {
                log.error("customPreUpgradeTable2OriginTable error", e);
            }
        }
    }

}
