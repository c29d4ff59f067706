// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.form.control;

/** The grid of an entry. */
public class EntryGrid extends AbstractGrid {

    public String getEntryKey() {
        return getKey();
    }

    public int[] getSelectRows() {
        return new int[] {getModel().getEntryCurrentRowIndex(getKey())};
    }
}
