// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.ext.bd.metadata.field;

import kd.bos.metadata.entity.businessfield.BasedataField;

/** A customer field. */
public class CustomerField extends BasedataField {
}
