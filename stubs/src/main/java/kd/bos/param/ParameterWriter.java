// Stand-in for the platform's parameter writer: no parameter caches are kept in this process, so
// removing them does nothing.
package kd.bos.param;

public class ParameterWriter {
    public static void removeParameterCache(String cloudId, String appId) {
    }

    public static void removeBatchParameterCache(String cloudId, String appId) {
    }
}
