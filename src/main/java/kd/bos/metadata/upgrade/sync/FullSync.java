/*
 * Copies table data between each original table and its pre-upgrade backup table, as the full-copy
 * strategy under TableSync. The original table name is the PreUpgradeTable constant's name(), and
 * the backup name comes from getBackupTableName(). Going from backup to original, each table runs
 * syncTableNew inside its own new transaction: target rows whose reference columns match a source
 * row are deleted, then source rows are inserted. Going from original to backup, the backup is
 * truncated and refilled. Any table that still fails is rethrown, which stops the loop over the
 * remaining tables.
 */
package kd.bos.metadata.upgrade.sync;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.upgrade.PreUpgradeTable;

/**
 * 全量同步数据
 */
public class FullSync extends TableSync {
    private static final Log log = LogFactory.getLog(FullSync.class);
    /**
     * Fixed at construction and only read afterwards. When it is null, both sync directions return
     * without doing anything.
     */
    private final List<PreUpgradeTable> preUpgradeTables;

    public FullSync(List<PreUpgradeTable> preUpgradeTables) {
        this.preUpgradeTables = preUpgradeTables;
    }

    /**
     * The backup table is the source and the original table is the target. Tables are handled one
     * at a time in list order. A table that fails twice in syncTableNew is logged by the outer
     * catch and rethrown.
     */
    @Override
    public void preUpgradeSync2original() {
        if (preUpgradeTables == null) {
            return;
        }

        for (PreUpgradeTable preUpgradeTable : preUpgradeTables) {
            try {
                // A missing backup table is logged and skipped rather than thrown, so the tables
                // after it are still synced.
                if (!DB.exitsTable(preUpgradeTable.getDbType(), preUpgradeTable.getBackupTableName())) {
                    log.error(String.format("preUpgrade table %s not exits", preUpgradeTable.getBackupTableName()));
                    continue;
                }
                //根据同步参照字段对比 删除匹配的数据后重新插入
                try {
                    syncTableNew(preUpgradeTable, preUpgradeTable.getSyncRefColumn(), preUpgradeTable.getBackupTableName(), preUpgradeTable.name());
                } catch (Throwable e) {
                    log.error(String.format("preUpgrade table:%s first sync data to original table error", preUpgradeTable.getBackupTableName()), e);
                    //首次同步失败 重试一次
                    syncTableNew(preUpgradeTable, preUpgradeTable.getSyncRefColumn(), preUpgradeTable.getBackupTableName(), preUpgradeTable.name());
                }
                log.info(String.format("preUpgrade table:%s sync data to original table success", preUpgradeTable.getBackupTableName()));
            } catch (Throwable e) {
                log.error(String.format("preUpgrade table:%s sync data to original table error", preUpgradeTable.getBackupTableName()), e);
                // Rethrowing here ends the whole loop, so tables later in the list are not synced.
                throw e;
            }
        }

    }

    /**
     * Compares rows by the first reference column only, except in step 3, which joins on every
     * reference column. The work runs in up to three chunked statement groups through execute.
     * There is no transaction of its own here, unlike syncTableNew.
     */
    private void syncTable(PreUpgradeTable preUpgradeTable, String[] syncRefColumn, String sourceTable, String targetTable) {

        //1.找到目标表中不存在的数据
        String addSql = String.format("SELECT A.%s FROM %s as A WHERE NOT EXISTS (SELECT 1 FROM %s as B WHERE A.%s = B.%s);", syncRefColumn[0], sourceTable, targetTable, syncRefColumn[0], syncRefColumn[0]);

        final Set<Object> addIds = DB.query(preUpgradeTable.getDbType(), addSql, rs -> {
            Set<Object> columns = new HashSet<>(10);
            while (rs.next()) {
                Object column = rs.getObject(1);
                columns.add(column);
            }
            return columns;
        });
        String tableColumns = null;

        if (!addIds.isEmpty()) {
            // The column list comes from the source table and is fetched at most once; step 5
            // reuses it if step 2 already loaded it.
            tableColumns = getTableColumns(preUpgradeTable, sourceTable);
            //2.插入不存在的数据
            String sql = String.format("INSERT INTO %s(%s) SELECT %s FROM %s WHERE ", targetTable, tableColumns, tableColumns, sourceTable);
            execute(preUpgradeTable.getDbType(), sql, syncRefColumn[0], addIds);
        }
        //3.多行唯一键 挑选出来
        String sql = String.format("SELECT A.%s FROM %s as A INNER JOIN %s as B ON %s ",
                syncRefColumn[0], sourceTable, targetTable, appendFilters(syncRefColumn, "A", "B"));

        Set<Object> objectSet = DB.query(preUpgradeTable.getDbType(), sql, rs -> {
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
        //4.删除 目标数据
        String deleteSql = String.format("DELETE FROM %s WHERE ", targetTable);
        execute(preUpgradeTable.getDbType(), deleteSql, syncRefColumn[0], objectSet);

        if (tableColumns == null) {
            tableColumns = getTableColumns(preUpgradeTable, sourceTable);
        }
        //5.重新插入源表数据
        String insertSql = String.format("INSERT INTO %s(%s) SELECT %s FROM %s WHERE ", targetTable, tableColumns, tableColumns, sourceTable);
        execute(preUpgradeTable.getDbType(), insertSql, syncRefColumn[0], objectSet);
    }

    /**
     * Runs sql once per chunk of at most BATCH_SIZE values. Each run appends an IN condition on
     * column through appendIn, so sql must end in "WHERE ". For example, 2500 values with
     * BATCH_SIZE 1000 give batch = 2 plus 1 for the remainder of 500, so three statements run over
     * [0,1000), [1000,2000) and [2000,2500). Empty or null params run nothing. Set iteration order
     * decides which values share a chunk.
     */
    private void execute(DBRoute route, String sql, String column, Set<Object> params) {
        if (params == null || params.isEmpty()) {
            return;
        }
        List<Object> objects = new ArrayList<>(params);

        int batch = objects.size() / BATCH_SIZE;
        int mod = objects.size() % BATCH_SIZE;
        if (mod != 0) {
            batch++;
        }

        for (int i = 0; i < batch; i++) {
            int startIndex = i * BATCH_SIZE;
            int endIndex = startIndex + BATCH_SIZE;
            if (endIndex > params.size()) {
                endIndex = params.size();
            }
            final List<Object> objectList = objects.subList(startIndex, endIndex);
            final SqlBuilder builder = new SqlBuilder();
            builder.append(sql).appendIn(column, objectList.toArray());
            DB.execute(route, builder);
        }

    }

    private void syncTableNew(PreUpgradeTable preUpgradeTable, String[] syncRefColumn, String sourceTable, String targetTable) {
        // TX.requiresNew gives each attempt its own transaction, so the delete and insert commit
        // or roll back together. A failed first attempt is rolled back before the retry in the
        // caller.
        try (final TXHandle tx = TX.requiresNew()) {
            try {
                final String tableColumns = getTableColumns(preUpgradeTable, sourceTable);

                // With reference columns {"fid","fseq"} the condition is "A.fid = B.fid AND A.fseq
                // = B.fseq". Here A is the target table and B is the source.
                final String deleteSql = String.format("DELETE FROM %s as A WHERE EXISTS (SELECT 1 FROM %s as B WHERE %s);",
                        targetTable, sourceTable, appendFilters(syncRefColumn, "A", "B"));

                // The same column string serves as both the insert list and the select list, taken
                // from the source table, so the target must have every one of those columns.
                // Because the delete runs first, no target row matches any source row at this
                // point.
                final String insertSql = String.format("INSERT INTO %s(%s) SELECT %s FROM %s as A WHERE NOT EXISTS (SELECT 1 FROM %s as B WHERE %s);",
                        targetTable, tableColumns, tableColumns, sourceTable, targetTable, appendFilters(syncRefColumn, "A", "B"));

                DB.execute(preUpgradeTable.getDbType(), deleteSql);
                DB.execute(preUpgradeTable.getDbType(), insertSql);
            } catch (Throwable e) {
                // Marks the new transaction for rollback before it closes, so a half-done delete
                // is not kept. Rethrowing lets the caller retry or abort.
                tx.markRollback();
                log.error(String.format("sync sourceTable %s to targetTable %s error", sourceTable, targetTable), e);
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
            try (final TXHandle tx = TX.requiresNew()) {
                try {
                    if (!DB.exitsTable(preUpgradeTable.getDbType(), preUpgradeTable.name())) {
                        log.error(String.format("preUpgrade table %s not exits", preUpgradeTable.name()));
                        // The continue leaves the try-with-resources block, so the transaction is
                        // closed before the next table.
                        continue;
                    }
                    //先将全部数据删除
                    String deleteSql = "TRUNCATE TABLE " + preUpgradeTable.getBackupTableName();
                    DB.execute(preUpgradeTable.getDbType(), deleteSql);

                    // Columns are read from the backup table, so only columns the backup has are
                    // copied from the original.
                    String columns = getTableColumns(preUpgradeTable, preUpgradeTable.getBackupTableName());
                    String insertSql = String.format("INSERT INTO %s(%s) SELECT %s FROM %s", preUpgradeTable.getBackupTableName(), columns, columns, preUpgradeTable.name());
                    DB.execute(preUpgradeTable.getDbType(), insertSql);
                    log.info(String.format("original table:%s data to preUpgrade table success", preUpgradeTable.name()));
                } catch (Throwable e) {
                    tx.markRollback();
                    log.error(String.format("original table:%s sync data to preUpgrade table error", preUpgradeTable.name()), e);
                    throw e;
                }
            }
        }
    }

}
