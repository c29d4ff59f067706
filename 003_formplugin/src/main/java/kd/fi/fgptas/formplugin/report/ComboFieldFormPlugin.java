/*
 * Builds a list of formulas from the rows the user selected in the "entryentity" grid and sends it
 * back to the calling form when the OK button is clicked. initialize registers the OK click
 * listener, click routes that click to returnData, and returnData reads each selected row's
 * caption and value, serializes the list to JSON, returns it to the parent and closes this view.
 */
package kd.fi.fgptas.formplugin.report;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Locale;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.designer.property.ComboItemsSelectPlugin;
import kd.bos.entity.botp.CRFormula;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;

/**
 * 
 * 选择组合创建区-插件
 *
 */
public class ComboFieldFormPlugin extends ComboItemsSelectPlugin {
	private static final String BTN_OK="btnok";
	
	public ComboFieldFormPlugin() {
	}
	
	public void initialize() {
        this.addClickListeners(new String[]{BTN_OK});
    }
	
	@Override
	public void click(EventObject evt) {
		// The key is lowercased so that it matches "btnok" whatever case the control key uses.
		String key = ((Control)evt.getSource()).getKey().toLowerCase(Locale.ENGLISH);
		if(BTN_OK.equals(key))
			returnData();
	}
	
	private void returnData() {
		//获得选中行
		EntryGrid entryGrid = (EntryGrid)this.getView().getControl("entryentity");
		int[] selectRows = entryGrid.getSelectRows();
		// If no rows are selected, an empty list is still serialized and returned.
		List<CRFormula> list=new ArrayList<>(selectRows.length);
		for (int rowIndex : selectRows) {
			Object fcaption = getModel().getValue("fcaption",rowIndex);
			Object fvalue = getModel().getValue("fvalue",rowIndex);
			
			CRFormula formula=new CRFormula();
			// A null cell leaves that formula property unset instead of storing the text "null".
			if(fcaption!=null)
				formula.setExprTran(fcaption.toString());
			if(fvalue!=null)
				formula.setExpression(fvalue.toString());
			
			list.add(formula);
		}
			
		// The data is returned before the view is closed so that the parent gets it.
		this.getView().returnDataToParent(SerializationUtils.toJsonString(list));
		this.getView().close();
	}
}
