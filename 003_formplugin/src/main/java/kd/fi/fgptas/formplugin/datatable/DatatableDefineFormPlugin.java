/*
 * Backs the form where a data table is defined: a header code and name, plus an entry of field
 * rows, each with a code, name, type and property settings. Typed codes are normalised to lower
 * case and given the ISV prefix, and field codes are then checked for length, characters and
 * duplicates. Changing a field's type resets its property settings. The property and fixed value
 * buttons open dialogs, and closedCallBack writes each dialog's result into whatever entry row is
 * current when it returns. Before an operation runs, the plugin protects preset rows and rows of
 * tables that already hold data from deletion. On save it checks the header code and name, the
 * descriptions of condition fields, and duplicate field names.
 */
package kd.fi.fgptas.formplugin.datatable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.isv.ISVService;
import kd.bos.metadata.dao.MetadataDao;
import kd.fi.fgptas.business.datatable.fieldcfg.TextAreaFieldCfg;
import kd.fi.fgptas.business.datatable.fieldcfg.TextFieldCfg;
import kd.fi.fgptas.common.datatable.field.AbstractFieldPropService;
import kd.fi.fgptas.common.datatable.field.FieldPropServiceFactory;

/**
 * 数据表配置 动态表单插件
 *
 */
public class DatatableDefineFormPlugin extends AbstractFormPlugin implements HyperLinkClickListener, BeforeF7SelectListener {

    /** 分录标识 **/
    private static final String KEY_ENTRY = "entryentity";
    /**
     * Keys of entry columns and header fields that are read and written through the data model;
     * fieldproperty and fixedvalue are button edits whose clicks reach click.
     */
    private static final String KEY_FIXEDVALUE = "fixedvalue";
    private static final String KEY_FIELDPROPERTY = "fieldproperty";
    private static final String KEY_DATASOURCE = "datasource";
    private static final String KEY_RETRIEVALPLUGIN = "retrievalplugin";

    /**
     * Action id of the fixed value dialog's close callback; closedCallBack compares against it to
     * tell this dialog apart from the field property dialogs.
     */
    private static final String FIXEDVALUE_PROP_CHOOSE = "FixedvaluePropChoose";

    /** 删除操作标识 **/
    private static final String OP_DELETE = "delete";

    /**
     * Operation key for deleting an entry row, compared ignoring case in beforeDoOperation.
     */
    private static final String OP_ENTRYDELETE = "deleteentry";

    /**
     * Page cache key under which saveExistBizDataStatus stores the text true or false.
     */
    private static final String HAS_BIZ_DATA_KEY = "hasBizData";
    private static final String FIRST_DEL_FIELD = "firstDelField";
    private static final String CACHEKEY_SUBENTRY = "cacheremovesubentry";

    /**
     * Accepts only ASCII letters, digits and underscores; because of the star it also accepts the
     * empty string.
     */
    private final Pattern numberPattern = Pattern.compile("^[a-zA-Z0-9_]*$");

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Both button edits send their button clicks to this plugin's click method; without these
        // registrations neither dialog would open.
        final TextEdit textEdit = (TextEdit) this.getView().getControl(KEY_FIELDPROPERTY);
        textEdit.addButtonClickListener(this);
        final TextEdit fixedvalueTextEdit = (TextEdit) this.getView().getControl(KEY_FIXEDVALUE);
        fixedvalueTextEdit.addButtonClickListener(this);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        final Control c = (Control) evt.getSource();
        final String key = c.getKey();
        // 字段属性设置
        if (KEY_FIELDPROPERTY.equals(key)) {
            // The dialog works on the row that is current at click time, and closedCallBack reads
            // the current row index again when the dialog returns.
            int index = getModel().getEntryCurrentRowIndex(KEY_ENTRY);
            DynamicObject rowData = getModel().getEntryRowEntity(KEY_ENTRY, index);
            String fieldType = rowData.getString("fieldtype");
            // A null service means the row's field type has no property dialog, so the click does
            // nothing.
            AbstractFieldPropService service = FieldPropServiceFactory.getService(fieldType);
            if (service != null) {
                service.showFieldPropChooseView(this.getView(), this.getModel(), this.getPluginName());
            }
        } else if (KEY_FIXEDVALUE.equals(key)) {
            // Opens the fixed value dialog modally and passes the existing fixed value as the
            // custom parameter fieldValue, so the dialog can show it.
            FormShowParameter showParameter = new FormShowParameter();
            showParameter.setFormId("fgptas_fixedvalue_dialog");
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            CloseCallBack closeCallBack = new CloseCallBack(this.getPluginName(), FIXEDVALUE_PROP_CHOOSE);
            showParameter.setCloseCallBack(closeCallBack);
            showParameter.setCustomParam("fieldValue",getView().getModel().getValue(KEY_FIXEDVALUE));
            this.getView().showForm(showParameter);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        String actionId = e.getActionId();
        Object retData = e.getReturnData();
        // When a dialog returns null or empty data, as judged by ObjectUtils.isEmpty, the row
        // keeps its old values.
        if (ObjectUtils.isEmpty(retData)) {
            return;
        }
        int curIndex = getModel().getEntryCurrentRowIndex(KEY_ENTRY);
        // The fixed value dialog's return data is stored unchanged.
        if (FIXEDVALUE_PROP_CHOOSE.equals(actionId)){
            getModel().setValue(KEY_FIXEDVALUE,retData,curIndex);
        } else {
            // Any other action id is resolved as a field property dialog; its service turns the
            // returned data into display text for fieldproperty and into a JSON string for
            // fieldpropertyjson_tag.
            final AbstractFieldPropService service = FieldPropServiceFactory.getServiceByCBKey(e.getActionId());
            if (service != null && retData != null) {
                getModel().setValue(KEY_FIELDPROPERTY, service.getFieldProperty(retData), curIndex);
                getModel().setValue("fieldpropertyjson_tag", service.getFieldPropertyJSON(retData), curIndex);
            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        IDataModel model = getModel();
        String propName = e.getProperty().getName();
        ChangeData[] valueSet = e.getChangeSet();
        // Only the first change in the set is handled; its row and parent row indexes locate the
        // entry cell that changed.
        Object propValue = valueSet[0].getNewValue();
        Object oldValue = valueSet[0].getOldValue();
        int rowIndex = valueSet[0].getRowIndex();
        int parentRowIndex = valueSet[0].getParentRowIndex();
        if ("number".equals(propName)) {
            // Running amendNumber again on the amended value returns the same string, because that
            // value has no spaces, is lower case and already starts with the prefix.
            model.setValue("number", amendNumber((String) propValue));
        } else if ("fieldnumber".equals(propName)) {
            // Example with ISV id ABC: typing "My Field" becomes "abc_myfield", so the prefix
            // counts toward the 25-character limit checked next.
            model.setValue("fieldnumber", amendNumber((String) propValue), rowIndex, parentRowIndex);
            String fieldNumber = (String) model.getValue("fieldnumber", rowIndex, parentRowIndex);
            if (fieldNumber.length() > 25) {
                this.getView().showErrorNotification(ResManager.loadKDString("字段编码输入长度超出限定范围[0,25]。", "DatatableDefineFormPlugin_6", "fi-fgptas-formplugin", new Object[0]));
                model.setValue("fieldnumber", "", rowIndex, parentRowIndex);
                return;
            }
            // Spaces are already stripped here, so this catches other characters such as hyphens
            // or Chinese characters and clears the cell.
            if (!numberPattern.matcher(fieldNumber).matches()){
                this.getView().showErrorNotification(ResManager.loadKDString("字段编码由字母、数字以及下划线组成", "DatatableDefineFormPlugin_11", "fi-fgptas-formplugin", new Object[0]));
                model.setValue("fieldnumber", "", rowIndex, parentRowIndex);
                return;
            }
            // Duplicates are found across the whole entry; the value just entered is the one that
            // gets cleared.
            boolean repeat = this.checkModelAllNumberRepeat();
            if (repeat){
                model.setValue("fieldnumber", "", rowIndex, parentRowIndex);
                return;
            }
        } else if ("fieldtype".equals(propName)) {
            // 清除字段属性
            model.setValue("fieldpropertyjson_tag", "", rowIndex, parentRowIndex);
            model.setValue(KEY_FIELDPROPERTY, "", rowIndex, parentRowIndex);
            // When a Currency field changes type, Amount rows whose property JSON refers to this
            // field's code are cleared; the entry view is refreshed only if some row was changed.
            if(oldValue != null && "Currency".equals(oldValue.toString())){
                String fieldNumber = (String)model.getValue("fieldnumber", rowIndex, parentRowIndex);
                if (currencyChangeNumber(null,fieldNumber)) {
                    this.getView().updateView(KEY_ENTRY);
                }
            }
            String fieldtype = String.valueOf(propValue);
            // The type "Text" gets a TextFieldCfg default and any other type starting with Text
            // gets a TextAreaFieldCfg default; the display text shows the configured maximum
            // length.
            if (fieldtype.startsWith("Text")){
                Object fieldCfg = fieldtype.equals("Text") ? new TextFieldCfg(): new TextAreaFieldCfg();
                model.setValue("fieldpropertyjson_tag",JSON.toJSONString(fieldCfg),rowIndex, parentRowIndex);
                model.setValue(KEY_FIELDPROPERTY, ResManager.loadKDString("长度:", "DatatableDefineFormPlugin_0", "fi-fgptas-formplugin", new Object[0])+((TextFieldCfg)fieldCfg).getMaxLength(),rowIndex, parentRowIndex);
            }
        } else if (KEY_FIELDPROPERTY.equals(propName)) {
            // Clearing the display text also clears the JSON, which keeps the two in step.
            if (propValue == null || propValue.toString().isEmpty()) {
                model.setValue("fieldpropertyjson_tag", "", rowIndex, parentRowIndex);
            }
        } else if (KEY_DATASOURCE.equals(propName)) { // 数据来源为"1"时检索插件必录
            // The retrieval plugin field is required only while the data source is "1".
            String datasource = (String) getModel().getValue(KEY_DATASOURCE);
            TextEdit textEdit = (TextEdit) this.getView().getControl(KEY_RETRIEVALPLUGIN);
            textEdit.setMustInput("1".equals(datasource));
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        IDataModel model = getModel();
        // Each new data table starts with one row, the preset organization field with code org and
        // type Org; its ispreset flag later blocks deleting it.
        model.createNewEntryRow(KEY_ENTRY);
        getModel().setValue("fieldnumber", "org");
        getModel().setValue("fieldname", ResManager.loadKDString("组织", "DatatableDefineFormPlugin_1",
                "fi-fgptas-formplugin", new Object[0]));
        getModel().setValue("fielddesc", ResManager.loadKDString("组织", "DatatableDefineFormPlugin_1",
                "fi-fgptas-formplugin", new Object[0]));
        getModel().setValue("fieldtype", "Org");
        getModel().setValue("ispreset", true);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String key = formOperate.getOperateKey();
        // 删除分录时如果单据已生成业务数据，则不允许删除分录
        if (OP_ENTRYDELETE.equalsIgnoreCase(key)) {
            // Deletion is judged only on the current row.
            int selectRow = getModel().getEntryCurrentRowIndex(KEY_ENTRY);
            boolean isPreset = (boolean) getModel().getValue("ispreset", selectRow);
            String isCheckMeta = (String) getModel().getValue("fcheckmeta", selectRow);
            // 预置字段不允许删除
            if (isPreset) {
                this.getView().showTipNotification(ResManager.loadKDString("预置字段不能删除", "DatatableDefineFormPlugin_4", "fi-fgptas-formplugin", new Object[0]));
                args.setCancel(true);
                return;
            }
            // A flag of "1" means the table must be checked for stored data. If data exists, the
            // delete is refused. Otherwise the flag is set to "2" and this delete is still
            // cancelled, so the row stays; a later delete sees "2" and goes ahead.
            if ("1".equals(isCheckMeta)){
                // 如果已存在数据，则不允许删除
                String number = (String) getModel().getValue("number");
                if (this.hasBizData(number)) {
                    this.getView().showTipNotification(ResManager.loadKDString("已存在业务数据，字段不允许被删除", "DatatableDefineFormPlugin_2", "fi-fgptas-formplugin", new Object[0]));
                    args.setCancel(true);
                    return;
                } else {
                    getModel().setValue("fcheckmeta", "2",selectRow);
                    args.setCancel(true);
                }
            }
        } else if ("save".equals(key)) { // 编码、数据表是否重复
            // The checks run in order, each one cancels the save itself, and the first failure
            // skips the rest.
            boolean isRepeat = this.checkNumberRepeat(args);
            if (isRepeat) {
                return;
            }
             isRepeat = this.checkDescFixedvalue(args);
            if (isRepeat) {
                return;
            }
        }
    }

    private boolean checkDescFixedvalue(BeforeDoOperationEventArgs args) {
        DynamicObjectCollection entryEntity = getModel().getEntryEntity(KEY_ENTRY);
        List<String> fieldnames = new ArrayList<>(entryEntity.size());
        // Collects every row's field name, and returns at the first query-condition row that has
        // neither a description in the current locale nor a fixed value.
        for (DynamicObject dynamicObject : entryEntity) {
            fieldnames.add(dynamicObject.getString("fieldname"));
            boolean fieldquery = dynamicObject.getBoolean("fieldquery");
            if (fieldquery) {
                ILocaleString fielddesc = dynamicObject.getLocaleString("fielddesc");
                String fixedvalue = dynamicObject.getString(KEY_FIXEDVALUE);
                // Because && binds tighter than ||, this reads as: description present, or fixed
                // value present.
                if (fielddesc != null && !StringUtils.isEmpty(fielddesc.getLocaleValue()) || !StringUtils.isEmpty(fixedvalue)) {
                    continue;
                }
                this.getView().showTipNotification(ResManager.loadKDString("请输入条件字段的字段描述或固定值", "DatatableDefineFormPlugin_9", "fi-fgptas-formplugin", new Object[0]));
                args.setCancel(true);
                return true;
            }
        }
        // Blank names are dropped before counting, and the comparison is case-sensitive. Example:
        // names A, A and empty leave [A, A], whose set has size 1, which is less than 2, so the
        // save is cancelled.
        List<String> list = fieldnames.stream().filter(StringUtils::isNotBlank).collect(Collectors.toList());
        Set<String> fieldnameSet = new HashSet<>(list);
        if (fieldnameSet.size() < list.size()) {
            this.getView().showTipNotification(ResManager.loadKDString("数据表字段名称重复", "DatatableDefineFormPlugin_10", "fi-fgptas-formplugin", new Object[0]));
            args.setCancel(true);
            return true;
        }
        return false;
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent event) {

    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
    }

    /**
     * 编码去空格并统一小写，没有以ISV前缀开头时加上ISV前缀
     *
     */
    private String amendNumber(String original) {
        // A null or empty code stays empty, with no prefix added.
        if (StringUtils.isEmpty(original)) {
            return "";
        }
        // Only the space character is removed; the lower-casing uses the English locale.
        String result = original.replace(" ", "").toLowerCase(Locale.ENGLISH);
        final String isvPrefix = DatatableDefineFormPlugin.getIsvPrefix();
        if (!result.startsWith(isvPrefix)) {
            result = isvPrefix + result;
        }
        return result;
    }

    public static String getIsvPrefix() {
        // The prefix is the current ISV id in lower case followed by an underscore.
        String isvId = ISVService.getISVInfo().getId().toLowerCase();
        return isvId + "_";
    }

    /**
     * 检查字段编码是否重复
     */
    private boolean checkModelAllNumberRepeat() {
        IDataModel model = getModel();
        DynamicObjectCollection entitys = model.getEntryEntity(KEY_ENTRY);
        // Blank codes are ignored and the rest are compared in lower case. Example: org, abc_a,
        // ABC_A gives 3 codes but 2 distinct ones, so repeat is true and an error is shown.
        List<String> numberList = entitys.stream().map(dynamicObject -> dynamicObject.getString("fieldnumber")).filter(StringUtils::isNotBlank).map(String::toLowerCase).collect(Collectors.toList());
        Set<String> numberSet = new HashSet<>(numberList);
        boolean repeat = numberSet.size() < numberList.size();
        if (repeat) {
            this.getView().showErrorNotification(ResManager.loadKDString("编码已存在,请重新输入。", "DatatableDefineFormPlugin_5", "fi-fgptas-formplugin", new Object[0]));
        }
        return repeat;
    }
    /**
     * 保存编辑页面时查询是否有业务数据标识
     */
    @SuppressWarnings("unused")
    private void saveExistBizDataStatus() {
        // Stores whether the table already holds rows under HAS_BIZ_DATA_KEY in the page cache, as
        // a string.
        String number = (String) this.getModel().getValue("number");
        boolean hasMetadata = MetadataDao.checkNumber(number);
        // 如果元数据不存在，则没有业务数据
        if (!hasMetadata) {
            getPageCache().put(DatatableDefineFormPlugin.HAS_BIZ_DATA_KEY, String.valueOf(Boolean.FALSE));
        }
        boolean hasBizData = this.hasBizData(number);
        getPageCache().put(DatatableDefineFormPlugin.HAS_BIZ_DATA_KEY, String.valueOf(hasBizData));
    }

    /**
     * 判断数据表是否存在数据
     */
    private boolean hasBizData(String number) {
        boolean hasBizData = false;
        // 编码拼入表名，只接受字母、数字和下划线
        if (number == null || !numberPattern.matcher(number).matches()) {
            return hasBizData;
        }
        // Looks on the fi route for one fid in table t_<number>; any row counts as data. For
        // example, the code abc_tbl runs select top 1 fid from t_abc_tbl, and the DataSet is
        // closed by try-with-resources.
        DBRoute dbRoute = DBRoute.of("fi");
        String algoKey = this.getClass() + ".existDatatableBizData";
        try (DataSet ds =
                     DB.queryDataSet(algoKey, dbRoute, String.format("select top 1 fid from t_%s", number))) {
            if (!ds.isEmpty()) {
                hasBizData = true;
            }
        }
        return hasBizData;
    }

    /**
     * 检查保存时 是否编码、数据表相同
     */
    private boolean checkNumberRepeat(BeforeDoOperationEventArgs args) {
        // The checks apply only when a new bill is being added; for any other status the save goes
        // ahead.
        final BillShowParameter bsp = (BillShowParameter) this.getView().getFormShowParameter();
        BillOperationStatus billStatus = bsp.getBillStatus();
        if (billStatus != BillOperationStatus.ADDNEW) {
            return false;
        }

        // 检查编码
        String number = (String) getModel().getValue("number");
        // An empty code passes this check.
        if (StringUtils.isEmpty(number)) {
            return false;
        }
        // With the t_ table prefix, a 23-character code yields a table name of at most 25
        // characters.
        if (number.length() > 23) {
            this.getView().showErrorNotification(ResManager.loadKDString("编码输入长度超出限定范围[0,23]。", "DatatableDefineFormPlugin_7", "fi-fgptas-formplugin", new Object[0]));
            args.setCancel(true);
            return true;
        }
        // 检查元数据编码
        boolean numberRepeat = MetadataDao.checkNumber(number);
        // 检查数据库表
        String tableName = "t_" + number;
        boolean tableRepeat = DB.exitsTable(DBRoute.of("fi"), tableName);
        if (numberRepeat || tableRepeat) {
            this.getView().showTipNotification(ResManager.loadKDString("编码或对应表名重复", "DatatableDefineFormPlugin_3", "fi-fgptas-formplugin", new Object[0]));
            args.setCancel(true);
            return true;
        }
        // The name is checked against metadata names using its value in the current locale.
        OrmLocaleValue name = (OrmLocaleValue)getModel().getValue("name");
        boolean checkName = MetadataDao.checkName(name.getLocaleValue());
        if (checkName) {
            this.getView().showTipNotification(ResManager.loadKDString("数据表配置名称重复", "DatatableDefineFormPlugin_8", "fi-fgptas-formplugin", new Object[0]));
            args.setCancel(true);
            return true;
        }
        return false;
    }

    private boolean currencyChangeNumber(String newNum ,String oldNum) {
        // No Amount row can refer to an empty code, so the method returns false without scanning.
        if(oldNum == null || oldNum.isEmpty())
            return false;
        boolean needUpdateView = false;
        IDataModel model = getModel();
        DynamicObjectCollection entryEntityList = model.getEntryEntity(KEY_ENTRY);
        // Only Amount rows are examined. A row is skipped if its JSON parses to null or its
        // currencyFieldId differs from oldNum.
        for (DynamicObject subEn : entryEntityList){
                if(!"Amount".equals(subEn.getString("fieldtype")))
                    continue;
                final String oldJson = subEn.getString("fieldpropertyjson_tag");
                final JSONObject jsonObject=JSONObject.parseObject(oldJson);
                if(jsonObject != null && oldNum.equals(jsonObject.getString("currencyFieldId"))){
                    // With no new code, the row's JSON and display text are cleared and a refresh
                    // is requested. Otherwise only currencyFieldId is rewritten, and no refresh is
                    // requested. Both writes are wrapped in beginInit and endInit.
                    if(newNum == null || newNum.isEmpty()){
                        getModel().beginInit();
                        subEn.set("fieldpropertyjson_tag","");
                        subEn.set(KEY_FIELDPROPERTY,"");
                        getModel().endInit();
                        needUpdateView = true;
                    }
                    else{
                        jsonObject.put("currencyFieldId", newNum);
                        getModel().beginInit();
                        subEn.set("fieldpropertyjson_tag",jsonObject.toJSONString());
                        getModel().endInit();
                    }
                }
            }
        return needUpdateView;
    }

    // 是否包含中文字符
    public static boolean containsChineseChar(String input) {
        // Returns false for null or empty input, and true at the first character that falls in one
        // of the listed blocks.
        if (input == null || input.isEmpty()) return false;
        for (char c : input.toCharArray()) {
            if (isChineseChar(c))
                return true;
        }
        return false;
    }
    private static boolean isChineseChar(char c) {
       // Punctuation and fullwidth forms also count. For example, the fullwidth comma U+FF0C lies
       // in HALFWIDTH_AND_FULLWIDTH_FORMS, so "abc，" contains a Chinese character.
       Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
        return ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B
                || ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS;
    }
}
