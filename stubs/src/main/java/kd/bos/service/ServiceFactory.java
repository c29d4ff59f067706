// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.service;

import kd.bos.permission.api.PermissionService;

/** The platform's services by interface. */
public class ServiceFactory {

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> type) {
        if (type == PermissionService.class) {
            return (T) new PermissionService();
        }
        if (type == IBaseDataService.class) {
            return (T) new IBaseDataService() {
            };
        }
        throw new IllegalArgumentException("no service " + type.getName());
    }
}
