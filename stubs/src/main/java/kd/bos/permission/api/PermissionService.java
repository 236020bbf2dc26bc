// Stand-in for the platform's permission service contract: permission checks and cache clearing.
package kd.bos.permission.api;

import kd.bos.permission.model.PermResult;
import kd.bos.permission.model.perm.req.CheckPermissionReq;

public interface PermissionService {
    void clearAllUserAppCache();

    PermResult checkPermission(CheckPermissionReq req);
}
