// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.servicehelper.license;

import kd.bos.license.api.LicenseCheckResult;

/** The licence service of the stand-in: there is no licence here, so every check refuses. */
public class LicenseServiceHelper {

    public static LicenseCheckResult checkUserInGroup(Long userId, Long groupId) {
        return new LicenseCheckResult(Boolean.FALSE, "No licence for this product (licence group " + groupId + ").");
    }
}
