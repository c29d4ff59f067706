/*
 * Turns the start and end dates entered on this form into one period string and sends it back to
 * the calling form when the OK button is clicked. click routes the OK key to returnData, which
 * formats both dates and returns the text to the parent.
 */
package kd.fi.fgptas.formplugin.report;

import java.text.SimpleDateFormat;
import java.util.EventObject;
import java.util.Locale;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 选择日期组合-插件
 *
 */
public class DateFieldFormPlugin extends AbstractFormPlugin {
	private static final String BTN_OK="btnok";
	
	public DateFieldFormPlugin() {
	}
	
	public void initialize() {
        this.addClickListeners(new String[]{BTN_OK});
    }
	
	@Override
	public void click(EventObject evt) {
		String key = ((Control)evt.getSource()).getKey().toLowerCase(Locale.ENGLISH);
		if(BTN_OK.equals(key))
			returnData();
	}
	
	private void returnData() {
		IDataModel model = this.getModel();
		
		StringBuilder period=new StringBuilder();
		// The result has the shape "yyyy-MM-dd到yyyy-MM-dd", with the start date first.
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
		DynamicObject dataEntity = model.getDataEntity();
		// Both dates must be filled in, because formatting a null date throws an exception.
		String startDate = sdf.format(dataEntity.getDate("start_date"));
		String endDate = sdf.format(dataEntity.getDate("end_date"));
		period.append(startDate).append('到').append(endDate);
		
		this.getView().returnDataToParent(period.toString());
		this.getView().close();
	}
}
