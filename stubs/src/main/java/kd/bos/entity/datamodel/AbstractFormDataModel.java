// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.entity.datamodel;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.host.DataStore;
import kd.bos.host.Definitions;

/**
 * The model of a form. Header fields live on the data entity; an entry field (named in the form definition's
 * {@code entry.<entry>=fields}; a sub-entry names its entry in {@code parent.<subentry>}) lives on the entry's
 * current row. A field whose definition gives it the type {@code text} holds text (empty until set), {@code localetext} a text by
 * language (OrmLocaleValue), {@code boolean} false until set, {@code mulbasedata} rows whose {@code fbasedataid} is
 * the base data of each id set (by the field's {@code refs}). A new data entity has the default rows of its
 * entries ({@code rows.<entry>=n}). A tree entry ({@code tree=entries}) gives a new row its id and {@code pid} at
 * once, inserts a child row right below its parent row, and keeps {@code seq} 1-based in row order.
 * Changing a value fires {@code propertyChanged}, except between {@link #beginInit()} and {@link #endInit()}.
 */
public abstract class AbstractFormDataModel implements IDataModel {
    private final String entityName;
    private final Map<String, String> fieldEntry = new HashMap<>();
    private final Map<String, String> entryParent = new HashMap<>();
    private final Map<String, String> fieldTypes;
    private final Map<String, Integer> currentRows = new HashMap<>();
    private final Map<String, Integer> defaultRows = new HashMap<>();
    private final java.util.Set<String> treeEntries = new java.util.HashSet<>();
    private final Consumer<PropertyChangedArgs> changeListener;
    private DynamicObject dataEntity;
    private boolean initializing;
    private boolean dataChanged;

    protected AbstractFormDataModel(String entityName, Properties formDefinition, Consumer<PropertyChangedArgs> changeListener) {
        this.entityName = entityName;
        this.changeListener = changeListener;
        for (String key : formDefinition.stringPropertyNames()) {
            if (key.startsWith("entry.")) {
                for (String field : Definitions.list(formDefinition, key)) {
                    fieldEntry.put(field.toLowerCase(), key.substring(6).toLowerCase());
                }
            } else if (key.startsWith("parent.")) {
                entryParent.put(key.substring(7).toLowerCase(), formDefinition.getProperty(key).trim().toLowerCase());
            } else if (key.startsWith("rows.")) {
                defaultRows.put(key.substring(5), Integer.valueOf(formDefinition.getProperty(key).trim()));
            }
        }
        fieldTypes = Definitions.pairs(formDefinition, "fields");
        Definitions.list(formDefinition, "tree").forEach(e -> treeEntries.add(e.toLowerCase()));
        dataEntity = DataStore.newObject(entityName);
    }

    public String getEntityName() {
        return entityName;
    }

    /** Host side: the model edits a loaded data entity. */
    public void setDataEntity(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
        currentRows.clear();
        dataChanged = false;
    }

    @Override
    public void createNewData() {
        setDataEntity(DataStore.newObject(entityName));
        defaultRows.forEach((entry, count) -> batchCreateNewEntryRow(entry, count));
        dataChanged = false;
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    /**
     * The stub ignores includeEntry and returns the same entity. On the platform, true makes the
     * model load entry rows that are not loaded yet, such as paged ones, before returning.
     */
    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        return dataEntity;
    }

    private String entryOf(String key) {
        return fieldEntry.get(key.toLowerCase());
    }

    private DynamicObjectCollection rows(String entryKey, int parentRow) {
        String parent = entryParent.get(entryKey.toLowerCase());
        if (parent == null) {
            return dataEntity.getDynamicObjectCollection(entryKey);
        }
        int row = parentRow < 0 ? getEntryCurrentRowIndex(parent) : parentRow;
        DynamicObjectCollection parentRows = rows(parent, -1);
        if (row < 0 || row >= parentRows.size()) {
            return new DynamicObjectCollection();
        }
        return parentRows.get(row).getDynamicObjectCollection(entryKey);
    }

    private DynamicObject target(String key, int row, int parentRow) {
        String entry = entryOf(key);
        if (entry == null) {
            return dataEntity;
        }
        DynamicObjectCollection rows = rows(entry, parentRow);
        int index = row < 0 ? getEntryCurrentRowIndex(entry) : row;
        return index >= 0 && index < rows.size() ? rows.get(index) : null;
    }

    @Override
    public Object getValue(String key) {
        return getValue(key, -1, -1);
    }

    @Override
    public Object getValue(String key, int row) {
        return getValue(key, row, -1);
    }

    @Override
    public Object getValue(String key, int row, int parentRow) {
        DynamicObject target = target(key, row, parentRow);
        Object value = target == null ? null : target.get(key);
        String type = fieldTypes.get(key.toLowerCase());
        if (value == null && target != null && "text".equals(type)) {
            return "";
        }
        return value == null && target != null && "boolean".equals(type) ? Boolean.FALSE : value;
    }

    @Override
    public void setValue(String key, Object value) {
        setValue(key, value, -1, -1);
    }

    @Override
    public void setValue(String key, Object value, int row) {
        setValue(key, value, row, -1);
    }

    @Override
    public void setValue(String key, Object value, int row, int parentRow) {
        DynamicObject target = target(key, row, parentRow);
        if (target == null) {
            return;
        }
        String type = fieldTypes.get(key.toLowerCase());
        if ("text".equals(type) && value != null && !(value instanceof String)) {
            value = value instanceof DynamicObject ? String.valueOf(((DynamicObject) value).getPkValue()) : value.toString();
        }
        if ("localetext".equals(type) && value instanceof String) {
            value = new kd.bos.dataentity.entity.OrmLocaleValue((String) value);
        }
        if ("mulbasedata".equals(type) && (value instanceof Object[]
                || value instanceof java.util.Collection && !(value instanceof DynamicObjectCollection))) {
            DynamicObjectCollection refRows = new DynamicObjectCollection(target.getDynamicObjectType().getEntryType(key), target);
            for (Object id : value instanceof Object[] ? java.util.Arrays.asList((Object[]) value) : (java.util.Collection<?>) value) {
                refRows.addNew().set("fbasedataid", DataStore.resolveReference(entityName, key, id));
            }
            value = refRows;
        }
        Object oldValue = target.get(key);
        target.set(key, value);
        target.getDataEntityState().setBizChanged(ordinal(target, key), true);
        Object newValue = target.get(key);
        if (Objects.equals(plain(oldValue), plain(newValue))) {
            return;
        }
        dataChanged = true;
        if (!initializing && changeListener != null) {
            int index = entryOf(key) == null ? 0 : row < 0 ? getEntryCurrentRowIndex(entryOf(key)) : row;
            String parent = entryOf(key) == null ? null : entryParent.get(entryOf(key));
            int parentIndex = parent == null ? -1 : parentRow < 0 ? getEntryCurrentRowIndex(parent) : parentRow;
            changeListener.accept(new PropertyChangedArgs(new DynamicProperty(key),
                    new ChangeData[] {new ChangeData(index, parentIndex, target, oldValue, newValue)}));
        }
    }

    private static int ordinal(DynamicObject target, String key) {
        DynamicProperty p = target.getDynamicObjectType().getProperty(key);
        return p == null ? -1 - target.getNames().indexOf(key) : p.getOrdinal();
    }

    private static Object plain(Object v) {
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).getPkValue();
        }
        return v instanceof java.util.Date ? ((java.util.Date) v).getTime() : v;
    }

    @Override
    public int getEntryRowCount(String entryKey) {
        return rows(entryKey, -1).size();
    }

    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        Integer row = currentRows.get(entryKey.toLowerCase());
        int size = rows(entryKey, -1).size();
        if (row == null) {
            return size > 0 ? 0 : -1;
        }
        return Math.min(row, size - 1);
    }

    @Override
    public void setEntryCurrentRowIndex(String entryKey, int row) {
        currentRows.put(entryKey.toLowerCase(), row);
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return rows(entryKey, -1);
    }

    @Override
    public DynamicObject getEntryRowEntity(String entryKey, int row) {
        DynamicObjectCollection rows = rows(entryKey, -1);
        return row >= 0 && row < rows.size() ? rows.get(row) : null;
    }

    @Override
    public int createNewEntryRow(String entryKey) {
        DynamicObjectCollection rows = rows(entryKey, -1);
        treeRow(entryKey, rows.addNew(), 0L);
        setEntryCurrentRowIndex(entryKey, rows.size() - 1);
        entryChanged(entryKey);
        return rows.size() - 1;
    }

    /** Adds empty rows to the entry; the current row stays. */
    @Override
    public int[] batchCreateNewEntryRow(String entryKey, int rowCount) {
        DynamicObjectCollection rows = rows(entryKey, -1);
        int[] indexes = new int[rowCount];
        for (int i = 0; i < rowCount; i++) {
            treeRow(entryKey, rows.addNew(), 0L);
            indexes[i] = rows.size() - 1;
        }
        entryChanged(entryKey);
        return indexes;
    }

    @Override
    public int insertEntryRow(String entryKey, int row) {
        DynamicObjectCollection rows = rows(entryKey, -1);
        boolean tree = treeEntries.contains(entryKey.toLowerCase()) && row >= 0 && row < rows.size();
        int index = tree ? row + 1 : Math.max(0, Math.min(row, rows.size()));
        DynamicObject inserted = new DynamicObject(rows.getDynamicObjectType());
        rows.add(index, inserted);
        treeRow(entryKey, inserted, tree ? rows.get(row).getPkValue() : 0L);
        setEntryCurrentRowIndex(entryKey, index);
        entryChanged(entryKey);
        return index;
    }

    /** A new row of a tree entry: its id at once and its parent row's id. */
    private void treeRow(String entryKey, DynamicObject row, Object pid) {
        if (treeEntries.contains(entryKey.toLowerCase())) {
            row.set("id", DataStore.nextId());
            row.set("pid", pid);
        }
    }

    /** An entry's rows changed: the model is changed and a tree entry's rows are numbered anew. */
    private void entryChanged(String entryKey) {
        dataChanged = true;
        renumber(entryKey);
    }

    private void renumber(String entryKey) {
        if (treeEntries.contains(entryKey.toLowerCase())) {
            DynamicObjectCollection rows = rows(entryKey, -1);
            for (int i = 0; i < rows.size(); i++) {
                rows.get(i).set("seq", i + 1);
            }
        }
    }

    @Override
    public void deleteEntryRow(String entryKey, int row) {
        DynamicObjectCollection rows = rows(entryKey, -1);
        if (row >= 0 && row < rows.size()) {
            rows.remove(row);
            entryChanged(entryKey);
            if (rowDeleted != null) {
                rowDeleted.accept(new kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs(
                        new DynamicProperty(entryKey), new int[] {row}));
            }
        }
    }

    private Consumer<kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs> rowDeleted;

    /** Host side: who hears that entry rows were deleted. */
    public void setRowDeletedListener(Consumer<kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs> listener) {
        this.rowDeleted = listener;
    }

    @Override
    public void deleteEntryRows(String entryKey, int[] rowIndexes) {
        int[] sorted = rowIndexes.clone();
        java.util.Arrays.sort(sorted);
        for (int i = sorted.length - 1; i >= 0; i--) {
            deleteEntryRow(entryKey, sorted[i]);
        }
    }

    @Override
    public void deleteEntryData(String entryKey) {
        rows(entryKey, -1).clear();
        dataChanged = true;
    }

    /** Moves the row up one place; returns how many places it moved. */
    @Override
    public int moveEntryRowUp(String entryKey, int row) {
        return move(entryKey, row, row - 1);
    }

    /** Moves the row down one place; returns how many places it moved. */
    @Override
    public int moveEntryRowDown(String entryKey, int row) {
        return move(entryKey, row, row + 1);
    }

    /**
     * In a tree entry the row moves with its child rows past the neighbouring sibling row and that row's children;
     * the move answers how many places the row moved (0 where it has no such sibling).
     */
    private int move(String entryKey, int from, int to) {
        DynamicObjectCollection rows = rows(entryKey, -1);
        if (from < 0 || from >= rows.size() || to < 0 || to >= rows.size()) {
            return 0;
        }
        int end = from + 1;
        int places = 1;
        if (treeEntries.contains(entryKey.toLowerCase())) {
            end = blockEnd(rows, from);
            int sibling = to < from ? from - 1 : end;
            long pid = DataStore.toLong(rows.get(from).get("pid"));
            while (to < from && sibling >= 0 && DataStore.toLong(rows.get(sibling).get("pid")) != pid
                    && DataStore.toLong(rows.get(sibling).getPkValue()) != pid) {
                sibling--;
            }
            if (sibling < 0 || sibling >= rows.size() || DataStore.toLong(rows.get(sibling).get("pid")) != pid) {
                return 0;
            }
            places = to < from ? from - sibling : blockEnd(rows, sibling) - sibling;
        }
        java.util.List<DynamicObject> block = new java.util.ArrayList<>(rows.subList(from, end));
        rows.subList(from, end).clear();
        int target = to < from ? from - places : from + places;
        rows.addAll(target, block);
        setEntryCurrentRowIndex(entryKey, target);
        entryChanged(entryKey);
        return places;
    }

    /** The index after a tree row's last descendant row (children sit right below their parent). */
    private static int blockEnd(DynamicObjectCollection rows, int row) {
        java.util.Set<Long> ids = new java.util.HashSet<>();
        ids.add(DataStore.toLong(rows.get(row).getPkValue()));
        int end = row + 1;
        while (end < rows.size() && ids.contains(DataStore.toLong(rows.get(end).get("pid")))) {
            ids.add(DataStore.toLong(rows.get(end++).getPkValue()));
        }
        return end;
    }

    /** The rows from {@code fromRow} (included) to {@code toRow} (left out). */
    @Override
    public DynamicObject[] getEntryEntity(String entryKey, int fromRow, int toRow) {
        DynamicObjectCollection rows = rows(entryKey, -1);
        int from = Math.max(0, fromRow);
        int to = Math.min(rows.size(), toRow);
        return from >= to ? new DynamicObject[0] : rows.subList(from, to).toArray(new DynamicObject[0]);
    }

    @Override
    public int createNewEntryRow(String entryKey, DynamicObject data) {
        int row = createNewEntryRow(entryKey);
        DynamicObject target = rows(entryKey, -1).get(row);
        for (String name : data.getNames()) {
            if (!"id".equalsIgnoreCase(name)) {
                target.set(name, data.get(name));
            }
        }
        return row;
    }

    @Override
    public void beginInit() {
        initializing = true;
    }

    @Override
    public void endInit() {
        initializing = false;
    }

    public void batchCreateNewEntryRow(String entryKey, TableValueSetter values) {
        DynamicObjectCollection rows = rows(entryKey, -1);
        for (Object[] row : values.getRows()) {
            DynamicObject entryRow = rows.addNew();
            for (int i = 0; i < values.getFields().size(); i++) {
                String field = values.getFields().get(i);
                Object v = row[i];
                if ("text".equals(fieldTypes.get(field.toLowerCase())) && v != null) {
                    v = v.toString();
                }
                entryRow.set(field, v);
            }
        }
        dataChanged = true;
    }

    @Override
    public boolean getDataChanged() {
        return dataChanged;
    }

    @Override
    public void setDataChanged(boolean changed) {
        dataChanged = changed;
    }

    /**
     * Does nothing in this stub. On the platform, this writes the given entry rows back into the
     * model's cache.
     */
    @Override
    public void updateEntryCache(DynamicObjectCollection rows) {
    }

    /**
     * Empty in this stub. The platform stores the current data entity in its cache, so that direct
     * changes survive into later requests.
     */
    @Override
    public void updateCache() {
    }
}
