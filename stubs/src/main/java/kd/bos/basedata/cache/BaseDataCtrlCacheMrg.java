// Stand-in for the platform's base-data control cache manager: this process fills no base-data
// control caches, so clearing them has nothing to drop.
package kd.bos.basedata.cache;

public class BaseDataCtrlCacheMrg {
    private static final String TYPE_BASEDATA_FILTER = "basedatafilter";

    public static String getType4BaseDataFilter() {
        return TYPE_BASEDATA_FILTER;
    }

    public static void clearCacheWithPrefix(String type, String keyPrefix) {
    }
}
