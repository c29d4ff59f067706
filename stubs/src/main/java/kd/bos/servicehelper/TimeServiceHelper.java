// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.servicehelper;

import java.util.Date;

/** The server's time. */
public class TimeServiceHelper {

    public static Date now() {
        return new Date();
    }
}
