// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.form.control.grid.events;

import java.util.EventObject;
import java.util.List;

import kd.bos.form.control.grid.DataGridRowBuilder;

/** A data grid asks for its rows. */
public class DataGridBindDataEvent extends EventObject {
    private final DataGridRowBuilder dataGridRowBuilder = new DataGridRowBuilder();
    private List<Object> data;

    public DataGridBindDataEvent(Object source) {
        super(source);
    }

    public DataGridRowBuilder getDataGridRowBuilder() {
        return dataGridRowBuilder;
    }

    public List<Object> getData() {
        return data;
    }

    public void setData(List<Object> data) {
        this.data = data;
    }
}
