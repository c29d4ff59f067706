/*
 * Backs a pop-up that edits a field's fixed values. The opener passes the values as one
 * semicolon-joined string in the custom parameter fieldValue. When the form's data is created,
 * that string is split into one entry row per value. Clicking OK joins the non-empty row values
 * back with semicolons, returns the string to the parent view and closes the pop-up.
 */
package kd.fi.fgptas.formplugin.datatable;

import java.util.EventObject;
import java.util.Locale;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.util.StringUtils;

/**
 * 数据表配置字段固定值编辑插件
 *
 */
public class FixedvaluePopFormPlugin extends AbstractFormPlugin {

	private static final String BTN_OK = "btnok";

	@Override
	public void initialize() {
		this.addClickListeners(BTN_OK);
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		IDataModel model = this.getModel();
		FormShowParameter param = this.getView().getFormShowParameter();
		String fieldJson = (String) param.getCustomParam("fieldValue");
		if (StringUtils.isEmpty(fieldJson)) {
			return;
		}
		String[] strings = fieldJson.split(";");
		for (int i = 0; i < strings.length; i++) {
			// Row 0 is written without being created, so the entry must already hold one row; each
			// later value gets a new row. For example, "a;b;c" fills rows 0, 1 and 2.
			int rowIndex = i == 0 ? 0 : getModel().createNewEntryRow("entryentity");
			model.setValue("fixedvalue", strings[i], rowIndex);
		}
	}

	@Override
	public void click(EventObject evt) {
		// Lower-casing with a fixed English locale keeps the match against btnok independent of
		// the server's default locale.
		String key = ((Control) evt.getSource()).getKey().toLowerCase(Locale.ENGLISH);
		if (BTN_OK.equals(key)) {
			this.returnData();
		}
	}

	/**
	 * 以分号拼接固定值并返回给父页面
	 */
	private void returnData() {
		// 包含分录数据
		final DynamicObjectCollection objectCollection = this.getModel().getDataEntity(true)
				.getDynamicObjectCollection(0);
		// 拼接非空固定值
		String fixedvalues = objectCollection.stream().map(d -> d.getString("fixedvalue"))
				.filter(StringUtils::isNotEmpty).collect(Collectors.joining(";"));
		// 返回设置的值给字段列表
		this.getView().returnDataToParent(fixedvalues);
		this.getView().close();
	}

	/**
	 * 检查字段属性设置
	 */
	private boolean checkFieldProperties() {
		boolean bError = false;
		int maxLength = this.getModel().getDataEntity().getInt("maxLength");
		if (maxLength < 1) {
			this.getView().showErrorNotification(
					ResManager.loadKDString("“长度”不在范围内[1~2000]，请重新输入。",
							"FixedvaluePopFormPlugin_0", "fi-fgptas-formplugin", new Object[0]));
			bError = true;
		}
		return bError;
	}

}
