// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.host;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Permission grants that a run sets: a user may use a permission item on an entity (in an org, or in all). */
public final class Grants {
    private static final List<Object[]> GRANTS = new CopyOnWriteArrayList<>();

    private Grants() {
    }

    public static void grant(long userId, String entity, String permItem, long orgId) {
        GRANTS.add(new Object[] {userId, entity, permItem, orgId});
    }

    public static void clear() {
        GRANTS.clear();
    }

    public static boolean has(long userId, String entity, String permItem, long orgId) {
        for (Object[] g : GRANTS) {
            if ((Long) g[0] == userId && g[1].equals(entity) && g[2].equals(permItem)
                    && ((Long) g[3] == 0L || orgId == 0L || (Long) g[3] == orgId)) {
                return true;
            }
        }
        return false;
    }

    /** The orgs in which the user holds the item on the entity; 0 stands for all orgs. */
    public static List<Long> orgs(long userId, String entity, String permItem) {
        List<Long> orgs = new java.util.ArrayList<>();
        for (Object[] g : GRANTS) {
            if ((Long) g[0] == userId && g[1].equals(entity) && g[2].equals(permItem)) {
                orgs.add((Long) g[3]);
            }
        }
        return orgs;
    }
}
