// Stand-in for the platform's permission service: grants are held here (none unless the start or a
// test grants them), so a check passes only for a granted user, entity and permission item.
package kd.bos.permission.api;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.permission.model.PermResult;
import kd.bos.permission.model.perm.req.CheckPermissionReq;

public class LocalPermissionService implements PermissionService {
    private final Set<String> grants = ConcurrentHashMap.newKeySet();

    public void grant(long userId, String entityNum, String permItemId) {
        grants.add(userId + "|" + entityNum + "|" + permItemId);
    }

    /** No per-user app permission cache is kept here. */
    @Override
    public void clearAllUserAppCache() {
    }

    @Override
    public PermResult checkPermission(CheckPermissionReq req) {
        return new PermResult(grants.contains(req.getUserId() + "|" + req.getEntityNum() + "|" + req.getPermItemId()));
    }
}
