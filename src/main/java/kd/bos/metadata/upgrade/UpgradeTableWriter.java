/*
 * Maintains the "_H" backup tables used for pre-upgrade. createPreUpgradeTable creates or
 * recreates each PreUpgradeTable backup from its source, after adding a FUPDATETIME column where
 * the sync type is TIMESTAMP. copyDataToPreUpgradeTable then refreshes the backups of the tables
 * in BACKUP_TABLES. Rows whose key columns match a source row are deleted, then the whole source
 * is inserted, in one new transaction per table. Key columns come from
 * getSyncUpgradeTableRefColumn. deletePrepData empties T_BAS_UPGRADEPREPDATA and only logs its
 * errors.
 */
package kd.bos.metadata.upgrade;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.archive.tablemanager.TableManager;
import kd.bos.archive.tablemanager.meta.Imeta;
import kd.bos.archive.tablemanager.meta.MetaFactory;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.upgrade.sync.SyncType;
import kd.bos.xdb.tablemanager.meta.Column;

public class UpgradeTableWriter {

    private static final Log log = LogFactory.getLog(UpgradeTableWriter.class);
    /**
     * 需备份的表
     */
    private final List<String> upgradeTables = UpgradeConstant.BACKUP_TABLES;

    /**
     * Name of the datetime column added to source tables whose sync type is TIMESTAMP.
     */
    public static final String UPDATE_TIME_STAMP = "FUPDATETIME";

    public UpgradeTableWriter() {
    }

    public List<String> getUpgradeTables() {
        return upgradeTables;
    }

    /**
     * Returns true whenever it does not throw. A missing source table is logged and skipped. Any
     * failure while creating or recreating a backup stops the loop as a RuntimeException.
     */
    public boolean createPreUpgradeTable() {
        PreUpgradeTable[] preUpgradeTables = PreUpgradeTable.values();
        // The column is added only when KSQL_USERCOLUMNS does not list it yet, so repeated runs
        // are harmless. The four placeholders are table, column, table, column.
        String addTimeStampTemplate = "IF NOT EXISTS (SELECT 1 FROM KSQL_USERCOLUMNS WHERE KSQL_COL_TABNAME = '%s' AND KSQL_COL_NAME ='%s') " +
                "\n ALTER TABLE %s ADD (%s DATETIME DEFAULT GETDATE() NOT NULL );";
        for (PreUpgradeTable upgradeTable : preUpgradeTables) {
            String preUpgradeTable = upgradeTable.getBackupTableName();
            String oriTable = upgradeTable.name();
            if (!DB.exitsTable(upgradeTable.getDbType(), oriTable)) {
                log.error(String.format("create preUpgrade table %s error, table %s not exits", preUpgradeTable, oriTable));
                continue;
            }
            if (!DB.exitsTable(upgradeTable.getDbType(), preUpgradeTable)) {
                try {
                    // The timestamp column is added to the source before the structure copy, so
                    // the new backup carries it too.
                    if (upgradeTable.getSyncType() == SyncType.TIMESTAMP) {
                        String addSql = String.format(addTimeStampTemplate, oriTable, UPDATE_TIME_STAMP,
                                oriTable, UPDATE_TIME_STAMP);
                        DB.execute(upgradeTable.getDbType(), addSql);
                    }
                    TableManager.get().copyStructureTable(upgradeTable.getDbType(), preUpgradeTable, oriTable,
                            "H");
                }  catch (SQLException e) {
                    log.error(String.format("create preUpgrade table %s error", preUpgradeTable), e);
                    throw new RuntimeException(e);
                }
            } else {
                // An existing backup is rebuilt only when its columns no longer match the source.
                // Otherwise it is kept as is.
                if (isNeedCreateTable(upgradeTable)) {
                    //当表结构发生变化时：1.删除旧备份表；2.复制新备份表
                    try {
                        //drop备份表
                        String dropSql = String.format("DROP TABLE %s", upgradeTable.getBackupTableName());
                        // The backup must be dropped before copyStructureTable can create it again
                        // under the same name.
                        DB.execute(upgradeTable.getDbType(), dropSql);
                        if (upgradeTable.getSyncType() == SyncType.TIMESTAMP) {
                            String addSql = String.format(addTimeStampTemplate, oriTable, UPDATE_TIME_STAMP,
                                    oriTable, UPDATE_TIME_STAMP);
                            DB.execute(upgradeTable.getDbType(), addSql);
                        }
                        TableManager.get().copyStructureTable(upgradeTable.getDbType(), preUpgradeTable, upgradeTable.name(),
                                "H");
                    } catch (Throwable e) {
                        log.error(String.format("drop table %s error", upgradeTable.getBackupTableName()), e);
                        throw new RuntimeException(e);
                    }
                }
            }
        }
        return true;
    }

    /**
     * Reports true when the backup differs from the source. This happens when the column counts
     * differ, when a source column name is missing from the backup, or when Column.equals fails
     * for a same-named column. Example: both tables have five columns, but one is renamed in the
     * backup, so the name lookup fails and true is returned.
     */
    private boolean isNeedCreateTable(PreUpgradeTable preUpgradeTable) {
        Imeta meta = MetaFactory.getMeta(preUpgradeTable.getDbType());
        List<Column> originColumns = meta.queryColumns(preUpgradeTable.getDbType(), preUpgradeTable.name());
        List<Column> backColumns = meta.queryColumns(preUpgradeTable.getDbType(), preUpgradeTable.getBackupTableName());
        if (originColumns.size() != backColumns.size()) {
            return true;
        }
        // Backup columns are indexed by name so that column order does not count as a difference.
        Map<String, Column> backColumnMap = new HashMap<>(backColumns.size());
        backColumns.forEach(column -> {
            backColumnMap.put(column.getColumnName(), column);
        });
        for (Column originColumn : originColumns) {
            String columnName = originColumn.getColumnName();
            if (!backColumnMap.containsKey(columnName)) {
                return true;
            }
            Column backColumn = backColumnMap.get(columnName);
            if (!originColumn.equals(backColumn)) {
                return true;
            }
        }
        return false;
    }

    public void deletePrepData() {
        try {
            // TRUNCATE removes every row in T_BAS_UPGRADEPREPDATA. Errors are only logged, and the
            // caller continues.
            String deleteSql = "TRUNCATE TABLE T_BAS_UPGRADEPREPDATA";
            DB.execute(DBRoute.meta, deleteSql);
        } catch (Throwable e) {
            log.error("UpgradeTableWriter deletePrepData error", e);
        }
    }

    /**
     * Tables whose backup does not exist are skipped. A failing table is rolled back and logged,
     * and the loop moves on to the next table.
     */
    public void copyDataToPreUpgradeTable() {
        for (String upgradeTable : upgradeTables) {
            //备份表存在时才同步数据
            String preUpgradeTable = getUpgradeTable(upgradeTable);
            if (DB.exitsTable(DBRoute.meta, preUpgradeTable)) {
                String columns = getColumns(upgradeTable);
                StringBuilder deleteSql = new StringBuilder();
                // Deletes only the backup rows whose keys match a source row, so backup rows with
                // no source match stay. Example for T_META_APPRUNTIME_L: "... A where exists
                // (select 1 from T_META_APPRUNTIME_L WHERE FAPPID = A.FAPPID AND FLOCALEID =
                // A.FLOCALEID)".
                deleteSql.append("delete from ").append(preUpgradeTable).append(" A where ");
                deleteSql.append(appendFilters(upgradeTable, getSyncUpgradeTableRefColumn(upgradeTable)));
                // The insert has no target column list, so the backup's columns must line up by
                // position with the source column list.
                String insertSql = String.format("insert into %s select %s from %s", preUpgradeTable, columns, upgradeTable);
                // Delete and insert run in a new transaction, so a failed insert does not leave
                // the matching rows deleted.
                try (TXHandle tx = TX.requiresNew()) {
                    try {
                        DB.execute(DBRoute.meta, deleteSql.toString());
                        DB.execute(DBRoute.meta, insertSql);
                    } catch (Throwable e) {
                        tx.markRollback();
                        log.error(String.format("copy data to preUpgrade table %s error", preUpgradeTable), e);
                    }
                }
            }
        }
    }

    /**
     * Joins the source's column names with commas in query order. An empty column list gives an
     * empty string.
     */
    private String getColumns(String tableName) {
        Imeta meta = MetaFactory.getMeta(DBRoute.meta);
        List<Column> columnList = meta.queryColumns(DBRoute.meta, tableName);
        return columnList.stream().map(Column::getColumnName).reduce((a, b) -> a + "," + b).orElse("");
    }

    private String getUpgradeTable(PreUpgradeTable upgradeTable) {
        if (upgradeTable.name().endsWith("_L") || upgradeTable.name().endsWith("_l")){
            String tableName = upgradeTable.name().substring(0, upgradeTable.name().length() - 2);
            return new StringBuilder().append(tableName).append("_").append("H")
                    .append("_L").toString();
        } else {
            return new StringBuilder().append(upgradeTable.name()).append("_").append("H").toString();
        }
    }

    private String getUpgradeTable(String tableName) {
        return PreUpgradeTable.valueOf(tableName.toUpperCase()).getBackupTableName();
    }


    /**
     * Builds an EXISTS subquery that compares each key column of the source with alias A of the
     * delete target. joinColumns must have at least one entry, because index 0 is read without a
     * check.
     */
    private String appendFilters(String fromTableName, String[] joinColumns) {
        StringBuilder sql = new StringBuilder();
        sql.append(" exists (select 1 from ").append(fromTableName).append(" WHERE ");
        sql.append(joinColumns[0]).append(" = ").append("A")
                .append(".").append(joinColumns[0]);
        for (int i = 1; i < joinColumns.length; i++) {
            sql.append(" AND ").append(joinColumns[i]).append(" = ").append("A")
                    .append(".").append(joinColumns[i]);
        }
        sql.append(")");
        return sql.toString();
    }

    /**
     * Key columns that identify a row for the delete step. Most tables use FID, and localized "_L"
     * tables add FLOCALEID.
     */
    private String[] getSyncUpgradeTableRefColumn(String tableName) {
        switch (tableName) {
            case "T_META_FORM":
            case "T_META_ENTITY":
            case "T_BAS_METASIGN": {
                return new String[]{"FNUMBER"};
            }
            case "T_META_FORMDESIGN_L":
            case "T_META_ENTITYDESIGN_L":
            case "T_META_MAINENTITYINFO_L":
            case "T_META_BIZCLOUD_L":
            case "T_META_BIZAPP_L":
            case "T_WARN_EARLYWARN_L":
            case "T_BOTP_CONVERTRULE_L":
            case "T_BOTP_WRITEBACKRULE_L":
            case "T_META_CARDREPOSITORY_L": {
                return new String[]{"FID", "FLOCALEID"};
            }
            case "T_META_APPRUNTIME": {
                return new String[]{"FAPPID"};
            }
            case "T_META_APPRUNTIME_L": {
                return new String[]{"FAPPID", "FLOCALEID"};
            }
            case "T_META_BIZUNITRELFORM": {
                return new String[]{"FBIZAPPID", "FBIZUNITID", "FFORMID"};
            }
            default: {
                return new String[]{"FID"};
            }
        }
    }

}
