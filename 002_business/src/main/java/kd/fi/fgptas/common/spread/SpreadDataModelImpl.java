/*
 * Spreadsheet action handler that keeps the form plugin passed at construction.
 */
package kd.fi.fgptas.common.spread;

import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.form.spread.event.ISpreadAction;

/**
 * @description: 电子表格控件的数据模型服务，注册到表单视图上
 */
public class SpreadDataModelImpl implements ISpreadAction {

    private final AbstractFormPlugin plugin;

    public SpreadDataModelImpl(AbstractFormPlugin plugin) {
        this.plugin = plugin;
    }
}
