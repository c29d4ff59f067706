// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.logging;

/** A logger: writes to standard error. */
public interface Log {

    void info(String message);

    void info(String message, Object... args);

    void warn(String message);

    void warn(String message, Throwable t);

    void error(String message);

    void error(Throwable t);

    void error(String message, Throwable t);

    void error(String message, Object... args);
}
