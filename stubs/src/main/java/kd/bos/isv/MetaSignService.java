// Stand-in for the platform's metadata signature register: nothing in this process reads signs back,
// so recording a form's ISV sign (per app group and upgrade phase) is a no-op.
package kd.bos.isv;

public class MetaSignService {
    public void setAppGroup(String appGroup) {
    }

    public void setPreUpgrade(boolean preUpgrade) {
    }

    public void insertSign(String formNumber, String isvSign) {
    }
}
