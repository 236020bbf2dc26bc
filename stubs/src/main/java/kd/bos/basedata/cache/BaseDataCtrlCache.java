// Stand-in for the platform's base-data use-range cache: this process fills no such cache, so
// clearing it has nothing to drop.
package kd.bos.basedata.cache;

public class BaseDataCtrlCache {
    public static void clearWithPrefixBaseDataUseRange(String entityNumberPrefix) {
    }
}
