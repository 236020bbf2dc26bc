// Stand-in for the platform's script version register: the version of each script class is kept in this process.
package kd.sdk.kingscript.lib.version;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ScriptVersionManager {
    private static final Map<String, String> VERSIONS = new ConcurrentHashMap<>();

    public static void setVersion(String className, String version, String isv) {
        VERSIONS.put(className, version);
    }
}
