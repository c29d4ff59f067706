package kd.fi.fgptas.business.skill;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.time.DateUtils;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.ext.fi.fatvs.skilldata.SkillRunContext;
import kd.bos.ext.fi.fatvs.skilldata.SkillRunResult;
import kd.bos.host.Host;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.fgptas.business.indexanalysis.skilldata.IndexAnalysisSkillPullData;
import kd.fi.fgptas.business.report.service.FgptasReportPullData;

/**
 * Checks two skill pull-data providers against saved rows. Each returns a SkillRunResult for the
 * skill number given in the SkillRunContext, and its data items are number/value pairs that the
 * values helper turns into a map. Index analysis counts this month's and this year's access logs
 * and the published, enabled data tables. The report provider counts successful generation logs
 * and enabled, published templates.
 */
class SkillPullDataTest {

    @BeforeEach
    void setUp() {
        Host.reset();
    }

    /**
     * Values alternate field name and field value, so the array length must be even.
     */
    private static void save(String entity, Object... values) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < values.length; i += 2) {
            row.set((String) values[i], values[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[] {row});
    }

    private static Map<String, String> values(SkillRunResult result) {
        Map<String, String> values = new HashMap<>();
        result.getData().forEach(item -> values.put(item.get("number"), item.get("value")));
        return values;
    }

    @Test
    void indexAnalysisPullCountsQuestionsAndPublishedTables() {
        Date now = new Date();
        // One second into the year keeps this log inside the current year in any month.
        Date yearStart = DateUtils.addSeconds(DateUtils.truncate(now, Calendar.YEAR), 1);
        save("fgptas_skillaccesslog", "skillnumber", "INDEX_ANALYSIS", "accesstime", now);
        save("fgptas_skillaccesslog", "skillnumber", "INDEX_ANALYSIS", "accesstime", yearStart);
        // A log from a year back and a log for another skill must stay out of both index-analysis
        // counts.
        save("fgptas_skillaccesslog", "skillnumber", "INDEX_ANALYSIS", "accesstime", DateUtils.addYears(now, -1));
        save("fgptas_skillaccesslog", "skillnumber", "FINANCIAL_REPORTS", "accesstime", now);
        save("fgptas_datatable", "status", "C", "enable", "1");
        save("fgptas_datatable", "status", "C", "enable", "1");
        // The status A table is not published, so two tables are counted.
        save("fgptas_datatable", "status", "A", "enable", "1");

        SkillRunResult result = new IndexAnalysisSkillPullData().pullData(
                new SkillRunContext("zbwd", DateUtils.addDays(now, -1), DateUtils.addDays(now, 1)));
        // The year-start log falls in the current month only in January, so the month count
        // zbxwslm is 2 then and 1 otherwise. The year count zbxwsly is 2 in any month.
        boolean januaryNow = DateUtils.truncatedEquals(now, yearStart, Calendar.MONTH);
        assertEquals(String.valueOf(januaryNow ? 2 : 1), values(result).get("zbxwslm"));
        assertEquals("2", values(result).get("zbxwsly"));
        assertEquals("2", values(result).get("sjbsl"));
        assertEquals(1, result.getTotalCount());
        assertEquals("zbwd", result.getSkillNum());
    }

    @Test
    void reportPullCountsGeneratedReportsAndTemplates() {
        Date now = new Date();
        // Only "success" logs count. The ten-day-old log is still counted even though it lies
        // outside the context's window of one day either side of now, so cwbgscl is 2.
        save("fgptas_report_gptlog", "reportlog", "success", "createtime", now);
        save("fgptas_report_gptlog", "reportlog", "success", "createtime", DateUtils.addDays(now, -10));
        save("fgptas_report_gptlog", "reportlog", "fail", "createtime", now);
        save("fgptas_fireport_template", "status", "C", "enable", "1");
        // The disabled template is left out, so cwbgmbl is 1.
        save("fgptas_fireport_template", "status", "C", "enable", "0");

        SkillRunResult result = new FgptasReportPullData().pullData(
                new SkillRunContext("cwbgsc", DateUtils.addDays(now, -1), DateUtils.addDays(now, 1)));
        assertEquals(1, result.getTotalCount());
        assertEquals("1", values(result).get("cwbgmbl"));
        assertEquals("2", values(result).get("cwbgscl"));
    }
}
