/*
 * Tests the data table definition bill. A new table gets a preset org field row and an
 * ISV-prefixed number, and the field property and fixed value dialogs write back into the field
 * row. Save checks the table and publishes it as its own entity. open builds a bill show parameter
 * in add-new or edit state from a primary key, and newTable fills in the number, the name and one
 * extra field row. setUp loads an ISV row and a business app row that the prefixed numbers and the
 * published entity use.
 */
package kd.fi.fgptas.formplugin.datatable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.EntryGrid;
import kd.bos.host.DataFile;
import kd.bos.host.Host;
import kd.bos.host.HostView;
import kd.bos.list.ListShowParameter;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

class DatatableDefineFormPluginTest {

    @BeforeEach
    void setUp() {
        Host.reset();
        DataFile.load(JSON.parseObject("{\"rows\": {\"bos_isv\": [{\"number\": \"kingdee\"}],"
                + "\"bos_devportal_bizapp\": [{\"number\": \"fgptas\", \"bizcloud\": \"fi\"}]}}"));
    }

    /**
     * A null key opens a new bill, and any other key edits the saved one.
     */
    private static HostView open(Object pk) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId("fgptas_datatable");
        parameter.setPkId(pk);
        parameter.setBillStatus(pk == null ? BillOperationStatus.ADDNEW : BillOperationStatus.EDIT);
        return Host.open(parameter);
    }

    /** A new table with the preset org row, a number and a name, and a field of that type. */
    private static HostView newTable(String number, String name, String fieldNumber, String fieldType) {
        HostView table = open(null);
        table.getModel().setValue("number", number);
        table.getModel().setValue("name", name);
        // Creates the row after the preset org row, so the values that follow land on row 1.
        table.getModel().createNewEntryRow("entryentity");
        table.getModel().setValue("fieldnumber", fieldNumber);
        table.getModel().setValue("fieldname", fieldNumber);
        table.getModel().setValue("fieldtype", fieldType);
        return table;
    }

    @Test
    void tableIsDefinedThroughItsDialogsAndSaved() {
        HostView table = newTable("Sales Table", "销售表", "Remark", "Text");
        IDataModel model = table.getModel();
        // The number is lowercased, its space removed, and the ISV number and an underscore are
        // put in front; a Text field starts at length 50.
        assertEquals("kingdee_org", model.getValue("fieldnumber", 0), "the preset org row");
        assertEquals("kingdee_salestable", model.getValue("number"));
        assertEquals("长度:50", model.getValue("fieldproperty"));

        // The text property dialog opens with the current length, and confirming writes both the
        // display text and a JSON tag holding maxLength.
        table.click("fieldproperty");
        HostView text = table.lastShown();
        assertEquals(50, text.getModel().getValue("maxLength"));
        text.getModel().setValue("maxLength", 80);
        text.click("btnok");
        assertEquals("长度:80", model.getValue("fieldproperty"));
        assertEquals(80, JSON.parseObject((String) model.getValue("fieldpropertyjson_tag")).getIntValue("maxLength"));

        // Each dialog row becomes one fixed value, joined with semicolons, and reopening the
        // dialog splits them back into rows.
        table.click("fixedvalue");
        IDataModel fixed = table.lastShown().getModel();
        fixed.setValue("fixedvalue", "A");
        fixed.createNewEntryRow("entryentity");
        fixed.setValue("fixedvalue", "B");
        table.lastShown().click("btnok");
        assertEquals("A;B", model.getValue("fixedvalue"));
        table.click("fixedvalue");
        assertEquals(2, table.lastShown().getModel().getEntryRowCount("entryentity"), "the dialog shows the values again");

        model.createNewEntryRow("entryentity");
        model.setValue("fieldnumber", "currency");
        model.setValue("fieldname", "币别");
        model.setValue("fieldtype", "Currency");
        model.createNewEntryRow("entryentity");
        model.setValue("fieldnumber", "amount");
        model.setValue("fieldname", "金额");
        model.setValue("fieldtype", "Amount");
        // For an Amount field the property dialog lists the table's currency fields. Picking row 0
        // stores the display name and the prefixed field number as currencyFieldId.
        table.click("fieldproperty");
        HostView picker = table.lastShown();
        ((EntryGrid) picker.getControl("entryentity")).selectRows(0);
        picker.click("btnok");
        assertEquals("币别:币别", model.getValue("fieldproperty"));
        assertEquals("kingdee_currency", JSON.parseObject((String) model.getValue("fieldpropertyjson_tag")).get("currencyFieldId"));

        // Save publishes an entity whose number is the prefixed table number, recorded on the bill
        // as entityid.
        assertTrue(table.invokeOperation("save").isSuccess());
        DynamicObject saved = BusinessDataServiceHelper.loadSingle(model.getDataEntity().getPkValue(), "fgptas_datatable");
        assertEquals("kingdee_salestable", MetadataDao.getNumberById(saved.getString("entityid")), "published on save");
    }

    @Test
    void fieldRulesResetWrongNumbersAndTypeChangesClearProperties() {
        HostView table = newTable("t1", "表一", "amount", "Amount");
        IDataModel model = table.getModel();
        model.createNewEntryRow("entryentity");
        // Each wrong number is cleared with its own message. The 22-character one goes past 25
        // once the prefix is added, a-b has a hyphen, and org repeats the preset row's number.
        for (String wrong : new String[] {"a_field_number_of_20ch", "a-b", "org"}) {
            model.setValue("fieldnumber", wrong);
            assertEquals("", model.getValue("fieldnumber"), wrong);
        }
        assertEquals(List.of("error: 字段编码输入长度超出限定范围[0,25]。", "error: 字段编码由字母、数字以及下划线组成",
                "error: 编码已存在,请重新输入。"), table.getMessages());

        model.setValue("fieldnumber", "currency");
        model.setValue("fieldtype", "Currency");
        // Row 1, the amount, is made to refer to the currency row; changing that row's type clears
        // the amount's property and tag.
        model.setValue("fieldpropertyjson_tag", "{\"currencyFieldId\": \"kingdee_currency\"}", 1);
        model.setValue("fieldproperty", "币别:币别", 1);
        model.setValue("fieldtype", "Text");
        assertEquals("", model.getValue("fieldproperty", 1), "the amount loses the currency field that is no more");
        assertEquals("", model.getValue("fieldpropertyjson_tag", 1));

        // Setting the data source to 1 makes the retrieval plugin field required.
        model.setValue("datasource", "1");
        assertEquals(Boolean.TRUE, table.getControl("retrievalplugin").getSent().get("mustInput"));
    }

    @Test
    void saveChecksNumberNameAndFields() {
        // The saves fail in order: the number is too long once prefixed (limit 23), a query field
        // has neither description nor fixed value, and a field name repeats the preset org row's
        // name.
        HostView table = newTable("a_table_number_of_16", "销售表", "remark", "Text");
        IDataModel model = table.getModel();
        assertFalse(table.invokeOperation("save").isSuccess());
        model.setValue("number", "sales");
        model.setValue("fieldquery", true);
        assertFalse(table.invokeOperation("save").isSuccess());
        model.setValue("fixedvalue", "A");
        model.setValue("fieldname", "组织");
        assertFalse(table.invokeOperation("save").isSuccess());
        model.setValue("fieldname", "备注");
        assertTrue(table.invokeOperation("save").isSuccess());
        assertEquals(List.of("error: 编码输入长度超出限定范围[0,23]。", "tip: 请输入条件字段的字段描述或固定值", "tip: 数据表字段名称重复"),
                table.getMessages());

        // A second table that repeats the saved number is refused, and so is one with a new number
        // but the saved name.
        HostView again = newTable("sales", "销售表二", "remark", "Text");
        assertFalse(again.invokeOperation("save").isSuccess());
        again.getModel().setValue("number", "sales2");
        again.getModel().setValue("name", "销售表");
        assertFalse(again.invokeOperation("save").isSuccess());
        assertEquals(List.of("tip: 编码或对应表名重复", "tip: 数据表配置名称重复"), again.getMessages());
    }

    @Test
    void deletingARowKeepsPresetFieldsAndPublishedFieldsWithData() {
        HostView created = newTable("sales", "销售表", "remark", "Text");
        created.invokeOperation("save");
        HostView table = open(created.getModel().getDataEntity().getPkValue());
        IDataModel model = table.getModel();
        // Row 0 is the preset org row and is the current row after opening, so deleting it is
        // refused.
        assertFalse(table.invokeOperation("deleteentry").isSuccess(), "the preset org row is the current row");
        model.setEntryCurrentRowIndex("entryentity", 1);
        // Once the published entity holds a data row, deleting its field is refused too.
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject("kingdee_sales");
        row.set("kingdee_remark", "x");
        SaveServiceHelper.save(new DynamicObject[] {row});
        assertFalse(table.invokeOperation("deleteentry").isSuccess());
        assertEquals(List.of("tip: 预置字段不能删除", "tip: 已存在业务数据，字段不允许被删除"), table.getMessages());
        assertEquals(2, model.getEntryRowCount("entryentity"));

        // With the data removed, delete marks the published field with fcheckmeta 2 instead of
        // dropping the row at once; the save then removes the property from the entity and leaves
        // one row.
        DeleteServiceHelper.delete("kingdee_sales", null);
        table.invokeOperation("deleteentry");
        assertEquals("2", model.getValue("fcheckmeta", 1), "the published field is marked for the save");
        assertTrue(table.invokeOperation("save").isSuccess());
        assertNull(EntityMetadataCache.getDataEntityType("kingdee_sales").getProperty("kingdee_remark"), "the save drops it");
        assertEquals(1, BusinessDataServiceHelper.loadSingle(model.getDataEntity().getPkValue(), "fgptas_datatable")
                .getDynamicObjectCollection("entryentity").size());
    }

    @Test
    void listLeavesOutTheEnableFilter() {
        // The data table list is expected to offer only number and name as filter columns, with no
        // enable filter.
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_list");
        parameter.setBillFormId("fgptas_datatable");
        assertEquals(List.of("number", "name"), Host.open(parameter).getFilterColumns());
    }
}
