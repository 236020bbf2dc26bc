// Stand-in for the platform's runtime information: the platform version, and whether a cloud is the platform's own cloud (number "bos" in T_META_BIZCLOUD).
package kd.bos.entity;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public final class BOSRuntime {
	private static final String VERSION = "1.0";

	private BOSRuntime() {
	}

	public static String getVersion() {
		return VERSION;
	}

	public static boolean isBOSCloud(String cloudId) {
		if (cloudId == null || cloudId.trim().isEmpty()) {
			return false;
		}
		String number = DB.query(DBRoute.meta, "select fnumber from t_meta_bizcloud where fid = ?", new Object[] { cloudId },
				rs -> rs.next() ? rs.getString(1) : null);
		return "bos".equalsIgnoreCase(number);
	}
}
