// Stand-in for the platform's metadata signature register: the ISV sign of each form number is kept in
// this process, per app group and upgrade phase.
package kd.bos.isv;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MetaSignService {
    private static final Map<String, String> SIGNS = new ConcurrentHashMap<>();

    private String appGroup;
    private boolean preUpgrade;

    public void setAppGroup(String appGroup) {
        this.appGroup = appGroup;
    }

    public void setPreUpgrade(boolean preUpgrade) {
        this.preUpgrade = preUpgrade;
    }

    public void insertSign(String formNumber, String isvSign) {
        String key = appGroup + "|" + preUpgrade + "|" + formNumber;
        if (isvSign == null) {
            SIGNS.remove(key);
        } else {
            SIGNS.put(key, isvSign);
        }
    }
}
