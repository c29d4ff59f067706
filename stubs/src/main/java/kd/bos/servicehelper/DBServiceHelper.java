// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.servicehelper;

import kd.bos.host.DataStore;

/** Ids from the store's sequence. */
public class DBServiceHelper {

    public static long genGlobalLongId() {
        return DataStore.nextId();
    }

    public static String genStringId() {
        return Long.toString(DataStore.nextId(), 36).toUpperCase();
    }
}
