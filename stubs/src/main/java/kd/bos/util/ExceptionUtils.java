// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.util;

/** Texts of exceptions. */
public class ExceptionUtils {

    public static String getExceptionStackTraceMessage(Throwable t) {
        return org.apache.commons.lang3.exception.ExceptionUtils.getStackTrace(t);
    }
}
