// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.Map;
import java.util.TreeMap;

/**
 * The type of a data entity: its name (the entity number, or the entry's name) and the entries it is known
 * to hold. Values are not declared: a data entity holds whatever is set on it.
 */
public class DynamicObjectType {
    private final String name;
    private final String rootName;
    private final Map<String, DynamicObjectType> entries = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public DynamicObjectType(String name) {
        this(name, name);
    }

    /** A type within the entity {@code rootName}; with none, values hold what is set, ids stay ids. */
    public DynamicObjectType(String name, String rootName) {
        this.name = name;
        this.rootName = rootName;
    }

    /** The entity number of the bill or base data this type (or entry) belongs to. */
    public String getRootName() {
        return rootName;
    }

    public String getName() {
        return name;
    }

    /** The entries known by name (a name here makes {@code get} answer an empty entry). */
    public Map<String, DynamicObjectType> getEntries() {
        return entries;
    }

    public DynamicObjectType getEntryType(String entryName) {
        return entries.computeIfAbsent(entryName, n -> new DynamicObjectType(n, rootName));
    }
}
