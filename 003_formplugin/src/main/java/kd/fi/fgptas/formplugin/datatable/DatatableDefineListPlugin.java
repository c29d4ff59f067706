/*
 * Removes every column whose field name equals enable from the list's common filter panel. The
 * base class builds the columns first, so the removal sees the full list.
 */
package kd.fi.fgptas.formplugin.datatable;

import java.util.List;

import kd.bos.filter.FilterColumn;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.list.plugin.AbstractListPlugin;

/**
 * 数据表配置 列表插件
 *
 */
public class DatatableDefineListPlugin extends AbstractListPlugin {

	/** 删除操作标识 **/
	private static final String OP_DELETE = "delete";

	@Override
	public void filterContainerInit(FilterContainerInitArgs args) {
		super.filterContainerInit(args);
		List<FilterColumn> commonFilterColumns = args.getCommonFilterColumns();
		commonFilterColumns.removeIf(next->next.getFieldName().equals("enable"));
	}
}
