// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.form.control.grid;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;
import kd.bos.form.control.grid.events.DataGridBindDataEvent;
import kd.bos.form.control.grid.events.DataGridBindDataListener;

/** A grid that its listeners fill; records the rows they gave. */
public class DataGrid extends Control {
    private final List<DataGridBindDataListener> bindDataListeners = new ArrayList<>();

    public void addBindDataListener(DataGridBindDataListener listener) {
        bindDataListeners.add(listener);
    }

    /** Host side: the grid asks its listeners for rows. */
    public void bindData() {
        for (DataGridBindDataListener l : new ArrayList<>(bindDataListeners)) {
            DataGridBindDataEvent e = new DataGridBindDataEvent(this);
            l.dataGridBindData(e);
            if (e.getData() != null) {
                send("data", e.getData());
            }
        }
    }
}
