/*
 * Builds a nested list-of-maps description of one fixed form's layout: the field-set panels
 * directly under one content area and, inside each panel, its fields with a type name and
 * type-specific settings. getTemplateField reads the form and entity metadata once, walks the
 * panels in index order and calls buildField for each panel. buildField pairs each layout control
 * with its entity field and dispatches through setFieldTypeAndProperty to one per-type setter,
 * which fills a "property" map using shared parse helpers. dealPropertyRef then rewrites the
 * control ids held in those maps into control keys. Nothing is kept between calls; all state lives
 * in the returned maps.
 */
package kd.fi.fgptas.business.datatable.builder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.stream.Collectors;

import kd.bos.entity.property.RefProp;
import kd.bos.ext.bd.metadata.field.CustomerField;
import kd.bos.ext.bd.metadata.field.SupplierField;
import kd.bos.ext.fi.metadata.field.AccountField;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.businessfield.AmountField;
import kd.bos.metadata.entity.businessfield.AssistantField;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.entity.businessfield.BillNoField;
import kd.bos.metadata.entity.businessfield.BillStatusField;
import kd.bos.metadata.entity.businessfield.CreateDateField;
import kd.bos.metadata.entity.businessfield.CreaterField;
import kd.bos.metadata.entity.businessfield.CurrencyField;
import kd.bos.metadata.entity.businessfield.MaterielField;
import kd.bos.metadata.entity.businessfield.ModifierField;
import kd.bos.metadata.entity.businessfield.ModifyDateField;
import kd.bos.metadata.entity.businessfield.OrgField;
import kd.bos.metadata.entity.businessfield.PriceField;
import kd.bos.metadata.entity.businessfield.QtyField;
import kd.bos.metadata.entity.businessfield.UnitField;
import kd.bos.metadata.entity.businessfield.UserField;
import kd.bos.metadata.entity.commonfield.BigIntField;
import kd.bos.metadata.entity.commonfield.CheckBoxField;
import kd.bos.metadata.entity.commonfield.ComboField;
import kd.bos.metadata.entity.commonfield.ComboItem;
import kd.bos.metadata.entity.commonfield.DateField;
import kd.bos.metadata.entity.commonfield.DateRangeField;
import kd.bos.metadata.entity.commonfield.DateTimeField;
import kd.bos.metadata.entity.commonfield.DecimalField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.commonfield.IntegerField;
import kd.bos.metadata.entity.commonfield.LargeTextField;
import kd.bos.metadata.entity.commonfield.MulComboField;
import kd.bos.metadata.entity.commonfield.MuliLangTextField;
import kd.bos.metadata.entity.commonfield.TextAreaField;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.metadata.entity.commonfield.TimeField;
import kd.bos.metadata.entity.commonfield.TimeRangeField;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.container.FieldsetPanelAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.util.StringUtils;

/**
 * Stateless helper whose members are all static; each method works only on the metadata passed in
 * or read at the start of getTemplateField.
 */
public class WorkBillTemplateTrans {

    /**
     * Id of the parent container whose direct field-set panels are exported; panels placed under
     * any other parent are ignored.
     */
    private static final String CONTENT_AREA_ID = "sb5ReliwR1";

    /**
     * Returns one map per panel in ascending panel index, or null when the runtime form metadata
     * cannot be read. Callers must tell null apart from an empty list, which is what a form with
     * no matching panels yields.
     */
    public static List<Map<String, Object>> getTemplateField() {
        // Reads the runtime form metadata by a fixed form number; a null result leads straight to
        // the null return at the end.
        FormMetadata formMeta = (FormMetadata) MetadataDao.readRuntimeMeta("2LYDMCNXHB+5", MetaCategory.Form);
        if (formMeta != null) {

            //卡片区域内的分组容器
            List<ControlAp<?>> controlApItems = formMeta.getItems().stream().filter(control -> (control instanceof FieldsetPanelAp)
                    && control.getParentId().equals(CONTENT_AREA_ID)).sorted(Comparator.comparing(ControlAp::getIndex)).collect(Collectors.toList());
            // Sized to the panel count, since exactly one container map is added per panel.
            List<Map<String, Object>> result = new ArrayList<>(controlApItems.size());
            // Entity metadata is read once here and shared by every buildField call, because field
            // settings such as mandatory input live on entity items while layout data (index,
            // name, visibility) lives on the form controls.
            EntityMetadata entityMeta = (EntityMetadata) MetadataDao.readMeta(formMeta.getEntityId(), MetaCategory.Entity);

            // Raw ControlAp loop variable; given the filter above, each entry is a FieldsetPanelAp
            // under the content area, already in index order.
            for (ControlAp controlAp : controlApItems) {
                Map<String, Object> containerData = new HashMap<>();
                containerData.put("key", controlAp.getKey());//数据集的key
                containerData.put("name", controlAp.getName().getLocaleValue());//分组控件名称
                containerData.put("index", controlAp.getIndex());//分组控件的index属性
                containerData.put("isHidden", controlAp.isInvisible());//是否隐藏
                containerData.put("id", controlAp.getId());//id，内部使用
                // buildField rescans every form item for each panel, so work grows with panels
                // times items; it finds only direct children of this panel, not controls nested
                // deeper.
                containerData.put("fieldList", buildField(formMeta, controlAp.getId(), entityMeta));//分组下的字段
                result.add(containerData);
            }

            return result;
        }
        // Reached only when the form metadata could not be read.
        return null;
    }


    /**
     * 封装容器下面的子字段
     *
     * @param formMetadata   表单元数据
     * @param containerId    容器id
     * @param entityMetadata 实体元数据
     * @return 按index排序的字段信息
     */
    private static List<Map<String, Object>> buildField(FormMetadata formMetadata, String containerId, EntityMetadata entityMetadata) {
        // Selects the direct children of the panel; this id match ignores case, unlike the
        // case-sensitive parent check used for panels in getTemplateField.
        List<ControlAp> fieldControlAps = formMetadata.getItems()
                .stream()
                .filter(control -> control.getParentId().equalsIgnoreCase(containerId))
                .collect(Collectors.toList());
        // Orders the field maps by control index. A TreeSet treats maps with equal index as the
        // same element, so when two controls share an index only the first one added is kept; for
        // example indexes 0, 1, 1 yield two fields. The cast unboxes the Integer stored under
        // "index".
        TreeSet<Map<String, Object>> set = new TreeSet<>(Comparator.comparing(map -> (int) (            map.get("index")        )));
        for (ControlAp controlAp : fieldControlAps) {
            String id = controlAp.getId();
            // The control id doubles as the entity item id; a control whose id maps to no Field
            // (null or a non-field item) is skipped, so only data fields appear in the output.
            EntityItem<?> entityItem = entityMetadata.getItemById(id);
            if (entityItem instanceof  Field) {
                Map<String, Object> fieldInfo = new HashMap<>();
                Field field = ( Field) entityItem;
                fieldInfo.put("index", controlAp.getIndex());//index，排序内部使用
                fieldInfo.put("isMustInput", field.isMustInput());//是否必填
                fieldInfo.put("isHidden", controlAp.isInvisible());//是否隐藏
                fieldInfo.put("name", controlAp.getName().getLocaleValue());//字段名称
                fieldInfo.put("key", controlAp.getKey());//字段key
                fieldInfo.put("isPreset", true);//是否预置，用于自定义字段判断。false:自定义字段，true:预置字段
                fieldInfo.put("id", controlAp.getId());//id，内部使用
                // Adds the "type" and "property" entries; the set order depends only on "index",
                // which is already in the map before the add below.
                setFieldTypeAndProperty(field, fieldInfo, controlAp);
                set.add(fieldInfo);
            }
        }
        //该函数仅在 特定控件类型中处理对应控件属性中依赖的其它控件。
        dealPropertyRef(set,formMetadata);
        // Copies the set into a list in ascending index order.
        return new ArrayList<>(set);
    }

    /**
     * For linked-field settings, replaces a stored control id with that control's key, so
     * consumers see keys like the "key" entries rather than internal ids. An empty or null id
     * becomes null. Example: a Qty field whose unitFieldId holds the id of a unit control ends up
     * holding that unit control's key instead.
     */
    private static void dealPropertyRef(TreeSet<Map<String, Object>> treeSet,FormMetadata formMetadata) {
        for (Map<String,Object> map : treeSet){
            // Each map reaching here carries "type" and "property", as set by
            // setFieldTypeAndProperty; types not listed below pass through untouched.
            String type =  (String) map.get("type");
            Map<String, Object> property = (Map<String, Object>) map.get("property");
            // Price and Amount both store their linked currency control under currencyFieldId, so
            // one branch handles both.
            if ("Price".equalsIgnoreCase(type)
                    || "Amount".equalsIgnoreCase(type)){
                String controlId = (String) property.get("currencyFieldId");
                property.put("currencyFieldId",StringUtils.isEmpty(controlId) ? null : formMetadata.getItem(controlId).getKey());
            } else if ("Qty".equalsIgnoreCase(type)){
                String controlId = (String) property.get("unitFieldId");
                property.put("unitFieldId",StringUtils.isEmpty(controlId) ? null : formMetadata.getItem(controlId).getKey());
            } else if ("Unit".equalsIgnoreCase(type)){
                String controlId = (String) property.get("materielFieldId");
                property.put("materielFieldId",StringUtils.isEmpty(controlId) ? null : formMetadata.getItem(controlId).getKey());
            } else if ("Account".equalsIgnoreCase(type)){
                String refPeriodFieldId = (String) property.get("refPeriodFieldId");
                String refAccTableFieldId = (String) property.get("refAccTableFieldId");
                property.put("refPeriodFieldId",StringUtils.isEmpty(refPeriodFieldId) ? null : formMetadata.getItem(refPeriodFieldId).getKey());
                property.put("refAccTableFieldId",StringUtils.isEmpty(refAccTableFieldId) ? null : formMetadata.getItem(refAccTableFieldId).getKey());
            } else if ("Assistant".equalsIgnoreCase(type)){
                // The assistant parent id is written back exactly as read; unlike the branches
                // above it is not converted to a key.
                String asstParentId = (String) property.get("asstParentId");
                property.put("asstParentId",asstParentId);
            }
        }
    }


    /**
     * 设置字段类型和属性
     */
    private static void setFieldTypeAndProperty(Field field, Map<String, Object> fieldInfo, ControlAp controlAp) {
        if (field instanceof LargeTextField) {
            setLargeTextFieldProperty(field, fieldInfo);
        } else if (field instanceof TextAreaField) {
            setTextAreaFieldProperty(field, fieldInfo);
        } else if (field instanceof  MuliLangTextField) {
            setMuliLangTextFieldProperty(field, fieldInfo);
        } else if (field instanceof  TextField) {
            setTextFieldProperty(field, fieldInfo);
        } else if (field instanceof  QtyField) {
            setQtyFieldProperty(field, fieldInfo,controlAp);
        } else if (field instanceof  PriceField) {
            setPriceFieldProperty(field, fieldInfo,controlAp);
        } else if (field instanceof  AmountField) {
            setAmountFieldProperty(field, fieldInfo,controlAp);
        } else if (field instanceof  BigIntField) {
            setBigIntFieldProperty(field, fieldInfo,controlAp);
        } else if (field instanceof  IntegerField) {
            setIntegerFieldProperty(field, fieldInfo,controlAp);
        } else if (field instanceof  DecimalField) {
            setDecimalFieldProperty(field, fieldInfo,controlAp);
        } else if (field instanceof  DateField) {
            setDateFieldProperty(field, fieldInfo);
        } else if (field instanceof  DateTimeField) {
            setDateTimeFieldProperty(field, fieldInfo);
        } else if (field instanceof DateRangeField) {
            setDateRangeFieldProperty(field, fieldInfo);
        } else if (field instanceof TimeField) {
            setTimeFieldProperty(field, fieldInfo);
        } else if (field instanceof TimeRangeField) {
            setTimeRangeFieldProperty(field, fieldInfo);
        } else if (field instanceof CheckBoxField) {
            setCheckBoxFieldProperty(field, fieldInfo);
        } else if (field instanceof  MulComboField) {
            setMulComboFieldProperty(field, fieldInfo);
        } else if (field instanceof  ComboField) {
            setComboFieldProperty(field, fieldInfo);
        } else if (field instanceof  UserField) {
            setUserFieldProperty(field, fieldInfo,controlAp);
        }  else if (field instanceof  CurrencyField) {
            setCurrencyFieldProperty(field, fieldInfo,controlAp);
        } else if (field instanceof  OrgField) {
            setOrgFieldProperty(field, fieldInfo,controlAp);
        } else if (field instanceof  AccountField) {
            setAccountFieldProperty(field, fieldInfo,controlAp);
        } else if (field instanceof  CustomerField) {
            setCustomerFieldProperty(field, fieldInfo,controlAp);
        } else if (field instanceof  SupplierField) {
            setSupplierFieldProperty(field, fieldInfo,controlAp);
        } else if (field instanceof  MaterielField) {
            setMaterielFieldProperty(field, fieldInfo,controlAp);
        } else if (field instanceof  UnitField) {
            setUnitFieldProperty(field, fieldInfo,controlAp);
        } else if (field instanceof  AssistantField) {
            setAssistantFieldProperty(field, fieldInfo,controlAp);
        } else if (field instanceof  BasedataField) {
            setBasedataFieldProperty(field, fieldInfo,controlAp);
        }
        // Every field reaching this point must have matched a branch above; otherwise no
        // "property" entry exists, property is null and the put below throws NullPointerException.
        Map<String, Object> property = (Map<String, Object>) fieldInfo.get("property");
        //业务模板控件和原有controlAp属性处理
        property.put("lock", controlAp.getLock());
        // Added after the type-specific setter so that every field's property map carries lock and
        // visible whatever its type.
        property.put("visible",controlAp.getVisible());
    }

    /**
     * 设置billNoField类型属性
     */
    private static void setBillNoFieldProperty(Field field, Map<String, Object> fieldInfo) {
        // Bill-number fields are exported with the shared text settings under the type name
        // BillNo.
        BillNoField billNoField = (BillNoField) field;
        fieldInfo.put("property", parseTextFieldCommonProperty(billNoField));
        fieldInfo.put("type", "BillNo");
    }


    /**
     * 设置textField类型属性
     */
    private static void setTextFieldProperty(Field field, Map<String, Object> fieldInfo) {
        // Catches TextField and any text subtype not matched by the earlier branches; the type
        // name is then always Text.
        TextField textField = (TextField)field;
        fieldInfo.put("property", parseTextFieldCommonProperty(textField));
        fieldInfo.put("type", "Text");
    }

    /**
     * 设置largeTextField类型属性
     */
    private static void setLargeTextFieldProperty(Field field, Map<String, Object> fieldInfo) {
        LargeTextField largeTextField = (LargeTextField)field;
        fieldInfo.put("property", parseTextFieldCommonProperty(largeTextField));
        fieldInfo.put("type", "LargeText");
    }

    /**
     * 设置textAreaField类型属性
     */
    private static void setTextAreaFieldProperty(Field field, Map<String, Object> fieldInfo) {
        TextAreaField textAreaField = (TextAreaField)field;
        fieldInfo.put("property",parseTextFieldCommonProperty(textAreaField));
        fieldInfo.put("type", "TextArea");
    }

    /**
     * 设置muliLangTextField类型属性
     */
    private static void setMuliLangTextFieldProperty(Field field, Map<String, Object> fieldInfo) {
        MuliLangTextField muliLangTextField = (MuliLangTextField) field;
        fieldInfo.put("property",parseTextFieldCommonProperty(muliLangTextField));
        fieldInfo.put("type", "MuliLangText");
    }

    /**
     * 设置qtyField类型属性
     */
    private static void setQtyFieldProperty(Field field, Map<String, Object> fieldInfo, ControlAp controlAp) {
        QtyField qtyField = (QtyField)field;
        // Starts from the shared numeric settings and adds unitFieldId, a control id that
        // dealPropertyRef later turns into the unit control's key.
        Map<String, Object> property = parseDecimalFieldCommonProperty(qtyField,controlAp);
        property.put("unitFieldId", qtyField.getUnitFieldId());
        fieldInfo.put("property", property);
        fieldInfo.put("type", "Qty");
    }

    /**
     * 设置priceField类型属性
     */
    private static void setPriceFieldProperty(Field field, Map<String, Object> fieldInfo, ControlAp controlAp) {
        PriceField priceField = (PriceField)field;
        Map<String, Object> property = parseDecimalFieldCommonProperty(priceField,controlAp);
        property.put("amountPrecisionType", priceField.getAmountPrecisionType());
        // currencyFieldId holds a control id at this point; dealPropertyRef replaces it with the
        // currency control's key.
        property.put("currencyFieldId", priceField.getCurrencyFieldId());
        fieldInfo.put("property", property);
        fieldInfo.put("type", "Price");
    }

    /**
     * 设置amountField类型属性
     */
    private static void setAmountFieldProperty(Field field, Map<String, Object> fieldInfo, ControlAp controlAp) {
        AmountField amountField = (AmountField)field;
        Map<String, Object> property = parseDecimalFieldCommonProperty(amountField,controlAp);
        property.put("amountPrecisionType", amountField.getAmountPrecisionType());
        // Same shape as the price output: amountPrecisionType plus a currency control id that
        // dealPropertyRef converts to a key.
        property.put("currencyFieldId", amountField.getCurrencyFieldId());
        fieldInfo.put("property", property);
        fieldInfo.put("type", "Amount");
    }

    /**
     * 设置bigIntField类型属性
     */
    private static void setBigIntFieldProperty(Field field, Map<String, Object> fieldInfo, ControlAp controlAp) {
        BigIntField bigIntField = (BigIntField)field;
        // Big integers reuse the full decimal settings, including scale, and differ in the output
        // only by type name.
        fieldInfo.put("property", parseDecimalFieldCommonProperty(bigIntField,controlAp));
        fieldInfo.put("type", "BigInt");
    }

    /**
     * 设置integerField类型属性
     */
    private static void setIntegerFieldProperty(Field field, Map<String, Object> fieldInfo, ControlAp controlAp) {
        IntegerField integerField = (IntegerField) field;
        fieldInfo.put("property", parseDecimalFieldCommonProperty(integerField,controlAp));
        fieldInfo.put("type", "Integer");
    }

    /**
     * 设置decimalField类型属性
     */
    private static void setDecimalFieldProperty(Field field, Map<String, Object> fieldInfo, ControlAp controlAp) {
        DecimalField decimalField = (DecimalField)field;
        fieldInfo.put("property", parseDecimalFieldCommonProperty(decimalField,controlAp));
        fieldInfo.put("type", "Decimal");
    }

    /**
     * 设置createDateField类型属性
     */
    private static void setCreateDateFieldProperty(Field field, Map<String, Object> fieldInfo) {
        CreateDateField createDateField = (CreateDateField) field;
        // Creation dates reuse the date-time settings under their own type name.
        fieldInfo.put("property", parseDateTimeFieldCommonProperty(createDateField));
        fieldInfo.put("type", "CreateDate");
    }

    /**
     * 设置modifyDateField类型属性
     */
    private static void setModifyDateFieldProperty(Field field, Map<String, Object> fieldInfo) {
        ModifyDateField modifyDateField = (ModifyDateField)field;
        fieldInfo.put("property", parseDateTimeFieldCommonProperty(modifyDateField));
        fieldInfo.put("type", "ModifyDate");
    }

    /**
     * 设置dateField类型属性
     */
    private static void setDateFieldProperty(Field field, Map<String, Object> fieldInfo) {
        DateField dateField = (DateField) field;
        // Date fields reuse the date-time settings, so their output differs from DateTime only in
        // the type name.
        fieldInfo.put("property", parseDateTimeFieldCommonProperty(dateField));
        fieldInfo.put("type", "Date");
    }

    /**
     * 设置dateTimeField类型属性
     */
    private static void setDateTimeFieldProperty(Field field, Map<String, Object> fieldInfo) {
        DateTimeField dateTimeField = (DateTimeField) field;
        fieldInfo.put("property", parseDateTimeFieldCommonProperty(dateTimeField));
        fieldInfo.put("type", "DateTime");
    }

    /**
     * 设置dateRangeField类型属性
     */
    private static void setDateRangeFieldProperty(Field field, Map<String, Object> fieldInfo) {
        DateRangeField dateRangeField = (DateRangeField)field;
        // Date ranges are not handled by a shared helper; exactly these six settings are exported,
        // with the start and end keys and names passed through as stored.
        Map<String, Object> property = new HashMap<>(8);
        property.put("defValue", dateRangeField.getDefValue());
        property.put("startDateFieldKey",dateRangeField.getStartDateFieldKey());
        property.put("startDateFieldName",dateRangeField.getStartDateFieldName());
        property.put("endDateFieldKey",dateRangeField.getEndDateFieldKey());
        property.put("endDateFieldName",dateRangeField.getEndDateFieldName());
        property.put("regionType", dateRangeField.getRegionType());

        fieldInfo.put("property", property);
        fieldInfo.put("type", "DateRange");
    }

    /**
     * 设置timeField类型属性
     */
    private static void setTimeFieldProperty(Field field, Map<String, Object> fieldInfo) {
        TimeField timeField = (TimeField)field;
        // Time fields export an empty property map, which still gives setFieldTypeAndProperty a
        // map to add lock and visible to; the cast result above is not read.
        fieldInfo.put("property", new HashMap<>());
        fieldInfo.put("type", "Time");
    }

    /**
     * 设置timeRangeField类型属性
     */
    private static void setTimeRangeFieldProperty(Field field, Map<String, Object> fieldInfo) {

        TimeRangeField timeRangeField = (TimeRangeField)field;
        // Same start and end settings as a date range, without defValue and regionType.
        Map<String, Object> property = new HashMap<>(8);
        property.put("startDateFieldKey",timeRangeField.getStartDateFieldKey());
        property.put("startDateFieldName",timeRangeField.getStartDateFieldName());
        property.put("endDateFieldKey",timeRangeField.getEndDateFieldKey());
        property.put("endDateFieldName",timeRangeField.getEndDateFieldName());
        fieldInfo.put("property", property);
        fieldInfo.put("type", "TimeRange");
    }

    /**
     * 设置checkBoxField类型属性
     */
    private static void setCheckBoxFieldProperty(Field field, Map<String, Object> fieldInfo) {
        CheckBoxField checkBoxField = (CheckBoxField) field;
        Map<String, Object> property = new HashMap<>(8);
        // A check box exports only its default value.
        property.put("defValue", checkBoxField.isDefValue());
        fieldInfo.put("property", property);
        fieldInfo.put("type", "CheckBox");
    }

    /**
     * 设置billStatusField类型属性
     */
    private static void setBillStatusFieldProperty(Field field, Map<String, Object> fieldInfo) {
        BillStatusField billStatusField = (BillStatusField)field;
        // Bill status fields reuse the combo settings, including the item list.
        fieldInfo.put("property", parseComboFieldCommonProperty(billStatusField));
        fieldInfo.put("type", "BillStatus");
    }

    /**
     * 设置mulComboField类型属性
     */
    private static void setMulComboFieldProperty(Field field, Map<String, Object> fieldInfo) {
        MulComboField mulComboField = (MulComboField)field;
        Map<String, Object> property = parseComboFieldCommonProperty(mulComboField);
        // selectedItemStyle is the only setting multi-select combos add to the shared combo
        // settings.
        property.put("selectedItemStyle", mulComboField.getSelectedItemStyle());
        fieldInfo.put("property", property);
        fieldInfo.put("type", "MulCombo");
    }

    /**
     * 设置comboField类型属性
     */
    private static void setComboFieldProperty(Field field, Map<String, Object> fieldInfo) {
        ComboField comboField = (ComboField) field;
        fieldInfo.put("property", parseComboFieldCommonProperty(comboField));
        fieldInfo.put("type", "Combo");
    }

    /**
     * 设置createrField类型属性
     */
    private static void setCreaterFieldProperty(Field field, Map<String, Object> fieldInfo,ControlAp controlAp){
        CreaterField createrField = (CreaterField)field;
        Map<String, Object> property = parseBasedataCommonProperty(createrField,controlAp);
        // Creator fields add f7Style to the shared base-data settings.
        property.put("f7Style", createrField.getF7Style());
        fieldInfo.put("property", property);
        fieldInfo.put("type", "Creater");
    }

    /**
     * 设置modifierField属性
     */
    private static void setModifierFieldProperty(Field field, Map<String, Object> fieldInfo,ControlAp controlAp) {
        ModifierField modifierField = (ModifierField)field;
        Map<String, Object> property = parseBasedataCommonProperty(modifierField,controlAp);
        // Modifier fields add f7Style to the shared base-data settings.
        property.put("f7Style", modifierField.getF7Style());
        fieldInfo.put("property", property);
        fieldInfo.put("type", "Modifier");
    }

    /**
     * 设置userField类型属性
     */
    private static void setUserFieldProperty(Field field, Map<String, Object> fieldInfo,ControlAp controlAp) {
        UserField userField = (UserField)field;
        Map<String, Object> property = parseBasedataCommonProperty(userField,controlAp);
        // User fields add f7Style to the shared base-data settings.
        property.put("f7Style", userField.getF7Style());
        fieldInfo.put("property", property);
        fieldInfo.put("type", "User");
    }

    /**
     * 设置orgField类型属性
     */
    private static void setOrgFieldProperty(Field field, Map<String, Object> fieldInfo,ControlAp controlAp) {
        OrgField orgField = (OrgField)field;
        Map<String, Object> property = parseBasedataCommonProperty(orgField,controlAp);
        // Org fields add the org functions and f7Style to the shared base-data settings.
        property.put("orgFuncs", orgField.getOrgFuncs());
        property.put("f7Style", orgField.getF7Style());
        fieldInfo.put("property", property);
        fieldInfo.put("type", "Org");
    }

    /**
     * 设置currencyField类型属性
     */
    private static void setCurrencyFieldProperty(Field field, Map<String, Object> fieldInfo,ControlAp controlAp) {
        CurrencyField currencyField = (CurrencyField)field;
        fieldInfo.put("property", parseBasedataCommonProperty(currencyField,controlAp));
        fieldInfo.put("type", "Currency");
    }

    /**
     * 设置accountField类型属性
     */
    private static void setAccountFieldProperty(Field field, Map<String, Object> fieldInfo,ControlAp controlAp) {
        AccountField accountField = (AccountField)field;
        Map<String, Object> property = parseBasedataCommonProperty(accountField,controlAp);
        // The two reference ids stored below are control ids that dealPropertyRef turns into keys;
        // the value from getRefAcctTableFieldId goes under refAccTableFieldId, the name
        // dealPropertyRef reads.
        property.put("displayFullName", accountField.isDisplayFullname());
        property.put("multiVersion", accountField.isMultiVersion());
        property.put("refPeriodFieldId",accountField.getRefPeriodFieldId());
        property.put("refAccTableFieldId",accountField.getRefAcctTableFieldId());
        fieldInfo.put("property", property);
        fieldInfo.put("type", "Account");
    }

    /**
     * 设置customerField类型属性
     */
    private static void setCustomerFieldProperty(Field field, Map<String, Object> fieldInfo,ControlAp controlAp) {
        CustomerField customerField = (CustomerField)field;
        fieldInfo.put("property", parseBasedataCommonProperty(customerField,controlAp));
        fieldInfo.put("type", "Customer");
    }

    /**
     * 设置supplierField类型属性
     */
    private static void setSupplierFieldProperty(Field field, Map<String, Object> fieldInfo,ControlAp controlAp) {
        SupplierField supplierField = (SupplierField)field;
        fieldInfo.put("property", parseBasedataCommonProperty(supplierField,controlAp));
        fieldInfo.put("type", "Supplier");
    }

    /**
     * 设置materielField类型属性
     */
    private static void setMaterielFieldProperty(Field field, Map<String, Object> fieldInfo,ControlAp controlAp) {
        MaterielField materielField = (MaterielField)field;
        fieldInfo.put("property", parseBasedataCommonProperty(materielField,controlAp));
        fieldInfo.put("type", "Materiel");
    }

    /**
     * 设置unitField类型属性
     */
    private static void setUnitFieldProperty(Field field, Map<String, Object> fieldInfo,ControlAp controlAp) {
        UnitField unitField = (UnitField)field;
        Map<String, Object> property = parseBasedataCommonProperty(unitField,controlAp);
        // materielFieldId is a control id that dealPropertyRef later converts to the material
        // control's key.
        property.put("materielFieldId", unitField.getMaterielFieldId());
        property.put("followUnitToChange", unitField.isFollowUnitToChange());
        fieldInfo.put("property", property);
        fieldInfo.put("type", "Unit");
    }

    /**
     * 设置assistantField类型属性
     */
    private static void setAssistantFieldProperty(Field field, Map<String, Object> fieldInfo,ControlAp controlAp){
        AssistantField assistantField = (AssistantField) field;
        Map<String, Object> property = parseBasedataCommonProperty(assistantField,controlAp);
        property.put("asstTypeId",assistantField.getAsstTypeId());
        // asstParentId is passed on as read; dealPropertyRef writes it back unchanged.
        property.put("asstParentId",assistantField.getAsstParentId());
        fieldInfo.put("property", property);
        fieldInfo.put("type", "Assistant");
    }

    /**
     * 设置basedataField类型属性
     */
    private static void setBasedataFieldProperty(Field field, Map<String, Object> fieldInfo,ControlAp controlAp) {
        BasedataField basedataField = (BasedataField)field;
        // Reached only by base-data fields not matched by a more specific branch, which then get
        // the generic Basedata type name.
        fieldInfo.put("property", parseBasedataCommonProperty(basedataField,controlAp));
        fieldInfo.put("type", "Basedata");
    }

    /**
     * 解析TextField类型通用属性
     */
    private static Map<String, Object> parseTextFieldCommonProperty(TextField textField) {
        // Shared by every text-like type; the four settings are copied as the field reports them.
        Map<String, Object> property = new HashMap<>(8);
        //最小长度
        property.put("minLength", textField.getMinLength());
        //最大长度
        property.put("maxLength", textField.getMaxLength());
        //默认值
        property.put("defValue", textField.getDefValue());
        //输入方式
        property.put("editStyle", textField.getEditStyle());
        return property;
    }

    /**
     * 解析DecimalField类型通用属性
     */
    private static Map<String, Object> parseDecimalFieldCommonProperty(DecimalField decimalField, ControlAp controlAp) {
        // Shared by every numeric type. Most settings come from the field, but the scale-zero
        // display flag comes from the layout control, which is why the control is passed in.
        Map<String, Object> property = new HashMap<>(8);
        //精度
        property.put("precision", decimalField.getPrecision());
        //小数位数
        property.put("scale", decimalField.getScale());
        //数值为0是否显示
        property.put("zeroShow", decimalField.isZeroShow());
        //默认值
        property.put("defValue", decimalField.getDefValue());
        //显示范围
        property.put("dataScope", decimalField.getDataScope());
        property.put("enableNull", decimalField.isEnableNull());
        //不显示无意义的小数位 0
        property.put("noDisplayScaleZero", ((FieldAp) controlAp).isNoDisplayScaleZero());
        return property;
    }

    /**
     * 解析DateTimeField类型通用属性
     */
    private static Map<String, Object> parseDateTimeFieldCommonProperty(DateTimeField dateTimeField) {
        // Shared by the date and date-time setters; the five settings are copied as the field
        // reports them.
        Map<String, Object> property = new HashMap<>(8);
        //最小日期
        property.put("minDate",dateTimeField.getMinDate());
        //最大日期
        property.put("maxDate", dateTimeField.getMaxDate());
        //时区转换类型
        property.put("timeZoneTransType", dateTimeField.getTimeZoneTransType());
        //主业务组织字段
        property.put("relateOrg", dateTimeField.getRelateOrg());
        //区域类型
        property.put("regionType", dateTimeField.getRegionType());
        return property;
    }

    /**
     * 解析ComboField类型通用属性
     */
    private static Map<String, Object> parseComboFieldCommonProperty(ComboField comboField) {
        // Shared by the combo, multi-select combo and bill status setters; callers may add further
        // keys to the returned map.
        Map<String, Object> property = new HashMap<>(16);
        //枚举项
        List<ComboItem> items = comboField.getItems();
        // Each combo item becomes a map with Caption and Value; a combo with no items yields an
        // empty list.
        List<Map<String, Object>> itemList = new ArrayList<>(items.size());
        for (ComboItem comboItem : items) {
            Map<String, Object> map = new HashMap<>();
            // The caption is resolved through getLocaleValue when the map is built, so the output
            // holds a single language.
            map.put("Caption", comboItem.getCaption().getLocaleValue());
            map.put("Value", comboItem.getValue());
            itemList.add(map);
        }
        property.put("items", itemList);
        //默认值
        property.put("defValue", comboField.getDefValue());
        //值校验
        property.put("comboValueCheck", comboField.isComboValueCheck());
        return property;
    }

    /**
     * 解析BasedataField类型通用属性
     */
    private static Map<String, Object> parseBasedataCommonProperty(BasedataField baseDataField,ControlAp controlAp) {
        // Shared by every base-data type; callers add their own extra keys to the returned map
        // before storing it.
        Map<String, Object> property = new HashMap<>(16);
        //基础资料类型
        property.put("baseEntityId", baseDataField.getBaseEntityId());
        //显示属性
        property.put("displayProp", baseDataField.getDisplayProp());
        //编码属性
        property.put("numberProp", baseDataField.getNumberProp());
        // 编码检索属性
        property.put("editSearchProp",baseDataField.getEditSearchProp());
        //显示样式
        property.put("displayStyle", baseDataField.getDisplayStyle());
        //显示被使用数据
        property.put("showUsed", baseDataField.isShowUsed());
        //查看引用详情
        property.put("viewDetails", baseDataField.isViewDetail());
        //开启模糊搜索
        property.put("openFuzzyQuery", baseDataField.isOpenFuzzyQuery());
        //显示常用
        property.put("showFrequent", baseDataField.isShowFrequent());
        //编辑方式
        property.put("baseDataEditStyle", baseDataField.getBasedataEditStyle());
        List<RefProp> refProps = baseDataField.getRefProps();
        // Only the names of the referenced properties are kept; an empty refProps list yields an
        // empty list.
        List<String> refPropStrList = refProps.stream()
                .map(RefProp::getName)
                .collect(Collectors.toList());
        property.put("refProps", refPropStrList);
        // quickAddNew is read from the layout control, so the control must be a FieldAp or the
        // cast throws ClassCastException.
        property.put("quickAddNew",  ((FieldAp) controlAp).isQuickAddNew());
        return property;
    }

}
