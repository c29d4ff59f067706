// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.metadata.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.metadata.AbstractMetadata;

/**
 * The design of an entity: a live list of items (the root entity, its entries and fields). The key is the
 * entity's number.
 */
public class EntityMetadata extends AbstractMetadata {
    private final List<EntityItem<?>> items = new ArrayList<>();

    /** The items, as a live list: what is added to or removed from it is added to or removed from the entity. */
    public List<EntityItem<?>> getItems() {
        return items;
    }

    /** The root entity: the first item that is a MainEntity, or null if there is none. */
    public MainEntity getRootEntity() {
        for (EntityItem<?> item : items) {
            if (item instanceof MainEntity) {
                return (MainEntity) item;
            }
        }
        return null;
    }

    /** The item with that id, or null. */
    public EntityItem<?> getItemById(String id) {
        if (id == null) {
            return null;
        }
        for (EntityItem<?> item : items) {
            if (id.equals(item.getId())) {
                return item;
            }
        }
        return null;
    }
}
