/*
 * Keeps each pre-upgrade table and its backup table in step, in both directions, using the
 * FUPDATETIME column to find changed rows. originalSync2preUpgrade refreshes every backup table
 * with a full copy of its original table. preUpgradeSync2original merges backup rows back into the
 * original through syncTableNew, which deletes rows whose update time differs and then reinserts
 * every missing key. Each table is handled in its own new transaction, so a failure rolls back
 * only that table's work. The exception is still rethrown, so the tables after it in the list are
 * not processed. syncTable and syncMulTable hold step-by-step variants of the same merge for
 * single and composite keys.
 */
package kd.bos.metadata.upgrade.sync;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.db.DB;
import kd.bos.db.SqlBuilder;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.upgrade.PreUpgradeTable;

/**
 * @Description 按时间戳进行增量同步
 */
public class TimeStampSync extends TableSync {

    private static final Log log = LogFactory.getLog(TimeStampSync.class);

    /**
     * Tables to sync, handled in list order. When it is null, both sync directions return at once
     * without touching the database.
     */
    private final List<PreUpgradeTable> preUpgradeTables;

    public TimeStampSync(List<PreUpgradeTable> preUpgradeTables) {
        this.preUpgradeTables = preUpgradeTables;
    }

    @Override
    public void preUpgradeSync2original() {
        if (preUpgradeTables == null) {
            return;
        }
        for (PreUpgradeTable preUpgradeTable : preUpgradeTables) {
            try {
                // A missing backup table is logged and skipped rather than failing, so the
                // remaining tables still sync.
                if (!DB.exitsTable(preUpgradeTable.getDbType(), preUpgradeTable.getBackupTableName())) {
                    log.error(String.format("preUpgrade table %s not exits", preUpgradeTable.getBackupTableName()));
                    continue;
                }
                String[] syncRefColumn = preUpgradeTable.getSyncRefColumn();
                // A failed first attempt is logged and retried once with the same arguments.
                // Because syncTableNew rolls back its own transaction, the retry starts from an
                // unchanged target. A second failure falls through to the outer catch.
                try {
                    syncTableNew(preUpgradeTable, syncRefColumn, preUpgradeTable.getBackupTableName(), preUpgradeTable.name());
                } catch (Throwable e) {
                    log.error(String.format("preUpgrade table:%s first sync data to original table error", preUpgradeTable.getBackupTableName()), e);
                    syncTableNew(preUpgradeTable, syncRefColumn, preUpgradeTable.getBackupTableName(), preUpgradeTable.name());
                }
                log.info(String.format("preUpgrade table:%s sync data to original table success", preUpgradeTable.getBackupTableName()));
            } catch (Throwable e) {
                log.error(String.format("preUpgrade table:%s sync data to original table error", preUpgradeTable.getBackupTableName()), e);
                // Rethrowing ends the loop, so later tables in the list stay unsynced, while
                // tables already processed keep their committed changes.
                throw e;
            }
        }
    }

    @Override
    public void originalSync2preUpgrade() {
        if (preUpgradeTables == null) {
            return;
        }
        for (PreUpgradeTable preUpgradeTable : preUpgradeTables) {
            // Each table gets its own new transaction. The continue below still closes it through
            // try-with-resources.
            try (TXHandle tx = TX.requiresNew()) {
                try {
                    if (!DB.exitsTable(preUpgradeTable.getDbType(), preUpgradeTable.name())) {
                        log.error(String.format("preUpgrade table %s not exits", preUpgradeTable.name()));
                        continue;
                    }

                    // 返回数据判断初始化还是重新全量同步
                    String sql = String.format("SELECT TOP 1 %s FROM %s", preUpgradeTable.getSyncRefColumn()[0], preUpgradeTable.getBackupTableName());
                    // True when the backup table holds at least one row, because the callback
                    // returns the result of ResultSet::next on the single-row query.
                    Boolean exits = DB.query(preUpgradeTable.getDbType(), sql, ResultSet::next);
                    // An empty backup is filled straight from the original, with getColumns giving
                    // the select list. A non-empty one is truncated and refilled, so both branches
                    // end with a full copy.
                    if (!exits) {
                        // 初始化
                        String insertSql = String.format("INSERT INTO %s SELECT %s FROM %s",
                                preUpgradeTable.getBackupTableName(), getColumns(preUpgradeTable), preUpgradeTable.name());
                        DB.execute(preUpgradeTable.getDbType(), insertSql);
                    } else {
                        String deleteSql = "TRUNCATE TABLE " + preUpgradeTable.getBackupTableName();
                        DB.execute(preUpgradeTable.getDbType(), deleteSql);
                        // The column list is read from the backup table and used on both sides of
                        // the INSERT, so the copy only carries columns the backup defines.
                        String columns = getTableColumns(preUpgradeTable, preUpgradeTable.getBackupTableName());
                        String insertSql = String.format("INSERT INTO %s(%s) SELECT %s FROM %s",
                                preUpgradeTable.getBackupTableName(), columns,
                                columns, preUpgradeTable.name());
                        DB.execute(preUpgradeTable.getDbType(), insertSql);
                    }
                    log.info(String.format("original table:%s data to preUpgrade table success", preUpgradeTable.name()));
                } catch (Throwable e) {
                    // Marking rollback asks the transaction to undo this table's statements; the
                    // error is then rethrown and the loop ends.
                    tx.markRollback();
                    log.error(String.format("original table:%s data to preUpgrade table error", preUpgradeTable.name()), e);
                    throw e;
                }
            }
        }
    }

    /**
     * Merges sourceTable into targetTable in one new transaction. Example as key:update time, with
     * source {1:t1, 2:t2b, 3:t3} and target {1:t1, 2:t2a, 4:t4}. The delete removes key 2 from the
     * target because its FUPDATETIME differs. The insert then adds keys 2 and 3, which are now
     * absent from the target. Key 4 is never removed, so target rows missing from the source
     * survive.
     */
    private void syncTableNew(PreUpgradeTable preUpgradeTable, String[] syncRefColumn, String sourceTable, String targetTable) {
        try (TXHandle tx = TX.requiresNew()) {
            try {
                String tableColumns = getTableColumns(preUpgradeTable, sourceTable);
                String deleteSql = String.format("DELETE FROM %s as A WHERE EXISTS " +
                                "(SELECT 1 FROM %s as B WHERE %s AND A.%s != B.%s);"
                        , targetTable, sourceTable, appendFilters(syncRefColumn, "A", "B"), "FUPDATETIME", "FUPDATETIME");
                String insertSql = String.format("INSERT INTO %s(%s) SELECT %s FROM %s as A WHERE NOT EXISTS " +
                                "(SELECT 1 FROM %s as B WHERE %s);"
                        , targetTable, tableColumns, tableColumns, sourceTable, targetTable, appendFilters(syncRefColumn, "A", "B"));
                // The delete must run before the insert. The insert only copies keys missing from
                // the target, so a changed row is refreshed only after its stale copy is gone.
                DB.execute(preUpgradeTable.getDbType(), deleteSql);
                DB.execute(preUpgradeTable.getDbType(), insertSql);
            } catch (Throwable e) {
                // Rolling back keeps the target from being left with rows deleted but not
                // reinserted.
                tx.markRollback();
                log.error(String.format("sync sourceTable %s to targetTable %s error", sourceTable, targetTable), e);
                throw e;
            }
        }
    }

    /**
     * Single-key merge on syncRefColumn[0] in three steps. First it inserts source keys missing
     * from the target. Next it deletes target keys missing from the source, unless the target is
     * the original table. Last it deletes and reinserts keys whose FUPDATETIME differs.
     */
    private void syncTable(PreUpgradeTable preUpgradeTable, String[] syncRefColumn, String sourceTable, String targetTable) {
        // 获取新增数据
        String addSql = String.format("SELECT A.%s FROM %s as A WHERE NOT EXISTS (SELECT 1 FROM %s as B " +
                        "WHERE A.%s = B.%s);", syncRefColumn[0],
                sourceTable, targetTable, syncRefColumn[0], syncRefColumn[0]);
        Set<Object> addIds = DB.query(preUpgradeTable.getDbType(), addSql, (rs) -> {
            Set<Object> columns = new HashSet<>(10);
            while (rs.next()) {
                Object column = rs.getObject(1);
                columns.add(column);
            }
            return columns;
        });
        SqlBuilder targetInsertSqlBuilder = new SqlBuilder();
        // The column list is fetched lazily and reused by the update step, so it is read at most
        // once per call.
        String tableColumns = null;
        if (!addIds.isEmpty()) {
            tableColumns = getTableColumns(preUpgradeTable, sourceTable);
            targetInsertSqlBuilder.append(String.format("INSERT INTO %s(%s) SELECT %s FROM %s WHERE ",
                    targetTable, tableColumns, tableColumns, sourceTable))
                    .appendIn(syncRefColumn[0], addIds.toArray());
            DB.execute(preUpgradeTable.getDbType(), targetInsertSqlBuilder);
        }

        // 目标为原表时不删除数据
        if (!targetTable.equals(preUpgradeTable.name())) {
            // 删除已删除数据
            String deleteSql = String.format("SELECT A.%s FROM %s as A WHERE NOT EXISTS (SELECT 1 FROM %s as B " +
                            "WHERE A.%s = B.%s);", syncRefColumn[0],
                    targetTable, sourceTable, syncRefColumn[0], syncRefColumn[0]);
            Set<Object> deleteIds = DB.query(preUpgradeTable.getDbType(), deleteSql, (rs) -> {
                Set<Object> columns = new HashSet<>(10);
                while (rs.next()) {
                    Object column = rs.getObject(1);
                    columns.add(column);
                }
                return columns;
            });
            SqlBuilder targetDeleteSqlBuilder = new SqlBuilder();
            if (!deleteIds.isEmpty()) {
                targetDeleteSqlBuilder.append(String.format("DELETE FROM %s WHERE ", targetTable))
                        .appendIn(syncRefColumn[0], deleteIds.toArray());
                DB.execute(preUpgradeTable.getDbType(), targetDeleteSqlBuilder);
            }
        }

        // 更新数据
        String sql = String.format("SELECT A.%s FROM %s as A INNER JOIN %s as B ON %s AND A.%s != B.%s"
                , syncRefColumn[0], sourceTable, targetTable, appendFilters(syncRefColumn, "A", "B"), "FUPDATETIME", "FUPDATETIME");
        Set<Object> objectSet = DB.query(preUpgradeTable.getDbType(), sql, (rs) -> {
            Set<Object> columns = new HashSet<>(10);
            while (rs.next()) {
                Object column = rs.getObject(1);
                columns.add(column);
            }
            return columns;
        });
        if (objectSet.isEmpty()) {
            return;
        }
        // Deleting and then reinserting the same IN list replaces each changed row with the full
        // source version.
        SqlBuilder targetDeleteSqlBuilder = new SqlBuilder();
        targetDeleteSqlBuilder.append(String.format("DELETE FROM %s WHERE ", targetTable))
                .appendIn(syncRefColumn[0], objectSet.toArray());
        DB.execute(preUpgradeTable.getDbType(), targetDeleteSqlBuilder);

        targetInsertSqlBuilder = new SqlBuilder();
        if (tableColumns == null) {
            tableColumns = getTableColumns(preUpgradeTable, sourceTable);
        }
        targetInsertSqlBuilder.append(String.format("INSERT INTO %s(%s) SELECT %s FROM %s WHERE ",
                targetTable, tableColumns, tableColumns, sourceTable))
                .appendIn(syncRefColumn[0], objectSet.toArray());
        DB.execute(preUpgradeTable.getDbType(), targetInsertSqlBuilder);
    }

    /**
     * Composite-key counterpart of syncTable with the same insert, delete and refresh steps. Keys
     * are read as Object arrays in syncRefColumn order, and each list of key tuples goes to
     * executeBatch with a statement whose filter comes from getColumnFilter.
     */
    private void syncMulTable(PreUpgradeTable preUpgradeTable, String[] syncRefColumn, String sourceTable, String targetTable) {
        // 获取新增数据
        String addSql = String.format("SELECT %s FROM %s as A WHERE NOT EXISTS (SELECT 1 FROM %s as B " +
                        "WHERE %s);", appendColumnFilter("A", syncRefColumn),
                sourceTable, targetTable, appendFilters(syncRefColumn, "A", "B"));
        List<Object[]> addIds = DB.query(preUpgradeTable.getDbType(), addSql, (rs) -> {
            List<Object[]> columnsList = new ArrayList<>(10);
            while (rs.next()) {
                // One array slot per key column, filled from result columns 1 to n in the same
                // positions as syncRefColumn.
                Object[] columns = new Object[syncRefColumn.length];
                for (int i = 0; i < syncRefColumn.length; i++) {
                    Object column = rs.getObject(i + 1);
                    columns[i] = column;
                }
                columnsList.add(columns);
            }
            return columnsList;
        });

        // Unlike in syncTable, the column list and the insert statement are built up front, even
        // when nothing needs inserting.
        String tableColumns = getTableColumns(preUpgradeTable, sourceTable);
        String targetInsertSql = String.format("INSERT INTO %s(%s) SELECT %s FROM %s WHERE %s",
                targetTable, tableColumns, tableColumns, sourceTable, getColumnFilter(syncRefColumn));

        if (!addIds.isEmpty()) {
            executeBatch(preUpgradeTable.getDbType(), targetInsertSql, addIds);
        }

        // The deletion step and the refresh step below share this delete statement.
        String targetDeleteSql = String.format("DELETE FROM %s WHERE %s", targetTable, getColumnFilter(syncRefColumn));
        // 目标为原表时不删除数据
        if (!targetTable.equals(preUpgradeTable.name())) {
            // 删除已删除数据
            String deleteSql = String.format("SELECT %s FROM %s as A WHERE NOT EXISTS (SELECT 1 FROM %s as B " +
                            "WHERE %s);", appendColumnFilter("A", syncRefColumn),
                    targetTable, sourceTable, appendFilters(syncRefColumn, "A", "B"));
            List<Object[]> deleteIds = DB.query(preUpgradeTable.getDbType(), deleteSql, (rs) -> {
                List<Object[]> columnsList = new ArrayList<>(10);
                while (rs.next()) {
                    Object[] columns = new Object[syncRefColumn.length];
                    for (int i = 0; i < syncRefColumn.length; i++) {
                        Object column = rs.getObject(i + 1);
                        columns[i] = column;
                    }
                    columnsList.add(columns);
                }
                return columnsList;
            });
            // An empty list skips the batch, so no statement runs when the target has no extra
            // keys.
            if (!deleteIds.isEmpty()) {
                executeBatch(preUpgradeTable.getDbType(), targetDeleteSql, deleteIds);
            }
        }

        // 更新数据
        String sql = String.format("SELECT %s FROM %s as A INNER JOIN %s as B ON %s AND A.%s != B.%s"
                , appendColumnFilter("A", syncRefColumn), sourceTable, targetTable,
                appendFilters(syncRefColumn, "A", "B"), "FUPDATETIME", "FUPDATETIME");
        List<Object[]> objectList = DB.query(preUpgradeTable.getDbType(), sql, (rs) -> {
            List<Object[]> columnsList = new ArrayList<>(10);
            while (rs.next()) {
                Object[] columns = new Object[syncRefColumn.length];
                for (int i = 0; i < syncRefColumn.length; i++) {
                    Object column = rs.getObject(i + 1);
                    columns[i] = column;
                }
                columnsList.add(columns);
            }
            return columnsList;
        });
        // With no changed rows the method stops here, leaving the inserts and deletions above in
        // place.
        if (objectList.isEmpty()) {
            return;
        }
        // As in syncTableNew, the stale rows are deleted first so that reinserting the same keys
        // does not duplicate them.
        executeBatch(preUpgradeTable.getDbType(), targetDeleteSql, objectList);
        executeBatch(preUpgradeTable.getDbType(), targetInsertSql, objectList);

    }

}
