/*
 * Sets the contract for moving data in both directions between an original table and its
 * pre-upgrade backup. It also shares the batch size and helpers that read a table's column names
 * as a comma-separated list. The three column helpers differ only in which table name they pass to
 * queryColumns.
 */
package kd.bos.metadata.upgrade.sync;

import java.util.List;

import kd.bos.archive.tablemanager.meta.Imeta;
import kd.bos.archive.tablemanager.meta.MetaFactory;
import kd.bos.metadata.upgrade.PreUpgradeTable;
import kd.bos.xdb.tablemanager.meta.Column;

/**
 * 同步数据接口类
 */
public interface TableDataSync {


    /**
     * The chunk size used by TableSync.executeBatch and by FullSync's IN-list batching.
     */
    int BATCH_SIZE = 1000;

    /**
     * 预升级表数据同步到原表
     */
    void preUpgradeSync2original();

    /**
     * 原表数据同步到预升级表
     */
    void originalSync2preUpgrade();

    /**
     * 获取表的全部字段
     * @param preUpgradeTable 同数据信息
     * @return 全部字段
     */
    default String getColumns(PreUpgradeTable preUpgradeTable) {
        final Imeta meta = MetaFactory.getMeta(preUpgradeTable.getDbType());
        final List<Column> columnList = meta.queryColumns(preUpgradeTable.getDbType(), preUpgradeTable.name());
        // Joins the names in the order queryColumns returns them. For example, [fid, fname] gives
        // "fid,fname", and an empty list gives "".
        return columnList.stream().map(Column::getColumnName).reduce((a,b) -> a + "," + b).orElse("");
    }

    /**
     * 获取表的全部字段
     * @param preUpgradeTable 同数据信息
     * @param tableName 表名
     * @return 全部字段
     */
    default String getTableColumns(PreUpgradeTable preUpgradeTable, String tableName) {
        final Imeta meta = MetaFactory.getMeta(preUpgradeTable.getDbType());
        // Callers such as FullSync use the returned string as both the insert column list and the
        // select list, so the order does not need to match the other table.
        final List<Column> columnList = meta.queryColumns(preUpgradeTable.getDbType(), tableName);
        return columnList.stream().map(Column::getColumnName).reduce((a,b) -> a + "," + b).orElse("");
    }

    /**
     * 获取备份表的全部字段
     * @param preUpgradeTable 同数据信息
     * @return 全部字段
     */
    default String getBackupTableColumns(PreUpgradeTable preUpgradeTable) {
        final Imeta meta = MetaFactory.getMeta(preUpgradeTable.getDbType());
        final List<Column> columnList = meta.queryColumns(preUpgradeTable.getDbType(), preUpgradeTable.getBackupTableName());
        return columnList.stream().map(Column::getColumnName).reduce((a,b) -> a + "," + b).orElse("");
    }
}
