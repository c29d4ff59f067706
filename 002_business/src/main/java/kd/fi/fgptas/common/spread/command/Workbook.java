/*
 * Workbook options sent to the spreadsheet control; both the horizontal and the vertical scrollbar
 * are shown unless turned off.
 */
package kd.fi.fgptas.common.spread.command;

/**
 * @description: 工作簿选项
 */
public class Workbook {

    private boolean showHorizontalScrollbar = true;
    private boolean showVerticalScrollbar = true;

    public boolean isShowHorizontalScrollbar() {
        return showHorizontalScrollbar;
    }

    public void setShowHorizontalScrollbar(boolean showHorizontalScrollbar) {
        this.showHorizontalScrollbar = showHorizontalScrollbar;
    }

    public boolean isShowVerticalScrollbar() {
        return showVerticalScrollbar;
    }

    public void setShowVerticalScrollbar(boolean showVerticalScrollbar) {
        this.showVerticalScrollbar = showVerticalScrollbar;
    }
}
