// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.mutex.impl;

import kd.bos.mutex.DataMutex;

/** Hands out data mutexes. */
public class MutexFactory {

    public static DataMutex createDataMutex() {
        return new DataMutex();
    }
}
