// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.form.chart;

import java.util.Map;

import kd.bos.form.control.Control;

/** A chart control; records the option sent to it (an ECharts option: title, axes, series ...). */
public class Chart extends Control {

    public void setOption(Map<String, Object> option) {
        send("option", option);
    }
}
