/*
 * Maintains which field of each data table maps into one stored column-mapping record, which is
 * chosen by the "columnId" show parameter. On new data, initEntry lists every data table that has
 * real entity metadata, one grid row each, prefilled from the stored record. Clicking the field
 * name opens a property-tree picker in a new tab, and its close callback writes the chosen name
 * and number into the grid's current row. On the "saverel" operation, only rows flagged as
 * business-changed are merged into the stored record's entries, matched by entity number, and the
 * record is saved in a single call.
 */
package kd.fi.fgptas.formplugin.report;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.StringUtils;
import kd.fi.fgptas.common.constant.ReportConstant;
import kd.fi.fgptas.common.utils.MetaEntityUtil;

/**
 * 数据表字段映射关系维护
 *
 */
public class MappingRelationFormPlugin extends AbstractFormPlugin {

    /**
     * Action id that ties the picker opened in click to the branch in closedCallBack that handles
     * its return data.
     */
    private static final String CALLBACK_KEY_FIELDNAME = "select_mapping_EntityProp";
    private static final int COUNT_BITS = Integer.SIZE - 3;
    private static final int CAPACITY   = (1 << COUNT_BITS) - 1;

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Registers the field-name control so a click opens the field picker.
        this.addClickListeners("fieldname");
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // Fills the mapping grid before the form is shown.
        initEntry();
        
        Integer.toBinaryString(24);
        Integer.toBinaryString(3072);
        Integer.parseInt(Integer.toBinaryString(24), 2);
        Integer.parseInt(Integer.toBinaryString(3072), 2);
        
        int RUNNING    = -1 << COUNT_BITS;
        int SHUTDOWN   =  0 << COUNT_BITS;
        int STOP       =  1 << COUNT_BITS;
        int TIDYING    =  2 << COUNT_BITS;
        int TERMINATED =  3 << COUNT_BITS;
        AtomicInteger ctl = new AtomicInteger(ctlOf(RUNNING, 0));
        Integer.toBinaryString(ctl.get());
        Integer.toBinaryString(CAPACITY);
        workerCountOf(ctl.get());
        String flag = "g";
    }
    
    
    // ctl具有workerCount（线程池内有效线程的数量），runState（线程池的运行状态）两个信息
    private static int ctlOf(int runState, int workerCount) { return runState | workerCount; }
    private static int workerCountOf(int c)  { return c & CAPACITY; }


    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        IDataModel model = this.getModel();
        if ("fieldname".equals(key)) {
            // Only the current row's entity and field number are sent to the picker; when the
            // picker closes, closedCallBack reads the current row again to write back the result.
            final int currentRowIndex = model.getEntryCurrentRowIndex("mappingentry");
            String entityNumber = (String) model.getValue("entitynumber", currentRowIndex);
            String fieldNumber = (String) model.getValue("fieldnumber", currentRowIndex);
            final FormShowParameter showParameter = new FormShowParameter();
            showParameter.setFormId("fgptas_entityproptree");
            showParameter.setCustomParam("entityNumber", entityNumber);
            showParameter.setCustomParam("fieldNumber", fieldNumber);
            // The picker opens as a new main tab instead of a modal dialog, and the close callback
            // still delivers its choice.
            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            showParameter.setCloseCallBack(new CloseCallBack(this, CALLBACK_KEY_FIELDNAME));
            getView().showForm(showParameter);
        }

    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        IDataModel model = this.getModel();
        String propName = e.getProperty().getName();
        // Only the first entry of the change set is read, which is the value for the row that was
        // edited.
        ChangeData changeData = e.getChangeSet()[0];
        Object newValue = changeData.getNewValue();
        if ("fieldname".equals(propName)) {
            // Clearing the name also clears the number. At save time such a row is skipped if its
            // table has no stored entry; an existing entry has its field number set to empty.
            if (StringUtils.isEmpty((String) newValue)) {
                model.setValue("fieldnumber", "");
            }
        }
    }
    
   

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        IDataModel model = this.getModel();
        String operateKey = args.getOperateKey();
        if ("saverel".equals(operateKey)) {
           // If nothing on the form changed, the method returns before loading or saving anything.
           boolean dataChanged = getModel().getDataChanged();
           if(!dataChanged) {
        	   return;
           }
            DynamicObjectCollection configuringData = model.getEntryEntity("mappingentry");
            // Only rows the user actually edited are merged, so untouched tables keep their stored
            // entries as they are.
            List<DynamicObject> changedRows = configuringData.stream().filter(c -> c.getDataEntityState().isBizChanged()).collect(Collectors.toList());
            // 有改动的行才需要保存
            if (changedRows.size() > 0) {
                DynamicObject data = getTableColumnMappingData();
                DynamicObjectCollection entry = data.getDynamicObjectCollection("entryentity");
                // Entries without an entity are left out; Collectors.toMap throws
                // IllegalStateException if two entries share an entity number.
                Map<String, DynamicObject> oldDataMap = entry.stream().filter(dyn -> {
                    DynamicObject dynamicObject = dyn.getDynamicObject("entity");
                    return dynamicObject != null;
                }).collect(Collectors.toMap(dyn -> dyn.getDynamicObject("entity").getString("number"), dyn -> dyn));
              
                for (DynamicObject row : changedRows) {
                	String fieldtype=null,fieldproperty=null;
                    String fieldNumber = row.getString("fieldnumber");
                    String entityNumber = row.getString("entitynumber");
                    
                    //字段类型、字段属性中的标签
                    DynamicObject datatable = BusinessDataServiceHelper.loadSingle("fgptas_datatable",
                			"id,number,name,entryentity.fieldnumber,entryentity.fieldtype,entryentity.fieldpropertyjson_tag,entryentity.fixedvalue",
                			new QFilter("number","=",entityNumber).toArray());
    	            
                	// Finds the data table's field definition whose number equals the row's field
                	// number, giving the field type and property to store.
                	List<DynamicObject> fieldRows = datatable.getDynamicObjectCollection("entryentity")
                			.stream().filter(e->fieldNumber.equals(e.getString("fieldnumber")))
                    		.collect(Collectors.toList());
                	if(null != fieldRows && fieldRows.size()>0) {
                		// The first match is used. An "Org" type stores "Org" as its property, and
                		// any other type stores its property tag. With no match, both values stay
                		// null.
                		fieldtype = fieldRows.get(0).getString("fieldtype");
                		fieldproperty = fieldtype.equals("Org") ? "Org" : fieldRows.get(0).getString("fieldpropertyjson_tag");
                	}
                    // Stored entries are matched to grid rows by entity number, so each table has
                    // at most one mapping entry.
                    DynamicObject oldData = oldDataMap.get(entityNumber);
                    if (oldData == null) {
                        // No new entry is created for a table whose field number is empty.
                        if(StringUtils.isEmpty(fieldNumber)) {
                        	continue;
                        }
                        //新增
                        DynamicObject newData = entry.addNew();
                        newData.set("entity", entityNumber);
                        newData.set("fieldproperty", fieldproperty);
                        // Entries created from this form are marked as not preset.
                        newData.set("presetmap", Boolean.FALSE);
                        newData.set("tablename", datatable.getString("name"));
                        newData.set("tableid", datatable.getString("id"));
                        newData.set("fieldtype", fieldtype);
                        newData.set("fieldnumber", fieldNumber);
                    } else {
                    	// An existing entry is updated in place, even when the field number is now
                    	// empty.
                    	oldData.set("fieldnumber",fieldNumber);
                    	oldData.set("tablename", datatable.getString("name"));
                    	oldData.set("tableid", datatable.getString("id"));
                    	oldData.set("fieldtype", fieldtype);
                    	oldData.set("fieldproperty", fieldproperty);
                    }
                }
                // All merged entries are written back together by saving the whole mapping record
                // once.
                SaveServiceHelper.save(new DynamicObject[] { data });

            }
        }
    }


    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        IDataModel model = this.getModel();
        String actionId = e.getActionId();
        Object returnData = e.getReturnData();
        // A picker closed without a choice returns null, and nothing is changed.
        if (returnData == null) {
            return;
        }
        // The picker returns a map with "number" and "name" for the chosen property.
        Map<String, Object> map = (Map<String, Object>) returnData;
        if (CALLBACK_KEY_FIELDNAME.equals(actionId)) {
            String number = (String) map.get("number");
            String name = (String) map.get("name");
            final int currentRowIndex = model.getEntryCurrentRowIndex("mappingentry");
            model.setValue("fieldname", name, currentRowIndex);
            model.setValue("fieldnumber", number, currentRowIndex);
        }
    }

    /**
     * 初始化实体映射单据体
     */
    private void initEntry() {
        IDataModel model = this.getModel();
        // 获取全部数据表元数据 
        DynamicObjectCollection allTableCol = QueryServiceHelper.query("fgptas_datatable", "number,name", null);
        List<DynamicObject> hasMetaDataTables = null;
        // 过滤掉不存在的实体元数据
        if (allTableCol.size() > 0) {
            Set<String> entityNumberSet = allTableCol.stream().map(d -> d.getString("number")).collect(Collectors.toSet());
            QFilter filter = new QFilter("number", "in", entityNumberSet);
            // Checks which of those numbers exist as entity metadata, so tables without a real
            // entity get no row.
            DynamicObjectCollection truthEntities = QueryServiceHelper.query("bos_objecttype", "number", filter.toArray());
            Set<String> truthEntityNumbers = truthEntities.stream().map(t -> t.getString("number")).collect(Collectors.toSet());
            if (truthEntityNumbers.size()>0) {
                hasMetaDataTables = allTableCol.stream().filter(dyn -> truthEntityNumbers.contains(dyn.getString("number"))).collect(Collectors.toList());
            }
        }
        // If no table has metadata, the grid stays empty and the stored record is not loaded.
        if (hasMetaDataTables == null || hasMetaDataTables.isEmpty()) {
            return;
        }
        DynamicObject data = getTableColumnMappingData();
        Map<String, DynamicObject> entryMap = new HashMap<>();
        // With no stored record, the form's name and number stay blank, and every row gets preset
        // false and no field.
        if (data != null) {
            model.setValue("name", data.getString("name"));
            model.setValue("number", data.getString("number"));
            DynamicObjectCollection entry = data.getDynamicObjectCollection("entryentity");
            if (entry != null) {
                entryMap = entry.stream().filter(dyn -> {
                    DynamicObject dynamicObject = dyn.getDynamicObject("entity");
                    return dynamicObject != null;
                }).collect(Collectors.toMap(dyn -> dyn.getDynamicObject("entity").getString("number"), dyn -> dyn));
            }
        }
        // Rows are created in one batch; index i follows the same order as the filtered table
        // list, so row i describes table i.
        model.batchCreateNewEntryRow("mappingentry", hasMetaDataTables.size());
        int i = 0;
        for (DynamicObject col : hasMetaDataTables) {
            String entityNumber = col.getString("number");
            model.setValue("entitynumber", entityNumber, i);
            model.setValue("entityname", col.getString("name"), i);
            DynamicObject configureRelation = entryMap.get(entityNumber);
            if (configureRelation != null) {
                String fieldNumber = configureRelation.getString("fieldnumber");
                model.setValue("fieldnumber", fieldNumber, i);
                // The combined scenario/year/period field number has no single metadata property,
                // so a fixed label is shown instead of a looked-up property name.
                if ("scenario_year_period".equals(fieldNumber)) {
                    model.setValue("fieldname", "情景_财年_期间", i);
                } else {
                    model.setValue("fieldname", MetaEntityUtil.getPropName(entityNumber, fieldNumber), i);
                }
                // The preset flag shown on the row comes from the stored entry's presetmap.
                model.setValue("preset", configureRelation.getBoolean("presetmap"), i);
            } else {
                model.setValue("preset", Boolean.FALSE, i);
            }
            i++;
        }
    }


    private DynamicObject getTableColumnMappingData() {
        FormShowParameter showParam = this.getView().getFormShowParameter();
        Object columnId = showParam.getCustomParam("columnId");
        String selectFields = ReportConstant.buildSelectField(new String[]{"name", "number", "entryentity.entity", "entryentity.fieldnumber", "entryentity.presetmap",
            "fieldproperty", "tablename", "tableid", "fieldtype"});
        // Loads the mapping record by the primary key passed as "columnId". Both initEntry and the
        // save path use this record, so they read and write the same entries.
        return BusinessDataServiceHelper.loadSingle(columnId, "fgptas_tablecol_mapping", selectFields);
    }
}
