// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.dataentity.entity;

/** Whether a data entity came from the store. */
public class DataEntityState {
    private boolean fromDatabase;

    public boolean getFromDatabase() {
        return fromDatabase;
    }

    public void setFromDatabase(boolean fromDatabase) {
        this.fromDatabase = fromDatabase;
    }

    private final java.util.Set<Integer> bizChanged = new java.util.HashSet<>();

    /** Marks the property of that ordinal as changed by the user, or not. */
    public void setBizChanged(int ordinal, boolean changed) {
        if (changed) {
            bizChanged.add(ordinal);
        } else {
            bizChanged.remove(ordinal);
        }
    }

    /** Whether the user changed any value of the data entity. */
    public boolean isBizChanged() {
        return !bizChanged.isEmpty();
    }

    public boolean isBizChanged(int ordinal) {
        return bizChanged.contains(ordinal);
    }
}
