/*
 * Serves as the base class for the sync strategies and for custom sync classes, which are created
 * by name with the no-argument constructor and then given their table through setUpgradeTable. Its
 * two sync methods do nothing, so a subclass overrides only the direction it needs. The protected
 * helpers build SQL fragments for comparing columns between two aliases and run parameter lists in
 * chunks of BATCH_SIZE.
 */
package kd.bos.metadata.upgrade.sync;

import java.util.List;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.metadata.upgrade.PreUpgradeTable;

/**
 * 同步父类
 */
public class TableSync implements TableDataSync {

    /**
     * This is null after the no-argument constructor until setUpgradeTable is called.
     */
    private PreUpgradeTable upgradeTable;


    public TableSync() {
    }

    public TableSync(PreUpgradeTable upgradeTable) {
        this.upgradeTable = upgradeTable;
    }

    public PreUpgradeTable getUpgradeTable() {
        return upgradeTable;
    }

    public void setUpgradeTable(PreUpgradeTable upgradeTable) {
        this.upgradeTable = upgradeTable;
    }


    /**
     * Does nothing; a custom class that does not override it leaves that direction unchanged.
     */
    @Override
    public void preUpgradeSync2original() {

    }

    @Override
    public void originalSync2preUpgrade() {

    }


    /**
     * 拼接字段查询语句 支持多字段对比
     * @param joinColumns 对比字段
     * @param sourceTable 源表
     * @param targetTable 目标表
     * @return sql
     */
    protected String appendFilters(String[] joinColumns, final String sourceTable, final String targetTable) {
        // joinColumns must hold at least one name, or index 0 throws. For {"fid","fseq"} with
        // "A","B" it gives "A.fid = B.fid AND A.fseq = B.fseq".
        StringBuilder sql = new StringBuilder();
        sql.append(sourceTable).append(".").append(joinColumns[0]).append(" = ").append(targetTable).append(".").append(joinColumns[0]);
        for (int i = 1; i < joinColumns.length; i++) {
            sql.append(" AND ").append(sourceTable).append(".").append(joinColumns[i]).append(" = ").append(targetTable).append(".").append(joinColumns[i]);
        }
        return sql.toString();
    }

    /**
     * 拼接table.column字段列表, 以逗号分隔
     * @param table 表名
     * @param columns 字段全集
     * @return table.column
     */
    protected String appendColumnFilter(String table, String[] columns) {
        // For ("A", {"fid","fname"}) it gives "A.fid,A.fname". An empty array gives "". The comma
        // is skipped only after the last element.
        StringBuilder sql = new StringBuilder();
        for (int i = 0; i < columns.length; i++) {
            sql.append(table).append(".").append(columns[i]);
            if (i != columns.length - 1) {
                sql.append(",");
            }
        }
        return sql.toString();
    }

    /**
     * 拼接字段条件 column=? AND column=?
     * @param columns 字段全集
     * @return column=? AND column=?
     */
    protected String getColumnFilter(String[] columns) {
        // For {"fid","fseq"} it gives "fid=? AND fseq=?", with placeholders in array order, so
        // each bound parameter row must list its values in that same order.
        StringBuilder sql = new StringBuilder();
        for (int i = 0; i < columns.length; i++) {
            sql.append(columns[i]).append("=").append("?");
            if (i != columns.length - 1) {
                sql.append(" AND ");
            }
        }
        return sql.toString();
    }

    /**
     * 批量执行数据库操作 默认批次为BATCH_SIZE
     * @param dbRoute 数据库规则
     * @param sql sql语句
     * @param params 批量参数
     */
    protected void executeBatch(DBRoute dbRoute, String sql, List<Object[]> params) {
        if (params == null || params.isEmpty()) {
            return;
        }

        // Rounds the chunk count up. For example, 1001 rows give 1 full batch plus 1 for the
        // remainder, and 1000 rows give exactly one.
        int batch = params.size() / BATCH_SIZE;
        int mod = params.size() % BATCH_SIZE;
        if (mod != 0) {
            batch++;
        }

        for (int i = 0; i < batch; i++) {
            int startIndex = i * BATCH_SIZE;
            int endIndex = startIndex + BATCH_SIZE;
            // This only trims the final chunk, so no subList goes past the end of params.
            if (endIndex > params.size()) {
                endIndex = params.size();
            }
            final List<Object[]> objects = params.subList(startIndex, endIndex);
            // Each chunk is a separate DB.executeBatch call. Rows in earlier chunks have already
            // run if a later chunk fails.
            DB.executeBatch(dbRoute, sql, objects);
        }
    }


}
