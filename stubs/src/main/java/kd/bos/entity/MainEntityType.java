// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.host.Definitions;

/** A bill or base-data entity: its number, app and table, from its definition. */
public class MainEntityType extends DynamicObjectType {

    public MainEntityType(String name) {
        super(name);
    }

    /** The app of the entity: its definition's {@code app}, else the number's prefix ({@code fgptas_skill}: fgptas). */
    public String getAppId() {
        String app = Definitions.entity(getName()).getProperty("app", getName().split("_")[0]);
        return AppMetadataCache.getAppInfo(app).getId();
    }

    public String getAlias() {
        return Definitions.entity(getName()).getProperty("table");
    }
}
