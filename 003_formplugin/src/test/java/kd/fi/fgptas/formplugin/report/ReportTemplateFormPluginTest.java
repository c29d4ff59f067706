/*
 * Designs a financial report template in the test host and checks both the data model and the
 * outline tree. openTemplate opens a new template when the pk is null and edits a stored one
 * otherwise. addOutline drives the outline dialog, which inserts under whichever tree node was
 * clicked last. outline and children turn the entry rows and the top-level tree nodes into strings
 * that the assertions compare. The single test builds, copies, deletes, drags and renames
 * outlines. It then fills a prompt and a data source through the field picker and condition
 * dialogs, saves, rearranges, saves again and reopens.
 */
package kd.fi.fgptas.formplugin.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.TreeView;
import kd.bos.host.DataFile;
import kd.bos.host.Host;
import kd.bos.host.HostView;
import kd.bos.servicehelper.BusinessDataServiceHelper;

class ReportTemplateFormPluginTest {

    @BeforeEach
    void setUp() throws IOException {
        Host.reset();
        DataFile.load(Path.of("src/test/resources/report.json"));
    }

    static HostView openTemplate(Object pk) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId("fgptas_fireport_template");
        parameter.setPkId(pk);
        // A null pk opens an empty template in ADDNEW; any other pk edits the stored template.
        parameter.setBillStatus(pk == null ? BillOperationStatus.ADDNEW : BillOperationStatus.EDIT);
        return Host.create(parameter, null).start();
    }

    /** Adds an outline through the outline dialog, under the focused outline if there is one. */
    static void addOutline(HostView template, String number, String name) {
        template.click("addicon");
        HostView dialog = template.lastShown();
        dialog.getModel().setValue("outlineno", number);
        dialog.getModel().setValue("outlinename", name);
        // OK writes the dialog values into the template's outline entry.
        dialog.click("btnok");
    }

    private static List<String> outline(IDataModel model) {
        List<String> rows = new ArrayList<>();
        for (DynamicObject row : model.getEntryEntity("outlineentry")) {
            // For example, "2:1.1^" is the row with seq 2 and number 1.1 whose pid is set, that is
            // a subsection.
            rows.add(row.getInt("seq") + ":" + row.getString("outlinenumber") + (row.getLong("pid") == 0 ? "" : "^"));
        }
        return rows;
    }

    private static List<String> children(TreeView tree) {
        List<String> texts = new ArrayList<>();
        // Only the children of the first root are read; a node with children gets their count
        // appended, so "1 经营概况1" has one subsection.
        for (TreeNode node : tree.getNodes().get(0).getChildren()) {
            texts.add(node.getText() + (node.getChildren() == null ? "" : node.getChildren().size()));
        }
        return texts;
    }

    @Test
    void outlineTreeCoverAndDataSourcesAreDesigned() {
        HostView template = openTemplate(null);
        IDataModel model = template.getModel();
        TreeView tree = template.getControl("outlinetreeview");
        model.setValue("reporttitle", "年度财务报告");
        // The cover text is rebuilt from the title, keeping placeholders for the org and the
        // period.
        assertEquals("报告名称：年度财务报告\n组织：{组织}\n报告期间：{报告期间}", model.getValue("covercontent"));

        addOutline(template, "1", "经营概况");
        // Tree node ids are strings, so the row pk is kept as text for later clicks and drags.
        String first = String.valueOf(model.getEntryRowEntity("outlineentry", 0).getPkValue());
        // Clicking the cover focuses it, so the next outline is added at the top level.
        tree.treeNodeClick("root_id", "cover_id");
        addOutline(template, "2", "财务分析");
        tree.treeNodeClick("root_id", first);
        addOutline(template, "1.1", "收入");
        // 1.1 is added last but is placed right after its parent, and seq is renumbered to 1, 2,
        // 3.
        assertEquals(List.of("1:1", "2:1.1^", "3:2"), outline(model), "the child goes right below its parent");
        assertEquals(List.of("报告封面", "1 经营概况1", "2 财务分析"), children(tree));

        // The focused row is still the new 1.1, so the copy goes directly after it.
        template.click("copyicon");
        assertEquals(List.of("1:1", "2:1.1^", "3:1.1^", "4:2"), outline(model));
        // Delete removes one 1.1 row only after the confirmation is answered yes.
        template.click("deleteicon");
        template.answerConfirm(true);
        assertEquals(List.of("1:1", "2:1.1^", "3:2"), outline(model));

        String second = String.valueOf(model.getEntryRowEntity("outlineentry", 2).getPkValue());
        tree.treeNodeClick("root_id", second);
        addOutline(template, "2.1", "利润");
        // Dropping section 2 on the cover moves it and its child 2.1 to the front together.
        tree.dragNode(second, "root_id", "cover_id");
        assertEquals(List.of("1:2", "2:2.1^", "3:1", "4:1.1^"), outline(model), "a section moves with its subsections");
        assertEquals(List.of("报告封面", "2 财务分析1", "1 经营概况1"), children(tree));

        // The edit dialog opens on the focused row, here outline 2 at row 0, prefilled with its
        // number.
        template.click("editicon");
        HostView edit = template.lastShown();
        assertEquals("2", edit.getModel().getValue("outlineno"));
        edit.getModel().setValue("outlinename", "财务状况");
        edit.click("btnok");
        assertEquals("财务状况", model.getValue("outlinename", 0));

        // Focuses row 3, subsection 1.1, whose parent node is the first section.
        tree.treeNodeClick(first, String.valueOf(model.getEntryRowEntity("outlineentry", 3).getPkValue()));
        model.setValue("contentprompt_eye_tag", "写出收入的变化。");
        // The prompt typed in the eye field is copied to the focused outline row.
        assertEquals("写出收入的变化。", model.getValue("contentprompt_tag", 3));
        model.createNewEntryRow("datasourcesubentry");
        model.setValue("datatable", "t_sales");
        template.click("dataprop");
        HostView picker = template.lastShown();
        // The data table of the new data source row is passed to the field picker as entityNumber.
        assertEquals("t_sales", picker.getFormShowParameter().getCustomParam("entityNumber"));
        picker.returnDataToParent(Map.of("number", "amount", "name", "金额"));
        picker.close();
        template.click("datafilter");
        HostView condition = template.lastShown();
        // The columns are sorted through a TreeSet, so only the set of excluded columns is
        // checked, not their order.
        assertEquals("org,period", String.join(",", new java.util.TreeSet<>(List.of(
                ((String) condition.getFormShowParameter().getCustomParam("excludeColumns")).split(",")))));
        condition.returnDataToParent(Map.of("desc", "金额 大于 0", "conditionJson", "{\"filterRow\":[]}"));
        condition.close();
        // Picker and condition results land in sub-row 0 of outline row 3: name in dataprop,
        // number in datapropnumber, description in datafilter.
        assertEquals("金额", model.getValue("dataprop", 0, 3));
        assertEquals("amount", model.getValue("datapropnumber", 0, 3));
        assertEquals("金额 大于 0", model.getValue("datafilter", 0, 3));

        // Org, report type and a prompt for row 1 are filled before save; the save messages are
        // used as the failure text.
        model.setValue("createorg", 1900000000000000011L);
        model.setValue("reporttype", 1900000000000000041L);
        model.setValue("contentprompt_tag", "写出分析。", 1);
        assertTrue(template.invokeOperation("save").isSuccess(), template.getMessages().toString());
        DynamicObject saved = BusinessDataServiceHelper.loadSingle(model.getDataEntity().getPkValue(), "fgptas_fireport_template");
        // All four outline rows are stored after the reload.
        assertEquals(4, saved.getDynamicObjectCollection("outlineentry").size());

        tree.treeNodeClick("root_id", "cover_id");
        addOutline(template, "3", "现金流量");
        String third = String.valueOf(model.getEntryRowEntity("outlineentry", 4).getPkValue());
        model.setValue("contentprompt_tag", "写出现金流。", 4);
        tree.dragNode(third, "root_id", second);
        // Dropping the leaf 3 on section 2 places it after 2.1, not between 2 and its child.
        assertEquals(List.of("1:2", "2:2.1^", "3:3", "4:1", "5:1.1^"), outline(model), "a leaf dropped on a section goes after its subsections");
        assertEquals(List.of("报告封面", "2 财务状况1", "3 现金流量", "1 经营概况1"), children(tree));
        tree.dragNode(third, "root_id", first);
        // Dropping it on section 1 puts it after 1.1, at the end.
        assertEquals(List.of("1:2", "2:2.1^", "3:1", "4:1.1^", "5:3"), outline(model));
        assertTrue(template.invokeOperation("save").isSuccess(), template.getMessages().toString());
        List<String> reordered = List.of("报告封面", "2 财务状况1", "1 经营概况1", "3 现金流量");
        assertEquals(reordered, children(tree));
        // Reopening the saved pk in EDIT must rebuild the tree in the saved order.
        assertEquals(reordered, children(openTemplate(model.getDataEntity().getPkValue()).getControl("outlinetreeview")), "the saved rows open as the same tree");
    }
}
