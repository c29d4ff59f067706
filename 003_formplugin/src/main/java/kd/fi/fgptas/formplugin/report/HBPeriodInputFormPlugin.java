/*
 * Edits a grid of rows that each pair chosen data tables with a scenario, a year and periods,
 * seeded from custom parameters passed in by the form that opens it. afterCreateNewData builds one
 * row per object in "hb_table_array", or a single default row when that array is absent or empty.
 * Toolbar buttons add or delete rows. beforeF7Select narrows every picker: to the model looked up
 * by number, to the allowed tables stored on each row in "hb_table_fielter", and, for periods, to
 * the periods of the row's scenario. Because of that last filter, a scenario has to be chosen
 * before periods can be picked.
 */
package kd.fi.fgptas.formplugin.report;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.StringUtils;

public class HBPeriodInputFormPlugin extends AbstractFormPlugin implements BeforeF7SelectListener, AfterF7SelectListener {
    private static final Log log = LogFactory.getLog(HBPeriodInputFormPlugin.class);
    private static final String KEY_ENTRY = "entryentity";
    private static final String BTN_NEW = "newentry";
    private static final String BTN_DEL = "deleteentry";
    private static final String DATATABLE = "hb_datatable";
    private static final String SCENARIO = "hb_scenario";
    private static final String YEAR = "hb_year";
    private static final String CTL_TOOLBAR_AP = "toolbarap";
    private static final String PERIOD = "hb_period";
    public HBPeriodInputFormPlugin() {
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit hbDatatableF7 = (BasedataEdit)this.getControl(DATATABLE);
        hbDatatableF7.addBeforeF7SelectListener(this);

        BasedataEdit hbPeriodF7 = (BasedataEdit)this.getControl(PERIOD);
        hbPeriodF7.addBeforeF7SelectListener(this);

        // The table, period and year pickers only need filtering before they open; the scenario
        // picker also registers an after-select listener so afterF7Select runs once a scenario is
        // picked.
        BasedataEdit hbScenarioF7 = (BasedataEdit)this.getControl(SCENARIO);
        hbScenarioF7.addBeforeF7SelectListener(this);
        hbScenarioF7.addAfterF7SelectListener(this);

        BasedataEdit hbYearF7 = (BasedataEdit)this.getControl(YEAR);
        hbYearF7.addBeforeF7SelectListener(this);

        // Clicks on the toolbar buttons are routed to itemClick by item key.
        this.addItemClickListeners(new String[]{CTL_TOOLBAR_AP});
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        FormShowParameter param = getView().getFormShowParameter();
        // Both the row data and the allowed-table list arrive as JSON arrays in the show
        // parameters; the allowed list is copied into a plain Object[] so it can be set as a
        // multi-select value.
        JSONArray tableArray = (JSONArray) param.getCustomParam("hb_table_array");
        String modelNum = (String) param.getCustomParam("modelNum");
        Object[] hbTableFielter = ((JSONArray)param.getCustomParam("hb_table_fielter")).stream().toArray();
        if (null != tableArray && tableArray.size() > 0) {
            // Row 0 is removed before any rows are created, so any default row the entry already
            // holds does not sit ahead of the generated rows.
            getModel().deleteEntryRow(KEY_ENTRY, 0);
            for (Object obj : tableArray) {
                int newEntryRow = getModel().createNewEntryRow(KEY_ENTRY);
                JSONObject entity = (JSONObject)obj;
                // The table field takes an array of values, one per selected table; for example,
                // an entry object whose table array has two ids gives that row two selected
                // tables.
                getModel().setValue(DATATABLE, entity.getJSONArray(DATATABLE).stream().toArray(), newEntryRow);
                getModel().setValue(SCENARIO, entity.get(SCENARIO), newEntryRow);
                getModel().setValue("modelNum", modelNum, newEntryRow);
                getModel().setValue(YEAR, entity.get(YEAR), newEntryRow);
                // Period is optional in the incoming data; a missing key leaves the row's period
                // empty instead of reading a null array.
                getModel().setValue(PERIOD, null == entity.get(PERIOD) ? null : entity.getJSONArray(PERIOD).stream().toArray(), newEntryRow);
                // Every row keeps its own copy of the allowed-table list, because beforeF7Select
                // reads the list from the row being edited.
                getModel().setValue("hb_table_fielter", hbTableFielter, newEntryRow);
            }
        } else {
            getModel().deleteEntryRow(KEY_ENTRY, 0);
            int newEntryRow = getModel().createNewEntryRow(KEY_ENTRY);
            // With no incoming rows, the single default row preselects every allowed table.
            getModel().setValue(DATATABLE, hbTableFielter, newEntryRow);
            getModel().setValue("modelNum", modelNum, newEntryRow);
            getModel().setValue("hb_table_fielter", hbTableFielter, newEntryRow);
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String key = evt.getItemKey();
        switch (key) {
            case BTN_NEW:
                // A row added from the toolbar gets the allowed-table list and model number copied
                // in, so it has the same per-row values that beforeF7Select reads.
                int newEntryRow = getModel().createNewEntryRow(KEY_ENTRY);
                FormShowParameter param = getView().getFormShowParameter();
                getModel().setValue("hb_table_fielter", ((JSONArray)param.getCustomParam("hb_table_fielter")).stream().toArray(), newEntryRow);
                getModel().setValue("modelNum", param.getCustomParam("modelNum"), newEntryRow);
                break;
            case BTN_DEL:
                EntryGrid entryGrid = (EntryGrid)this.getControl(KEY_ENTRY);
                int[] selectRows = entryGrid.getSelectRows();
                // Deletes every row selected in the grid at once; if nothing is selected the index
                // array is empty.
                this.getModel().deleteEntryRows(KEY_ENTRY, selectRows);
                break;
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        BasedataEdit edit = (BasedataEdit)e.getSource();
        String key = edit.getKey();
        ListShowParameter showParam = (ListShowParameter)e.getFormShowParameter();
        // Filters are added to the list held by the picker's own show parameter, so they apply to
        // the list that opens.
        List<QFilter> qFilters = showParam.getListFilterParameter().getQFilters();
        String modelnum = (String)getModel().getValue("modelnum");
        // The model is looked up by number; if none matches, model stays null and every
        // model-based filter below is skipped.
        DynamicObject model = BusinessDataServiceHelper.loadSingle("bcm_model", "id",new QFilter("number", "=", modelnum).toArray());
        switch (key) {
            case DATATABLE:
                if(null != model){
                    // Keeps only tables whose entry has a field numbered "model" whose fixed value
                    // matches the model number.
                    qFilters.add(new QFilter("entryentity.fieldnumber","match","model"));
                    qFilters.add(new QFilter("entryentity.fixedvalue","match",modelnum));
                }
                qFilters.add(new QFilter("datatype", "=", "1"));
                // Ids of the allowed tables for the current row: each multi-select row of
                // "hb_table_fielter" holds the referenced table at property index 1, and its id is
                // collected.
                List<Long> list = ((DynamicObjectCollection)getModel().getValue("hb_table_fielter")).stream().map(row -> row.getDynamicObject(1).getLong("id")).collect(Collectors.toList());
                qFilters.add(new QFilter("id","in",list));
                break;
            case PERIOD:
                if(null != model){
                    qFilters.add(new QFilter("model", "=", model.getLong("id")));
                }
                DynamicObject scenario = (DynamicObject)getModel().getValue(SCENARIO);
                if(null != scenario){
                    List<Long> periods = new ArrayList<>();
                    if(null != scenario.getDynamicObjectCollection("sceneperiod")){
                        // Collects only scenario periods that have a non-empty number; for
                        // example, a scenario with three period rows, one of them missing a
                        // number, yields two ids for the "in" filter.
                        periods =  scenario.getDynamicObjectCollection("sceneperiod").stream()
                                .filter(entity -> StringUtils.isNotEmpty(entity.getDynamicObject(1).getString("number")))
                                .map(entity -> entity.getDynamicObject(1).getLong("id"))
                                .collect(Collectors.toList());
                    }
                    qFilters.add(new QFilter("id", "in", periods));
                }else {
                    // Throwing stops the picker from opening until a scenario is set, and shows
                    // the message to the user.
                    throw new KDBizException("请先选择情景字段");
                }

                break;
            case YEAR:
                if(null != model){
                    qFilters.add(new QFilter("model", "=", model.getLong("id")));
                }
                break;
            case SCENARIO:
                if(null != model){
                    qFilters.add(new QFilter("model", "=", model.getLong("id")));
                }
                break;
        }
    }

    /**
     * 选择情景后清空期间
     */
    @Override
    public void afterF7Select(AfterF7SelectEvent e) {
        BasedataEdit edit = (BasedataEdit)e.getSource();
        String key = edit.getKey();
        if(SCENARIO.equals(key) && !getModel().getDataEntity().containsProperty(SCENARIO)){
            getModel().setValue(PERIOD, null);
        }
    }
}
