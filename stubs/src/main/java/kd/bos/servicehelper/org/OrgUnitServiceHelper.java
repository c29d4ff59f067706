// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.servicehelper.org;

import kd.bos.algo.DataSet;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

/** Org queries on the platform's org table {@code t_org_org} (route {@code sys}). */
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
}
