package kd.fi.fgptas.business.datatable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.host.Host;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.fgptas.business.datatable.builder.WorkBillConfigDTOBuilder;
import kd.fi.fgptas.business.datatable.builder.WorkBillTemplateTrans;
import kd.fi.fgptas.business.datatable.fieldcfg.AccountFieldCfg;
import kd.fi.fgptas.business.datatable.fieldcfg.FieldApCfg;
import kd.fi.fgptas.business.datatable.fieldcfg.MulComboFieldCfg;

/**
 * Checks WorkBillTemplateTrans.getTemplateField, which returns field containers, each with a key
 * and a fieldList of field descriptions holding key, type, name, property and isMustInput. It also
 * checks that these descriptions, written into data-table entry rows, feed
 * WorkBillConfigDTOBuilder.createFieldApCfgs. One test registers its own form and entity metadata
 * to cover amount and checkbox fields.
 */
class WorkBillTemplateTransTest {

    @BeforeEach
    void setUp() {
        Host.reset();
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> fields() {
        // Every test expects exactly one container, fs_baseinfo; the helper asserts this and then
        // returns that container's field list.
        List<Map<String, Object>> containers = WorkBillTemplateTrans.getTemplateField();
        assertEquals(1, containers.size());
        assertEquals("fs_baseinfo", containers.get(0).get("key"));
        return (List<Map<String, Object>>) containers.get(0).get("fieldList");
    }

    @Test
    void templateFieldsAreDescribedInOrderWithReferencesAsKeys() {
        List<Map<String, Object>> fields = fields();
        List<String> keys = new ArrayList<>();
        fields.forEach(f -> keys.add(f.get("key") + ":" + f.get("type")));
        assertEquals(List.of("period:Basedata", "accounttable:Basedata", "account:Account", "status:MulCombo"), keys);
        // The account field names its period and account-table fields by key and is marked as
        // required input.
        Map<?, ?> account = (Map<?, ?>) fields.get(2).get("property");
        assertEquals("period", account.get("refPeriodFieldId"));
        assertEquals("accounttable", account.get("refAccTableFieldId"));
        assertEquals(Boolean.TRUE, fields.get(2).get("isMustInput"));
    }

    @Test
    void checkBoxAndAmountWithoutCurrencyAreDescribed() {
        // Registers form and entity metadata under the template form id. The panel now holds an
        // amount field and a checkbox field in index order, in place of the fields seen in the
        // first test.
        MetadataDao.registerJson("[{\"class\": \"FormMetadata\", \"id\": \"2LYDMCNXHB+5\", \"entityId\": \"2LYDMCNXHB+5\", \"items\": ["
                + "{\"class\": \"FieldsetPanelAp\", \"id\": \"P\", \"key\": \"fs_baseinfo\", \"name\": \"基本信息\", \"parentId\": \"sb5ReliwR1\"},"
                + "{\"class\": \"FieldAp\", \"id\": \"A\", \"key\": \"amount\", \"name\": \"金额\", \"parentId\": \"P\", \"index\": 1},"
                + "{\"class\": \"FieldAp\", \"id\": \"C\", \"key\": \"closed\", \"name\": \"关闭\", \"parentId\": \"P\", \"index\": 2}]},"
                + "{\"class\": \"EntityMetadata\", \"id\": \"2LYDMCNXHB+5\", \"items\": [{\"class\": \"AmountField\", \"id\": \"A\", \"key\": \"amount\"},"
                + "{\"class\": \"CheckBoxField\", \"id\": \"C\", \"key\": \"closed\", \"defValue\": true}]}]");
        List<Map<String, Object>> fields = fields();
        assertEquals("Amount", fields.get(0).get("type"));
        // The amount field has no currency field, so currencyFieldId is absent from its property.
        assertNull(((Map<?, ?>) fields.get(0).get("property")).get("currencyFieldId"));
        assertEquals("CheckBox", fields.get(1).get("type"));
        // The checkbox's defValue of true is carried from the entity field into the property.
        assertEquals(Boolean.TRUE, ((Map<?, ?>) fields.get(1).get("property")).get("defValue"));
    }

    @Test
    void describedFieldsFeedThePublishingConfigWithTheirReferencesAndStyle() {
        // Each description becomes one entry row, with its property map stored as JSON in
        // fieldpropertyjson_tag.
        DynamicObjectCollection rows = BusinessDataServiceHelper.newDynamicObject("fgptas_datatable").getDynamicObjectCollection("entryentity");
        for (Map<String, Object> field : fields()) {
            DynamicObject row = rows.addNew();
            row.set("fieldnumber", field.get("key"));
            row.set("fieldname", field.get("name"));
            row.set("fieldtype", field.get("type"));
            row.set("fieldpropertyjson_tag", JSON.toJSONString(field.get("property")));
        }
        // In the "update" group the key references are resolved to generated config ids, so the
        // account config points at the ids of the period and account-table configs. The status
        // multi-combo gets the selected-item style "tag".
        List<FieldApCfg> cfgs = WorkBillConfigDTOBuilder.createFieldApCfgs(rows).get("update");
        assertEquals(cfgs.get(0).getId(), ((AccountFieldCfg) cfgs.get(2)).getRefPeriodFieldId());
        assertEquals(cfgs.get(1).getId(), ((AccountFieldCfg) cfgs.get(2)).getRefAcctTableFieldId());
        assertEquals("tag", ((MulComboFieldCfg) cfgs.get(3)).getSelectedItemStyle());
    }
}
