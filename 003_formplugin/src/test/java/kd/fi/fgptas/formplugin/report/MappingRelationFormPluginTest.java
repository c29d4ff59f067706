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

class MappingRelationFormPluginTest {

    @BeforeEach
    void setUp() throws IOException {
        Host.reset();
        DataFile.load(Path.of("src/test/resources/report.json"));
    }

    @Test
    void tableColumnsAreMappedToTheGlobalField() {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("fgptas_mappingrelation");
        parameter.setCustomParam("columnId", 1792840570373267456L);
        HostView mapping = Host.create(parameter, null).start();
        IDataModel model = mapping.getModel();
        assertEquals("组织", model.getValue("name"));
        assertEquals(2, model.getEntryRowCount("mappingentry"));
        assertEquals("org", model.getValue("fieldnumber", 0));
        assertEquals(true, model.getValue("preset", 0));

        model.setEntryCurrentRowIndex("mappingentry", 0);
        mapping.click("fieldname");
        assertEquals("org", mapping.lastShown().getFormShowParameter().getCustomParam("fieldNumber"), "the row's field");
        mapping.lastShown().close();
        model.setEntryCurrentRowIndex("mappingentry", 1);
        mapping.click("fieldname");
        HostView picker = mapping.lastShown();
        assertEquals("t_cost", picker.getFormShowParameter().getCustomParam("entityNumber"));
        picker.returnDataToParent(Map.of("number", "costorg", "name", "核算组织"));
        picker.close();
        mapping.invokeOperation("saverel");

        List<String> rows = new ArrayList<>();
        for (DynamicObject row : BusinessDataServiceHelper.loadSingle(1792840570373267456L, "fgptas_tablecol_mapping")
                .getDynamicObjectCollection("entryentity")) {
            rows.add(row.getDynamicObject("entity").getString("number") + ":" + row.getString("fieldnumber") + ":"
                    + row.getString("fieldtype") + ":" + row.getString("fieldproperty") + ":" + row.getString("tablename"));
        }
        assertEquals(List.of("t_sales:org:Org:Org:销售表", "t_cost:costorg:Org:Org:成本表"), rows);
    }
}
