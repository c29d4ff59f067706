// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.kdtx.common.invoke;

/** What an eventual-consistency service answers. */
public class DtxResponse {
}
