/*
 * Amount field property dialog: it offers the data table's currency fields so one can be chosen as
 * the amount's currency field. The choice is then shown as display text and stored as JSON holding
 * the chosen field number.
 */
package kd.fi.fgptas.common.datatable.field;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;

/**
 * 金额字段属性设置：从数据表的币别字段中选择金额的币别字段
 */
public class AmountFieldPropService extends AbstractFieldPropService {

    @Override
    protected String getFormId() {
        return "fgptas_selectfield_dialog";
    }

    @Override
    protected String getCallBackKey() {
        return "AmountFieldPropChoose";
    }

    /**
     * 可选的币别字段：编码、名称、是否预置
     */
    @Override
    protected Object getFieldValue(IDataModel model) {
        List<Map<String, Object>> fields = new ArrayList<>();
        // Only entry rows whose field type is Currency are offered; if there are none, the dialog
        // receives an empty list.
        for (DynamicObject row : model.getEntryEntity("entryentity")) {
            if ("Currency".equals(row.getString("fieldtype"))) {
                Map<String, Object> field = new HashMap<>(4);
                field.put("fieldnumber", row.getString("fieldnumber"));
                field.put("fieldname", row.getString("fieldname"));
                field.put("ispreset", row.getBoolean("ispreset"));
                fields.add(field);
            }
        }
        return fields;
    }

    @Override
    public Object getFieldProperty(Object returnData) {
        // The returned data must be a map with name and number keys; for example, name CNY shows
        // as the localized 币别: prefix followed by CNY.
        return ResManager.loadKDString("币别:", "AmountFieldPropService_0", "fi-fgptas-business", new Object[0])
                + ((Map<?, ?>) returnData).get("name");
    }

    @Override
    public String getFieldPropertyJSON(Object returnData) {
        JSONObject jsonObject = new JSONObject();
        // The chosen field's number is stored under the key currencyFieldId.
        jsonObject.put("currencyFieldId", ((Map<?, ?>) returnData).get("number"));
        return jsonObject.toJSONString();
    }
}
