/*
 * Checks that saving an fgptas_datatable definition publishes it as a form, an entity and a
 * physical table built from its field entries, and that deleting the definition is refused while
 * the table holds rows. Each test resets the host and loads one ISV, one app in the fi cloud and
 * one table definition with three fields: a preset org, an amount and a currency. The tests run
 * operations through run(), reread the definition with table() to see what a save wrote back, and
 * write business rows with saveRow().
 */
package kd.fi.fgptas.opplugin.datatable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.host.DataFile;
import kd.bos.host.DataStore;
import kd.bos.host.Host;
import kd.bos.host.Operations;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.businessfield.AmountField;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

class DatatablePublishOpPluginTest {
    /**
     * Primary key of the preset definition row; table() reloads it by this id.
     */
    private static final long TABLE = 4000000000501L;
    /**
     * The published table is queried on this route, which matches the bizcloud "fi" of the app
     * row.
     */
    private static final DBRoute FI = DBRoute.of("fi");

    @BeforeEach
    void setUp() {
        // Reset comes before the load so each test starts with only the rows below; otherwise a
        // form published by an earlier test would already hold the number kingdee_sales.
        Host.reset();
        // The amount entry's fieldpropertyjson_tag names kingdee_currency as its currency field,
        // which the first test checks against the published entity.
        DataFile.load(JSON.parseObject("{\"rows\": {\"bos_isv\": [{\"number\": \"kingdee\"}],"
                + "\"bos_devportal_bizapp\": [{\"number\": \"fgptas\", \"bizcloud\": \"fi\"}],"
                + "\"fgptas_datatable\": [{\"id\": " + TABLE + ", \"number\": \"kingdee_sales\", \"name\": \"销售表\", \"entryentity\": ["
                + "{\"fieldnumber\": \"kingdee_org\", \"fieldname\": \"组织\", \"fieldtype\": \"Org\", \"ispreset\": true},"
                + "{\"fieldnumber\": \"kingdee_amount\", \"fieldname\": \"金额\", \"fieldtype\": \"Amount\","
                + " \"fieldpropertyjson_tag\": {\"currencyFieldId\": \"kingdee_currency\"}},"
                + "{\"fieldnumber\": \"kingdee_currency\", \"fieldname\": \"币别\", \"fieldtype\": \"Currency\"}]}]}}"));
    }

    /**
     * Runs one operation of fgptas_datatable on a one-element array and returns its result, so
     * success and messages can be asserted.
     */
    private static OperationResult run(String operation, DynamicObject table) {
        return Operations.execute("fgptas_datatable", operation, new DynamicObject[] {table});
    }

    /**
     * Loads a fresh copy from the store, so each call sees what the previous save wrote, such as
     * pcheckmeta and entityid.
     */
    private static DynamicObject table() {
        return BusinessDataServiceHelper.loadSingle(TABLE, "fgptas_datatable");
    }

    /**
     * Saves one new business row with a single field set, which writes data into the published
     * table.
     */
    private static void saveRow(String entity, String field, Object value) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(entity);
        row.set(field, value);
        SaveServiceHelper.save(new DynamicObject[] {row});
    }

    @Test
    void savedTableIsPublishedAsAnEntityWhoseRowsSqlReads() {
        assertTrue(run("save", table()).isSuccess());
        DynamicObject table = table();
        // After publishing, the header flag and the flag on entry 1 (the amount field) both read
        // "1".
        assertEquals("1", table.getString("pcheckmeta"));
        assertEquals("1", table.getDynamicObjectCollection("entryentity").get(1).getString("fcheckmeta"));
        FormMetadata form = (FormMetadata) MetadataDao.readRuntimeMeta(table.getString("entityid"), MetaCategory.Form);
        assertEquals("kingdee_sales", form.getKey());
        assertEquals("3RT7RUE9+R+1", form.getInheritPath());
        // The published form must be linked through a bos_devportal_unitrelform row whose form is
        // the new form's id.
        assertTrue(QueryServiceHelper.exists("bos_devportal_unitrelform", new kd.bos.orm.query.QFilter("form", "=", form.getId()).toArray()));

        MainEntityType type = EntityMetadataCache.getDataEntityType("kingdee_sales");
        // The physical table alias is "t_" followed by the table number.
        assertEquals("t_kingdee_sales", type.getAlias());
        assertEquals("bos_org", ((BasedataProp) type.getProperty("kingdee_org")).getBaseEntityId(), "the template's preset org");
        assertTrue(type.getProperty("kingdee_amount") instanceof DecimalProp);
        EntityMetadata entity = (EntityMetadata) MetadataDao.readRuntimeMeta(form.getEntityId(), MetaCategory.Entity);
        AmountField amount = (AmountField) entity.getItems().stream().filter(f -> "kingdee_amount".equals(f.getKey())).findFirst().get();
        // The amount field's currency field id resolves to the entity item keyed kingdee_currency.
        assertEquals("kingdee_currency", entity.getItemById(amount.getCurrencyFieldId()).getKey(), "the amount follows its currency");
        saveRow("kingdee_sales", "kingdee_amount", new BigDecimal("12.5"));
        // The column alias comes from the property, and the select reads it back as
        // fk_kingdee_amount.
        DataSet rows = DB.queryDataSet("test", FI, "select " + type.getProperty("kingdee_amount").getAlias() + " from t_kingdee_sales");
        // compareTo ignores scale, so 12.5 read back as 12.50 still counts as equal.
        assertEquals(0, new BigDecimal("12.5").compareTo(rows.next().getBigDecimal("fk_kingdee_amount")));

        DynamicObject copy = table();
        // Id 0 and a null entityid make the save treat the copy as a new definition with the same
        // number.
        copy.set("id", 0L);
        copy.set("entityid", null);
        OperationResult again = run("save", copy);
        assertFalse(again.isSuccess(), "the number is the published form's");
        // The save is refused because the number kingdee_sales is already used by another form.
        assertEquals("编码【kingdee_sales】已被其他表单使用", again.getMessage());
    }

    @Test
    void comboFieldWithoutItemsIsPublished() {
        DynamicObject table = table();
        // A Combo field with comboValueCheck set but no items must still publish as a property.
        DynamicObject status = table.getDynamicObjectCollection("entryentity").addNew();
        status.set("fieldnumber", "kingdee_status");
        status.set("fieldname", "状态");
        status.set("fieldtype", "Combo");
        status.set("fieldpropertyjson_tag", "{\"comboValueCheck\": true}");
        assertTrue(run("save", table).isSuccess());
        assertNotNull(EntityMetadataCache.getDataEntityType("kingdee_sales").getProperty("kingdee_status"));
    }

    @Test
    void publishedTableGetsNewFieldsAndIsDeletedOnlyWithoutData() {
        // The first save publishes; the second save, with a Text field added, must add that field
        // to the published entity.
        run("save", table());
        DynamicObject table = table();
        DynamicObject remark = table.getDynamicObjectCollection("entryentity").addNew();
        remark.set("fieldnumber", "kingdee_remark");
        remark.set("fieldname", "备注");
        remark.set("fieldtype", "Text");
        assertTrue(run("save", table).isSuccess());
        saveRow("kingdee_sales", "kingdee_remark", "first");
        // The new field's column fk_kingdee_remark holds the value written after the second save.
        assertEquals("first", DB.queryDataSet("test", FI, "select fk_kingdee_remark from t_kingdee_sales").next().getString("fk_kingdee_remark"));

        OperationResult refused = run("delete", table());
        assertFalse(refused.isSuccess());
        // The delete is refused because the table already holds data, and the form number stays
        // registered.
        assertEquals("数据表已被配置引用或数据表已经存在数据", refused.getMessage());
        assertTrue(MetadataDao.checkNumber("kingdee_sales"), "the table stays published");
        // Deleting the business rows empties the table, and the next delete of the definition then
        // succeeds.
        DeleteServiceHelper.delete("kingdee_sales", null);
        assertTrue(run("delete", table).isSuccess());
        // A successful delete frees the number and drops t_kingdee_sales.
        assertFalse(MetadataDao.checkNumber("kingdee_sales"));
        assertFalse(DB.exitsTable(FI, "t_kingdee_sales"));
        // The recycle bin then holds a row carrying the deleted form's number.
        assertEquals("kingdee_sales", DataStore.all("bos_devportal_recyclebin").get(0).getString("number"));
    }
}
