// Stand-in for the platform's tenant settings: System properties, a tenant's own "<tenant>_<key>" first.
package kd.bos.session;

public class SystemPropertyUtils {
    public static String getProptyByTenant(String key, String tenantId) {
        String value = tenantId == null ? null : System.getProperty(tenantId + "_" + key);
        return value != null ? value : System.getProperty(key);
    }

    public static boolean getBooleanExt(String tenantId, String key, boolean defaultValue) {
        String value = getProptyByTenant(key, tenantId);
        return value == null || value.trim().isEmpty() ? defaultValue : Boolean.parseBoolean(value.trim());
    }
}
