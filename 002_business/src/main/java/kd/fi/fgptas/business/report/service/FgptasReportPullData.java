/*
 * Supplies statistics for a skill run: for skill number "cwbgsc" it counts successful
 * report-generation logs created inside the run window as the total and attaches two named
 * metrics. These are the count of valid, enabled report templates and the all-time count of
 * successful reports. For any other skill number, the result is returned with only its date set.
 */
package kd.fi.fgptas.business.report.service;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.ext.fi.fatvs.skilldata.ISkillRunnable;
import kd.bos.ext.fi.fatvs.skilldata.SkillRunContext;
import kd.bos.ext.fi.fatvs.skilldata.SkillRunResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class FgptasReportPullData implements ISkillRunnable {

	private static final Log log = LogFactory.getLog(FgptasReportPullData.class);



	@Override
	public SkillRunResult pullData(SkillRunContext skillRunContext) {
		SkillRunResult skillResult=skillRunContext.getSkillResult();
		String skillNum=skillRunContext.getSkillNum();
		Date startTime=skillRunContext.getStartTime();
		Date endTime=skillRunContext.getEndTime();

		// Set before the skill check, so every skill number gets the run's start time as its date.
		skillResult.setDate(startTime);

		if ("cwbgsc".equals(skillNum)){
			reportService(skillResult,startTime,endTime);
		}
		return skillResult;
	}


	private void reportService(SkillRunResult skillResult,Date startTime,Date endTime){

		// Counts are reset first; if the query returns null, totalCount stays 0 and failCount is
		// always 0.
		skillResult.setFailCount(0);
		skillResult.setTotalCount(0);

		//统计报告生成量
		QFilter[] qFilter = new QFilter[]{
				QFilter.of("createtime > ? and createtime <= ?", startTime, endTime),
				new QFilter("reportlog","=","success"),
		};
		// Only ids are loaded, and their number is the total; the window excludes startTime and
		// includes endTime, so back-to-back windows do not count a log twice.
		DynamicObjectCollection query = QueryServiceHelper.query("fgptas_report_gptlog", "id", qFilter);
		if (null != query){
			skillResult.setTotalCount(query.size());
		}


		List<Map<String, String>> resultList=new ArrayList<>();
		Map<String, String> templateResult=new HashMap<>();

		//统计模板量
		QFilter[] qFilterTemplate = new QFilter[]{
				// 模板状态 C有效
				new QFilter("status", "=", "C"),
				// 已启用
				new QFilter("enable", "=", "1"),
        };
		templateResult.put("number","cwbgmbl");
		templateResult.put("name","财务报告模板量");
		templateResult.put("valueType","0");
		// The int result is stored as a decimal string, because the metric map holds only strings.
		templateResult.put("value",getTotal("fgptas_fireport_template",qFilterTemplate)+"");

		Map<String, String> reportResult=new HashMap<>();

		//统计报告生成量
		QFilter[] qFilterReport = new QFilter[]{
				new QFilter("reportlog","=","success"),
        };
		reportResult.put("number","cwbgscl");
		reportResult.put("name","财务报告生成量");
		reportResult.put("valueType","0");
		// Unlike totalCount above, this filter has no time range, so it counts every successful
		// log ever recorded.
		reportResult.put("value",getTotal("fgptas_report_gptlog",qFilterReport)+"");

		resultList.add(templateResult);
		resultList.add(reportResult);
		skillResult.setData(resultList);

	}

	private int getTotal(String entity, QFilter[] qFilters) {
		// The key is the class's toString, e.g. "class ...FgptasReportPullData", followed by
		// ".getTotal()".
		String algoKey = getClass() + ".getTotal()";
		// try-with-resources closes the DataSet after counting, even when count throws.
		try (DataSet dataSet = QueryServiceHelper.queryDataSet(algoKey, entity, "id", qFilters, null)) {
			return dataSet.count("id", false);
		}
	}
}
