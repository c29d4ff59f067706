// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.logging;

/** Loggers that write to standard error. */
public class LogFactory {

    public static Log getLog(Class<?> type) {
        return getLog(type.getSimpleName());
    }

    public static Log getLog(String name) {
        return new Log() {
            private void write(String level, String message, Throwable t) {
                System.err.println(level + " " + name + ": " + message);
                if (t != null) {
                    System.err.println("    " + t);
                    StackTraceElement[] trace = t.getStackTrace();
                    // Prints at most the first four stack frames, where the platform's logger
                    // records the whole trace.
                    for (int i = 0; i < Math.min(4, trace.length); i++) {
                        System.err.println("        at " + trace[i]);
                    }
                }
            }

            @Override
            public void info(String message) {
                write("INFO", message, null);
            }

            @Override
            public void info(String message, Object... args) {
                // Appends the arguments as an array's text rather than substituting them into the
                // message's placeholders as the platform's logger does.
                write("INFO", message + " " + java.util.Arrays.toString(args), null);
            }

            @Override
            public void warn(String message) {
                write("WARN", message, null);
            }

            @Override
            public void warn(String message, Throwable t) {
                write("WARN", message, t);
            }

            @Override
            public void error(String message) {
                write("ERROR", message, null);
            }

            @Override
            public void error(Throwable t) {
                write("ERROR", String.valueOf(t.getMessage()), t);
            }

            @Override
            public void error(String message, Throwable t) {
                write("ERROR", message, t);
            }

            @Override
            public void error(String message, Object... args) {
                write("ERROR", message + " " + java.util.Arrays.toString(args), null);
            }
        };
    }
}
