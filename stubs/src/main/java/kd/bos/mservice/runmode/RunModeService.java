// Stand-in for the platform's run-mode service contract: drops its cached run-mode data.
package kd.bos.mservice.runmode;

public interface RunModeService {
    void removeCache(String type);
}
