// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.host.Definitions;

/** A bill or base-data entity: its number, app, table, declared properties and entries. */
public class MainEntityType extends EntityType {

    public MainEntityType(String name) {
        super(name, name);
    }

    /** The app of the entity: its definition's {@code app}, else the number's prefix ({@code fgptas_skill}: fgptas). */
    public String getAppId() {
        String app = Definitions.entity(getName()).getProperty("app", getName().split("_")[0]);
        return AppMetadataCache.getAppInfo(app).getId();
    }

    /** This entity and all its entries and sub-entries, by name. */
    public Map<String, EntityType> getAllEntities() {
        Map<String, EntityType> all = new LinkedHashMap<>();
        collect(this, all);
        return all;
    }

    private static void collect(DynamicObjectType type, Map<String, EntityType> all) {
        if (type instanceof EntityType) {
            all.put(type.getName(), (EntityType) type);
        }
        for (DynamicObjectType entry : type.getEntries().values()) {
            collect(entry, all);
        }
    }
}
