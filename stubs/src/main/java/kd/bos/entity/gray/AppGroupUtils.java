// Stand-in for the platform's gray release groups: this process serves no gray group, so tables keep their names; a named group's table is <table>_<group>.
package kd.bos.entity.gray;

public final class AppGroupUtils {
	private AppGroupUtils() {
	}

	public static String getCurrentAppGroup() {
		return null;
	}

	public static boolean isGrayGroup() {
		return getCurrentAppGroup() != null;
	}

	public static String getCurrentAppGroupTableName(String table) {
		return getAppGroupTableName(getCurrentAppGroup(), table);
	}

	public static String getAppGroupTableName(String appGroup, String table) {
		return appGroup == null || appGroup.trim().isEmpty() || "defaultGroup".equals(appGroup) ? table : table + "_" + appGroup;
	}
}
