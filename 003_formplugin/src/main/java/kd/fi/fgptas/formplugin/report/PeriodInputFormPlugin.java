/*
 * Edits the rows of a report-period dialog. Each row pairs data tables with a period display value
 * (period) and a filter value (period_value). afterCreateNewData restores rows from the
 * table_array custom parameter, or seeds one row from the tables passed in, and the data-table
 * picker is limited to ids in table_fielter. Clicking the period field opens a picker chosen by
 * period_type and period_property, and closedCallBack turns the picker's return into both values.
 * Text periods are typed in directly and normalized in propertyChanged.
 */
package kd.fi.fgptas.formplugin.report;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.EventObject;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.StringUtils;
import kd.fi.fgptas.business.datatable.fieldcfg.FieldTypeConsts;

/**
 * 报告期间：按期间字段分组的数据表，逐行选择数据表及其期间
 */
public class PeriodInputFormPlugin extends AbstractFormPlugin implements BeforeF7SelectListener {
    private static final String KEY_ENTRY = "entryentity";
    private static final String BTN_NEW = "newentry";
    private static final String BTN_DEL = "deleteentry";
    private static final String DATATABLE = "datatable";
    private static final String PERIOD = "period";
    private static final String PERIOD_VALUE = "period_value";
    private static final String TABLE_FIELTER = "table_fielter";
    private static final String CTL_TOOLBAR_AP = "toolbarap";
    private static final String FORM_DATE = "fgptas_datefield";
    private static final String FORM_COMBO = "fgptas_combofield";
    public PeriodInputFormPlugin() {
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The F7 listener narrows the data-table list, the button listener sends clicks on period
        // to click, and toolbar items go to itemClick.
        BasedataEdit datatableF7 = (BasedataEdit)this.getControl(DATATABLE);
        datatableF7.addBeforeF7SelectListener(this);

        TextEdit period = (TextEdit)this.getControl(PERIOD);
        period.addButtonClickListener(this);

        this.addItemClickListeners(new String[]{CTL_TOOLBAR_AP});
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        FormShowParameter param = getView().getFormShowParameter();
        JSONArray tableArray = (JSONArray) param.getCustomParam("table_array");
        // Removes the default first row so the entry holds only the rows built below.
        getModel().deleteEntryRow(KEY_ENTRY, 0);
        if (null != tableArray && tableArray.size() > 0) {
            for (Object obj : tableArray) {
                int newEntryRow = getModel().createNewEntryRow(KEY_ENTRY);
                JSONObject entity = (JSONObject)obj;
                // Each table_array element holds datatable as an id array plus period and
                // period_value strings, restored into a new row in order.
                getModel().setValue(DATATABLE, entity.getJSONArray(DATATABLE).toArray(), newEntryRow);
                getModel().setValue(PERIOD, entity.getString(PERIOD), newEntryRow);
                getModel().setValue(PERIOD_VALUE, entity.getString(PERIOD_VALUE), newEntryRow);
            }
        } else {
            // 首次选择期间时只传入可选的表
            JSONArray datatable = param.getCustomParam(null == param.getCustomParam(DATATABLE) ? TABLE_FIELTER : DATATABLE);
            // With no saved rows, one row is seeded from the datatable parameter, or from
            // table_fielter when datatable is absent.
            int newEntryRow = getModel().createNewEntryRow(KEY_ENTRY);
            getModel().setValue(DATATABLE, datatable.toArray(), newEntryRow);
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String key = evt.getItemKey();
        switch (key) {
            case BTN_NEW:
                getModel().createNewEntryRow(KEY_ENTRY);
                break;
            case BTN_DEL:
                EntryGrid entryGrid = (EntryGrid)this.getControl(KEY_ENTRY);
                // Deletes all rows selected in the grid in one call.
                this.getModel().deleteEntryRows(KEY_ENTRY, entryGrid.getSelectRows());
                break;
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        ListShowParameter showParam = (ListShowParameter)e.getFormShowParameter();
        JSONArray tableFielter = (JSONArray) getView().getFormShowParameter().getCustomParam(TABLE_FIELTER);
        // The list shows only data tables whose id is in table_fielter.
        showParam.getListFilterParameter().getQFilters().add(new QFilter("id", "in", tableFielter));
    }

    /**
     * 按期间字段类型选择期间：日期选日期范围，下拉选枚举项，基础资料选资料，文本直接录入
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // Clicks on controls other than period are ignored.
        if (!PERIOD.equals(((Control) evt.getSource()).getKey())) {
            return;
        }
        FormShowParameter param = getView().getFormShowParameter();
        String periodType = param.getCustomParam("period_type");
        // property may be null; the base-data branch checks for this before reading baseEntityId.
        JSONObject property = JSONObject.parseObject((String) param.getCustomParam("period_property"));
        FormShowParameter showParameter = new FormShowParameter();
        // Date and datetime share the date form. A combo passes its items to the combo form. A
        // base entity id opens the bos_listf7 lookup list for that entity.
        if (FieldTypeConsts.DATE.equals(periodType) || FieldTypeConsts.DATETIME.equals(periodType)) {
            showParameter.setFormId(FORM_DATE);
        } else if (FieldTypeConsts.COMBO.equals(periodType)) {
            showParameter.setFormId(FORM_COMBO);
            showParameter.setCustomParam("items", property.getJSONArray("items"));
        } else if (null != property && StringUtils.isNotEmpty(property.getString("baseEntityId"))) {
            ListShowParameter listParameter = new ListShowParameter();
            listParameter.setFormId("bos_listf7");
            // baseEntityId holds an entity id, so the entity number is looked up for the list's
            // bill form.
            listParameter.setBillFormId(MetadataDao.getEntityNumberById(property.getString("baseEntityId")));
            listParameter.setLookUp(true);
            showParameter = listParameter;
        } else {
            // 文本直接录入
            return;
        }
        // Every picker opens as a modal form.
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        // 基础资料列表以资料编码为回调标识
        String actionId = showParameter instanceof ListShowParameter ? ((ListShowParameter) showParameter).getBillFormId() : showParameter.getFormId();
        // The action id is FORM_DATE, FORM_COMBO or a base entity number. closedCallBack treats
        // any id other than the two form ids as an entity number to load.
        showParameter.setCloseCallBack(new CloseCallBack(this, actionId));
        getView().showForm(showParameter);
    }

    /**
     * 文本期间直接录入：录入值即取数条件，多个值以逗号分隔
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        // Acts only on the period field, and only when the period type is text.
        if (!PERIOD.equals(e.getProperty().getName()) || !FieldTypeConsts.TEXT.equals(getView().getFormShowParameter().getCustomParam("period_type"))) {
            return;
        }
        // Only the first change in the set is used, and its row index picks which row gets
        // period_value.
        ChangeData changeData = e.getChangeSet()[0];
        String period = (String) changeData.getNewValue();
        // For example, " Q1 , Q2" becomes "Q1,Q2"; empty input sets period_value to null.
        String periodValue = StringUtils.isEmpty(period) ? null : Arrays.stream(period.split(",")).map(String::trim).collect(Collectors.joining(","));
        getModel().setValue(PERIOD_VALUE, periodValue, changeData.getRowIndex());
    }

    /**
     * period为显示值；period_value为生成报告时期间字段的取数条件：日期为“起始到结束”，下拉为枚举值，基础资料为id
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        Object returnData = e.getReturnData();
        // A null return means the picker closed without a choice, so the current values are kept.
        if (null == returnData) {
            return;
        }
        String period;
        String periodValue;
        if (FORM_DATE.equals(e.getActionId())) {
            // The date form returns one string, used as both the display value and the filter
            // value.
            period = (String) returnData;
            periodValue = period;
        } else if (FORM_COMBO.equals(e.getActionId())) {
            JSONArray items = JSONArray.parseArray((String) returnData);
            // The combo form returns a JSON array of items. Their exprTran texts are joined for
            // display and their expression values for the filter, for example "a,b" for two items.
            period = items.stream().map(item -> ((JSONObject) item).getString("exprTran")).collect(Collectors.joining(","));
            periodValue = items.stream().map(item -> ((JSONObject) item).getString("expression")).collect(Collectors.joining(","));
        } else {
            // Loads id and name for the primary keys selected in the list; the names are joined
            // for display and the ids for the filter.
            DynamicObject[] baseData = BusinessDataServiceHelper.load(e.getActionId(), "id,name",
                    new QFilter("id", "in", ((ListSelectedRowCollection) returnData).getPrimaryKeyValues()).toArray());
            period = Arrays.stream(baseData).map(data -> data.getString("name")).collect(Collectors.joining(","));
            periodValue = Arrays.stream(baseData).map(data -> data.getString("id")).collect(Collectors.joining(","));
        }
        // Unlike propertyChanged, these calls pass no row index.
        getModel().setValue(PERIOD, period);
        getModel().setValue(PERIOD_VALUE, periodValue);
    }
}
