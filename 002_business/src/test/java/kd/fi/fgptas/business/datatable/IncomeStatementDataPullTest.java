package kd.fi.fgptas.business.datatable;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.host.DataFile;
import kd.bos.host.Host;
import kd.bos.host.services.GaiPromptService;
import kd.bos.host.services.OlapDataQueryMsService;
import kd.bos.metadata.dao.MetadataDao;

/**
 * Drives the IncomeStatementDataPull plugin through InvokePluginHelper on an in-memory host. setUp
 * registers a data-table entity whose fields map to consolidation dimensions and loads the members
 * of one model. Each test registers a canned LLM reply for the scenario and period, builds the SQL
 * the plugin receives, and checks the JSON answer. The cases cover the cell value read from the
 * OLAP stub, an unmatched scenario, an org without a member mapping, and a reply that lacks the
 * match.
 */
class IncomeStatementDataPullTest {
    private static final String PLUGIN = IncomeStatementDataPull.class.getName();
    private static final long MODEL = 4000000000601L;
    private static final long YEAR = 4000000000611L;

    @BeforeEach
    void setUp() {
        Host.reset();
        StringBuilder fields = new StringBuilder();
        StringBuilder rows = new StringBuilder();
        // Each row is key, display name, field class and base entity. The loop turns a row into an
        // entity field whose column is the key prefixed with "f" (so "org" becomes "forg") and
        // into a data-table entry row; only modelnum gets the fixed value M01.
        String[][] table = {{"modelnum", "体系", "BasedataField", "bcm_model"}, {"org", "组织", "OrgField", null},
            {"year", "年度", "BasedataField", "bcm_fymembertree"}, {"scenario", "情景", "BasedataField", "bcm_scenemembertree"},
            {"period", "期间", "BasedataField", "bcm_periodmembertree"}, {"account", "科目", "BasedataField", "bcm_accountmembertree"},
            {"amount", "金额", "AmountField", null}};
        for (String[] f : table) {
            // The %2$s specifier reuses the second argument, the key, to build the fieldName.
            fields.append(String.format(",{\"class\": \"%s\", \"key\": \"%s\", \"fieldName\": \"f%2$s\"%s}", f[2], f[0],
                    f[3] == null ? "" : ", \"baseEntityId\": \"" + f[3] + "\""));
            rows.append(String.format(",{\"fieldnumber\": \"%s\", \"fieldname\": \"%s\"%s}", f[0], f[1],
                    "modelnum".equals(f[0]) ? ", \"fixedvalue\": \"M01\"" : ""));
        }
        // Each field is appended with a leading comma, which is needed here because fields follows
        // the BillEntity item; rows.substring(1) below drops the first comma because rows opens
        // its array.
        MetadataDao.registerJson("{\"class\": \"EntityMetadata\", \"id\": \"INCOME\", \"key\": \"fgptas_income\", \"items\": ["
                + "{\"class\": \"BillEntity\", \"tableName\": \"t_fgptas_income\"}" + fields + "]}");
        // Every dimension member shares this suffix: enabled and tied to the model id.
        String model = ", \"enable\": \"1\", \"model\": " + MODEL;
        // Only org O01 is mapped to entity member E01 in the model. O02 has no mapping, and the
        // second test relies on that. Year, period, scenario and account each get one member, and
        // the scenario lists the period id in its sceneperiod entries.
        DataFile.load(JSON.parseObject("{\"user\": 4000000000001, \"rows\": {"
                + "\"gai_privacy_agreement\": [{\"agreementtype\": \"tenantAgreement\"},"
                + " {\"agreementtype\": \"userAgreement\", \"user\": 4000000000001}],"
                + "\"fgptas_datatable\": [{\"number\": \"fgptas_income\", \"entryentity\": [" + rows.substring(1) + "]}],"
                + "\"bcm_model\": [{\"id\": " + MODEL + ", \"number\": \"M01\", \"name\": \"合并体系\", \"status\": \"C\"}],"
                + "\"bos_org\": [{\"id\": 100, \"number\": \"O01\", \"name\": \"华东公司\"}, {\"id\": 101, \"number\": \"O02\", \"name\": \"华北公司\"}],"
                + "\"bcm_membermapentity\": [{\"bcmmember\": \"E01\", \"asstmember\": \"O01\", \"assttype\": \"组织\", \"model\": " + MODEL + "}],"
                + "\"bcm_entitymembertree\": [{\"number\": \"E01\", \"name\": \"华东公司\"" + model + "}],"
                + "\"bcm_fymembertree\": [{\"id\": " + YEAR + ", \"number\": \"FY2024\", \"name\": \"2024年\"" + model + "}],"
                + "\"bcm_periodmembertree\": [{\"id\": 4000000000621, \"number\": \"M03\", \"name\": \"3期\"" + model + "}],"
                + "\"bcm_scenemembertree\": [{\"number\": \"ACT\", \"name\": \"实际\"" + model + ", \"sceneperiod\": [{\"period\": 4000000000621}]}],"
                + "\"bcm_accountmembertree\": [{\"number\": \"R3001\", \"name\": \"营业收入\", \"longnumber\": \"R2999!R3001\"" + model + "}]}}"));
    }

    private static JSONObject pull(String llmReply, long org) {
        // When the reply is null, no new reply is registered for this call.
        if (llmReply != null) {
            GaiPromptService.reply("1832684252462942208", llmReply);
        }
        // The SQL filters on the model, org and year ids. The plugin receives it together with the
        // user's question as the second argument.
        String sql = "select forg,fyear,faccount,famount from t_fgptas_income where fmodelnum in (" + MODEL
                + ") and forg in (" + org + ") and fyear in (" + YEAR + ")";
        return JSON.parseObject((String) InvokePluginHelper.invokePlugin(PLUGIN, "getData", new Object[] {sql, new Object[] {"今年3月的实际数"}}));
    }

    @Test
    void dataIsPulledFromBcmWithScenarioAndPeriodFromTheUserInput() {
        // getBaseDataId resolves the year field to the single year member's id.
        assertEquals(List.of(YEAR), InvokePluginHelper.invokePlugin(PLUGIN, "getBaseDataId", new Object[] {"fgptas_income", "year", null, null}));
        // The two cells differ only in period. Only the M03 cell, worth 1250, should come back,
        // because the reply names period 3期.
        OlapDataQueryMsService.putCell("M01", Map.of("Entity", "E01", "Account", "R3001", "Scenario", "ACT", "Year", "FY2024",
                "Period", "M03", "Process", "ERpt", "AuditTrail", "ATTotal"), 1250);
        OlapDataQueryMsService.putCell("M01", Map.of("Entity", "E01", "Account", "R3001", "Scenario", "ACT", "Year", "FY2024",
                "Period", "M04", "Process", "ERpt", "AuditTrail", "ATTotal"), 900);
        // The reply wraps its JSON in a fenced block and gives Period as an array. The plugin
        // still reads it, and the returned row uses the fields' display names as keys.
        JSONObject result = pull("```json {\"matchFieldValue\": {\"Scenario\": \"实际\", \"Period\": [\"3期\"]}} ```", 100L);
        assertEquals("success", result.getString("errorCode"));
        assertEquals(JSON.parseArray("[{\"组织\": \"华东公司\", \"年度\": \"2024年\", \"情景\": \"实际\", \"期间\": \"3期\","
                + " \"科目\": \"营业收入\", \"金额\": 1250}]"), result.getJSONArray("data"));
    }

    @Test
    void unknownScenarioOrOrgIsAnsweredWithAMessage() {
        // Period is a plain string here, and scenario 预算 has no member, so the message repeats
        // both recognized values.
        JSONObject result = pull("{\"matchFieldValue\": {\"Scenario\": \"预算\", \"Period\": \"3期\"}}", 100L);
        assertEquals("通过语义识别到的情景为预算，期间为3期，未匹配到系统中的情景/期间，请联系管理员。", result.getString("message"));
        // Org 101 (O02) has no member mapping, so the answer names the org and the model's number
        // and name, and success is false.
        result = pull(null, 101L);
        assertEquals("组织【华北公司】在体系【M01 合并体系】下不存在，请联系管理员。", result.getString("message"));
        assertEquals(Boolean.FALSE, result.getBoolean("success"));
    }

    @Test
    void replyWithoutTheMatchIsAnsweredWithAMessage() {
        // Neither registered reply carries matchFieldValue, so both pulls end with the same
        // message.
        GaiPromptService.reply("1832684252462942208", "没有识别到情景和期间", "{\"Scenario\": \"实际\"}");
        assertEquals("未从语义识别到情景和期间，请联系管理员。", pull(null, 100L).getString("message"));
        assertEquals("未从语义识别到情景和期间，请联系管理员。", pull(null, 100L).getString("message"));
    }
}
