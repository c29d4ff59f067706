/*
 * Plain holder for one sheet: the sheet number si and a WorksheetOptions that stays null until it
 * is set.
 */
package kd.fi.fgptas.common.spread.command;

/**
 * @description: 工作表：si为工作表序号
 */
public class Worksheet {

    private int si;
    private WorksheetOptions options;

    public int getSi() {
        return si;
    }

    public void setSi(int si) {
        this.si = si;
    }

    public WorksheetOptions getOptions() {
        return options;
    }

    public void setOptions(WorksheetOptions options) {
        this.options = options;
    }
}
