// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.form.control.grid.events;

/** Gives a data grid its rows. */
public interface DataGridBindDataListener {

    void dataGridBindData(DataGridBindDataEvent e);
}
