// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.CellClickEvent;
import kd.bos.form.control.events.CellClickListener;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;

/** A grid; the host fires its row and cell clicks. */
public class AbstractGrid extends Control {
    private final List<RowClickEventListener> rowClickListeners = new ArrayList<>();
    private final List<CellClickListener> cellClickListeners = new ArrayList<>();

    public void addRowClickListener(RowClickEventListener listener) {
        rowClickListeners.add(listener);
    }

    public void addCellClickListener(CellClickListener listener) {
        cellClickListeners.add(listener);
    }

    public void selectRows(int row) {
        getModel().setEntryCurrentRowIndex(getKey(), row);
        send("selectRows", row);
    }

    /** Host side: the user clicks a row; it becomes the entry's current row. */
    public void rowClick(int row) {
        getModel().setEntryCurrentRowIndex(getKey(), row);
        for (RowClickEventListener l : new ArrayList<>(rowClickListeners)) {
            l.entryRowClick(new RowClickEvent(this, row));
        }
    }

    /** Host side: the user clicks a cell. */
    public void cellClick(int row, String fieldKey) {
        getModel().setEntryCurrentRowIndex(getKey(), row);
        for (CellClickListener l : new ArrayList<>(cellClickListeners)) {
            l.cellClick(new CellClickEvent(this, row, fieldKey));
        }
    }
}
