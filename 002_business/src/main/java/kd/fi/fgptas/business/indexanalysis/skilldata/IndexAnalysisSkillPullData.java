/*
 * Supplies the skill center with usage figures for the index Q&A skill. pullData builds three
 * name/value/valueType/number maps: this month's question count, the count for this year, and the
 * number of data tables with status C and enable 1. It then fills the context's result object with
 * the total count inside the run's own time window.
 */
package kd.fi.fgptas.business.indexanalysis.skilldata;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.ext.fi.fatvs.skilldata.ISkillRunnable;
import kd.bos.ext.fi.fatvs.skilldata.SkillRunContext;
import kd.bos.ext.fi.fatvs.skilldata.SkillRunResult;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.fgptas.business.accesslog.GPTSkillAccesslogHelper;
import kd.fi.fgptas.common.enums.SkillTypeEnum;
import kd.fi.fgptas.common.utils.DateUtil;

/**
 * @description: 指标问答技能中心数据拉取
 */
public class IndexAnalysisSkillPullData implements ISkillRunnable {
    @Override
    public SkillRunResult pullData(SkillRunContext skillRunContext) {
        // Capacity 2 is only an initial size; three maps are added, so the list grows.
        List<Map<String, String>> data = new ArrayList<>(2);
        // 查询当前月：大模型指标问答功能 - 指标询问次数
        Date now = new Date();
        // Both period counts reuse the same now value, so the month and year boundaries agree.
        int monthCount = GPTSkillAccesslogHelper.getCountBySkillNumber(SkillTypeEnum.INDEX_ANALYSIS.getCode(), DateUtil.getBeginDateTimeOfThisMonth(now), DateUtil.getEndDateTimeOfThisMonth(now));
        Map<String, String> monthCountMap = new HashMap<>();
        monthCountMap.put("name", "指标询问数量(当月)");
        monthCountMap.put("value", String.valueOf(monthCount));
        monthCountMap.put("valueType", "0");
        monthCountMap.put("number", "zbxwslm");
        data.add(monthCountMap);

        // This window runs from the start of this year to the end of this month; in March, for
        // example, it spans January through March, including the current month.
        int currentYearCount = GPTSkillAccesslogHelper.getCountBySkillNumber(SkillTypeEnum.INDEX_ANALYSIS.getCode(), DateUtil.getBeginDateTimeOfThisYear(now), DateUtil.getEndDateTimeOfThisMonth(now));
        Map<String, String> currentYearCountMap = new HashMap<>();
        currentYearCountMap.put("name", "指标询问数量(本年)");
        currentYearCountMap.put("value", String.valueOf(currentYearCount));
        currentYearCountMap.put("valueType", "0");
        currentYearCountMap.put("number", "zbxwsly");
        data.add(currentYearCountMap);

        // 统计可用的数据表数量
        QFilter tableFilter = new QFilter("status", QCP.equals, "C").and("enable", QCP.equals, "1");
        // Only ids are fetched because just the row count is used, though every matching row is
        // still loaded.
        DynamicObjectCollection tables = QueryServiceHelper.query("fgptas_datatable", "id", tableFilter.toArray());
        int tableCount = tables.size();
        Map<String, String> tableCountMap = new HashMap<>();
        tableCountMap.put("name", "数据表数量");
        tableCountMap.put("value", String.valueOf(tableCount));
        tableCountMap.put("valueType", "0");
        tableCountMap.put("number", "sjbsl");
        data.add(tableCountMap);

        // 生成结果
        Date startTime = skillRunContext.getStartTime();
        Date endTime = skillRunContext.getEndTime();
        // Unlike the period figures, the total uses the start and end times supplied by the run
        // context.
        int totalCount = GPTSkillAccesslogHelper.getCountBySkillNumber(SkillTypeEnum.INDEX_ANALYSIS.getCode(), startTime, endTime);
        // The result object comes from the context and is filled in place before being returned.
        SkillRunResult skillRunResult = skillRunContext.getSkillResult();
        skillRunResult.setSkillNum(skillRunContext.getSkillNum());
        skillRunResult.setDate(skillRunContext.getStartTime());
        // The fail count is fixed at 0; no failures are counted here.
        skillRunResult.setFailCount(0);
        skillRunResult.setTotalCount(totalCount);
        skillRunResult.setData(data);
        return skillRunResult;
    }
}
