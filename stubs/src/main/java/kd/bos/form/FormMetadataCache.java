// Stand-in for the platform's runtime form metadata cache: the host keeps no local copy here, so removal has nothing to drop.
package kd.bos.form;

public final class FormMetadataCache {
    private FormMetadataCache() {
    }

    public static void removeLocalCache(String key) {
    }

    public static void removeLocalCache(String appGroup, String key) {
    }
}
