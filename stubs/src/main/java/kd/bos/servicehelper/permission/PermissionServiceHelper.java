// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.servicehelper.permission;

import kd.bos.host.Grants;

/** Permission checks answered from the grants that the run sets (none by default). */
public class PermissionServiceHelper {

    public static boolean checkPermission(Long userId, String appId, String entityNum, String permItemId) {
        return Grants.has(userId, entityNum, permItemId, 0L);
    }

    public static int checkPermission(long userId, long orgId, String orgViewNumber, String appId, String entityNum,
            String permItemId) {
        return Grants.has(userId, entityNum, permItemId, orgId) ? 1 : 0;
    }
}
