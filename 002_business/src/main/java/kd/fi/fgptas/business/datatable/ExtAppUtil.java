/*
 * Finds or creates the current developer's extension app for a business app, stored in the same
 * entity as the business app itself. getExtApp first queries by master id and developer id and
 * returns the existing id. Only when no such row exists does it load the business app, build a new
 * record from it and save it.
 */
package kd.fi.fgptas.business.datatable;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.isv.ISVService;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 扩展应用工具类
 */
public class ExtAppUtil {

    private static final String BOS_DEVPORTAL_BIZAPP = "bos_devportal_bizapp";

    /**
     * 获取当前开发商对业务应用的扩展应用id，不存在时创建该扩展应用
     *
     * @param bizCloudId 业务云id
     * @param bizAppId   业务应用id
     * @return 扩展应用id
     */
    public static String getExtApp(String bizCloudId, String bizAppId) {
        String isv = ISVService.getISVInfo().getId();
        // The master id and developer id together identify the extension app, so each developer
        // has its own extension of a given business app.
        QFilter filter = new QFilter("masterid", QCP.equals, bizAppId).and("isv", QCP.equals, isv);
        DynamicObject extApp = QueryServiceHelper.queryOne(BOS_DEVPORTAL_BIZAPP, "id", filter.toArray());
        if (extApp != null) {
            return extApp.getString("id");
        }
        DynamicObject bizApp = BusinessDataServiceHelper.loadSingle(bizAppId, BOS_DEVPORTAL_BIZAPP);
        extApp = BusinessDataServiceHelper.newDynamicObject(BOS_DEVPORTAL_BIZAPP);
        // The number joins the developer prefix, the business app's number and the suffix _ext;
        // for example, prefix p and number gl give pgl_ext.
        extApp.set("number", WorkBillCommonHelper.getIsvPrefix() + bizApp.getString("number") + "_ext");
        extApp.set("name", bizApp.get("name"));
        extApp.set("bizcloud", bizCloudId);
        extApp.set("masterid", bizAppId);
        extApp.set("isv", isv);
        SaveServiceHelper.save(new DynamicObject[] {extApp});
        return extApp.getString("id");
    }
}
