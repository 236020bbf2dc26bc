// Stand-in for the platform's developer (ISV) service: the current ISV is the System property
// "isv.current" (blank when unset), the standard ISVs the comma list in "isv.standard" (none when unset).
package kd.bos.isv;

import java.util.LinkedHashSet;
import java.util.Set;

public class ISVService {
    public static ISVInfo getISVInfo() {
        return new ISVInfo(System.getProperty("isv.current", ""));
    }

    public static Set<String> getStandardIsvs() {
        Set<String> isvs = new LinkedHashSet<>();
        for (String isv : System.getProperty("isv.standard", "").split(",")) {
            if (!isv.trim().isEmpty()) {
                isvs.add(isv.trim());
            }
        }
        return isvs;
    }

    public static boolean hasStandardRule(String isv) {
        return isv != null && getStandardIsvs().contains(isv);
    }
}
