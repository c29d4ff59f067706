// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.servicehelper.org;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.host.DataStore;

/**
 * Org queries on the platform's org table {@code t_org_org} (route {@code sys}) and its {@code bos_org} rows; an org
 * belongs to the views (org functions) its {@code orgfuncs} lists, comma-separated.
 */
public class OrgUnitServiceHelper {

    /** The tenant's top org: the org with no parent. */
    public static long getRootOrgId() {
        try (DataSet ds = DB.queryDataSet("OrgUnitServiceHelper.getRootOrgId", DBRoute.of("sys"),
                "select top 1 fid from t_org_org where fparent is null or fparent = 0 order by fid")) {
            if (!ds.hasNext()) {
                throw new IllegalStateException("the tenant has no top org");
            }
            return ds.next().getLong("fid");
        }
    }

    /** The ids of the orgs in the view, the disabled ones ({@code enable} "0") only if asked. */
    public static List<Long> getAllOrgByViewNumber(String viewNumber, boolean includeDisabled) {
        List<Long> ids = new ArrayList<>();
        for (DynamicObject org : DataStore.all("bos_org")) {
            String funcs = org.getString("orgfuncs");
            if (funcs != null && Arrays.asList(funcs.split("\\s*,\\s*")).contains(viewNumber)
                    && (includeDisabled || !"0".equals(org.getString("enable")))) {
                ids.add(DataStore.toLong(org.getPkValue()));
            }
        }
        return ids;
    }
}
