/*
 * Turns a list of field configuration objects into form metadata: entity fields that define stored
 * data, and the field and entry-field view controls that place them on a form. Each config's exact
 * runtime class picks a matching create or update helper, and shared helpers copy the common
 * properties and the base-data properties that several field kinds reuse. Create methods build
 * fresh objects whose ids and keys come from the config. Update methods look existing items up by
 * config key and overwrite only the editable properties, leaving ids, keys and storage column
 * names as first built.
 */
package kd.fi.fgptas.business.datatable.builder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.ext.bd.metadata.field.CustomerField;
import kd.bos.ext.bd.metadata.field.SupplierField;
import kd.bos.ext.fi.metadata.field.AccountField;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.businessfield.AmountField;
import kd.bos.metadata.entity.businessfield.AssistantField;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.entity.businessfield.BillNoField;
import kd.bos.metadata.entity.businessfield.CurrencyField;
import kd.bos.metadata.entity.businessfield.MaterielField;
import kd.bos.metadata.entity.businessfield.OrgField;
import kd.bos.metadata.entity.businessfield.PriceField;
import kd.bos.metadata.entity.businessfield.QtyField;
import kd.bos.metadata.entity.businessfield.UserField;
import kd.bos.metadata.entity.commonfield.BigIntField;
import kd.bos.metadata.entity.commonfield.CheckBoxField;
import kd.bos.metadata.entity.commonfield.ComboField;
import kd.bos.metadata.entity.commonfield.DateField;
import kd.bos.metadata.entity.commonfield.DateTimeField;
import kd.bos.metadata.entity.commonfield.DecimalField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.commonfield.IntegerField;
import kd.bos.metadata.entity.commonfield.LargeTextField;
import kd.bos.metadata.entity.commonfield.MuliLangTextField;
import kd.bos.metadata.entity.commonfield.TextAreaField;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.control.EntryFieldAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.orm.util.CollectionUtils;
import kd.fi.fgptas.business.datatable.fieldcfg.AccountFieldCfg;
import kd.fi.fgptas.business.datatable.fieldcfg.AmountFieldCfg;
import kd.fi.fgptas.business.datatable.fieldcfg.AssistantFieldCfg;
import kd.fi.fgptas.business.datatable.fieldcfg.BasedataFieldCfg;
import kd.fi.fgptas.business.datatable.fieldcfg.BigIntFieldCfg;
import kd.fi.fgptas.business.datatable.fieldcfg.CheckBoxFieldCfg;
import kd.fi.fgptas.business.datatable.fieldcfg.ComboFieldCfg;
import kd.fi.fgptas.business.datatable.fieldcfg.CurrencyFieldCfg;
import kd.fi.fgptas.business.datatable.fieldcfg.CustomerFieldCfg;
import kd.fi.fgptas.business.datatable.fieldcfg.DateFieldCfg;
import kd.fi.fgptas.business.datatable.fieldcfg.DateTimeFieldCfg;
import kd.fi.fgptas.business.datatable.fieldcfg.DecimalFieldCfg;
import kd.fi.fgptas.business.datatable.fieldcfg.FieldApCfg;
import kd.fi.fgptas.business.datatable.fieldcfg.IntegerFieldCfg;
import kd.fi.fgptas.business.datatable.fieldcfg.LargeTextFieldCfg;
import kd.fi.fgptas.business.datatable.fieldcfg.MaterielFieldCfg;
import kd.fi.fgptas.business.datatable.fieldcfg.MuliLangTextFieldCfg;
import kd.fi.fgptas.business.datatable.fieldcfg.OrgFieldCfg;
import kd.fi.fgptas.business.datatable.fieldcfg.PriceFieldCfg;
import kd.fi.fgptas.business.datatable.fieldcfg.QtyFieldCfg;
import kd.fi.fgptas.business.datatable.fieldcfg.SupplierFieldCfg;
import kd.fi.fgptas.business.datatable.fieldcfg.TextAreaFieldCfg;
import kd.fi.fgptas.business.datatable.fieldcfg.TextFieldCfg;
import kd.fi.fgptas.business.datatable.fieldcfg.UserFieldCfg;

/**
 * Holds no state apart from one constant, so one instance can serve many calls; every entry point
 * is protected, so callers reach it by subclassing or from the same package.
 */
public class FieldBuilder {
    /**
     * Prefix for the storage column name of every new field; setFieldCommonProps joins it to the
     * config key, so key "remark" becomes column "fk_remark".
     */
    private static final String FK_ = "fk_";

    /**
     * Builds one new entity field per config, in input order, by exact-class dispatch. A config
     * whose class matches none of the branches yields null and is dropped, so the result may be
     * shorter than the input. The list itself must not be null, since its size is read first.
     */
    protected List<Field<?>> createField(List<FieldApCfg> fieldCfgLi){
        // Capacity is the input size, the largest the result can grow to.
        List<Field<?>> fields = new ArrayList<>(fieldCfgLi.size());
        for (FieldApCfg fieldCfg: fieldCfgLi) {
            Field<?> field = null;
            // The comparisons below use the exact runtime class, not instanceof. OrgFieldCfg and
            // the other base-data configs are passed to setBasedataProps as BasedataFieldCfg, so
            // they are subtypes of it, and an instanceof test on BasedataFieldCfg would catch them
            // first. Exact equality keeps each on its own branch. A subclass of a listed config
            // that is not itself listed matches nothing.
            Class<?> cfgClass = fieldCfg.getClass();
            if (TextFieldCfg.class == cfgClass){
                field = createTextField((TextFieldCfg) fieldCfg);
            }else if (TextAreaFieldCfg.class == cfgClass){
                field = createTextAreaField((TextAreaFieldCfg) fieldCfg);
            }else if (MuliLangTextFieldCfg.class == cfgClass){
                field = createMuliLangTextField((MuliLangTextFieldCfg) fieldCfg);
            }else if (LargeTextFieldCfg.class == cfgClass){
                field = createLargeTextField((LargeTextFieldCfg) fieldCfg);
            }else if (DecimalFieldCfg.class == cfgClass){
                field = createDecimalField((DecimalFieldCfg) fieldCfg);
            }else if (IntegerFieldCfg.class == cfgClass){
                field = createIntegerField((IntegerFieldCfg) fieldCfg);
            }else if (BigIntFieldCfg.class == cfgClass){
                field = createBigIntField((BigIntFieldCfg) fieldCfg);
            }else if (AmountFieldCfg.class == cfgClass){
                field = createAmountField((AmountFieldCfg) fieldCfg);
            }else if (PriceFieldCfg.class == cfgClass){
                field = createPriceField((PriceFieldCfg) fieldCfg);
            }else if (QtyFieldCfg.class == cfgClass){
                field = createQtyField((QtyFieldCfg) fieldCfg);
            }else if (CheckBoxFieldCfg.class == cfgClass){
                field = createCheckBoxField((CheckBoxFieldCfg) fieldCfg);
            }else if (ComboFieldCfg.class == cfgClass){
                field = createComboField((ComboFieldCfg) fieldCfg);
            }else if (DateFieldCfg.class == cfgClass){
                field = createDateField((DateFieldCfg) fieldCfg);
            }else if (DateTimeFieldCfg.class == cfgClass){
                field = createDateTimeField((DateTimeFieldCfg) fieldCfg);
            }else if (BasedataFieldCfg.class == cfgClass){
                field = createBasedataField((BasedataFieldCfg) fieldCfg);
            }else if (OrgFieldCfg.class == cfgClass){
                field = createOrgField((OrgFieldCfg) fieldCfg);
            }else if (UserFieldCfg.class == cfgClass){
                field = createUserField((UserFieldCfg) fieldCfg);
            }else if (CustomerFieldCfg.class == cfgClass){
                field = createCustomerField((CustomerFieldCfg) fieldCfg);
            }else if (SupplierFieldCfg.class == cfgClass){
                field = createSupplierField((SupplierFieldCfg) fieldCfg);
            }else if (MaterielFieldCfg.class == cfgClass){
                field = createMaterielField((MaterielFieldCfg) fieldCfg);
            }else if (CurrencyFieldCfg.class == cfgClass){
                field = createCurrencyField((CurrencyFieldCfg) fieldCfg);
            }else if (AccountFieldCfg.class == cfgClass){
                field = createAccountField((AccountFieldCfg) fieldCfg);
            }else if (AssistantFieldCfg.class == cfgClass){
                field = createAssistantField((AssistantFieldCfg) fieldCfg);
            }
            // A null here means no branch matched; such configs produce no field and raise no
            // error.
            if (field != null){
                fields.add(field);
            }
        }
        return fields;
    }

    /**
     * Same as the single-argument form, then sets the given entry entity id as the parent id of
     * every produced field.
     */
    protected List<Field<?>> createField(List<FieldApCfg> fieldCfgLi,String entryEntityId){
        List<Field<?>> fields = createField(fieldCfgLi);
        // Runs after creation, so dropped configs never receive a parent id; an empty result
        // leaves nothing to change.
        fields.forEach(item -> item.setParentId(entryEntityId));
        return fields;
    }

    /**
     * Refreshes existing entity items in place from the configs, keyed by config key. Nothing is
     * created or removed: a key absent from the map is skipped, and a config whose item has a
     * different kind falls through every branch unchanged. The id, key and storage column of each
     * item are not touched here.
     */
    protected void updateField(List<FieldApCfg> fieldCfgLi,Map<String,EntityItem<?>> entityItemsMap){
        for (FieldApCfg fieldCfg: fieldCfgLi) {
            // The match is by key, not by id, so the config key must equal the key the item is
            // stored under in the map.
            EntityItem<?> field = entityItemsMap.get(fieldCfg.getKey());
            if (Objects.isNull(field)){
                continue;
            }
            Class<?> cfgClass = fieldCfg.getClass();
            // Most branches demand an exact class match for both the config and the item. The
            // combo, date-time and user branches test the item with instanceof instead, so
            // subclasses of those item types are updated too.
            Class<?> itemClass = field.getClass();
            // A text config also updates a bill-number item. The cast to TextField shows
            // BillNoField is a TextField subtype, and only name, must-input and max length are
            // copied onto it.
            if ((TextFieldCfg.class == cfgClass && (TextField.class == itemClass || BillNoField.class == itemClass))){
                updateTextField((TextFieldCfg) fieldCfg, (TextField) field);
            }else if (TextAreaFieldCfg.class == cfgClass && TextAreaField.class == itemClass){
                updateTextAreaField((TextAreaFieldCfg) fieldCfg,(TextAreaField) field);
            }else if (MuliLangTextFieldCfg.class == cfgClass && MuliLangTextField.class == itemClass){
                updateMuliLangTextField((MuliLangTextFieldCfg) fieldCfg,(MuliLangTextField) field);
            }else if (LargeTextFieldCfg.class == cfgClass && LargeTextField.class == itemClass){
                updateLargeTextField((LargeTextFieldCfg) fieldCfg, (LargeTextField) field);
            }else if (DecimalFieldCfg.class == cfgClass && DecimalField.class == itemClass){
                updateDecimalField((DecimalFieldCfg) fieldCfg, (DecimalField) field);
            }else if (IntegerFieldCfg.class == cfgClass && IntegerField.class == itemClass){
                updateIntegerField((IntegerFieldCfg) fieldCfg, (IntegerField) field);
            }else if (BigIntFieldCfg.class == cfgClass && BigIntField.class == itemClass){
                updateBigIntField((BigIntFieldCfg) fieldCfg, (BigIntField) field);
            }else if (AmountFieldCfg.class == cfgClass && AmountField.class == itemClass){
                updateAmountField((AmountFieldCfg) fieldCfg, (AmountField) field);
            }else if (PriceFieldCfg.class == cfgClass && PriceField.class == itemClass){
                updatePriceField((PriceFieldCfg) fieldCfg, (PriceField) field);
            }else if (QtyFieldCfg.class == cfgClass && QtyField.class == itemClass){
                updateQtyField((QtyFieldCfg) fieldCfg, (QtyField) field);
            }else if (CheckBoxFieldCfg.class == cfgClass && CheckBoxField.class == itemClass){
                updateCheckBoxField((CheckBoxFieldCfg) fieldCfg, (CheckBoxField) field);
            }else if (ComboFieldCfg.class == cfgClass && field instanceof ComboField){
                updateComboField((ComboFieldCfg) fieldCfg, (ComboField) field);
            }else if (DateFieldCfg.class == cfgClass && DateField.class == itemClass){
                updateDateField((DateFieldCfg) fieldCfg, (DateField) field);
            }else if (DateTimeFieldCfg.class == cfgClass && field instanceof DateTimeField){
                updateDateTimeField((DateTimeFieldCfg) fieldCfg, (DateTimeField) field);
            }else if (BasedataFieldCfg.class == cfgClass && BasedataField.class == itemClass){
                updateBasedataField((BasedataFieldCfg) fieldCfg, (BasedataField) field);
            }else if (OrgFieldCfg.class == cfgClass && OrgField.class == itemClass){
                updateOrgField((OrgFieldCfg) fieldCfg, (OrgField) field);
            }else if (UserFieldCfg.class == cfgClass && field instanceof UserField){
                updateUserField((UserFieldCfg) fieldCfg, (UserField) field);
            }else if (CustomerFieldCfg.class == cfgClass && CustomerField.class == itemClass){
                updateCustomerField((CustomerFieldCfg) fieldCfg, (CustomerField) field);
            }else if (SupplierFieldCfg.class == cfgClass && SupplierField.class == itemClass){
                updateSupplierField((SupplierFieldCfg) fieldCfg, (SupplierField) field);
            }else if (MaterielFieldCfg.class == cfgClass && MaterielField.class == itemClass){
                updateMaterielField((MaterielFieldCfg) fieldCfg, (MaterielField) field);
            }else if (CurrencyFieldCfg.class == cfgClass && CurrencyField.class == itemClass){
                updateCurrencyField((CurrencyFieldCfg) fieldCfg, (CurrencyField) field);
            }else if (AccountFieldCfg.class == cfgClass && AccountField.class == itemClass){
                updateAccountField((AccountFieldCfg) fieldCfg, (AccountField) field);
            }else if (AssistantFieldCfg.class == cfgClass && AssistantField.class == itemClass){
                updateAssistantField((AssistantFieldCfg) fieldCfg, (AssistantField) field);
            }
        }
    }

    /**
     * Copies the properties every new field shares. The field id is the config id, the same value
     * createFieldAps and createEntryFieldAps later give each control as its id and field id, which
     * is what ties a control to its field.
     */
    private void setFieldCommonProps(FieldApCfg fieldCfg, Field<?> field){
        field.setId(fieldCfg.getId());
        field.setKey(fieldCfg.getKey());
        field.setName(fieldCfg.getName());
        // The column name is fixed at creation; updateFieldCommonProps never recomputes it.
        field.setFieldName(FK_ + fieldCfg.getKey());
        field.setMustInput(fieldCfg.isMustInput());
    }
    /**
     * Only the display name and the must-input flag are refreshed here; id, key and column name
     * stay as first built.
     */
    private void updateFieldCommonProps(FieldApCfg fieldCfg,Field<?> field){
        field.setName(fieldCfg.getName());
        field.setMustInput(fieldCfg.isMustInput());
    }

    /**
     * Text, text-area and multi-language text helpers add the maximum length on top of the common
     * properties, and each update twin copies the same value, so both paths keep max length in
     * step with the config.
     */
    private TextField createTextField(TextFieldCfg fieldCfg){
        TextField text = new TextField();
        setFieldCommonProps(fieldCfg,text);
        text.setMaxLength(fieldCfg.getMaxLength());
        return text;
    }

    private void updateTextField(TextFieldCfg fieldCfg,TextField text){
        updateFieldCommonProps(fieldCfg,text);
        text.setMaxLength(fieldCfg.getMaxLength());
    }

    private TextAreaField createTextAreaField(TextAreaFieldCfg fieldCfg){
        TextAreaField areaText = new TextAreaField();
        setFieldCommonProps(fieldCfg,areaText);
        areaText.setMaxLength(fieldCfg.getMaxLength());
        return areaText;
    }

    private void updateTextAreaField(TextAreaFieldCfg fieldCfg, TextAreaField areaText){
        updateFieldCommonProps(fieldCfg,areaText);
        areaText.setMaxLength(fieldCfg.getMaxLength());
    }

    private MuliLangTextField createMuliLangTextField(MuliLangTextFieldCfg fieldCfg){
        MuliLangTextField muliLangTxt = new MuliLangTextField();
        setFieldCommonProps(fieldCfg,muliLangTxt);
        muliLangTxt.setMaxLength(fieldCfg.getMaxLength());
        return muliLangTxt;
    }

    private void updateMuliLangTextField(MuliLangTextFieldCfg fieldCfg, MuliLangTextField muliLangTxt){
        updateFieldCommonProps(fieldCfg,muliLangTxt);
        muliLangTxt.setMaxLength(fieldCfg.getMaxLength());
    }

    /**
     * Large text, decimal, integer, big-integer, price and date fields carry nothing beyond the
     * common properties here, so their create and update helpers differ only in which
     * common-property helper they call.
     */
    private LargeTextField createLargeTextField(LargeTextFieldCfg fieldCfg){
        LargeTextField largeText = new LargeTextField();
        setFieldCommonProps(fieldCfg,largeText);
        return largeText;
    }

    private void updateLargeTextField(LargeTextFieldCfg fieldCfg, LargeTextField largeText){
        updateFieldCommonProps(fieldCfg,largeText);
    }

    private DecimalField createDecimalField(DecimalFieldCfg fieldCfg){
        DecimalField decimal = new DecimalField();
        setFieldCommonProps(fieldCfg,decimal);
        return decimal;
    }

    private void updateDecimalField(DecimalFieldCfg fieldCfg, DecimalField decimal){
        updateFieldCommonProps(fieldCfg,decimal);
    }

    private IntegerField createIntegerField(IntegerFieldCfg fieldCfg){
        IntegerField integer = new IntegerField();
        setFieldCommonProps(fieldCfg,integer);
        return integer;
    }

    private void updateIntegerField(IntegerFieldCfg fieldCfg, IntegerField integer){
        updateFieldCommonProps(fieldCfg,integer);
    }

    private BigIntField createBigIntField(BigIntFieldCfg fieldCfg){
        BigIntField bigInt = new BigIntField();
        setFieldCommonProps(fieldCfg,bigInt);
        return bigInt;
    }

    private void updateBigIntField(BigIntFieldCfg fieldCfg, BigIntField bigInt){
        updateFieldCommonProps(fieldCfg,bigInt);
    }

    /**
     * An amount field also records the id of the currency field it refers to, copied as given from
     * the config on both create and update.
     */
    private AmountField createAmountField(AmountFieldCfg fieldCfg){
        AmountField amount = new AmountField();
        setFieldCommonProps(fieldCfg,amount);
        amount.setCurrencyFieldId(fieldCfg.getCurrencyFieldId());
        return amount;
    }

    private void updateAmountField(AmountFieldCfg fieldCfg, AmountField amount){
        updateFieldCommonProps(fieldCfg,amount);
        amount.setCurrencyFieldId(fieldCfg.getCurrencyFieldId());
    }

    private PriceField createPriceField(PriceFieldCfg fieldCfg){
        PriceField price = new PriceField();
        setFieldCommonProps(fieldCfg,price);
        return price;
    }

    private void updatePriceField(PriceFieldCfg fieldCfg, PriceField price){
        updateFieldCommonProps(fieldCfg,price);
    }

    /**
     * A quantity field records the id of its unit field in the same way.
     */
    private QtyField createQtyField(QtyFieldCfg fieldCfg){
        QtyField qty = new QtyField();
        setFieldCommonProps(fieldCfg,qty);
        qty.setUnitFieldId(fieldCfg.getUnitFieldId());
        return qty;
    }

    private void updateQtyField(QtyFieldCfg fieldCfg, QtyField qty){
        updateFieldCommonProps(fieldCfg,qty);
        qty.setUnitFieldId(fieldCfg.getUnitFieldId());
    }

    /**
     * The default checked state comes from the config on both create and update, so an update can
     * change the default of an existing check box.
     */
    private CheckBoxField createCheckBoxField(CheckBoxFieldCfg fieldCfg){
        CheckBoxField checkBox = new CheckBoxField();
        setFieldCommonProps(fieldCfg,checkBox);
        checkBox.setDefValue(fieldCfg.isDefValue());
        return checkBox;
    }

    private void updateCheckBoxField(CheckBoxFieldCfg fieldCfg, CheckBoxField checkBox){
        updateFieldCommonProps(fieldCfg,checkBox);
        checkBox.setDefValue(fieldCfg.isDefValue());
    }

    /**
     * Besides the common properties, a combo field takes the value-check flag and its option items
     * from the config; the update path passes the config's full item list to setItems again.
     */
    private ComboField createComboField(ComboFieldCfg fieldCfg){
        ComboField combo = new ComboField();
        setFieldCommonProps(fieldCfg,combo);
        combo.setComboValueCheck(fieldCfg.isComboValueCheck());
        combo.setItems(fieldCfg.getItems());
        return combo;
    }

    private void updateComboField(ComboFieldCfg fieldCfg, ComboField combo){
        updateFieldCommonProps(fieldCfg,combo);
        combo.setComboValueCheck(fieldCfg.isComboValueCheck());
        combo.setItems(fieldCfg.getItems());
    }

    private DateField createDateField(DateFieldCfg fieldCfg){
        DateField date = new DateField();
        setFieldCommonProps(fieldCfg,date);
        return date;
    }

    private void updateDateField(DateFieldCfg fieldCfg, DateField date){
        updateFieldCommonProps(fieldCfg,date);
    }

    /**
     * A date-time field also takes its time-zone conversion type and region type; date fields get
     * neither.
     */
    private DateTimeField createDateTimeField(DateTimeFieldCfg fieldCfg){
        DateTimeField dateTime = new DateTimeField();
        setFieldCommonProps(fieldCfg,dateTime);
        dateTime.setTimeZoneTransType(fieldCfg.getTimeZoneTransType());
        dateTime.setRegionType(fieldCfg.getRegionType());
        return dateTime;
    }

    private void updateDateTimeField(DateTimeFieldCfg fieldCfg, DateTimeField dateTime){
        updateFieldCommonProps(fieldCfg,dateTime);
        dateTime.setTimeZoneTransType(fieldCfg.getTimeZoneTransType());
        dateTime.setRegionType(fieldCfg.getRegionType());
    }

    /**
     * Plain base-data field: common properties first, then the base-data properties shared with
     * the org, user, customer, supplier, materiel, currency, account and assistant fields.
     */
    private BasedataField createBasedataField(BasedataFieldCfg fieldCfg){
        BasedataField baseData = new BasedataField();
        setFieldCommonProps(fieldCfg,baseData);
        setBasedataProps(fieldCfg, baseData);
        return baseData;
    }

    private void updateBasedataField(BasedataFieldCfg fieldCfg, BasedataField baseData){
        updateFieldCommonProps(fieldCfg,baseData);
        updateBasedataProps(fieldCfg, baseData);
    }

    /**
     * Fills the base-data properties on a freshly built field; every base-data create helper calls
     * it after setFieldCommonProps.
     */
    private void setBasedataProps(BasedataFieldCfg fieldCfg, BasedataField baseData){
        // The referenced entity id is copied only when the config is exactly BasedataFieldCfg. For
        // org, user, customer and the other subclass configs, the new field keeps whatever entity
        // id its own type starts with.
        if (BasedataFieldCfg.class == fieldCfg.getClass()){
            baseData.setBaseEntityId(fieldCfg.getBaseEntityId());
        }
        // The config's number property is stored as the base entity number.
        baseData.setBaseEntityNumber(fieldCfg.getNumberProp());
        baseData.setDisplayProp(fieldCfg.getDisplayProp());
        baseData.setEditSearchProp(fieldCfg.getEditSearchProp());
        baseData.setDisplayStyle(fieldCfg.getDisplayStyle());
        baseData.setShowUsed(fieldCfg.isShowUsed());
        baseData.setViewDetail(fieldCfg.isViewDetails());
        baseData.setOpenFuzzyQuery(fieldCfg.isOpenFuzzyQuery());
        baseData.setShowFrequent(fieldCfg.isShowFrequent());
        baseData.setBasedataEditStyle(fieldCfg.getBaseDataEditStyle());
    }

    /**
     * Refreshes the same base-data properties on an existing field. Unlike setBasedataProps, it
     * sets the base entity id for every config class, so updating an org or user field writes the
     * config's entity id onto it, even though creation left that value to the field type.
     */
    private void updateBasedataProps(BasedataFieldCfg fieldCfg, BasedataField baseData){
        baseData.setEditSearchProp(fieldCfg.getEditSearchProp());
        baseData.setDisplayStyle(fieldCfg.getDisplayStyle());
        baseData.setShowUsed(fieldCfg.isShowUsed());
        baseData.setViewDetail(fieldCfg.isViewDetails());
        baseData.setOpenFuzzyQuery(fieldCfg.isOpenFuzzyQuery());
        baseData.setShowFrequent(fieldCfg.isShowFrequent());
        baseData.setBasedataEditStyle(fieldCfg.getBaseDataEditStyle());
        baseData.setBaseEntityNumber(fieldCfg.getNumberProp());
        baseData.setBaseEntityId(fieldCfg.getBaseEntityId());
    }

    private OrgField createOrgField(OrgFieldCfg fieldCfg){
        OrgField org = new OrgField();
        setFieldCommonProps(fieldCfg,org);
        setBasedataProps(fieldCfg, org);
        org.setOrgFuncs(fieldCfg.getOrgFuncs());
        return org;
    }

    /**
     * Delegates to updateBasedataField, which accepts the org field as a BasedataField, so the
     * common and base-data properties are refreshed before the org functions are set.
     */
    private void updateOrgField(OrgFieldCfg fieldCfg, OrgField org){
        updateBasedataField(fieldCfg,org);
        org.setOrgFuncs(fieldCfg.getOrgFuncs());
    }

    /**
     * User, customer, supplier, materiel and currency fields have no properties of their own here;
     * they are built and updated through the shared base-data helpers only.
     */
    private UserField createUserField(UserFieldCfg fieldCfg){
        UserField user = new UserField();
        setFieldCommonProps(fieldCfg,user);
        setBasedataProps(fieldCfg, user);
        return user;
    }

    private void updateUserField(UserFieldCfg fieldCfg, UserField user){
        updateBasedataField(fieldCfg,user);
    }

    private CustomerField createCustomerField(CustomerFieldCfg fieldCfg){
        CustomerField customer = new CustomerField();
        setFieldCommonProps(fieldCfg,customer);
        setBasedataProps(fieldCfg, customer);
        return customer;
    }

    private void updateCustomerField(CustomerFieldCfg fieldCfg, CustomerField customer){
        updateBasedataField(fieldCfg,customer);
    }

    private SupplierField createSupplierField(SupplierFieldCfg fieldCfg){
        SupplierField supplier = new SupplierField();
        setFieldCommonProps(fieldCfg,supplier);
        setBasedataProps(fieldCfg, supplier);
        return supplier;
    }

    private void updateSupplierField(SupplierFieldCfg fieldCfg, SupplierField supplier){
        updateBasedataField(fieldCfg,supplier);
    }

    private MaterielField createMaterielField(MaterielFieldCfg fieldCfg){
        MaterielField materiel = new MaterielField();
        setFieldCommonProps(fieldCfg,materiel);
        setBasedataProps(fieldCfg, materiel);
        return materiel;
    }

    private void updateMaterielField(MaterielFieldCfg fieldCfg, MaterielField materiel){
        updateBasedataField(fieldCfg,materiel);
    }

    private CurrencyField createCurrencyField(CurrencyFieldCfg fieldCfg){
        CurrencyField currency = new CurrencyField();
        setFieldCommonProps(fieldCfg,currency);
        setBasedataProps(fieldCfg, currency);
        return currency;
    }

    private void updateCurrencyField(CurrencyFieldCfg fieldCfg, CurrencyField currency){
        updateBasedataField(fieldCfg,currency);
    }

    /**
     * An account field adds references to a period field and an account-table field, copied as ids
     * from the config on both create and update.
     */
    private AccountField createAccountField(AccountFieldCfg fieldCfg){
        AccountField account = new AccountField();
        setFieldCommonProps(fieldCfg,account);
        setBasedataProps(fieldCfg, account);
        account.setRefPeriodFieldId(fieldCfg.getRefPeriodFieldId());
        account.setRefAcctTableFieldId(fieldCfg.getRefAcctTableFieldId());
        return account;
    }

    private void updateAccountField(AccountFieldCfg fieldCfg, AccountField account){
        updateBasedataField(fieldCfg,account);
        account.setRefPeriodFieldId(fieldCfg.getRefPeriodFieldId());
        account.setRefAcctTableFieldId(fieldCfg.getRefAcctTableFieldId());
    }

    /**
     * An assistant field adds an assistant type id and a parent id after the base-data properties,
     * and the update twin sets both again.
     */
    private AssistantField createAssistantField(AssistantFieldCfg fieldCfg){
        AssistantField assistantField = new AssistantField();
        setFieldCommonProps(fieldCfg,assistantField);
        setBasedataProps(fieldCfg, assistantField);
        assistantField.setAsstTypeId(fieldCfg.getAsstTypeId());
        assistantField.setAsstParentId(fieldCfg.getAsstParentId());
        return assistantField;
    }

    private void updateAssistantField(AssistantFieldCfg fieldCfg, AssistantField assistantField){
        updateBasedataField(fieldCfg,assistantField);
        assistantField.setAsstTypeId(fieldCfg.getAsstTypeId());
        assistantField.setAsstParentId(fieldCfg.getAsstParentId());
    }

    /**
     * 创建表头字段的界面表示
     *
     * @param fieldCfgLi 字段配置
     * @return 表头字段的界面
     */
    protected List<FieldAp> createFieldAps(List<FieldApCfg> fieldCfgLi,String parentId){
        // An empty config list yields a new empty list rather than a shared one, so callers may
        // add to it.
        if (CollectionUtils.isEmpty(fieldCfgLi)){
            return new ArrayList<>(0);
        }
        List<FieldAp> fieldAps = new ArrayList<>(fieldCfgLi.size());
        for(FieldApCfg fieldApCfg : fieldCfgLi){
            FieldAp fieldAp = new FieldAp();
            // View id and field id both take the config id, matching the id setFieldCommonProps
            // gives the field, so the control binds to the field built from the same config.
            fieldAp.setId(fieldApCfg.getId());
            fieldAp.setFieldId(fieldApCfg.getId());
            fieldAp.setKey(fieldApCfg.getKey());
            fieldAp.setName(fieldApCfg.getName());
            // Every control built in one call gets the same parent id, so a caller builds one list
            // per container.
            fieldAp.setParentId(parentId);
            fieldAp.setIndex(fieldApCfg.getIndex());
            fieldAp.setVisible(fieldApCfg.getVisible());
            fieldAp.setLock(fieldApCfg.getLock());
            // The config's hidden flag feeds the invisible setting, which is separate from the
            // visible value set above.
            fieldAp.setInvisible(fieldApCfg.isHidden());
            fieldAps.add(fieldAp);
        }
        return fieldAps;
    }
    /**
     * 更新表头字段配置
     *
     *
     * @param fieldCfgLi 字段配置
     * @param ctrlApsMap 元数据对应的表头字段的界面
     */
    protected void updateFieldAps(List<FieldApCfg> fieldCfgLi, Map<String, ControlAp<?>> ctrlApsMap){
        // Nothing happens for an empty config list.
        if (CollectionUtils.isEmpty(fieldCfgLi)){
            return;
        }
        for(FieldApCfg fieldApCfg : fieldCfgLi){
            // Existing controls are found by config key, and keys without a control are skipped.
            // Any control stored under a key in the list must be a FieldAp, or the cast throws
            // ClassCastException.
            FieldAp fieldAp = (FieldAp) ctrlApsMap.get(fieldApCfg.getKey());
            if (fieldAp == null){
                continue;
            }
            // Only display settings change here; id, field id, key and parent id stay as created.
            fieldAp.setInvisible(fieldApCfg.isHidden());
            fieldAp.setName(fieldApCfg.getName());
            fieldAp.setIndex(fieldApCfg.getIndex());
            fieldAp.setVisible(fieldApCfg.getVisible());
            fieldAp.setLock(fieldApCfg.getLock());
        }
    }

    /**
     * 创建分录字段的界面表示
     *
     * @param fieldCfgLi 字段配置
     * @return 字段的界面
     */
    protected List<EntryFieldAp> createEntryFieldAps(List<FieldApCfg> fieldCfgLi,String entryApId){
        // Works like createFieldAps, but builds entry-field controls and places each under the
        // given entry control id.
        if (CollectionUtils.isEmpty(fieldCfgLi)){
            return new ArrayList<>(0);
        }
        List<EntryFieldAp> entryFieldAps = new ArrayList<>(fieldCfgLi.size());
        for(FieldApCfg fieldApCfg : fieldCfgLi){
            EntryFieldAp fieldAp = new EntryFieldAp();
            fieldAp.setId(fieldApCfg.getId());
            // Reads the id just set on the control, so setId must stay above this line; the value
            // equals the config id, as it does for header controls.
            fieldAp.setFieldId(fieldAp.getId());
            fieldAp.setKey(fieldApCfg.getKey());
            fieldAp.setName(fieldApCfg.getName());
            fieldAp.setIndex(fieldApCfg.getIndex());
            fieldAp.setParentId(entryApId);
            fieldAp.setInvisible(fieldApCfg.isHidden());
            fieldAp.setVisible(fieldApCfg.getVisible());
            fieldAp.setLock(fieldApCfg.getLock());
            entryFieldAps.add(fieldAp);
        }
        return entryFieldAps;
    }

    /**
     * 更新分录字段的配置
     *
     * @param fieldCfgLi 字段配置
     * @param ctrlApsMap 已有分录字段的界面表示
     */
    protected void updateEntryFieldAps(List<FieldApCfg> fieldCfgLi, Map<String,ControlAp<?>> ctrlApsMap){
        if (CollectionUtils.isEmpty(fieldCfgLi)){
            return;
        }
        for(FieldApCfg fieldApCfg : fieldCfgLi){
            // Same lookup as updateFieldAps, but every control found must be an EntryFieldAp.
            EntryFieldAp fieldAp = (EntryFieldAp)ctrlApsMap.get(fieldApCfg.getKey());
            if (fieldAp == null){
                continue;
            }
            // Same display settings as for header controls; id, field id, key and parent id are
            // left as created.
            fieldAp.setName(fieldApCfg.getName());
            fieldAp.setIndex(fieldApCfg.getIndex());
            fieldAp.setVisible(fieldApCfg.getVisible());
            fieldAp.setLock(fieldApCfg.getLock());
            fieldAp.setInvisible(fieldApCfg.isHidden());
        }
    }
}
