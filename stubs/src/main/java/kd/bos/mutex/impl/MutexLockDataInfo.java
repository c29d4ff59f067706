// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.mutex.impl;

/** A lock held: on which data, by which user, session and client. */
public class MutexLockDataInfo {
    private final String dataObjId;
    private final String userId;
    private final String globalSession;
    private final String client;

    public MutexLockDataInfo(String dataObjId, String userId, String globalSession, String client) {
        this.dataObjId = dataObjId;
        this.userId = userId;
        this.globalSession = globalSession;
        this.client = client;
    }

    public String getDataObjId() {
        return dataObjId;
    }

    public String getUserId() {
        return userId;
    }

    public String getGlobalSession() {
        return globalSession;
    }

    public String getClient() {
        return client;
    }
}
