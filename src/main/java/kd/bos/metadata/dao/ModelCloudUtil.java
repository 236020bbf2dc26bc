/*
 * Tells whether a business app lives in a model cloud, a cloud whose design record is flagged as a
 * template; metadata saved or deployed into such an app becomes template metadata.
 */
package kd.bos.metadata.dao;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public final class ModelCloudUtil {

	private static final String SQL = "select b.FISTEMPLATE from T_META_BIZAPP a inner join T_META_BIZCLOUD b"
			+ " on a.FBIZCLOUDID = b.FID where a.FID = ?";

	private ModelCloudUtil() {
	}

	public static boolean isModalCloud(String bizAppId) {
		if (StringUtils.isBlank(bizAppId)) {
			return false;
		}
		return DB.query(DBRoute.meta, SQL, new Object[] {bizAppId}, rs -> rs.next() && "1".equals(rs.getString(1)));
	}
}
