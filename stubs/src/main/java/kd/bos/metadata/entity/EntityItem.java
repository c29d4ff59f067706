// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.metadata.entity;

import kd.bos.metadata.AbstractElement;

/**
 * An item of an entity's design: the root entity, an entry or a field.
 *
 * @param <T> the kind of runtime property the item stands for; the stand-in builds no runtime properties
 */
public abstract class EntityItem<T> extends AbstractElement {
}
