/*
 * After the form binds its data, reads a chart JSON string from IndexAnalysisRedis, parses it with
 * fastjson, and passes the resulting map with the "customchartap" control to JsonChart, whose
 * refresh renders it.
 */
package kd.fi.fgptas.formplugin.indexanalysis;

import com.alibaba.fastjson.JSONObject;

import java.util.EventObject;
import java.util.Map;

import kd.bos.form.chart.Chart;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.fgptas.business.indexanalysis.redis.IndexAnalysisRedis;
import kd.fi.fgptas.common.chart.JsonChart;

/**
 * 图表形式展示指标分析结果
 */
public class ChartDisplayPlugin extends AbstractFormPlugin {

	private static final Log logger = LogFactory.getLog(ChartDisplayPlugin.class);

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		String chartDataString = IndexAnalysisRedis.getChartData();
		// With no cached chart data, the chart control keeps whatever it showed before.
		if (chartDataString != null) {
			Chart chart = getControl("customchartap");
			JSONObject jsonObject = JSONObject.parseObject(chartDataString);
			// getInnerMap exposes the parsed object's own backing map, so nested values stay
			// fastjson objects.
			Map<String, Object> chartData = jsonObject.getInnerMap();
			JsonChart jsonChart = new JsonChart(chart, chartData);
			jsonChart.refresh();
		}
	}
}
