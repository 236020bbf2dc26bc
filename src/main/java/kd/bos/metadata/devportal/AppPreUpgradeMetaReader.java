/*
 * Reads application ids and numbers from the app table whose name UpgradeHelper derives from the
 * upgrade strategy and app group, so reads made during an upgrade use the table that strategy
 * selects. Each query runs on the meta route with one bound parameter and returns the first row's
 * column, or null when no row matches. The cache update is a no-op.
 */
package kd.bos.metadata.devportal;

import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.SqlParameter;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.metadata.upgrade.UpgradeHelper;
import kd.bos.metadata.upgrade.UpgradeStrategy;

/**
 * 升级时app元数据的读取，按升级策略确定表名
 */
public class AppPreUpgradeMetaReader extends AppDesignMetaReader {

    private static final String T_META_BIZAPP = "T_META_BIZAPP";

    public AppPreUpgradeMetaReader() {
        super();
    }

    public AppPreUpgradeMetaReader(UpgradeStrategy upgradeStrategy) {
        // Sets the strategy that later picks the table name for every query.
        setUpgradeStrategy(upgradeStrategy);
    }

    @Override
    public String getAppNumberById(String id) {
        // The table name is worked out on each call, so a strategy or app group change affects the
        // next query.
        String tableName = UpgradeHelper.getTableName(T_META_BIZAPP, this.getUpgradeStrategy(), this.getAppGroup());
        String sql = String.format("select FNUMBER from %s where FID = ? ", tableName);

        SqlParameter[] params = new SqlParameter[1];
        params[0] = new SqlParameter(":FID", Types.VARCHAR, id);
        // Only the first matching row is read; a missing id gives null.
        ResultSetHandler<String> action = rs -> {
            if (rs.next()) {
                return rs.getString("FNUMBER");
            }
            return null;
        };
        return DB.query(DBRoute.meta, sql, params, action);
    }

    @Override
    public String getAppIdByNumber(String number) {
        //通过应用的number获取应用id
        String tableName = UpgradeHelper.getTableName(T_META_BIZAPP, this.getUpgradeStrategy(), this.getAppGroup());
        String sql = String.format("select FID from %s where FNUMBER = ? ", tableName);

        SqlParameter[] params = new SqlParameter[1];
        params[0] = new SqlParameter(":FNUMBER", Types.VARCHAR, number);

        // Returns the id of the first row with this number, or null when none matches.
        ResultSetHandler<String> action = rs -> {
            //处理结果集
            if (rs.next()) {
                return rs.getString("FID");
            }
            return null;
        };

        return DB.query(DBRoute.meta, sql, params, action);
    }

    @Override
    public Map<String, String> getAllOriAppNumbers() {
        // 获取应用id与编码的映射（排除FType为2的应用）
        String tableName = UpgradeHelper.getTableName(T_META_BIZAPP, this.getUpgradeStrategy(), this.getAppGroup());

        // Rows with FType '2' are left out; the result maps each FID to its number, and is empty
        // when no row qualifies.
        String sql = String.format("SELECT Fnumber,FID from %s WHERE FType != '2' ", tableName);

        ResultSetHandler<Map<String, String>> action = rs -> {
            Map<String, String> list = new HashMap(16);
            while (rs.next()) {
                list.put(rs.getString("FID"), rs.getString("Fnumber"));
            }
            return list;
        };
        return DB.query(DBRoute.meta, sql, null, action);
    }

	@Override
	public void updateAppNumberAndIdCache(String id, String number) {
		//升级时不更新应用缓存
	}
}
