// Stand-in for the platform's developer-portal service: app permissions are held here (none unless
// the start or a test grants them); no permission caches are kept, so clearing them does nothing.
package kd.bos.devportal.api;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;

public class DevService implements IDevService {
    private final Set<String> appGrants = ConcurrentHashMap.newKeySet();

    public void grantApp(long userId, String appId) {
        appGrants.add(userId + "|" + appId);
    }

    @Override
    public void clearUserCloudPermission(Long userId) {
    }

    @Override
    public void clearUserAppPermission(Long userId) {
    }

    @Override
    public boolean verifyPermission(Long userId, String appId) {
        long user = userId != null ? userId : RequestContext.get() == null ? 0L : RequestContext.get().getCurrUserId();
        return appGrants.contains(user + "|" + appId);
    }
}
