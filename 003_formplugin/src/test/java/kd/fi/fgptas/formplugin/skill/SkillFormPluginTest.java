/*
 * Tests the GPT skill form in the test host: cards and their options, the option dialog, the icon
 * check on save, the card menu, and the rule of one enabled skill per type. setUp loads a user,
 * one process and four skills of two types, of which 4000000000401 of INDEX_ANALYSIS is the only
 * enabled one. The first test fills a skill and saves it. It then reads the card and option tables
 * back with SQL and reloads the icon. The second acts on cards through the card menu and a type
 * change that needs confirming. The third checks the per-type rule on save and on the list's
 * enable.
 */
package kd.fi.fgptas.formplugin.skill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.AbstractGrid;
import kd.bos.host.DataFile;
import kd.bos.host.Host;
import kd.bos.host.HostView;
import kd.bos.list.ListShowParameter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

class SkillFormPluginTest {
    /**
     * Id of the fixture process picked as the option's GPT task.
     */
    private static final long PROCESS = 4000000000301L;

    @BeforeEach
    void setUp() {
        Host.reset();
        // 402 and 403 share FINANCIAL_REPORTS and are disabled; 404 is a disabled INDEX_ANALYSIS,
        // the same type as the enabled 401.
        DataFile.load(JSON.parseObject("{\"user\": 4000000000001, \"rows\": {"
                + "\"gai_process\": [{\"id\": " + PROCESS + ", \"name\": \"Index\", \"enable\": \"1\"}],"
                + "\"fgptas_skill\": ["
                + "{\"id\": 4000000000401, \"skilltype\": \"INDEX_ANALYSIS\", \"enable\": \"1\"},"
                + "{\"id\": 4000000000402, \"skilltype\": \"FINANCIAL_REPORTS\", \"enable\": \"0\"},"
                + "{\"id\": 4000000000403, \"skilltype\": \"FINANCIAL_REPORTS\", \"enable\": \"0\"},"
                + "{\"id\": 4000000000404, \"skilltype\": \"INDEX_ANALYSIS\", \"enable\": \"0\"}]}}"));
    }

    @Test
    void skillWithCardsAndOptionsIsSavedForTheHomePages() {
        HostView skill = Host.open("fgptas_skill");
        IDataModel model = skill.getModel();
        model.setValue("name", "Reports");
        model.setValue("skilltype", "ATTACHMENT_REVIEW");
        model.setValue("interactionmode", "SIDEBAR");
        // With this type and the sidebar mode, the GPT task field is shown and the form meta field
        // hidden.
        assertEquals(Boolean.TRUE, skill.isVisible("gpttaskid"));
        assertEquals(Boolean.FALSE, skill.isVisible("formmetaid"));
        model.createNewEntryRow("fgptas_skillcard");
        model.setValue("mcardname", "Ask");
        model.setValue("mdatatabletype", "GPT_TASK");
        // The card type set through the m-prefixed field is copied into the card row's
        // datatabletype.
        assertEquals("GPT_TASK", model.getValue("datatabletype"));
        model.createNewEntryRow("fgptas_skillcardoption");
        model.setValue("optionname", "Revenue");

        skill.click("optionclick");
        skill.lastShown().close();
        // The first dialog is closed without OK, and the skill form must stay open.
        assertFalse(skill.isClosed(), "closing the option dialog keeps the skill being edited");
        skill.click("optionclick");
        HostView option = skill.lastShown();
        assertEquals("fgptas_skilloptiondetail", option.getFormId());
        // For a GPT_TASK card the option dialog shows the task field and hides the knowledge
        // field.
        assertEquals(Boolean.TRUE, option.isVisible("data_gpttask"));
        assertEquals(Boolean.FALSE, option.isVisible("data_knowledge"));
        option.getModel().setValue("data_gpttask", PROCESS);
        option.click("btnok");
        JSONObject optionJson = JSON.parseObject((String) model.getValue("optionjson"));
        // The option is stored as JSON text in optionjson; the task id parses back as a Long,
        // equal to PROCESS.
        assertEquals(PROCESS, optionJson.get("data_gpttask"), "the id reads back as a Long");
        assertEquals(Boolean.FALSE, optionJson.get("clicksidebar"), "an unticked check box is saved as false");

        skill.invokeOperation("save");
        // The first save fails with a tip naming the missing skill icon.
        assertEquals("tip: 请按要求填写“GPT技能图标”。", skill.getMessages().get(0));
        skill.click("skilliconclick");
        // The icon picker returns its choice under the key value.
        skill.lastShown().returnDataToParent(Map.of("value", "/icons/report.png"));
        skill.lastShown().close();
        assertTrue(skill.invokeOperation("save").isSuccess());

        // Joins each card to its options on fentryid for this skill's pk and reads the first row.
        DataSet cards = DB.queryDataSet("test", DBRoute.of("fi"), "select c.fcardname, c.fdatatabletype, o.foptionname, o.foptionjson"
                + " from t_fgptas_skillcard c join t_fgptas_skillcardoption o on o.fentryid = c.fentryid where c.fid = ?",
                model.getDataEntity().getPkValue());
        Row card = cards.next();
        assertEquals("Ask", card.getString("fcardname"));
        assertEquals("GPT_TASK", card.getString("fdatatabletype"));
        assertEquals("Revenue", card.getString("foptionname"));
        // The stored option JSON must equal what the model held, key by key.
        assertEquals(optionJson, JSON.parseObject(card.getString("foptionjson")));
        assertEquals("/icons/report.png",
                BusinessDataServiceHelper.loadSingle(model.getDataEntity().getPkValue(), "fgptas_skill").getString("skillicon"));
    }

    @Test
    void cardMenuAndTypeChangeActOnTheCards() {
        HostView skill = Host.open("fgptas_skill");
        IDataModel model = skill.getModel();
        for (String name : new String[] {"First", "Second"}) {
            model.createNewEntryRow("fgptas_skillcard");
            model.setValue("cardname", name);
            model.setValue("datatabletype", "GPT_TASK");
            model.createNewEntryRow("fgptas_skillcardoption");
        }
        FormShowParameter menu = new FormShowParameter();
        menu.setFormId("fgptas_skillcardbutton");
        skill.showForm(menu);
        // The last card created, Second, is the current row, so moving it up puts it at row 0.
        skill.lastShown().click("moveentryup");
        assertEquals("Second", model.getValue("cardname", 0));

        ((AbstractGrid) skill.getControl("fgptas_skillcard")).rowClick(0);
        // Clicking a card loads its type into the editing field.
        assertEquals("GPT_TASK", model.getValue("mdatatabletype"));
        model.setValue("mdatatabletype", "KNOWLEDGE_BASE");
        // Changing the type asks for confirmation; answering no restores the old type in both
        // fields.
        skill.answerConfirm(false);
        assertEquals("GPT_TASK", model.getValue("datatabletype"), "Cancel puts the card's type back");
        assertEquals("GPT_TASK", model.getValue("mdatatabletype"));
        assertEquals(1, model.getEntryRowCount("fgptas_skillcardoption"), "and keeps the options of that type");
        // The restore must not raise a second confirmation, so only one message exists.
        assertEquals(1, skill.getMessages().size(), "without asking again");
        model.setValue("mdatatabletype", "KNOWLEDGE_BASE");
        skill.answerConfirm(true);
        assertEquals("KNOWLEDGE_BASE", model.getValue("datatabletype"));
        // Answering yes switches the type and removes every option of the old type.
        assertEquals(0, model.getEntryRowCount("fgptas_skillcardoption"), "Yes clears them: no option of the old type stays");

        skill.showForm(menu);
        // Delete removes the current card, Second at row 0, so only First is left.
        skill.lastShown().click("deleteentry");
        assertEquals(1, model.getEntryRowCount("fgptas_skillcard"));
        assertEquals("First", model.getValue("cardname", 0));
    }

    @Test
    void onlyOneSkillOfATypeIsEnabled() {
        HostView skill = Host.open("fgptas_skill");
        skill.getModel().setValue("skilltype", "INDEX_ANALYSIS");
        skill.getModel().setValue("skillicon", "/i.png");
        skill.getModel().setValue("enable", "1");
        // A new enabled INDEX_ANALYSIS skill clashes with 401, so save is refused with the
        // duplicate-type tip.
        assertFalse(skill.invokeOperation("save").isSuccess());
        assertEquals("tip: 关联GPT技能类型重复，请修改GPT技能类型后再保存。", skill.getMessages().get(0));

        ListShowParameter listParameter = new ListShowParameter();
        listParameter.setFormId("bos_list");
        listParameter.setBillFormId("fgptas_skill");
        HostView list = Host.create(listParameter, null).start();
        list.select(4000000000402L, 4000000000403L);
        // 402 and 403 are one type, so enabling both at once fails.
        assertFalse(list.invokeOperation("enable").isSuccess(), "two of one type");
        list.select(4000000000404L);
        // 404 fails because 401 of its type is already enabled.
        assertFalse(list.invokeOperation("enable").isSuccess(), "its type is enabled already");
        list.select(4000000000402L);
        // 402 alone has no enabled skill of its type, so enable succeeds and is stored as "1".
        assertTrue(list.invokeOperation("enable").isSuccess());
        assertEquals("1", BusinessDataServiceHelper.loadSingle(4000000000402L, "fgptas_skill").getString("enable"));
    }
}
