// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.util;

/** Collection helpers: those of {@link kd.bos.orm.util.CollectionUtils}. */
public class CollectionUtils extends kd.bos.orm.util.CollectionUtils {
}
