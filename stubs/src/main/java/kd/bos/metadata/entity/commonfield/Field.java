// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.metadata.entity.commonfield;

import kd.bos.metadata.entity.EntityItem;

/**
 * A field of an entity: its column name and whether it must be filled in.
 * The parent id is the id of the entity (root or entry) the field belongs to.
 *
 * @param <T> the kind of runtime property the field stands for; the stand-in builds no runtime properties
 */
public abstract class Field<T> extends EntityItem<T> {
    private String fieldName;
    private boolean mustInput;

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }
}
