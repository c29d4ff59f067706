// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.devportal.util;

/**
 * The developer portal's helpers. The project's code calls createRecycleBinFormData(String formId,
 * String reason), which returns the recycle-bin row (a kd.bos.dataentity.entity.DynamicObject) of a form
 * about to be deleted; that type belongs to another part of the stand-in, so the method is to be added
 * here once it is in place.
 */
public final class DevportalUtil {

    private DevportalUtil() {
    }
}
