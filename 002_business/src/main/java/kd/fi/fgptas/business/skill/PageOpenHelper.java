/*
 * Maps a page model type string to the matching show-parameter object used to open a form. Callers
 * pass one of the constants below and get back a FormShowParameter or one of its subclasses. They
 * can then fill in the form id and other settings. Several constants have no dedicated branch and
 * yield a plain FormShowParameter.
 */
package kd.fi.fgptas.business.skill;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.form.FormShowParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.report.ReportShowParameter;

public class PageOpenHelper {
    /**
     * FormShowParameter 动态模型
     * */
    public static final String DYNAMICFORMMODEL = "DynamicFormModel";
    /**
     * BillShowParameter 单据模型
     * */
    public static final String BILLFORMMODEL = "BillFormModel";
    /**
     * BaseShowParameter 基础模型
     * */
    public static final String BASEFORMMODEL = "BaseFormModel";
    /**
     * PrintModel 打印模型
     * */
    public static final String PRINTMODEL = "PrintModel";
    /**
     * MobileFormShowParameter 移动模型
     * */
    public static final String MOBILEFORMMODEL = "MobileFormModel";
    /**
     * MobileBillShowParameter 移动单据模型
     * */
    public static final String MOBILEBILLFORMMODEL = "MobileBillFormModel";
    /**
     * WidgetFormShowParameter 小部件模型
     * */
    public static final String WIDGETFORMMODEL = "WidgetFormModel";
    /**
     * MobileListShowParameter 移动列表模型
     * */
    public static final String MOBILELISTMODEL = "MobileListModel";
    /**
     * ParameterShowParameter 参数模型
     * */
    public static final String PARAMETERFORMMODEL = "ParameterFormModel";
    /**
     * ReportShowParameter 报表模型
     * */
    public static final String REPORTFORMMODEL = "ReportFormModel";
    /**
     * BalanceShowParameter 资产负债模型
     * */
    public static final String BALANCEMODEL = "BalanceModel";
    /**
     * MobUserGuideFormShowParameter 移动用户指南
     * */
    public static final String MOBUSERGUIDEFORMMODEL = "MobUserGuideFormModel";
    /**
     * QueryListModel 列表情况
     * */
    public static final String QUERYLISTMODEL = "QueryListModel";
    /**
     * ReportQueryListModel 报表查询列表
     * */
    public static final String REPORTQUERYLISTMODEL = "ReportQueryListModel";
    /**
     * 获取页面打开参数对象
     * @param modeltype 打开对象类型
     * */
    public static FormShowParameter getPageObj(String modeltype) {
        // Starts from a plain form parameter, so any type without its own case, such as
        // DYNAMICFORMMODEL, keeps this object.
        FormShowParameter shModel = new FormShowParameter();
        // Matching is exact and case-sensitive: "billformmodel" falls to default. A null modeltype
        // throws NullPointerException, as switching on a null String does.
        switch (modeltype) {
            case BILLFORMMODEL:
                shModel = new BillShowParameter();
                break;
            case DYNAMICFORMMODEL:
                break;
            case BASEFORMMODEL:
                shModel = new BaseShowParameter();
                break;
            case REPORTFORMMODEL:
                shModel = new ReportShowParameter();
                break;
            // QUERYLISTMODEL yields a list parameter; REPORTQUERYLISTMODEL has no case and gets
            // the plain form parameter.
            case QUERYLISTMODEL:
                shModel = new ListShowParameter();
                break;
            // PRINTMODEL, the mobile, widget, parameter, balance and user-guide types all end
            // here, so getPageObj("PrintModel") returns a plain FormShowParameter.
            default:
                break;
        }

        // A new object is created on every call, so callers never share one parameter instance.
        return shModel;
    }
}
