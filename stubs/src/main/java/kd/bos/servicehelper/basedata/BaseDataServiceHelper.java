// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.servicehelper.basedata;

import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.host.DataStore;
import kd.bos.servicehelper.QueryServiceHelper;

/** The orgs that use a base data: the creating orgs and the assigned orgs ({@code useorgs.org}) of its rows. */
public class BaseDataServiceHelper {

    public static DynamicObjectCollection getAllUseOrg(String entity) {
        Set<Object> orgs = new LinkedHashSet<>();
        for (DynamicObject row : DataStore.all(entity)) {
            if (row.getDynamicObject("createorg") != null) {
                orgs.add(row.getDynamicObject("createorg").getPkValue());
            }
            for (DynamicObject use : row.getDynamicObjectCollection("useorgs")) {
                if (use.getDynamicObject("org") != null) {
                    orgs.add(use.getDynamicObject("org").getPkValue());
                }
            }
        }
        return QueryServiceHelper.query("bos_org", "id,number,name",
                new kd.bos.orm.query.QFilter("id", "in", orgs).toArray());
    }
}
