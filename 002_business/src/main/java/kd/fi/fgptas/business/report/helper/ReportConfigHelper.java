/*
 * Reads the fgptas app parameters for the root org from the parameter cache and packs them into
 * fastjson objects. getWpsConfig copies the WPS url, app id and app key under "domain", "appid"
 * and "appsecrect" and adds an "available" flag. getGptConfig copies three prompt texts and leaves
 * out any that are empty.
 */
package kd.fi.fgptas.business.report.helper;

import com.alibaba.fastjson.JSONObject;

import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.param.AppParam;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.util.StringUtils;

public class ReportConfigHelper {

    public static JSONObject getWpsConfig() {
        JSONObject jsonObject = new JSONObject();
        // Starts true, and any empty parameter clears it. Values that are present are still added,
        // for example url and appid set with an empty key gives domain, appid and available false.
        boolean available = true;
        // Keyed by the fgptas app id and the root org id, so callers get the same values whatever
        // their own org is.
        AppParam param = new AppParam(AppMetadataCache.getAppInfo("fgptas").getId(), OrgUnitServiceHelper.getRootOrgId());

        String url = (String) SystemParamServiceHelper.loadAppParameterFromCache(param, "wps_url");
        if (StringUtils.isNotEmpty(url)) {
            jsonObject.put("domain", url);
        } else {
            available = false;
        }

        String wpsAppId = (String) SystemParamServiceHelper.loadAppParameterFromCache(param, "wps_appid");
        if (StringUtils.isNotEmpty(wpsAppId)) {
            jsonObject.put("appid", wpsAppId);
        } else {
            available = false;
        }

        String wpsAppKey = (String) SystemParamServiceHelper.loadAppParameterFromCache(param, "wps_appkey");
        if (StringUtils.isNotEmpty(wpsAppKey)) {
            jsonObject.put("appsecrect", wpsAppKey);
        } else {
            available = false;
        }

        jsonObject.put("available", available);
        return jsonObject;
    }

    /**
     * Has no availability flag; a missing prompt is just an absent key, and with no prompts set
     * the object is empty.
     */
    public static JSONObject getGptConfig() {
        JSONObject jsonObject = new JSONObject();
        AppParam param = new AppParam(AppMetadataCache.getAppInfo("fgptas").getId(), OrgUnitServiceHelper.getRootOrgId());

        String commonprompt = (String) SystemParamServiceHelper.loadAppParameterFromCache(param, "commonprompt");
        if (StringUtils.isNotEmpty(commonprompt)) {
            jsonObject.put("commonprompt", commonprompt);
        }

        String praseprompt = (String) SystemParamServiceHelper.loadAppParameterFromCache(param, "praseprompt");
        if (StringUtils.isNotEmpty(praseprompt)) {
            jsonObject.put("praseprompt", praseprompt);
        }

        String backprompt = (String) SystemParamServiceHelper.loadAppParameterFromCache(param, "backprompt");
        if (StringUtils.isNotEmpty(backprompt)) {
            jsonObject.put("backprompt", backprompt);
        }

        return jsonObject;
    }


}
