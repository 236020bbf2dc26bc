// Stand-in for the platform's developer-portal service contract: app permissions of developers.
package kd.bos.devportal.api;

public interface IDevService {
    void clearUserCloudPermission(Long userId);

    void clearUserAppPermission(Long userId);

    /** Whether the user (the current one when null) may change the app. */
    boolean verifyPermission(Long userId, String appId);
}
