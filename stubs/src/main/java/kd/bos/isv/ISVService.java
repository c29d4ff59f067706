// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.isv;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;

/** The registered developer: the number of the {@code bos_isv} row, none when no developer is registered. */
public class ISVService {

    public static ISVInfo getISVInfo() {
        List<DynamicObject> rows = DataStore.all("bos_isv");
        return new ISVInfo(rows.isEmpty() ? "" : rows.get(0).getString("number"));
    }
}
