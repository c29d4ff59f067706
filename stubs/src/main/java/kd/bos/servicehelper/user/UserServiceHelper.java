// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.servicehelper.user;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;

/** The current user, and users' positions: the {@code entryentity} rows ({@code dpt}, {@code ispartjob}) of {@code bos_user}. */
public class UserServiceHelper {

    public static List<Map<String, Object>> getPosition(List<Long> userIds) {
        List<Map<String, Object>> users = new ArrayList<>();
        for (Long id : userIds) {
            DynamicObject user = DataStore.find("bos_user", id);
            if (user == null) {
                continue;
            }
            List<Map<String, Object>> positions = new ArrayList<>();
            for (DynamicObject row : user.getDynamicObjectCollection("entryentity")) {
                Map<String, Object> position = new HashMap<>();
                position.put("dpt", row.getDynamicObject("dpt"));
                position.put("ispartjob", row.getBoolean("ispartjob"));
                positions.add(position);
            }
            Map<String, Object> map = new HashMap<>();
            map.put("id", id);
            map.put("entryentity", positions);
            users.add(map);
        }
        return users;
    }

    public static long getCurrentUserId() {
        return RequestContext.get().getCurrUserId();
    }
}
