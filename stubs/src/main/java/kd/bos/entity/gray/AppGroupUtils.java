// Stand-in for the platform's gray release groups: the current group is none (tables keep their names) unless the host sets one for the thread; a named group's table is <table>_<group>.
package kd.bos.entity.gray;

public final class AppGroupUtils {
	private AppGroupUtils() {
	}

	private static final ThreadLocal<String> CURRENT = new ThreadLocal<>();

	public static String getCurrentAppGroup() {
		return CURRENT.get();
	}

	/** The gray group this thread's requests are served from; null for none. */
	public static void setCurrentAppGroup(String appGroup) {
		CURRENT.set(appGroup);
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
