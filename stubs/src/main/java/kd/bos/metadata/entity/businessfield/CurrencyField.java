// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.metadata.entity.businessfield;

/** A currency field. */
public class CurrencyField extends BasedataField {
}
