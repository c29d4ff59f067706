package kd.fi.fgptas.formplugin.report;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.host.DataFile;
import kd.bos.host.Host;
import kd.bos.host.HostView;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Maps the columns of several tables onto one global field and checks the mapping that is saved.
 */
class MappingRelationFormPluginTest {

    @BeforeEach
    void setUp() throws IOException {
        Host.reset();
        DataFile.load(Path.of("src/test/resources/report.json"));
    }

    /**
     * The form opens with no parent view.
     */
    private static HostView open(long columnId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("fgptas_mappingrelation");
        parameter.setCustomParam("columnId", columnId);
        return Host.create(parameter, null).start();
    }

    private static List<String> saved(long columnId) {
        List<String> rows = new ArrayList<>();
        for (DynamicObject row : BusinessDataServiceHelper.loadSingle(columnId, "fgptas_tablecol_mapping")
                .getDynamicObjectCollection("entryentity")) {
            // Each saved row becomes "entity:field:type:property:table". Empty values print as
            // "null".
            rows.add(row.getDynamicObject("entity").getString("number") + ":" + row.getString("fieldnumber") + ":"
                    + row.getString("fieldtype") + ":" + row.getString("fieldproperty") + ":" + row.getString("tablename"));
        }
        return rows;
    }

    @Test
    void tableColumnsAreMappedToTheGlobalField() {
        HostView mapping = open(1792840570373267456L);
        IDataModel model = mapping.getModel();
        assertEquals("组织", model.getValue("name"));
        assertEquals(2, model.getEntryRowCount("mappingentry"));
        assertEquals("org", model.getValue("fieldnumber", 0));
        // Row 0 is the preset mapping. Row 1 still has no field.
        assertEquals(true, model.getValue("preset", 0));

        model.setEntryCurrentRowIndex("mappingentry", 0);
        mapping.click("fieldname");
        // A row that already has a field passes it to the picker.
        assertEquals("org", mapping.lastShown().getFormShowParameter().getCustomParam("fieldNumber"), "the row's field");
        mapping.lastShown().close();
        model.setEntryCurrentRowIndex("mappingentry", 1);
        mapping.click("fieldname");
        HostView picker = mapping.lastShown();
        // The picker for an empty row is opened on that row's table entity.
        assertEquals("t_cost", picker.getFormShowParameter().getCustomParam("entityNumber"));
        picker.returnDataToParent(Map.of("number", "costorg", "name", "核算组织"));
        picker.close();
        mapping.invokeOperation("saverel");
        // The picked field is saved with type and property "Org", like the preset row.
        assertEquals(List.of("t_sales:org:Org:Org:销售表", "t_cost:costorg:Org:Org:成本表"), saved(1792840570373267456L));
    }

    @Test
    void aTableLeftUnmappedIsNotSaved() {
        HostView mapping = open(1900000000000000021L);
        mapping.getModel().setEntryCurrentRowIndex("mappingentry", 0);
        mapping.click("fieldname");
        mapping.lastShown().returnDataToParent(Map.of("number", "currency", "name", "币别"));
        mapping.lastShown().close();
        mapping.invokeOperation("saverel");
        // Only the row that got a field is saved. The picked currency field has no type or
        // property, which print as null.
        assertEquals(List.of("t_sales:currency:null:null:销售表"), saved(1900000000000000021L));
    }
}
