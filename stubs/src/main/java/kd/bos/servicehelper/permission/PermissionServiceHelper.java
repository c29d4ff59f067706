// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.host.Grants;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;

/** Permission checks answered from the grants that the run sets (none by default). */
public class PermissionServiceHelper {

    public static boolean checkPermission(Long userId, String appId, String entityNum, String permItemId) {
        return Grants.has(userId, entityNum, permItemId, 0L);
    }

    public static int checkPermission(long userId, long orgId, String orgViewNumber, String appId, String entityNum,
            String permItemId) {
        return Grants.has(userId, entityNum, permItemId, orgId) ? 1 : 0;
    }

    /** The orgs of the view in which the user holds the item on the entity; a grant in org 0 gives all orgs. */
    public static HasPermOrgResult getAllPermOrgs(long userId, String orgViewType, String appId, String entityNum,
            String permItemId) {
        List<Long> granted = Grants.orgs(userId, entityNum, permItemId);
        if (granted.contains(0L)) {
            return new HasPermOrgResult(true, new ArrayList<>());
        }
        List<Long> inView = OrgUnitServiceHelper.getAllOrgByViewNumber(orgViewType, false);
        return new HasPermOrgResult(false, granted.stream().filter(inView::contains).distinct().collect(Collectors.toList()));
    }
}
