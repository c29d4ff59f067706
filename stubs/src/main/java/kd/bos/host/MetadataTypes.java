// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.host;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicLocaleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.AssistantProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.PKFieldProp;
import kd.bos.entity.property.UserProp;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.MainEntity;
import kd.bos.metadata.entity.businessfield.AssistantField;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.entity.businessfield.OrgField;
import kd.bos.metadata.entity.businessfield.UserField;
import kd.bos.metadata.entity.commonfield.CheckBoxField;
import kd.bos.metadata.entity.commonfield.ComboField;
import kd.bos.metadata.entity.commonfield.ComboItem;
import kd.bos.metadata.entity.commonfield.DateField;
import kd.bos.metadata.entity.commonfield.DateTimeField;
import kd.bos.metadata.entity.commonfield.DecimalField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.commonfield.IntegerField;
import kd.bos.metadata.entity.commonfield.MuliLangTextField;

/**
 * Entities the designer saved (runtime entity metadata in MetadataDao) as the runtime sees them: the entity type
 * (its table, the main entity's {@code tableName}, as alias; a property per field, named by the field's key, with
 * the field's {@code fieldName} as alias) and its SQL table, made by the designer's save.
 * A base-data field refers to the entity whose metadata id is its {@code baseEntityId} (an id no metadata has is
 * taken as the entity's number); organisation, user and assistant fields to {@code bos_org}, {@code bos_user} and
 * {@code bos_assistantdata_detail}.
 */
public final class MetadataTypes {

    private MetadataTypes() {
    }

    /** The type of the saved entity of that number, or null when the designer saved none. */
    public static MainEntityType build(String entityNumber) {
        String id = MetadataDao.getIdByNumber(entityNumber, MetaCategory.Entity);
        return id == null ? null : build((EntityMetadata) MetadataDao.readRuntimeMeta(id, MetaCategory.Entity));
    }

    public static MainEntityType build(EntityMetadata metadata) {
        MainEntity root = metadata.getRootEntity();
        MainEntityType type = new MainEntityType(metadata.getKey());
        type.setDisplayName(metadata.getName() == null ? new LocaleString(metadata.getKey()) : metadata.getName());
        type.setAlias(root == null ? null : root.getTableName());
        PKFieldProp pk = new PKFieldProp("id");
        pk.setAlias("fid");
        type.addProperty(pk);
        for (EntityItem<?> item : metadata.getItems()) {
            if (item instanceof Field) {
                DynamicProperty p = property((Field<?>) item);
                p.setAlias(((Field<?>) item).getFieldName());
                p.setDisplayName(item.getName());
                type.addProperty(p);
            }
        }
        return type;
    }

    private static DynamicProperty property(Field<?> field) {
        String name = field.getKey();
        if (field instanceof OrgField) {
            return new BasedataProp(name, "bos_org");
        } else if (field instanceof UserField) {
            return new UserProp(name, "bos_user");
        } else if (field instanceof AssistantField) {
            AssistantProp assistant = new AssistantProp(name, "bos_assistantdata_detail");
            assistant.setAsstTypeId(((AssistantField) field).getAsstTypeId());
            return assistant;
        } else if (field instanceof BasedataField) {
            String baseEntityId = ((BasedataField) field).getBaseEntityId();
            String number = MetadataDao.getEntityNumberById(baseEntityId);
            return new BasedataProp(name, number == null ? baseEntityId : number);
        } else if (field instanceof ComboField) {
            ComboProp combo = new ComboProp(name);
            for (ComboItem item : ((ComboField) field).getItems()) {
                ValueMapItem valueItem = new ValueMapItem(null, item.getValue(), item.getCaption());
                valueItem.setItemVisible(item.isItemVisible());
                combo.getComboItems().add(valueItem);
            }
            return combo;
        } else if (field instanceof DateField) {
            return new DateProp(name);
        } else if (field instanceof DateTimeField) {
            return new DateTimeProp(name);
        } else if (field instanceof IntegerField) {
            return new IntegerProp(name);
        } else if (field instanceof DecimalField) {
            return new DecimalProp(name);
        } else if (field instanceof CheckBoxField) {
            return new BooleanProp(name);
        } else if (field instanceof MuliLangTextField) {
            return new DynamicLocaleProperty(name);
        }
        return new DynamicProperty(name);
    }

    /** Makes the entity's table on its route, or adds the columns it lacks. */
    public static void createTable(EntityMetadata metadata) {
        MainEntity root = metadata.getRootEntity();
        if (root == null || root.getTableName() == null) {
            return;
        }
        DBRoute route = DBRoute.of(root.getdbRoute() == null ? "fi" : root.getdbRoute());
        DB.execute(route, "create table if not exists " + root.getTableName() + " (fid bigint primary key)");
        for (IDataEntityProperty p : build(metadata).getProperties()) {
            if (!(p instanceof PKFieldProp) && p.getAlias() != null) {
                DB.execute(route, "alter table " + root.getTableName() + " add column if not exists " + p.getAlias() + " "
                        + column(p));
            }
        }
    }

    private static String column(IDataEntityProperty p) {
        if (p instanceof BasedataProp || p instanceof IntegerProp) {
            return "bigint";
        } else if (p instanceof DecimalProp) {
            return "decimal(23,10)";
        } else if (p instanceof DateTimeProp) {
            return "timestamp";
        } else if (p instanceof BooleanProp) {
            return "char(1)";
        }
        return "varchar";
    }
}
