// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.kdtx.common;

import java.io.Serializable;

/** The parameter of an eventual-consistency service. */
public interface Param extends Serializable {
}
