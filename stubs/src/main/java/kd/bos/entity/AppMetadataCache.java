// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;
import kd.bos.orm.query.QFilter;

/** Apps are {@code bos_devportal_bizapp} rows; an app without a row has its number as its id. */
public class AppMetadataCache {

    public static AppInfo getAppInfo(String appNumber) {
        java.util.List<DynamicObject> rows = DataStore.load("bos_devportal_bizapp",
                new QFilter("number", "=", appNumber).toArray(), null);
        return new AppInfo(rows.isEmpty() ? appNumber : rows.get(0).getString("id"), appNumber);
    }
}
