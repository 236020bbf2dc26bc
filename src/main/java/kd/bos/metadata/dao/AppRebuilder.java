/*
 * Reads one business app from the bizapp table, joined to itself on FMasterId to reach its master
 * app. The table name comes from UpgradeHelper using the group and optional upgrade strategy given
 * to the constructor. The result carries the type, number, cloud id and ISV columns.
 */
package kd.bos.metadata.dao;

import java.sql.ResultSet;
import java.sql.Types;

import kd.bos.dataentity.SqlParameter;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.AppInfo;
import kd.bos.metadata.upgrade.UpgradeHelper;
import kd.bos.metadata.upgrade.UpgradeStrategy;

/**
 * <p>
 * 业务应用相关的重建类
 * </p>
 */
public class AppRebuilder {
	// 业务应用表名
	private static final String T_META_BIZAPP = "t_meta_bizapp";
	// 应用、内部单位ID关系表表名
	private static final String T_META_BIZUNITREFROM = "T_META_BIZUNITRELFORM";
	// sql出错时错误信息的格式字符串
	private static final String ERROR_STR_SQL = "Error:%s. sql:%s";
	// 元数据所属的应用分组
	private String appGroup;
	// 升级策略
	private UpgradeStrategy upgradeStrategy;

	public AppRebuilder(String appGroup) {
		this.appGroup = appGroup;
	}

	public AppRebuilder(String appGroup, UpgradeStrategy upgradeStrategy) {
		this(appGroup);
		this.upgradeStrategy = upgradeStrategy;
	}

	/**
	 * 获取业务应用相关信息
	 */
	public AppInfo getMasterAppInfo(String appId) {

		// The same resolved name is used for both sides of the self-join, so app and master come
		// from the same table.
		String tabName = UpgradeHelper.getTableName(T_META_BIZAPP, upgradeStrategy, appGroup);
		String sql = String.format(
				"select a.FType,b.FNumber as FMasterNumber," + "a.FNumber,a.FBizCloudId, a.FISV from %s a left "
						+ "join %s b on a.FMasterId = b.FId " + "where a.FId = ? ",
				tabName, tabName);

		SqlParameter[] params = new SqlParameter[1];
		// Binds the single "?" placeholder to appId.
		params[0] = new SqlParameter(":FId", Types.VARCHAR, appId);

		ResultSetHandler<AppInfo> action = new ResultSetHandler<AppInfo>() {
			@Override
			public AppInfo handle(ResultSet rs) throws Exception {
				if (rs.next()) {
					AppInfo appInfo = new AppInfo();

					String type = rs.getString(1);// FType
					appInfo.setType(type);
					// Type "2" takes the master's number (b.FNumber), any other type its own. A
					// type-2 row with no matching master gets a null number through the left join.
					if ("2".equals(type)) {// 如果是从业务应用
						appInfo.setNumber(rs.getString(2));// 0-master number
					} else {
						appInfo.setNumber(rs.getString(3));// FNumber
					}

					appInfo.setCloudId(rs.getString(4));
					appInfo.setIsv(rs.getString(5));

					return appInfo;
				}
				// No row for appId yields null rather than an empty AppInfo.
				return null;
			}
		};
		return DB.query(DBRoute.meta, sql, params, action);
	}

}
