// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

/** A field control of a form's header: shows the entity field whose id is fieldId. */
public class FieldAp extends ControlAp<Object> {
    private String fieldId;
    private boolean noDisplayScaleZero;
    private boolean quickAddNew;

    public void setFieldId(String fieldId) {
        this.fieldId = fieldId;
    }

    public boolean isNoDisplayScaleZero() {
        return noDisplayScaleZero;
    }

    public void setNoDisplayScaleZero(boolean noDisplayScaleZero) {
        this.noDisplayScaleZero = noDisplayScaleZero;
    }

    public boolean isQuickAddNew() {
        return quickAddNew;
    }

    public void setQuickAddNew(boolean quickAddNew) {
        this.quickAddNew = quickAddNew;
    }
}
