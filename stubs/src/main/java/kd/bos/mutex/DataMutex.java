// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.mutex;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;
import kd.bos.mutex.impl.MutexLockDataInfo;
import kd.bos.mutex.impl.MutexLockInfo;

/** Locks on data entities for an operation, held in memory by the user who required them. */
public class DataMutex implements Closeable {
    private static final Map<String, MutexLockDataInfo> HELD = new ConcurrentHashMap<>();

    private static String key(String dataObjId, String entityNumber, String operationKey) {
        return entityNumber + "#" + dataObjId + "#" + operationKey;
    }

    /** Takes the lock; true also when the current user holds it already. */
    public boolean require(MutexLockInfo info) {
        RequestContext context = RequestContext.get();
        MutexLockDataInfo mine = new MutexLockDataInfo(info.getDataObjId(), context.getUserId(),
                context.getGlobalSessionId(), context.getClient());
        MutexLockDataInfo holder = HELD.putIfAbsent(key(info.getDataObjId(), info.getEntityNumber(), info.getOperationKey()), mine);
        return holder == null || holder.getUserId().equals(mine.getUserId());
    }

    public boolean release(String dataObjId, String entityNumber, String operationKey) {
        return HELD.remove(key(dataObjId, entityNumber, operationKey)) != null;
    }

    /** The locks held on the data asked about. */
    public List<MutexLockDataInfo> getLockInfo(List<MutexLockInfo> infos) {
        List<MutexLockDataInfo> held = new ArrayList<>();
        for (MutexLockInfo info : infos) {
            MutexLockDataInfo holder = HELD.get(key(info.getDataObjId(), info.getEntityNumber(), info.getOperationKey()));
            if (holder != null) {
                held.add(holder);
            }
        }
        return held;
    }

    /** Host side: forgets every lock. */
    public static void clear() {
        HELD.clear();
    }

    @Override
    public void close() throws java.io.IOException {
    }
}
