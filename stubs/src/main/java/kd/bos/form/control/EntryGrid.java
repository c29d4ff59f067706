// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.form.control;

/** The grid of an entry. */
public class EntryGrid extends AbstractGrid {

    public String getEntryKey() {
        return getKey();
    }

    public int[] getSelectRows() {
        int row = getModel().getEntryCurrentRowIndex(getKey());
        return row < 0 ? new int[0] : new int[] {row};
    }
}
