/*
 * Report chart types, each pairing the front-end chart identifier with the Chinese word that names
 * that chart type in text. getByContent finds a chart type mentioned in a piece of text.
 */
package kd.fi.fgptas.common.enums;

/**
 * @description: 报告图表类型：编码为前端图表标识，名称为文本中表示图表类型的词
 */
public enum ReportChartEnum {
    /** 扇形图 */
    analysis_pie_chart_pie("analysis_pie_chart_pie", "扇形图"),
    /** 圆环图 */
    analysis_pie_chart_doughnut("analysis_pie_chart_doughnut", "圆环图"),
    /** 柱状图 */
    analysis_bar_chart_bar_areata("analysis_bar_chart_bar_areata", "柱状图"),
    /** 条形图 */
    analysis_bar_chart_areata_bar_chart("analysis_bar_chart_areata_bar_chart", "条形图"),
    /** 折线图 */
    analysis_line_chart_polyline("analysis_line_chart_polyline", "折线图"),
    /** 面积图 */
    analysis_line_chart_stack_square("analysis_line_chart_stack_square", "面积图");

    private final String number;
    private final String name;

    ReportChartEnum(String number, String name) {
        this.number = number;
        this.name = name;
    }

    /**
     * 查找文本中包含的图表类型
     *
     * @param content 文本
     * @return 名称出现在文本中的图表类型，没有则返回null
     */
    public static ReportChartEnum getByContent(String content) {
        if (content == null || content.isEmpty()) {
            return null;
        }
        // Values are checked in declaration order and the first whose name occurs in the text
        // wins; for example, text mentioning both 柱状图 and 扇形图 yields the pie chart, because it is
        // declared first.
        for (ReportChartEnum en : ReportChartEnum.values()) {
            if (content.contains(en.getName())) {
                return en;
            }
        }
        return null;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }
}
