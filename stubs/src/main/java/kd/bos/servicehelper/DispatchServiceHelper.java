// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.host.Definitions;

/**
 * Calls a micro-service of an app: the class registered as {@code cloud.app.Name} in a {@code services.properties}
 * (the app's own, or the stand-in's for outside services), by method name and argument count.
 */
public class DispatchServiceHelper {
    private static final Map<String, Object> INSTANCES = new ConcurrentHashMap<>();

    public static Object getService(String cloud, String app, String serviceName) {
        String className = Definitions.services().getProperty(cloud + "." + app + "." + serviceName);
        if (className == null) {
            throw new IllegalStateException("no service " + cloud + "." + app + "." + serviceName);
        }
        return INSTANCES.computeIfAbsent(className, c -> {
            try {
                return Class.forName(c).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /**
     * The call runs in this JVM by reflection on one shared instance per class, and the arguments
     * are passed as they are, not serialized as in the platform's dispatch to the app's service.
     */
    @SuppressWarnings("unchecked")
    public static <T> T invokeBizService(String cloud, String app, String serviceName, String methodName, Object... params) {
        Object service = getService(cloud, app, serviceName);
        Object[] args = params == null ? new Object[0] : params;
        for (Method m : service.getClass().getMethods()) {
            if (m.getName().equals(methodName) && m.getParameterCount() == args.length && accepts(m, args)) {
                try {
                    return (T) m.invoke(service, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause()
                            : new IllegalStateException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalStateException("no method " + methodName + " on " + serviceName);
    }

    private static boolean accepts(Method m, Object[] args) {
        Class<?>[] types = m.getParameterTypes();
        for (int i = 0; i < args.length; i++) {
            Class<?> t = types[i].isPrimitive() ? java.lang.invoke.MethodType.methodType(types[i]).wrap().returnType() : types[i];
            if (args[i] != null && !t.isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }
}
