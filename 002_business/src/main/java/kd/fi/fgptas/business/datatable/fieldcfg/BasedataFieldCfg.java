/*
 * Common settings for fields that reference base data records: which entity to look up, which
 * properties supply the display text, the code and the edit search, and how the picker behaves.
 * Apart from the entity id, every setting starts with a default, so a fresh instance already
 * carries usable display and search properties. The account, currency, material and assistant
 * field classes inherit all of it.
 */
package kd.fi.fgptas.business.datatable.fieldcfg;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.property.RefProp;

/**
 * @className：BasedataFieldCfg
 * @description：基础资料配置
 */
public class BasedataFieldCfg extends FieldApCfg{
    // 基础资料类型
    private String baseEntityId;
    // 显示属性
    private String displayProp = "name";
    // 编码属性
    private String numberProp = "number";
    // 编辑搜索属性
    private String editSearchProp = "number";
    // 显示风格
    private int displayStyle = 0;
    // 是否只显示可用记录
    private boolean showUsed = true;
    // 弹框是否查看明细
    private boolean viewDetails = true;
    // 引用属性
    private List<RefProp> refProps = new ArrayList<>();
    // 是否打开模糊查询
    private boolean openFuzzyQuery = true;
    // 是否显示常用数据
    private boolean showFrequent = false;
    // 基础资料录入风格
    private int baseDataEditStyle;
    // 是否快速新增
    private boolean quickAddNew = true;

    /**
     * Null until set; unlike the other settings here, it has no default.
     */
    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    /**
     * Display text defaults to the name property, while numberProp and editSearchProp both default
     * to number.
     */
    public String getDisplayProp() {
        return displayProp;
    }

    public void setDisplayProp(String displayProp) {
        this.displayProp = displayProp;
    }

    public String getNumberProp() {
        return numberProp;
    }

    public void setNumberProp(String numberProp) {
        this.numberProp = numberProp;
    }

    public String getEditSearchProp() {
        return editSearchProp;
    }

    public void setEditSearchProp(String editSearchProp) {
        this.editSearchProp = editSearchProp;
    }

    /**
     * Display style and edit style are int codes starting at 0; showUsed, viewDetails,
     * openFuzzyQuery and quickAddNew start true, and showFrequent starts false.
     */
    public int getDisplayStyle() {
        return displayStyle;
    }

    public void setDisplayStyle(int displayStyle) {
        this.displayStyle = displayStyle;
    }

    public boolean isShowUsed() {
        return showUsed;
    }

    public void setShowUsed(boolean showUsed) {
        this.showUsed = showUsed;
    }

    public boolean isViewDetails() {
        return viewDetails;
    }

    public void setViewDetails(boolean viewDetails) {
        this.viewDetails = viewDetails;
    }

    /**
     * Returns the live list, which starts empty, so adding to it changes this configuration;
     * setRefProps stores the given list itself, and passing null makes later reads return null.
     */
    public List<RefProp> getRefProps() {
        return refProps;
    }

    public void setRefProps(List<RefProp> refProps) {
        this.refProps = refProps;
    }

    public boolean isOpenFuzzyQuery() {
        return openFuzzyQuery;
    }

    public void setOpenFuzzyQuery(boolean openFuzzyQuery) {
        this.openFuzzyQuery = openFuzzyQuery;
    }

    public boolean isShowFrequent() {
        return showFrequent;
    }

    public void setShowFrequent(boolean showFrequent) {
        this.showFrequent = showFrequent;
    }

    public boolean isQuickAddNew() {
        return quickAddNew;
    }

    public void setQuickAddNew(boolean quickAddNew) {
        this.quickAddNew = quickAddNew;
    }

    public int getBaseDataEditStyle() {
        return baseDataEditStyle;
    }

    public void setBaseDataEditStyle(int baseDataEditStyle) {
        this.baseDataEditStyle = baseDataEditStyle;
    }
}
