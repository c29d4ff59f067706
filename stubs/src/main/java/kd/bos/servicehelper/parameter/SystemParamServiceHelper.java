// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.servicehelper.parameter;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.param.AppParam;
import kd.bos.host.DataStore;
import kd.bos.orm.query.QFilter;

/** App parameters: {@code bos_appparameter} rows ({@code app}: the app's id or number, {@code name}, {@code value}). */
public class SystemParamServiceHelper {

    public static Object loadAppParameterFromCache(AppParam param, String name) {
        for (DynamicObject row : DataStore.load("bos_appparameter", new QFilter("name", "=", name).toArray(), null)) {
            String app = row.getString("app");
            if (app != null && (app.equals(param.getAppId())
                    || param.getAppId().equals(kd.bos.entity.AppMetadataCache.getAppInfo(app).getId()))) {
                return row.get("value");
            }
        }
        return null;
    }
}
