// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.Map;
import java.util.TreeMap;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

/**
 * The type of a data entity: its name (the entity number, or the entry's name), the properties its definition
 * declares, and its entries. A data entity may hold values of undeclared names too.
 */
public class DynamicObjectType implements IDataEntityType {
    private final String name;
    private final String rootName;
    private final Map<String, DynamicObjectType> entries = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();
    private IDataEntityType parent;
    private LocaleString displayName;
    private String alias;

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

    @Override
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

    @Override
    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    public DynamicProperty getProperty(String propertyName) {
        IDataEntityProperty p = properties.get(propertyName);
        return p instanceof DynamicProperty ? (DynamicProperty) p : null;
    }

    public void addProperty(DynamicProperty property) {
        property.setOrdinal(properties.size());
        properties.add(property);
    }

    @Override
    public IDataEntityType getParent() {
        return parent;
    }

    public void setParent(IDataEntityType parent) {
        this.parent = parent;
    }

    @Override
    public LocaleString getDisplayName() {
        return displayName == null ? new LocaleString(name) : displayName;
    }

    public void setDisplayName(LocaleString displayName) {
        this.displayName = displayName;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }
}
