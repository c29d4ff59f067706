// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.designer.property;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * The designer's plug-in of the dialog that picks combo items; the project's picker extends it. The dialog's rows
 * ({@code fcaption}, {@code fvalue}) are the items the opener passes in {@code items} ({@code Caption}, {@code Value}).
 */
public class ComboItemsSelectPlugin extends AbstractFormPlugin {

    @Override
    public void afterCreateNewData(EventObject e) {
        List<Map<String, Object>> items = getView().getFormShowParameter().getCustomParam("items");
        if (items == null) {
            return;
        }
        for (Map<String, Object> item : items) {
            int row = getModel().createNewEntryRow("entryentity");
            getModel().setValue("fcaption", item.get("Caption"), row);
            getModel().setValue("fvalue", item.get("Value"), row);
        }
    }
}
