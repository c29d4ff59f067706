/*
 * Converts one stored work-bill record into a WorkBillConfigDTO. The DTO carries the form name,
 * number and entity id, a table name built as "t_" plus the number, a database route key, and a
 * single container config that holds every field config. createFieldApCfgs walks the bill's
 * "entryentity" rows and picks a per-type factory by "fieldtype". Each factory reads the row's
 * "fieldpropertyjson_tag" JSON with fastjson, and setCommonProperty then applies the row-level
 * settings. Rows and containers flagged "2" go to deletion lists and the rest to update lists.
 * Fields that point at other fields record field numbers in a shared map, which setRefProperty
 * resolves to ids through a number-to-id map filled row by row.
 */
package kd.fi.fgptas.business.datatable.builder;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.db.DBRoute;
import kd.bos.entity.property.RefProp;
import kd.bos.metadata.entity.commonfield.ComboItem;
import kd.bos.util.StringUtils;
import kd.fi.fgptas.business.datatable.WorkBillConfigDTO;
import kd.fi.fgptas.business.datatable.containercfg.AdvConApCfg;
import kd.fi.fgptas.business.datatable.containercfg.ContainerApCfg;
import kd.fi.fgptas.business.datatable.containercfg.FieldsetPanelApCfg;
import kd.fi.fgptas.business.datatable.fieldcfg.AccountFieldCfg;
import kd.fi.fgptas.business.datatable.fieldcfg.AmountFieldCfg;
import kd.fi.fgptas.business.datatable.fieldcfg.AssistantFieldCfg;
import kd.fi.fgptas.business.datatable.fieldcfg.BasedataFieldCfg;
import kd.fi.fgptas.business.datatable.fieldcfg.BigIntFieldCfg;
import kd.fi.fgptas.business.datatable.fieldcfg.BillNoFieldCfg;
import kd.fi.fgptas.business.datatable.fieldcfg.BillStatusFieldCfg;
import kd.fi.fgptas.business.datatable.fieldcfg.CheckBoxFieldCfg;
import kd.fi.fgptas.business.datatable.fieldcfg.ComboFieldCfg;
import kd.fi.fgptas.business.datatable.fieldcfg.CreateDateFieldCfg;
import kd.fi.fgptas.business.datatable.fieldcfg.CreaterFieldCfg;
import kd.fi.fgptas.business.datatable.fieldcfg.CurrencyFieldCfg;
import kd.fi.fgptas.business.datatable.fieldcfg.CustomerFieldCfg;
import kd.fi.fgptas.business.datatable.fieldcfg.DateFieldCfg;
import kd.fi.fgptas.business.datatable.fieldcfg.DateRangeFieldCfg;
import kd.fi.fgptas.business.datatable.fieldcfg.DateTimeFieldCfg;
import kd.fi.fgptas.business.datatable.fieldcfg.DecimalFieldCfg;
import kd.fi.fgptas.business.datatable.fieldcfg.FieldApCfg;
import kd.fi.fgptas.business.datatable.fieldcfg.IntegerFieldCfg;
import kd.fi.fgptas.business.datatable.fieldcfg.LargeTextFieldCfg;
import kd.fi.fgptas.business.datatable.fieldcfg.MaterielFieldCfg;
import kd.fi.fgptas.business.datatable.fieldcfg.ModifierFieldCfg;
import kd.fi.fgptas.business.datatable.fieldcfg.ModifyDateFieldCfg;
import kd.fi.fgptas.business.datatable.fieldcfg.MulComboFieldCfg;
import kd.fi.fgptas.business.datatable.fieldcfg.MuliLangTextFieldCfg;
import kd.fi.fgptas.business.datatable.fieldcfg.OrgFieldCfg;
import kd.fi.fgptas.business.datatable.fieldcfg.PriceFieldCfg;
import kd.fi.fgptas.business.datatable.fieldcfg.QtyFieldCfg;
import kd.fi.fgptas.business.datatable.fieldcfg.SupplierFieldCfg;
import kd.fi.fgptas.business.datatable.fieldcfg.TextAreaFieldCfg;
import kd.fi.fgptas.business.datatable.fieldcfg.TextFieldCfg;
import kd.fi.fgptas.business.datatable.fieldcfg.TimeFieldCfg;
import kd.fi.fgptas.business.datatable.fieldcfg.TimeRangeFieldCfg;
import kd.fi.fgptas.business.datatable.fieldcfg.UnitFieldCfg;
import kd.fi.fgptas.business.datatable.fieldcfg.UserFieldCfg;

/**
 * Stateless helper made only of static methods. The maps and lists each call creates are local to
 * that call.
 */
public class WorkBillConfigDTOBuilder {

    /**
     * Route name passed to DBRoute.of; its route key becomes the DTO's DB route.
     */
    private final static String SSC = "fi";


    /**
     * 基础信息面板名称
     */
    private final static String BASE_INFO_PANEL_ID = "mqK0FWAH2I";

    /**
     * 凭证信息面板名称
     */
    private final static String VOUCHER_INFO_PANEL_ID = "afICmAMcxB";

    /**
     * Builds the DTO from the bill's "name", "number" and "entityid" values. The name is wrapped
     * by convert2LocaleName, so a plain String becomes a zh_CN LocaleString. The table name
     * prefixes the number, so a number of "wb001" gives "t_wb001". The form number is used
     * unchanged, both as the DTO number and inside the table name.
     */
    public static WorkBillConfigDTO createWorkBillConfigDTO(String bizAppId, DynamicObject workBill){
        String formName = workBill.getString("name");
        String formNumber = workBill.getString("number");
        WorkBillConfigDTO billConfig = new WorkBillConfigDTO(bizAppId);
        billConfig.setFormName(convert2LocaleName(formName));
        billConfig.setFormNumber(formNumber);
        billConfig.setDBRoute(DBRoute.of(SSC).getRouteKey());
        billConfig.setTableName("t_"+formNumber);
        billConfig.setFormId(workBill.getString("entityid"));
        // Runs last. It fills the DTO's container and deleted-container lists from the bill's
        // field rows.
        parseContainerCfg(workBill, billConfig);
        return billConfig;
    }


    /**
     * Builds exactly one container for the whole bill and puts it either in the container list or
     * in the deleted-container list of billConfig. panelType and panelId are fixed locals here, so
     * the fieldset branch runs. In that branch the panel is marked preset and given the base-info
     * id.
     */
    private static void parseContainerCfg(DynamicObject dynamicObject, WorkBillConfigDTO billConfig) {
        DynamicObjectCollection entryentity = dynamicObject.getDynamicObjectCollection("entryentity");
        List<ContainerApCfg> containerApCfgs = new ArrayList<>();
        // Receives the container only when the bill's "pcheckmeta" is "2". Otherwise it stays
        // empty.
        List<ContainerApCfg> delContainerApCfgs = new ArrayList<>();
        String panelType = "0";
        String panelId = BASE_INFO_PANEL_ID;
        ContainerApCfg containerApCfg = null;
        // "0" selects a fieldset panel. Any other type selects an advanced container, which gets
        // no preset flag and no id.
        if(panelType.equalsIgnoreCase("0")){
            FieldsetPanelApCfg fieldsetPanelApCfg = new FieldsetPanelApCfg();
            if(panelId.equalsIgnoreCase(BASE_INFO_PANEL_ID)||panelId.equalsIgnoreCase(VOUCHER_INFO_PANEL_ID)){
                //只有基础信息和凭证信息面板设置为预置面板
                fieldsetPanelApCfg.setPreset(true);
                // The id is assigned only inside the preset check, so a fieldset panel with any
                // other id keeps the id its class starts with.
                fieldsetPanelApCfg.setId(panelId);
            }
            containerApCfg = fieldsetPanelApCfg;
        }else {
            // Advanced container path. It shares every setting applied below the if/else.
            AdvConApCfg advConApCfg = new AdvConApCfg();
            containerApCfg = advConApCfg;
        }
        // Fixed key "fs_baseinfo", index 1 and not hidden. The display name comes from the bill's
        // own name, not from a panel name.
        containerApCfg.setContainerApKey("fs_baseinfo");
        containerApCfg.setName(convert2LocaleName(dynamicObject.getString("name")));
        containerApCfg.setIndex(1);
        containerApCfg.setHidden(false);
        // Read before the fields are built, but only used after the container is complete, to
        // choose its target list.
        String pCheckMeta = dynamicObject.getString("pcheckmeta");

        // The entry collection is converted once. The returned map always holds both keys, so the
        // two lookups below never yield null.
        Map<String, List<FieldApCfg>> fieldApCfgs = createFieldApCfgs(dynamicObject.getDynamicObjectCollection("entryentity"));
        List<FieldApCfg> delFieldCfgLi = fieldApCfgs.get("del");
        List<FieldApCfg> fieldCfgLi = fieldApCfgs.get("update");

        // Both field lists are attached whatever list the container ends up in, so a deleted
        // container still carries its fields.
        containerApCfg.setDelFieldCfgLi(delFieldCfgLi);
        containerApCfg.setFieldCfgLi(fieldCfgLi);
        // For example, "pcheckmeta" = "2" leaves the container list empty and puts one entry in
        // the deleted list. Any other value, including null, does the reverse, because
        // "2".equals(null) is false.
        if("2".equals(pCheckMeta)){
            delContainerApCfgs.add(containerApCfg);
        }else {
            containerApCfgs.add(containerApCfg);
        }
        // Both lists are always set on the DTO, and one of them is always empty.
        billConfig.setContainerCfgLi(containerApCfgs);
        billConfig.setDelContainerCfgLi(delContainerApCfgs);
    }


    /**
     * Returns a map with exactly two keys. "update" holds configs for rows not flagged "2" and
     * "del" holds configs for rows flagged "2". Within each list the configs keep the collection's
     * row order, and rows whose type has no factory are dropped. Field references are resolved by
     * number during the same pass.
     */
    public static Map<String,List<FieldApCfg>> createFieldApCfgs(DynamicObjectCollection dynamicObjects) {
        // Capacity 2 matches the two keys put at the end.
        Map<String,List<FieldApCfg>> result = new HashMap<>(2);
        List<FieldApCfg> fieldApCfgs = new ArrayList<>(dynamicObjects.size());
        List<FieldApCfg> delFieldApCfgs = new ArrayList<>(dynamicObjects.size());
        //依赖字段配置
        Map<FieldApCfg, List<String>> fieldCfgFNumber = new HashMap<>();
        // Maps each row's "fieldnumber" to the id of the config built for it. setCommonProperty
        // fills it and setRefProperty reads it. A repeated field number overwrites the earlier id.
        Map<String, String> fNumberIdMap = new HashMap<>();
        // Rows are handled in collection order. That order decides when a forward reference can
        // first be resolved.
        for(DynamicObject field:dynamicObjects) {
            String fieldType = field.getString("fieldtype");
            String fieldProperty = field.getString("fieldpropertyjson_tag");
            FieldApCfg fieldApCfg = null;
            // The string switch needs a non-null "fieldtype"; a null value throws
            // NullPointerException. The match is case-sensitive, so "text" is not "Text" and falls
            // to default.
            switch (fieldType){
                case "Text":
                    fieldApCfg = createTextFieldCfg(fieldProperty);
                    break;
                case "LargeText":
                    fieldApCfg = createLargeTextFieldCfg(fieldProperty);
                    break;
                case "TextArea":
                    fieldApCfg = createTextAreaFieldCfg(fieldProperty);
                    break;
                case "MuliLangText":
                    fieldApCfg = createMultLangTextFieldCfg(fieldProperty);
                    break;
                case "Date":
                    fieldApCfg = createDateFieldCfg(fieldProperty);
                    break;
                case "DateTime":
                    fieldApCfg = createDateTimeFieldCfg(fieldProperty);
                    break;
                case "DateRange":
                    fieldApCfg = createDateRangeFieldCfg(fieldProperty);
                    break;
                case "Time":
                    fieldApCfg = createTimeFieldCfg(fieldProperty);
                    break;
                case "TimeRange":
                    fieldApCfg = createTimeRangeFieldCfg(fieldProperty);
                    break;
                case "CheckBox":
                    fieldApCfg = createCheckBoxFieldCfg(fieldProperty);
                    break;
                case "Combo":
                    fieldApCfg = createComboFieldCfg(fieldProperty);
                    break;
                case "MulCombo":
                    fieldApCfg = createMultComboFieldCfg(fieldProperty);
                    break;
                case "Basedata":
                    fieldApCfg = createBaseDataFieldCfg(fieldProperty);
                    break;
                case "User":
                    fieldApCfg = createUserFieldCfg(fieldProperty);
                    break;
                case "Org":
                    fieldApCfg = createOrgFieldCfg(fieldProperty);
                    break;
                case "Currency":
                    fieldApCfg = createCurrencyFieldCfg(fieldProperty);
                    break;
                case "Account":
                    // Account, Unit, Amount, Qty, Price and Assistant also get fieldCfgFNumber,
                    // because they point at other fields by number and record those numbers for
                    // setRefProperty.
                    fieldApCfg = createAccountFieldCfg(fieldProperty,fieldCfgFNumber);
                    break;
                case "Customer":
                    fieldApCfg = createCustomerFieldCfg(fieldProperty);
                    break;
                case "Supplier":
                    fieldApCfg = createSupplierFieldCfg(fieldProperty);
                    break;
                case "Materiel":
                    fieldApCfg = createMaterielFieldCfg(fieldProperty);
                    break;
                case "Unit":
                    fieldApCfg = createUnitFieldCfg(fieldProperty,fieldCfgFNumber);
                    break;
                case "Decimal":
                    fieldApCfg = createDecimalFieldCfg(fieldProperty);
                    break;
                case "Integer":
                    fieldApCfg = createIntegerFieldCfg(fieldProperty);
                    break;
                case "BigInt":
                    fieldApCfg = createBigIntegerFieldCfg(fieldProperty);
                    break;
                case "Amount":
                    fieldApCfg = createAmountFieldCfg(fieldProperty,fieldCfgFNumber);
                    break;
                case "Qty":
                    fieldApCfg = createQtyFieldCfg(fieldProperty,fieldCfgFNumber);
                    break;
                case "Price":
                    fieldApCfg = createPriceFieldCfg(fieldProperty,fieldCfgFNumber);
                    break;
                case "BillNo":
                    fieldApCfg = createBillNoFieldCfg(fieldProperty);
                    break;
                case "BillStatus":
                    fieldApCfg = createBillStatusFieldCfg(fieldProperty);
                    break;
                case "CreateDate":
                    fieldApCfg = createCreateDateFieldCfg(fieldProperty);
                    break;
                case "ModifyDate":
                    fieldApCfg = createModifyDateFieldCfg(fieldProperty);
                    break;
                case "Modifier":
                    fieldApCfg = createModifierFieldCfg(fieldProperty);
                    break;
                case "Creater":
                    fieldApCfg = createCreaterFieldCfg(fieldProperty);
                    break;
                case "Assistant":
                    fieldApCfg = createAssistantFieldCfg(fieldProperty,fieldCfgFNumber);
                    break;
                // Unknown types leave fieldApCfg null, and the row then appears in neither list.
                default:
                    break;
            }
            if(fieldApCfg != null){
                // Same "2" convention as the container's "pcheckmeta". It is read only for rows
                // that produced a config.
                String fieldCheckMeta = field.getString("fcheckmeta");
                // The row's "seq" becomes the field's index, so ordering follows the stored
                // sequence, not list position.
                fieldApCfg.setIndex(field.getInt("seq"));
                // Must run before setRefProperty. It registers this row's number-to-id pair, which
                // a dependent field may be waiting for.
                setCommonProperty(fieldApCfg, field, fNumberIdMap);
                // Runs after every kept row over all dependents recorded so far, so forward
                // references get filled in later. For example, an amount at seq 1 refers to "cur"
                // and the currency field arrives at seq 2. After row 1 the lookup gives null.
                // After row 2 the id is found and overwrites the null.
                setRefProperty(fieldCfgFNumber,fNumberIdMap);
                if("2".equals(fieldCheckMeta)){
                    delFieldApCfgs.add(fieldApCfg);
                }else {
                    fieldApCfgs.add(fieldApCfg);
                }

            }
        }
        // Keys "update" and "del" are the ones parseContainerCfg reads back.
        result.put("update",fieldApCfgs);
        result.put("del",delFieldApCfgs);
        return result;
    }

    /**
     * Text, large text, area and bill number configs all go through setTextCommonProperty, which
     * ignores a null parse result.
     */
    private static FieldApCfg createTextFieldCfg(String fieldJsonString) {
        TextFieldCfg textFieldCfg = new TextFieldCfg();
        JSONObject jsonObject = JSONObject.parseObject(fieldJsonString);
        setTextCommonProperty(textFieldCfg, jsonObject);
        return textFieldCfg;
    }

    private static FieldApCfg createLargeTextFieldCfg(String fieldJsonString) {
        LargeTextFieldCfg largeTextFieldCfg = new LargeTextFieldCfg();
        JSONObject jsonObject = JSONObject.parseObject(fieldJsonString);
        setTextCommonProperty(largeTextFieldCfg, jsonObject);
        return largeTextFieldCfg;
    }

    private static FieldApCfg createTextAreaFieldCfg(String fieldJsonString) {
        TextAreaFieldCfg textAreaFieldCfg = new TextAreaFieldCfg();
        JSONObject jsonObject = JSONObject.parseObject(fieldJsonString);
        setTextCommonProperty(textAreaFieldCfg, jsonObject);
        return textAreaFieldCfg;
    }

    /**
     * A null parse result returns the bare config. Otherwise text settings are applied first, then
     * "gl" and "mutiLine" only when the JSON holds them, so absent flags keep the class defaults.
     */
    private static FieldApCfg createMultLangTextFieldCfg(String fieldJsonString) {
        MuliLangTextFieldCfg muliLangTextFieldCfg = new MuliLangTextFieldCfg();
        JSONObject jsonObject = JSONObject.parseObject(fieldJsonString);
        if(jsonObject ==null){
            return muliLangTextFieldCfg;
        }
        setTextCommonProperty(muliLangTextFieldCfg, jsonObject);
        Boolean gl = jsonObject.getBoolean("gl");
        Boolean mutiLine = jsonObject.getBoolean("mutiLine");
        if(gl != null){
            muliLangTextFieldCfg.setGl(gl);
        }
        if(mutiLine != null){
            muliLangTextFieldCfg.setMutiLine(mutiLine);
        }
        return muliLangTextFieldCfg;
    }

    /**
     * Date, date-time, create-date and modify-date configs share setDateTimeCommonProperty, so
     * DateFieldCfg must be usable as a DateTimeFieldCfg.
     */
    private static FieldApCfg createDateTimeFieldCfg(String fieldJsonString) {
        DateTimeFieldCfg dateTimeFieldCfg = new DateTimeFieldCfg();
        JSONObject jsonObject = JSONObject.parseObject(fieldJsonString);
        setDateTimeCommonProperty(dateTimeFieldCfg, jsonObject);
        return dateTimeFieldCfg;
    }

    private static FieldApCfg createDateFieldCfg(String fieldJsonString) {
        DateFieldCfg dateFieldCfg = new DateFieldCfg();
        JSONObject jsonObject = JSONObject.parseObject(fieldJsonString);
        setDateTimeCommonProperty(dateFieldCfg, jsonObject);
        return dateFieldCfg;
    }

    /**
     * The default value and both field names are copied even when null. The start and end keys are
     * set only when non-empty, so a blank key keeps the config's own key. "regionType" is applied
     * only when present.
     */
    private static FieldApCfg createDateRangeFieldCfg(String fieldJsonString) {
        DateRangeFieldCfg dateRangeFieldCfg = new DateRangeFieldCfg();
        JSONObject jsonObject = JSONObject.parseObject(fieldJsonString);
        if(jsonObject == null){return dateRangeFieldCfg;}

        String defValue = jsonObject.getString("defValue");
        String startDateFieldKey = jsonObject.getString("startDateFieldKey");
        String startDateFieldName = jsonObject.getString("startDateFieldName");
        String endDateFieldKey = jsonObject.getString("endDateFieldKey");
        String endDateFieldName = jsonObject.getString("endDateFieldName");
        Integer regionType = jsonObject.getInteger("regionType");
        dateRangeFieldCfg.setDefValue(defValue);
        if(StringUtils.isNotEmpty(startDateFieldKey)){
            dateRangeFieldCfg.setStartDateFieldKey(startDateFieldKey);
        }
        dateRangeFieldCfg.setStartDateFieldName(startDateFieldName);
        if(StringUtils.isNotEmpty(endDateFieldKey)){
            dateRangeFieldCfg.setEndDateFieldKey(endDateFieldKey);
        }
        dateRangeFieldCfg.setEndDateFieldName(endDateFieldName);
        if(regionType != null) {
            dateRangeFieldCfg.setRegionType(regionType);
        }
        return dateRangeFieldCfg;
    }

    private static FieldApCfg createTimeFieldCfg(String fieldJsonString) {
        TimeFieldCfg timeFieldCfg = new TimeFieldCfg();
        return timeFieldCfg;
    }

    /**
     * Same key handling as the date range for the start side. The names are copied even when null,
     * and there is no default value or region type here.
     */
    private static FieldApCfg createTimeRangeFieldCfg(String fieldJsonString) {
        TimeRangeFieldCfg timeRangeFieldCfg = new TimeRangeFieldCfg();
        JSONObject jsonObject = JSONObject.parseObject(fieldJsonString);
        if(jsonObject == null){return timeRangeFieldCfg;}
        String startDateFieldKey = jsonObject.getString("startDateFieldKey");
        String startDateFieldName = jsonObject.getString("startDateFieldName");
        String endDateFieldKey = jsonObject.getString("endDateFieldKey");
        String endDateFieldName = jsonObject.getString("endDateFieldName");
        if(StringUtils.isNotEmpty(startDateFieldKey)){
            timeRangeFieldCfg.setStartDateFieldKey(startDateFieldKey);
        }
        timeRangeFieldCfg.setStartDateFieldName(startDateFieldName);
        if(StringUtils.isNotEmpty(endDateFieldKey)) {
            timeRangeFieldCfg.setEndDateFieldKey(endDateFieldKey);
        }
        timeRangeFieldCfg.setEndDateFieldKey(endDateFieldKey);
        timeRangeFieldCfg.setEndDateFieldName(endDateFieldName);

        return timeRangeFieldCfg;
    }

    /**
     * "showStyle" and "defValue" are applied only when present, so a checkbox without them keeps
     * its class defaults.
     */
    private static FieldApCfg createCheckBoxFieldCfg(String fieldJsonString) {
        CheckBoxFieldCfg checkBoxFieldCfg = new CheckBoxFieldCfg();
        JSONObject jsonObject = JSONObject.parseObject(fieldJsonString);
        if(jsonObject == null) return checkBoxFieldCfg;
        Integer showStyle = jsonObject.getInteger("showStyle");
        Boolean defValue = jsonObject.getBoolean("defValue");
        if(showStyle != null){
            checkBoxFieldCfg.setShowStyle(showStyle);
        }
        if(defValue != null){
            checkBoxFieldCfg.setDefValue(defValue);
        }

        return checkBoxFieldCfg;
    }

    /**
     * Items, default value and value-check flag all come from setComboCommonProperty.
     */
    private static FieldApCfg createComboFieldCfg(String fieldJsonString) {
        ComboFieldCfg comboFieldCfg = new ComboFieldCfg();
        JSONObject jsonObject = JSONObject.parseObject(fieldJsonString);
        setComboCommonProperty(comboFieldCfg, jsonObject);
        return comboFieldCfg;
    }

    /**
     * Returns early on a null parse. Otherwise the combo settings are applied, plus
     * "selectedItemStyle" when it is non-empty.
     */
    private static FieldApCfg createMultComboFieldCfg(String fieldJsonString) {
        MulComboFieldCfg mulComboFieldCfg = new MulComboFieldCfg();
        JSONObject jsonObject = JSONObject.parseObject(fieldJsonString);
        if(jsonObject == null){ return mulComboFieldCfg;}
        setComboCommonProperty(mulComboFieldCfg, jsonObject);
        String selectedItemStyle = jsonObject.getString("selectedItemStyle");
        if(StringUtils.isNotEmpty(selectedItemStyle)){
            mulComboFieldCfg.setSelectedItemStyle(selectedItemStyle);
        }

        return mulComboFieldCfg;
    }

    /**
     * Base-data style configs, including user, org, currency, customer, supplier, materiel, unit,
     * account, creator, modifier and assistant, are all filled by setBaseDataCommonProperty.
     */
    private static FieldApCfg createBaseDataFieldCfg(String fieldJsonString) {
        BasedataFieldCfg basedataFieldCfg = new BasedataFieldCfg();
        JSONObject jsonObject = JSONObject.parseObject(fieldJsonString);
        setBaseDataCommonProperty(basedataFieldCfg, jsonObject);
        return basedataFieldCfg;
    }

    /**
     * setBaseDataCommonProperty checks for null itself, so it can run before this method's own
     * null check. "f7Style" is applied only when present.
     */
    private static FieldApCfg createUserFieldCfg(String fieldJsonString) {
        UserFieldCfg userFieldCfg = new UserFieldCfg();
        JSONObject jsonObject = JSONObject.parseObject(fieldJsonString);
        setBaseDataCommonProperty(userFieldCfg, jsonObject);
        if(jsonObject == null){return userFieldCfg;}
        Integer f7Style = jsonObject.getInteger("f7Style");
        if(f7Style!= null){
            userFieldCfg.setF7Style(f7Style);
        }
        return userFieldCfg;
    }

    private static FieldApCfg createOrgFieldCfg(String fieldJsonString) {
        OrgFieldCfg orgFieldCfg = new OrgFieldCfg();
        JSONObject jsonObject = JSONObject.parseObject(fieldJsonString);
        setBaseDataCommonProperty(orgFieldCfg, jsonObject);
        // "orgFuncs" is copied even when absent, which sets null, while "f7Style" is applied only
        // when present.
        if(jsonObject == null){return orgFieldCfg;}
        Integer f7Style = jsonObject.getInteger("f7Style");
        String orgFuncs = jsonObject.getString("orgFuncs");
        if(f7Style!= null){
            orgFieldCfg.setF7Style(f7Style);
        }
        orgFieldCfg.setOrgFuncs(orgFuncs);


        return orgFieldCfg;
    }

    /**
     * Currency, customer, supplier and materiel add nothing beyond the shared base-data settings.
     */
    private static FieldApCfg createCurrencyFieldCfg(String fieldJsonString) {
        CurrencyFieldCfg currencyFieldCfg = new CurrencyFieldCfg();
        JSONObject jsonObject = JSONObject.parseObject(fieldJsonString);
        setBaseDataCommonProperty(currencyFieldCfg, jsonObject);
        return currencyFieldCfg;
    }

    private static FieldApCfg createCustomerFieldCfg(String fieldJsonString) {
        CustomerFieldCfg customerFieldCfg = new CustomerFieldCfg();
        JSONObject jsonObject = JSONObject.parseObject(fieldJsonString);
        setBaseDataCommonProperty(customerFieldCfg, jsonObject);
        return customerFieldCfg;
    }

    private static FieldApCfg createSupplierFieldCfg(String fieldJsonString) {
        SupplierFieldCfg supplierFieldCfg = new SupplierFieldCfg();
        JSONObject jsonObject = JSONObject.parseObject(fieldJsonString);
        setBaseDataCommonProperty(supplierFieldCfg, jsonObject);
        return supplierFieldCfg;
    }

    private static FieldApCfg createMaterielFieldCfg(String fieldJsonString) {
        MaterielFieldCfg materielFieldCfg = new MaterielFieldCfg();
        JSONObject jsonObject = JSONObject.parseObject(fieldJsonString);
        setBaseDataCommonProperty(materielFieldCfg, jsonObject);
        return materielFieldCfg;
    }

    /**
     * When "materielFieldId" is non-empty, that field number is stored under this config for
     * setRefProperty. Otherwise the unit is never added to the map and its materiel id is left
     * untouched.
     */
    private static FieldApCfg createUnitFieldCfg(String fieldJsonString,Map<FieldApCfg, List<String>> fieldCfgNumberMap) {
        UnitFieldCfg unitFieldCfg = new UnitFieldCfg();
        JSONObject jsonObject = JSONObject.parseObject(fieldJsonString);
        setBaseDataCommonProperty(unitFieldCfg, jsonObject);
        if(jsonObject == null){return unitFieldCfg;}
        String materielFieldId = jsonObject.getString("materielFieldId");
        if(StringUtils.isNotEmpty(materielFieldId)){
            // Double-brace initialisation makes an anonymous ArrayList subclass holding one
            // number. setRefProperty reads it as element 0.
            fieldCfgNumberMap.put(unitFieldCfg,new ArrayList<String>(){{
                add(materielFieldId);
            }});
        }
        Boolean followUnitToChange = jsonObject.getBoolean("followUnitToChange");
        if(followUnitToChange!=null){
            unitFieldCfg.setFollowUnitToChange(followUnitToChange);
        }

        return unitFieldCfg;
    }

    /**
     * Both reference numbers are always recorded, even when absent, in this order: period at index
     * 0, account table at index 1. setRefProperty relies on that order.
     */
    private static FieldApCfg createAccountFieldCfg(String fieldJsonString,Map<FieldApCfg, List<String>> fieldCfgNumberMap) {
        AccountFieldCfg accountFieldCfg = new AccountFieldCfg();
        JSONObject jsonObject = JSONObject.parseObject(fieldJsonString);
        setBaseDataCommonProperty(accountFieldCfg, jsonObject);
        if(jsonObject == null){return accountFieldCfg;}
        Boolean displayFullName = jsonObject.getBoolean("displayFullName");
        Boolean multiVersion = jsonObject.getBoolean("multiVersion");
        String refPeriodFieldId = jsonObject.getString("refPeriodFieldId");
        String refAccTableFieldId = jsonObject.getString("refAccTableFieldId");
        fieldCfgNumberMap.put(accountFieldCfg,new ArrayList<String>(){{
            add(refPeriodFieldId);
            add(refAccTableFieldId);
        }});
        // Display and version flags are applied only when present, after the reference list is
        // recorded.
        if(displayFullName != null){
            accountFieldCfg.setDisplayFullName(displayFullName);
        }
        if(multiVersion != null){
            accountFieldCfg.setMultiVersion(multiVersion);
        }

        return accountFieldCfg;
    }

    /**
     * Decimal, integer, big-integer, amount, quantity and price configs share
     * setDecimalCommonProperty, so each must be usable as a DecimalFieldCfg.
     */
    private static FieldApCfg createDecimalFieldCfg(String fieldJsonString) {
        DecimalFieldCfg decimalFieldCfg = new DecimalFieldCfg();
        JSONObject jsonObject = JSONObject.parseObject(fieldJsonString);
        setDecimalCommonProperty(decimalFieldCfg, jsonObject);
        return decimalFieldCfg;
    }

    private static FieldApCfg createIntegerFieldCfg(String fieldJsonString) {
        IntegerFieldCfg integerFieldCfg = new IntegerFieldCfg();
        JSONObject jsonObject = JSONObject.parseObject(fieldJsonString);
        setDecimalCommonProperty(integerFieldCfg, jsonObject);
        return integerFieldCfg;
    }

    private static FieldApCfg createBigIntegerFieldCfg(String fieldJsonString) {
        BigIntFieldCfg bigIntFieldCfg = new BigIntFieldCfg();
        JSONObject jsonObject = JSONObject.parseObject(fieldJsonString);
        setDecimalCommonProperty(bigIntFieldCfg, jsonObject);
        return bigIntFieldCfg;
    }

    /**
     * Records "currencyFieldId" only when non-empty. setRefProperty then swaps the field number
     * for the currency field's config id.
     */
    private static FieldApCfg createAmountFieldCfg(String fieldJsonString,Map<FieldApCfg, List<String>> fieldFNumberMap) {
        AmountFieldCfg amountFieldCfg = new AmountFieldCfg();
        JSONObject jsonObject = JSONObject.parseObject(fieldJsonString);
        setDecimalCommonProperty(amountFieldCfg, jsonObject);
        if(jsonObject == null){return amountFieldCfg;}
        String currencyFieldId = jsonObject.getString("currencyFieldId");
        if(StringUtils.isNotEmpty(currencyFieldId)){
            fieldFNumberMap.put(amountFieldCfg,new ArrayList<String>(){{
                add(currencyFieldId);
            }});
        }
        // Applied only when present, so an absent key keeps the class default precision type.
        Integer amountPrecisionType = jsonObject.getInteger("amountPrecisionType");
        if(amountPrecisionType != null){
            amountFieldCfg.setAmountPrecisionType(amountPrecisionType);
        }

        return amountFieldCfg;
    }

    /**
     * Records "unitFieldId" only when non-empty, for later resolution to the unit field's id.
     */
    private static FieldApCfg createQtyFieldCfg(String fieldJsonString,Map<FieldApCfg, List<String>> fieldFNumberMap) {
        QtyFieldCfg qtyFieldCfg = new QtyFieldCfg();
        JSONObject jsonObject = JSONObject.parseObject(fieldJsonString);
        setDecimalCommonProperty(qtyFieldCfg, jsonObject);
        if(jsonObject == null){return qtyFieldCfg;}
        String unitFieldId = jsonObject.getString("unitFieldId");
        if(StringUtils.isNotEmpty(unitFieldId)){
            fieldFNumberMap.put(qtyFieldCfg,new ArrayList<String>(){{
                add(unitFieldId);
            }});
        }

        return qtyFieldCfg;
    }

    /**
     * Same currency and precision handling as the amount factory, kept separate so the created
     * object is a PriceFieldCfg.
     */
    private static FieldApCfg createPriceFieldCfg(String fieldJsonString,Map<FieldApCfg, List<String>> fieldFNumberMap) {
        PriceFieldCfg priceFieldCfg = new PriceFieldCfg();
        JSONObject jsonObject = JSONObject.parseObject(fieldJsonString);
        setDecimalCommonProperty(priceFieldCfg, jsonObject);
        if(jsonObject == null){return priceFieldCfg;}
        String currencyFieldId = jsonObject.getString("currencyFieldId");
        if(StringUtils.isNotEmpty(currencyFieldId)){
            fieldFNumberMap.put(priceFieldCfg,new ArrayList<String>(){{
                add(currencyFieldId);
            }});
        }
        Integer amountPrecisionType = jsonObject.getInteger("amountPrecisionType");
        if(amountPrecisionType != null){
            priceFieldCfg.setAmountPrecisionType(amountPrecisionType);
        }

        return priceFieldCfg;
    }


    /**
     * The bill number is treated as text. It reads length, default value and edit style.
     */
    private static FieldApCfg createBillNoFieldCfg(String fieldJsonString) {
        BillNoFieldCfg billNoFieldCfg = new BillNoFieldCfg();
        JSONObject jsonObject = JSONObject.parseObject(fieldJsonString);
        setTextCommonProperty(billNoFieldCfg, jsonObject);
        return billNoFieldCfg;
    }

    /**
     * The bill status is treated as a combo. Its items come from the JSON "items" array.
     */
    private static FieldApCfg createBillStatusFieldCfg(String fieldJsonString) {
        BillStatusFieldCfg billStatusFieldCfg = new BillStatusFieldCfg();
        JSONObject jsonObject = JSONObject.parseObject(fieldJsonString);
        setComboCommonProperty(billStatusFieldCfg, jsonObject);
        return billStatusFieldCfg;
    }

    /**
     * The creation date reuses the date-time settings.
     */
    private static FieldApCfg createCreateDateFieldCfg(String fieldJsonString) {
        CreateDateFieldCfg createDateFieldCfg = new CreateDateFieldCfg();
        JSONObject jsonObject = JSONObject.parseObject(fieldJsonString);
        setDateTimeCommonProperty(createDateFieldCfg, jsonObject);
        return createDateFieldCfg;

    }

    /**
     * The modification date reuses the date-time settings.
     */
    private static FieldApCfg createModifyDateFieldCfg(String fieldJsonString) {
        ModifyDateFieldCfg modifyDateFieldCfg = new ModifyDateFieldCfg();
        JSONObject jsonObject = JSONObject.parseObject(fieldJsonString);
        setDateTimeCommonProperty(modifyDateFieldCfg, jsonObject);
        return modifyDateFieldCfg;
    }

    /**
     * The creator is a base-data field with no extra settings.
     */
    private static FieldApCfg createCreaterFieldCfg(String fieldJsonString) {
        CreaterFieldCfg createrFieldCfg = new CreaterFieldCfg();
        JSONObject jsonObject = JSONObject.parseObject(fieldJsonString);
        setBaseDataCommonProperty(createrFieldCfg, jsonObject);
        return createrFieldCfg;
    }

    /**
     * The modifier is a base-data field with no extra settings.
     */
    private static FieldApCfg createModifierFieldCfg(String fieldJsonString) {
        ModifierFieldCfg modifierFieldCfg = new ModifierFieldCfg();
        JSONObject jsonObject = JSONObject.parseObject(fieldJsonString);
        setBaseDataCommonProperty(modifierFieldCfg, jsonObject);
        return modifierFieldCfg;
    }

    /**
     * "asstTypeId" is stored directly because it is not a field number. "asstParentId" is a field
     * number and is always recorded, even when absent, for resolution in setRefProperty.
     */
    private static FieldApCfg createAssistantFieldCfg(String fieldJsonString,Map<FieldApCfg, List<String>> fieldCfgNumberMap) {
        AssistantFieldCfg assistantFieldCfg = new AssistantFieldCfg();
        JSONObject jsonObject = JSONObject.parseObject(fieldJsonString);
        setBaseDataCommonProperty(assistantFieldCfg, jsonObject);
        if(jsonObject == null){return assistantFieldCfg;}
        String asstTypeId = jsonObject.getString("asstTypeId");
        assistantFieldCfg.setAsstTypeId(asstTypeId);
        String asstParentId = jsonObject.getString("asstParentId");
        fieldCfgNumberMap.put(assistantFieldCfg,new ArrayList<String>(){{
            add(asstParentId);
        }});

        return assistantFieldCfg;
    }


    /**
     * No-op on a null parse result. "defValue" is always copied, null included. Lengths and edit
     * style are applied only when present.
     */
    private static void setTextCommonProperty(TextFieldCfg textFieldCfg,JSONObject jsonObject) {
        if(jsonObject == null){
            return;
        }
        Integer minLength = jsonObject.getInteger("minLength");
        Integer maxLength = jsonObject.getInteger("maxLength");
        String defValue = jsonObject.getString("defValue");
        Integer editStyle = jsonObject.getInteger("editStyle");
        textFieldCfg.setDefValue(defValue);
        if(minLength != null){
            textFieldCfg.setMinLength(minLength);
        }
        if(maxLength != null){
            textFieldCfg.setMaxLength(maxLength);
        }
        if(editStyle != null){
            textFieldCfg.setEditStyle(editStyle);
        }
    }


    /**
     * Dates and the related org are copied as strings even when absent. The time-zone and region
     * types are applied only when present.
     */
    private static void setDateTimeCommonProperty(DateTimeFieldCfg dateTimeFieldCfg,JSONObject jsonObject) {
        if(jsonObject == null){
            return;
        }
        String minDate = jsonObject.getString("minDate");
        String maxDate = jsonObject.getString("maxDate");
        Integer timeZoneTransType = jsonObject.getInteger("timeZoneTransType");
        String relateOrg = jsonObject.getString("relateOrg");
        Integer regionType = jsonObject.getInteger("regionType");
        dateTimeFieldCfg.setMinDate(minDate);
        dateTimeFieldCfg.setMaxDate(maxDate);
        dateTimeFieldCfg.setRelateOrg(relateOrg);
        if(timeZoneTransType != null){
            dateTimeFieldCfg.setTimeZoneTransType(timeZoneTransType);
        }
        if(regionType != null){
            dateTimeFieldCfg.setRegionType(regionType);
        }
    }


    /**
     * Builds combo items from the JSON "items" array, whose entries use capitalised keys "Caption"
     * and "Value". Each item's seq is its array position, so the third entry gets seq 2. Captions
     * pass through convert2LocaleName and become zh_CN text. A missing array adds no items.
     */
    private static void setComboCommonProperty(ComboFieldCfg comboFieldCfg, JSONObject jsonObject) {
        if(jsonObject == null){
            return;
        }
        JSONArray itemArray = jsonObject.getJSONArray("items");
        for(int i=0; itemArray != null && i<itemArray.size(); i++){
            JSONObject item = itemArray.getJSONObject(i);
            String caption = item.getString("Caption");
            String value = item.getString("Value");
            ComboItem comboItem = new ComboItem();
            comboItem.setSeq(i);
            comboItem.setCaption(convert2LocaleName(caption));
            comboItem.setValue(value);
            Object itemVisible = item.get("ItemVisible");
            if(itemVisible != null){
                comboItem.setItemVisible(false);
            }
            comboFieldCfg.addItems(comboItem);
        }
        // The default value is copied even when absent. The check flag comes from getBooleanValue.
        String defValue = jsonObject.getString("defValue");
        Boolean comboValueCheck = jsonObject.getBooleanValue("comboValueCheck");
        comboFieldCfg.setDefValue(defValue);
        if(comboValueCheck!= null){
            comboFieldCfg.setComboValueCheck(comboValueCheck);
        }
    }

    /**
     * No-op on a null parse result. String properties are applied only when non-empty and boolean
     * or integer ones only when present, so absent keys keep the config's existing values.
     */
    private static void setBaseDataCommonProperty(BasedataFieldCfg basedataFieldCfg,JSONObject jsonObject) {
        if(jsonObject == null){return;}
        String baseEntityId = jsonObject.getString("baseEntityId");
        String displayProp = jsonObject.getString("displayProp");
        String numberProp = jsonObject.getString("numberProp");
        String editSearchProp = jsonObject.getString("editSearchProp");
        Integer displayStyle = jsonObject.getInteger("displayStyle");
        Boolean showUsed = jsonObject.getBoolean("showUsed");
        Boolean viewDetails = jsonObject.getBoolean("viewDetails");
        //返回属性
        JSONArray refProps = jsonObject.getJSONArray("refProps");
        if(refProps != null){
            List<String> refPops = refProps.toJavaList(String.class);
            List<RefProp> refPropList = new ArrayList<>(refPops.size());
            for(String ref:refPops){
                refPropList.add(new RefProp(ref));
            }
            basedataFieldCfg.setRefProps(refPropList);
        }
        Boolean openFuzzyQuery = jsonObject.getBoolean("openFuzzyQuery");
        Boolean showFrequent = jsonObject.getBoolean("showFrequent");
        Integer baseDataEditStyle = jsonObject.getInteger("baseDataEditStyle");
        Boolean quickAddNew = jsonObject.getBoolean("quickAddNew");
        // An empty string counts as absent here, so "" never clears a previously set base entity
        // or property.
        if(StringUtils.isNotEmpty(baseEntityId)){
            basedataFieldCfg.setBaseEntityId(baseEntityId);
        }
        if(StringUtils.isNotEmpty(displayProp)){
            basedataFieldCfg.setDisplayProp(displayProp);
        }
        if(StringUtils.isNotEmpty(numberProp)){
            basedataFieldCfg.setNumberProp(numberProp);
        }
        if(StringUtils.isNotEmpty(editSearchProp)){
            basedataFieldCfg.setEditSearchProp(editSearchProp);
        }
        if(displayStyle != null){
            basedataFieldCfg.setDisplayStyle(displayStyle);
        }

        if(showUsed != null){
            basedataFieldCfg.setShowUsed(showUsed);
        }
        if(viewDetails != null){
            basedataFieldCfg.setViewDetails(viewDetails);
        }
        if(openFuzzyQuery != null){
            basedataFieldCfg.setOpenFuzzyQuery(openFuzzyQuery);
        }
        if(showFrequent != null){
            basedataFieldCfg.setShowFrequent(showFrequent);
        }
        if(baseDataEditStyle != null){
            basedataFieldCfg.setBaseDataEditStyle(baseDataEditStyle);
        }
        if(quickAddNew != null){
            basedataFieldCfg.setQuickAddNew(quickAddNew);
        }
    }


    /**
     * No-op on a null parse result. "defValue" is read as a Double and turned into BigDecimal
     * through BigDecimal.valueOf, which uses the double's shortest decimal form. For example, 0.1
     * becomes 0.1, not the long binary expansion that new BigDecimal(0.1) would give.
     */
    private static void setDecimalCommonProperty(DecimalFieldCfg decimalFieldCfg,JSONObject jsonObject) {
        if(jsonObject == null){
            return;
        }
        Integer precision = jsonObject.getInteger("precision");
        Integer scale = jsonObject.getInteger("scale");
        Boolean zeroShow = jsonObject.getBoolean("zeroShow");
        Double defValue = jsonObject.getDouble("defValue");
        String dataScope = jsonObject.getString("dataScope");
        Boolean noDisplayScaleZero = jsonObject.getBoolean("noDisplayScaleZero");
        Boolean enableNull = jsonObject.getBoolean("enableNull");
        if(precision!= null){
            decimalFieldCfg.setPrecision(precision);
        }
        if(scale!= null){
            decimalFieldCfg.setScale(scale);
        }
        if(zeroShow != null){
            decimalFieldCfg.setZeroShow(zeroShow);
        }
        if(defValue!= null){
            decimalFieldCfg.setDefValue(BigDecimal.valueOf(defValue));
        }
        // The data scope is copied even when absent. The other settings are applied only when
        // present.
        decimalFieldCfg.setDataScope(dataScope);
        if(noDisplayScaleZero != null){
            decimalFieldCfg.setNoDisplayScaleZero(noDisplayScaleZero);
        }
        if(enableNull != null){
            decimalFieldCfg.setEnableNull(enableNull);
        }
    }


    /**
     * Sets row-level settings that do not depend on field type. Every field is made visible and
     * required, its key is the row's "fieldnumber", the preset flag comes from "ispreset", and the
     * name is localised. The JSON is parsed again here for the event, lock and visible settings.
     */
    private static void setCommonProperty(FieldApCfg fieldApCfg,DynamicObject field,Map<String,String> fNumberIdMap) {
        String fieldNumber = field.getString("fieldnumber");
        String fieldName = field.getString("fieldname");
        // Fixed values, so setHidden always receives false and setMustInput always receives true.
        Boolean isVisible = true;
        Boolean isMust = true;
        Boolean isPreset = field.getBoolean("ispreset");
        fieldApCfg.setHidden(!isVisible);
        fieldApCfg.setMustInput(isMust);
        fieldApCfg.setKey(fieldNumber);
        fieldApCfg.setPreset(isPreset);
        fieldApCfg.setName(convert2LocaleName(fieldName));
        String fieldProperty = field.getString("fieldpropertyjson_tag");
        JSONObject jsonObject = JSONObject.parseObject(fieldProperty);
        // The field is registered before the JSON null check, so rows without property JSON can
        // still be targets of references.
        fNumberIdMap.put(fieldNumber, fieldApCfg.getId());
        if(jsonObject == null){ return;}
        Boolean fireUpEvt = jsonObject.getBoolean("fireUpEvt");
        String lock = jsonObject.getString("lock");
        String visible = jsonObject.getString("visible");
        // "fireUpEvt" maps onto setFireUpdEvt. Lock and visible strings are applied only when
        // non-empty.
        if(fireUpEvt!=null){
            fieldApCfg.setFireUpdEvt(fireUpEvt);
        }
        if(StringUtils.isNotEmpty(lock)){
            fieldApCfg.setLock(lock);
        }
        if(StringUtils.isNotEmpty(visible)){
            fieldApCfg.setVisible(visible);
        }
    }


    /**
     * Walks every recorded dependent and replaces its stored field numbers with ids from
     * fNumberIdMap. A number not yet registered gives null, which a later call can overwrite. The
     * type checks run in the order written and the first match wins.
     */
    private static void setRefProperty(Map<FieldApCfg, List<String>> fieldCfgFNumber,Map<String,String> fNumberIdMap) {
        for(Map.Entry<FieldApCfg,List<String>> entry: fieldCfgFNumber.entrySet()){
            FieldApCfg fieldApCfg = entry.getKey();
            List<String> refNumbers = entry.getValue();
            if(fieldApCfg instanceof PriceFieldCfg){
                ((PriceFieldCfg)fieldApCfg).setCurrencyFieldId(fNumberIdMap.get(refNumbers.get(0)));
            }else if(fieldApCfg instanceof AmountFieldCfg){
                ((AmountFieldCfg)fieldApCfg).setCurrencyFieldId(fNumberIdMap.get(refNumbers.get(0)));
            }else if(fieldApCfg instanceof QtyFieldCfg){
                ((QtyFieldCfg)fieldApCfg).setUnitFieldId(fNumberIdMap.get(refNumbers.get(0)));
            }else if(fieldApCfg instanceof UnitFieldCfg){
                ((UnitFieldCfg)fieldApCfg).setMaterielFieldId(fNumberIdMap.get(refNumbers.get(0)));
            }else if(fieldApCfg instanceof AccountFieldCfg){
                // Index 0 is the period reference and index 1 is the account-table reference,
                // matching the order in createAccountFieldCfg.
                AccountFieldCfg accountFieldCfg = (AccountFieldCfg)fieldApCfg;
                accountFieldCfg.setRefPeriodFieldId(fNumberIdMap.get(refNumbers.get(0)));
                accountFieldCfg.setRefAcctTableFieldId(fNumberIdMap.get(refNumbers.get(1)));
            }else if(fieldApCfg instanceof AssistantFieldCfg){
                // A single parent reference, read from index 0.
                AssistantFieldCfg assistantFieldCfg = (AssistantFieldCfg)fieldApCfg;
                assistantFieldCfg.setAsstParentId(fNumberIdMap.get(refNumbers.get(0)));
            }
        }
    }




    /**
     * Accepts three kinds of name. A LocaleString is returned as is. An OrmLocaleValue is copied
     * locale by locale into a new LocaleString. Anything else is cast to String and stored under
     * "zh_CN". A null value reaches the last branch as null, and a non-String object there throws
     * ClassCastException.
     */
    private static LocaleString convert2LocaleName(Object objName){
        LocaleString formName ;
        if(objName instanceof LocaleString){
            formName = (LocaleString)objName;
        }else if(objName instanceof OrmLocaleValue){
            // The map is filled by walking the locale keys, so the result holds exactly the
            // locales present in the source value.
            Map<String,String> localNameMap = new HashMap<>(16);
            for(String loId:((OrmLocaleValue) objName).keySet()){
                localNameMap.put(loId,((OrmLocaleValue) objName).get(loId));
            }
            formName = LocaleString.fromMap(localNameMap);
        }else {
            formName = new LocaleString("zh_CN",(String)objName);
        }
        return formName;
    }
}
