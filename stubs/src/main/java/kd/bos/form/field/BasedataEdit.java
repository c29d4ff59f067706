// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;

/** A base-data field's editor; the host opens its pick list. */
public class BasedataEdit extends FieldEdit {
    private final List<BeforeF7SelectListener> beforeF7SelectListeners = new ArrayList<>();
    private final List<kd.bos.form.field.events.AfterF7SelectListener> afterF7SelectListeners = new ArrayList<>();
    private final List<kd.bos.form.field.events.BeforeQuickAddNewListener> quickAddNewListeners = new ArrayList<>();

    public void addAfterF7SelectListener(kd.bos.form.field.events.AfterF7SelectListener listener) {
        afterF7SelectListeners.add(listener);
    }

    public void addBeforeQuickAddNewListener(kd.bos.form.field.events.BeforeQuickAddNewListener listener) {
        quickAddNewListeners.add(listener);
    }

    /** Host side: the user picks base data in the pick list: the field takes its id. */
    public void afterF7Select(Object pk) {
        getModel().setValue(getKey(), pk);
        for (kd.bos.form.field.events.AfterF7SelectListener l : new ArrayList<>(afterF7SelectListeners)) {
            l.afterF7Select(new kd.bos.form.field.events.AfterF7SelectEvent(this));
        }
    }

    /** Host side: the user adds a new base data from the field; returns the form's parameter. */
    public kd.bos.form.FormShowParameter quickAddNew(String entity) {
        kd.bos.bill.BillShowParameter form = new kd.bos.bill.BillShowParameter();
        form.setFormId(entity);
        kd.bos.form.field.events.BeforeQuickAddNewEvent e = new kd.bos.form.field.events.BeforeQuickAddNewEvent(this, form);
        for (kd.bos.form.field.events.BeforeQuickAddNewListener l : new ArrayList<>(quickAddNewListeners)) {
            l.beforeQuickAddNew(e);
        }
        getView().showForm(form);
        return form;
    }

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        beforeF7SelectListeners.add(listener);
    }

    /** Host side: the user opens the pick list of the base data {@code entity}; returns the list's parameter. */
    public ListShowParameter f7Select(String entity, int row) {
        ListShowParameter list = new ListShowParameter();
        list.setFormId("bos_listf7");
        list.setBillFormId(entity);
        list.setLookUp(true);
        BeforeF7SelectEvent e = new BeforeF7SelectEvent(this, new DynamicProperty(getKey()), row, list);
        for (BeforeF7SelectListener l : new ArrayList<>(beforeF7SelectListeners)) {
            l.beforeF7Select(e);
        }
        if (!e.isCancel()) {
            getView().showForm(list);
        }
        return list;
    }
}
