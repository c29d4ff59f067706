// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.entity.cache;

import kd.bos.context.RequestContext;

/** Parts of cache keys. */
public class CacheKeyUtil {

    /** The account (tenant) the keys belong to. */
    public static String getAcctId() {
        return RequestContext.get().getTenantId();
    }
}
