/*
 * Builds the JSON payloads exchanged with the report page's front end; each carries a dataType and
 * the current server time under "t". It also loads and saves fgptas_report records.
 * dataInit(wordId) loads a report, gets a temporary document URL and docId from ReportFileHelper,
 * and sends them as pageConfig together with the language tag. dataCardList turns a filtered
 * report list into a list-view payload, and dataError either returns an error payload or throws
 * when there is no client context. save takes the newest stored wps file version for the page's
 * docId, uploads it and writes the resulting URL onto the report inside a transaction.
 */
package kd.fi.fgptas.business.report.helper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.StringUtils;
import kd.fi.fgptas.common.constant.ReportConstants;

/**
 * 报告相关辅助类
 */
public class ReportHelper {
    private static final Log logger = LogFactory.getLog(ReportHelper.class);

    public static JSONObject getPropsDataResult(Object dataType) {
        JSONObject dataObj = new JSONObject();
        dataObj.put("dataType", dataType);
        dataObj.put("t", TimeServiceHelper.now());
        return dataObj;
    }

    public static JSONObject getPropsDataResult(Object dataType, Object data, String primaryKey) {
        JSONObject dataObj = new JSONObject();
        dataObj.put("dataType", dataType);
        dataObj.put("data", data);
        dataObj.put("t", TimeServiceHelper.now());
        // A null or empty primary key is sent as "" so the front end always receives a string.
        dataObj.put("primaryKey", StringUtils.isEmpty(primaryKey) ? "" : primaryKey);
        return dataObj;
    }

    public static JSONObject dataInit(Object pageConfig, Object i18n) {
        JSONObject dataObj = new JSONObject();
        dataObj.put("dataType", ReportConstants.PropsDataType.DATA_INIT);
        // Every init payload built here is sent with designMode true.
        dataObj.put("designMode", Boolean.TRUE);
        dataObj.put("pageConfig", pageConfig);
        dataObj.put("i18n", i18n);
        dataObj.put("t", TimeServiceHelper.now());
        return dataObj;
    }

    public static JSONObject dataListView(Object data) {
        JSONObject dataObj = new JSONObject();
        dataObj.put("dataType", ReportConstants.PropsDataType.DATA_LIST_VIEW);
        dataObj.put("data", data);
        dataObj.put("i18n", getI18n());
        dataObj.put("t", TimeServiceHelper.now());
        return dataObj;
    }

    /**
     * The operation type is nested one level down, under data.type.
     */
    public static JSONObject dataListOperate(String type) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", type);
        JSONObject dataObj = new JSONObject();
        dataObj.put("dataType", ReportConstants.PropsDataType.DATA_OPERATE);
        dataObj.put("data", jsonObject);
        dataObj.put("t", TimeServiceHelper.now());
        return dataObj;
    }

    /**
     * 渲染页面
     */
    public static JSONObject reportShow(String title, String subtitle, Object charts, Object dopont) {
        JSONObject dataObj = new JSONObject();
        dataObj.put("dataType", ReportConstants.PropsDataType.DATA_REPORT);
        dataObj.put("title", title);
        dataObj.put("subtitle", subtitle);
        dataObj.put("charts", charts);
        dataObj.put("dopont", dopont);
        dataObj.put("t", TimeServiceHelper.now());
        return dataObj;
    }

    public static DynamicObject getWord(Long wordId) {
        // Loads only the listed fields of the report with this id. If none exists, it logs and
        // throws a localised error.
        DynamicObject word = BusinessDataServiceHelper.loadSingle("fgptas_report",
                "id,name,url,entity,year,period_startdate,period_enddate,createtime," +
                        "creator.name,modifytime,modifier.name,model,period_json_tag,enable,report_period",
                new QFilter("id", "=", wordId).toArray());
        if (word == null) {
            logger.error("report not exist:" + wordId);
            throw new KDBizException(ResManager.loadKDString("文档数据不存在！", "ReportHelper_0", "fi-fgptas-business"));
        }
        return word;
    }

    public static JSONObject dataInit(Long wordId) {
        DynamicObject word = getWord(wordId);
        // Passes the stored URL with isRead false to build the page configuration.
        JSONObject pageConfig = getDefaultPageConfig(word, word.getString("url"), false);
        JSONObject i18n = getI18n();
        return dataInit(pageConfig, i18n);
    }

    public static JSONObject dataCardList(List<QFilter> qFilters) {
        DynamicObjectCollection list =
                QueryServiceHelper.query("fgptas_report",
                        "id,name,url,entity,year,period_startdate,period_enddate,createtime," +
                                "creator.name,modifytime,modifier.name",
                        qFilters.toArray(new QFilter[0]), "createtime desc");
        List<JSONObject> data = new ArrayList<>(2);
        // One card per report, newest first; ids are sent as strings and both times keep their
        // Date values.
        for (DynamicObject word : list) {
            JSONObject item = new JSONObject();
            item.put("id", word.getString("id"));
            item.put("name", word.getString("name"));
            item.put("entity", word.getString("entity"));
            item.put("year", word.getString("year"));
            item.put("period_startdate", word.getString("period_startdate"));
            item.put("period_enddate", word.getString("period_enddate"));
            item.put("createtime", word.getDate("createtime"));
            item.put("modifytime", word.getDate("modifytime"));
            item.put("modifierName", word.getString("modifier.name"));
            item.put("creatorName", word.getString("creator.name"));
            data.add(item);
        }
        return dataListView(data);
    }

    /**
     * Logs the full throwable under a localised title, then turns it into a message via
     * ReportExceptionHelper.
     */
    public static Object dataError(Throwable ex) {
        String title = ResManager.loadKDString("初始化失败", "ReportHelper_1", "fi-fgptas-business");
        logger.error(title, ex);
        String errorMsg = ReportExceptionHelper.buildExceptionMsg(title, ex, 30);
        return ReportHelper.dataError(errorMsg);
    }

    private static Object dataError(String errorMsg) {
        Map<String, Object> data = new HashMap<>(2);
        Map<String, Object> error = new HashMap<>(2);
        error.put("msg", errorMsg);
        data.put("error", error);
        // With no request context or no client path the caller is treated as backend code, and the
        // message is thrown. Otherwise a DATA_ERROR payload shaped as {error:{msg}} is returned.
        if (RequestContext.get() == null ||
                RequestContext.get().getClientFullContextPath() == null) {
            // 后端调用
            throw new KDBizException(errorMsg);
        } else {
            return getPropsDataResult(ReportConstants.PropsDataType.DATA_ERROR, data, "");
        }
    }

    private static JSONObject getDefaultPageConfig(DynamicObject word, String url, boolean isRead) {
        Long wordId = word.getLong("id");
        boolean autostart = false;
        // autoStart is true only when the report has no stored file URL yet.
        if (StringUtils.isEmpty(word.getString("url"))) {
            autostart = true;
        }
        // Reads the docId and url entries of the map returned by createDocTempUrl.
        Map<String, String> result = ReportFileHelper.createDocTempUrl(wordId, url, isRead);
        JSONObject dataObj = new JSONObject();
        // The report id is sent as a string.
        dataObj.put("id", wordId.toString());
        dataObj.put("docId", result.get("docId"));
        dataObj.put("wpsUrl", result.get("url"));
        dataObj.put("type", "wps");
        dataObj.put("autoStart", autostart);
        dataObj.put("name", word.getString("name"));
        dataObj.put("entity", word.getString("entity"));
        dataObj.put("year", word.getString("year"));
        dataObj.put("period_startdate", word.getString("period_startdate"));
        dataObj.put("period_enddate", word.getString("period_enddate"));
        return dataObj;
    }

    public static JSONObject getI18n() {
        Lang lang = Lang.get();
        JSONObject dataObj = new JSONObject();
        dataObj.put("lang", lang.getLangTag());
        return dataObj;
    }


    /**
     * 保存文档
     */
    public static boolean save(Long wordId, String eventArgs) {
        // eventArgs must be JSON with a pageConfig object holding docId; the latest file for that
        // docId is what gets saved.
        JSONObject jsonObject = JSON.parseObject(eventArgs);
        JSONObject pageConfig = jsonObject.getJSONObject("pageConfig");

        DynamicObject word = BusinessDataServiceHelper.loadSingle(wordId, "fgptas_report");
        if (word == null) {
            // The report must exist before any file is uploaded.
            throw new KDBizException(ResManager.loadKDString("文档数据不存在！", "ReportHelper_0", "fi-fgptas-formplugin"));
        }

        //获取最新的一个版本
        String docId = pageConfig.getString("docId");
        QFilter qf = new QFilter("docid", "=", docId);
        // Sorted by version ascending, so the last element is the newest.
        DynamicObjectCollection wpsfileList = QueryServiceHelper.query("fgptas_report_wpsfile", "id,downloadurl,version"
                , new QFilter[]{qf}, "version");
        // Saving fails when the docId has no stored file versions.
        if (wpsfileList.size() == 0) {
            throw new KDBizException("docId=" + docId + "not exists");
        }
        // Example: with versions 1, 2 and 3 stored, the row for version 3 is used.
        DynamicObject wpsfile = wpsfileList.get(wpsfileList.size() - 1);
        String tempUrl = wpsfile.getString("downloadurl");

        //上传文件
        String formId = "fgptas_report_design";
        // The uploaded file is named after the report with a .docx extension.
        String fileName = word.getString("name") + ".docx";
        String newFileUrl = ReportFileHelper.uploadFile(wordId, tempUrl, formId, docId, fileName);

        //保存
        word.set("url", newFileUrl);
        word.set("modifytime", TimeServiceHelper.now());
        // The report is saved in a required transaction. On failure the transaction is marked for
        // rollback and the error is rethrown as KDBizException carrying the original message.
        try (TXHandle tx = TX.required()) {
            try {
                SaveServiceHelper.save(new DynamicObject[]{word});
            } catch (Exception e) {
                tx.markRollback();
                throw new KDBizException(e, new ErrorCode("", e.getMessage()));
            }
        }
        return true;
    }
}
