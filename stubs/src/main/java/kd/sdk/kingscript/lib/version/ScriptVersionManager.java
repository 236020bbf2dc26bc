// Stand-in for the platform's script version register: no script engine runs in this process to read
// versions back, so setting one is a no-op.
package kd.sdk.kingscript.lib.version;

public class ScriptVersionManager {
    public static void setVersion(String className, String version, String isv) {
    }
}
