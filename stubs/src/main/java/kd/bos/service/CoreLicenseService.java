// Stand-in for the platform's licence service: no licence is held here, so it always answers the
// unlicensed model type 0 (none of the licensed product models).
package kd.bos.service;

public class CoreLicenseService {
    public static int getModelType() {
        return 0;
    }
}
