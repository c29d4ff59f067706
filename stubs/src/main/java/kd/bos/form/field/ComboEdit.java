// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.form.field;

import java.util.List;

/** A combo box; records its items. */
public class ComboEdit extends FieldEdit {

    public void setComboItems(List<ComboItem> items) {
        send("items", items);
    }
}
