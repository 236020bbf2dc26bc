// Stand-in for the platform's pinyin helper: no Chinese-to-pinyin table is held here, so every name is
// returned as it is (exact for names without Chinese characters; Chinese characters stay unconverted).
package kd.bos.util;

public class PinYinUtil {
    public static String getFullSpellByName(String name) {
        return name;
    }

    public static String getFirstSpellByName(String name) {
        return name;
    }
}
