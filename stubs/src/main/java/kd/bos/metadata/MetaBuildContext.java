// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.metadata;

import java.io.Serializable;

/** The context in which a form's metadata is built. The project's code only creates one and hands it to the form. */
public class MetaBuildContext implements Serializable {
}
