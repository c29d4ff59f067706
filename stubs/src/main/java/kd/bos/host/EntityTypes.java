// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.host;

import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicLocaleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.AssistantProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.PKFieldProp;
import kd.bos.entity.property.UserProp;

/**
 * Builds an entity's type from its definition: {@code name} (display name), {@code basedata=true},
 * {@code dynamic=true} (a dynamic form's data: no primary key property),
 * {@code table}, {@code props} ({@code name:type[:arg]}; types text, localetext, integer, decimal, date,
 * datetime, boolean, combo:{@code A=caption|B=caption}, basedata:{@code entity}, user, assistant, entry),
 * {@code props.<entry>} for an entry's rows, {@code names} ({@code field:display name}).
 */
public final class EntityTypes {
    private static final Map<String, String> REFS = new ConcurrentHashMap<>();

    private EntityTypes() {
    }

    public static MainEntityType build(String entity) {
        Properties def = Definitions.entity(entity);
        MainEntityType type = "true".equals(def.getProperty("basedata")) ? new BasedataEntityType(entity) : new MainEntityType(entity);
        type.setDisplayName(new LocaleString(def.getProperty("name", entity)));
        type.setAlias(def.getProperty("table"));
        if (!"true".equals(def.getProperty("dynamic"))) {
            type.addProperty(aliased(new PKFieldProp("id"), "fid"));
        }
        addProperties(type, def, "props", Definitions.pairs(def, "names"), entity, 0);
        return type;
    }

    private static DynamicProperty aliased(DynamicProperty p, String alias) {
        p.setAlias(alias);
        return p;
    }

    private static void addProperties(DynamicObjectType type, Properties def, String key, Map<String, String> names,
            String entity, int depth) {
        for (String item : Definitions.list(def, key)) {
            String[] parts = item.split(":", 3);
            String name = parts[0].trim();
            String kind = parts.length > 1 ? parts[1].trim() : "text";
            String arg = parts.length > 2 ? parts[2].trim() : null;
            DynamicProperty p;
            switch (kind) {
                case "entry":
                    EntryType itemType = depth == 0 ? new EntryType(name, entity) : new SubEntryType(name, entity);
                    itemType.setParent(type);
                    itemType.setDisplayName(new LocaleString(names.getOrDefault(name.toLowerCase(), name)));
                    itemType.addProperty(aliased(new PKFieldProp("id"), depth == 0 ? "fentryid" : "fdetailid"));
                    addProperties(itemType, def, "props." + name, names, entity, depth + 1);
                    type.getEntries().put(name, itemType);
                    p = new EntryProp(name, itemType);
                    break;
                case "localetext":
                    p = new DynamicLocaleProperty(name);
                    break;
                case "integer":
                    p = new IntegerProp(name);
                    break;
                case "decimal":
                    p = new DecimalProp(name);
                    break;
                case "date":
                    p = new DateProp(name);
                    break;
                case "datetime":
                    p = new DateTimeProp(name);
                    break;
                case "boolean":
                    p = new BooleanProp(name);
                    break;
                case "combo":
                    ComboProp combo = new ComboProp(name);
                    for (String option : arg == null ? new String[0] : arg.split("\\|")) {
                        String[] valueName = option.split("=", 2);
                        combo.getComboItems().add(new ValueMapItem(null, valueName[0],
                                new LocaleString(valueName.length > 1 ? valueName[1] : valueName[0])));
                    }
                    p = combo;
                    break;
                case "basedata":
                    p = new BasedataProp(name, arg);
                    break;
                case "user":
                    p = new UserProp(name, "bos_user");
                    break;
                case "assistant":
                    p = new AssistantProp(name, "bos_assistantdata_detail");
                    break;
                default:
                    p = new DynamicProperty(name);
                    break;
            }
            p.setAlias("f" + name.toLowerCase());
            p.setDisplayName(new LocaleString(names.getOrDefault(name.toLowerCase(), name)));
            type.addProperty(p);
        }
    }

    /** The base data a field of the entity (at any level) refers to: its definition's {@code refs} and base-data props. */
    public static String refEntity(String entity, String field) {
        // the definitions do not change: each answer is worked out once ("" for none)
        String ref = REFS.computeIfAbsent(entity + "\n" + field.toLowerCase(), k -> findRefEntity(entity, field));
        return ref.isEmpty() ? null : ref;
    }

    private static String findRefEntity(String entity, String field) {
        Properties def = Definitions.entity(entity);
        String ref = Definitions.pairs(def, "refs").get(field.toLowerCase());
        if (ref != null) {
            return ref;
        }
        for (String key : def.stringPropertyNames()) {
            if (key.equals("props") || key.startsWith("props.")) {
                for (String item : Definitions.list(def, key)) {
                    String[] parts = item.split(":", 3);
                    if (parts[0].trim().equalsIgnoreCase(field) && parts.length > 1) {
                        String kind = parts[1].trim();
                        if ("basedata".equals(kind) && parts.length > 2) {
                            return parts[2].trim();
                        }
                        if ("user".equals(kind)) {
                            return "bos_user";
                        }
                        if ("assistant".equals(kind)) {
                            return "bos_assistantdata_detail";
                        }
                    }
                }
            }
        }
        return "";
    }
}
