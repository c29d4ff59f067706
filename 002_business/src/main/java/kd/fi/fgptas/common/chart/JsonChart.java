/*
 * Wraps a chart control with an echarts-style option map; refresh sends the whole map to the
 * control as its option.
 */
package kd.fi.fgptas.common.chart;

import java.util.Map;

import kd.bos.form.chart.Chart;

/**
 * @description: 以json（echarts的option）描述的图表，刷新时整体发送给图表控件
 */
public class JsonChart {

    private final Chart chart;
    private final Map<String, Object> chartData;

    public JsonChart(Chart chart, Map<String, Object> chartData) {
        this.chart = chart;
        this.chartData = chartData;
    }

    /**
     * 把图表数据发送给图表控件
     */
    public void refresh() {
        chart.setOption(chartData);
    }
}
