// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.form.control.grid;

/** Makes rows for a data grid. */
public class DataGridRowBuilder {

    public DataGridRow buildRow() {
        return new DataGridRow();
    }
}
