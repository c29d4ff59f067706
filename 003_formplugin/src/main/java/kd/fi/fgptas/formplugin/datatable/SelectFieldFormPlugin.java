/*
 * Fills a selection grid with field rows that the opening page supplies, then sends the chosen
 * row's name and number back to that page. When new data is created, the custom parameter
 * "fieldValue" is read as a list of maps, and each map becomes one entry row with its fieldnumber,
 * fieldname and ispreset values. Clicking OK returns the first selected row as a map with "name"
 * and "number" keys, then closes the popup. With no row selected, an error notification is shown
 * and the popup stays open.
 */
package kd.fi.fgptas.formplugin.datatable;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * description: 弹出动态表预置字段选择界面，选择后返回值给调用页面
 */
public class SelectFieldFormPlugin extends AbstractFormPlugin {

    private static final String BTN_OK = "btnok";
    private static final String KEY_ENTRY = "entryentity";

    @Override
    public void initialize() {
        this.addClickListeners(BTN_OK);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        FormShowParameter param = this.getView().getFormShowParameter();
        Object fieldJson = param.getCustomParam("fieldValue");
        // A missing or non-List parameter becomes an empty list, so the grid stays empty rather
        // than failing on the cast.
        List<Map<String, Object>> items = fieldJson instanceof List ? (List<Map<String, Object>>) fieldJson : new ArrayList<>();
        if (items.size() > 0) {
            IDataModel model = this.getModel();
            // Rows are created in one batch, and the counter i pairs the returned row indexes with
            // the items by position, so item 0 fills rowIndexs[0].
            int[] rowIndexs = model.batchCreateNewEntryRow(KEY_ENTRY, items.size());
            int i = 0;
            for (Map<String, Object> item : items) {
                model.setValue("fieldnumber", item.get("fieldnumber"), rowIndexs[i]);
                model.setValue("fieldname", item.get("fieldname"), rowIndexs[i]);
                model.setValue("ispreset", item.get("ispreset"), rowIndexs[i]);
                i++;
            }
        }
    }

    @Override
    public void click(EventObject evt) {
        Control ctrl = (Control) evt.getSource();
        // Lowercasing with the English locale lets a key differing only in case still match
        // "btnok".
        String key = ctrl.getKey().toLowerCase(Locale.ENGLISH);
        switch (key) {
            case BTN_OK:
                returnData();
                break;
            default:
                break;
        }
    }

    private void returnData() {
        final EntryGrid entryGrid = this.getControl(KEY_ENTRY);
        int[] selectRows = entryGrid.getSelectRows();
        if (selectRows.length > 0) {
            // Only the first selected row is read; any further selected rows are ignored.
            DynamicObject entryRowEntity = this.getModel().getEntryRowEntity(KEY_ENTRY, selectRows[0]);
            Map<String, String> reData = new HashMap<String, String>();
            reData.put("name", entryRowEntity.getString("fieldname"));
            reData.put("number", entryRowEntity.getString("fieldnumber"));
            this.getView().returnDataToParent(reData);
            this.getView().close();
        } else {
            this.getView().showErrorNotification(ResManager.loadKDString("请选择数据。",
                    "SelectFieldFormPlugin_0", "ssc-task-formplugin", new Object[0]));
        }
    }

}
