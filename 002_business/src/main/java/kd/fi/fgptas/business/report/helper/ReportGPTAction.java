package kd.fi.fgptas.business.report.helper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.coderule.api.CodeRuleInfo;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.property.BasedataProp;
import kd.bos.exception.KDBizException;
import kd.bos.form.gpt.IGPTAction;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.StringUtils;
import kd.fi.fgptas.business.datatable.InvokePluginHelper;
import kd.fi.fgptas.business.enums.GlobalFieldEnum;
import kd.fi.fgptas.business.report.helper.process.ReportProcessBase;
import kd.fi.fgptas.business.report.redis.ManualGenReportRedis;
import kd.fi.fgptas.common.enums.ReportStatusEnum;
import kd.fi.fgptas.common.utils.LongUtil;

/**
 * Implements the platform's IGPTAction callback on top of ReportProcessBase, from which it takes
 * curWordId, curDocId and invokeSyncService. curWordId is assigned in createGptLog and later read
 * by updateReportStatus and saveRedisContent. Those two methods therefore depend on a stage having
 * already gone through createGptLog during the same invocation.
 */
public class ReportGPTAction extends ReportProcessBase implements IGPTAction, Serializable {

    private static final Log log = LogFactory.getLog(ReportGPTAction.class);

    /**
     * Stage names compared against the upper-cased action name. Only BEGIN and BLANK are
     * dispatched directly from invokeAction. COVER, OUTLINE and CONTENT are internal stages that
     * BEGIN passes to createGptLog, and setGPTParam and printTxtFile branch on them.
     */
    public static final String PROCESS_BLANK = "BLANK";
    public static final String PROCESS_BEGIN = "BEGIN";
    public static final String PROCESS_COVER = "COVER";
    public static final String PROCESS_OUTLINE = "OUTLINE";
    public static final String PROCESS_CONTENT = "CONTENT";

    /**
     * Value of a data table entry's fieldtype that marks a base-data field. Such a field's fixed
     * or filter values are first translated into base-data ids before they are put into SQL.
     */
    public static final String BASEDATA = "Basedata";

    /**
     * Entry point for the assistant. It returns the same inputData map it received, enriched with
     * keys such as url, wordId and possibly errorMessage or emptyContent. Actions other than BEGIN
     * and BLANK leave the map unchanged apart from logging. BEGIN needs "org" and "wordId" to be
     * present and parseable as longs, because both go through Long.valueOf.
     */
    @Override
    public Map<String, String> invokeAction(String actionName, Map<String, String> inputData) {
        log.info("Report invokeAction actionName："+actionName);
        log.info("Report invokeAction inputData："+SerializationUtils.toJsonString(inputData));
        // Upper-casing with a fixed English locale keeps the comparison independent of the server
        // locale. For example, "begin" becomes "BEGIN" even under a locale with special rules for
        // the letter i.
        String process = actionName.toUpperCase(Locale.ENGLISH);
        // Every stage log is saved with Running status. Only the last content section switches it
        // to Success, so a finished report can be recognised by its final log.
        int gptstatus = ReportStatusEnum.Running.getNumber();
        // When "available" is false the report is built in text mode: txtText is accumulated and
        // written through ReportFileHelper. Otherwise the report record is only flagged as
        // finished via updateReportStatus.
        boolean available = ReportConfigHelper.getWpsConfig().getBoolean("available");
        if (PROCESS_BEGIN.equals(process)) {

            // getModel removes "model" or "modelid" from the map. If neither is present it saves a
            // fail log and throws before anything else is written.
            DynamicObject model = getModel(inputData);
            log.info("Report invokeAction model：{}",model);
            String dataRequire = inputData.get("dataRequire");
            if (StringUtils.isNotEmpty(dataRequire)) {
                JSONObject jsonObject = JSONObject.parseObject(dataRequire);
                // The first key of the dataRequire JSON is taken as the table number. An empty
                // JSON object makes get() throw NoSuchElementException, so callers must send at
                // least one table.
                String tableKey = jsonObject.keySet().stream().findFirst().get();
                JSONObject table = jsonObject.getJSONObject(tableKey);
                // 解析整体数据要求，设置报告期间属性
                HashMap<Long, String> dataGlobalRequire = ReportTemDataHelper.getDataGlobalRequire(model.getLong("id"), tableKey);
                log.info("dataGlobalRequire:" + dataGlobalRequire);
                log.info("dataRequire input:" + tableKey + " " + table.toJSONString());

                // The period column defaults to "period". A template-level REPORT_PERIOD mapping
                // replaces it unless that mapping is "scenario_year_period". For example, a
                // mapping to "fperiod" makes the period be read from table["fperiod"][0].
                String periodNumber = "period";
                String yearNumber = "year";
                if (null != dataGlobalRequire && dataGlobalRequire.size() > 0) {
                    String reportPeriodNumber = dataGlobalRequire.get(GlobalFieldEnum.REPORT_PERIOD.getId());
                    if (!"scenario_year_period".equals(reportPeriodNumber)) {
                        periodNumber = reportPeriodNumber;
                    }
                }
                // Only the first element of the period array is used. The year array is optional,
                // so year can be stored as null in the map.
                String period = (String) table.getJSONArray(periodNumber).get(0);
                String year = null;
                if (null != table.getJSONArray(yearNumber)) {
                    year = (String) table.getJSONArray(yearNumber).get(0);
                }
                log.info("period from dataGlobalRequire:" + period);
                log.info("year from dataGlobalRequire:" + year);
                inputData.put("period", period);
                inputData.put("year", year);
            }


            // The organisation name is resolved from bos_org by id. Later it is substituted into
            // the cover and into messages about empty data.
            String orgName = ReportGPTActionDataHelper.getNameById(Long.valueOf(inputData.get("org")),"bos_org");
            inputData.put("orgName",orgName);

            // The report record is loaded by wordId and linked to the template id and the
            // organisation before it is saved.
            DynamicObject word = ReportHelper.getWord(Long.valueOf(inputData.get("wordId")));
            word.set("model",model.getLong("id"));
            word.set("entity",inputData.get("org"));

            // The name is only defaulted to the template's report title when the record has none.
            // A name the user entered is kept.
            if (null == word.get("name")) {
                word.set("name", null == model ? "" : model.getString("reporttitle"));
            }

            // The year is copied onto the report only when a period was resolved, which normally
            // means dataRequire was supplied.
            if (StringUtils.isNotEmpty(inputData.get("period"))) {
                word.set("year",inputData.get("year"));
            }

            SaveServiceHelper.save(new DynamicObject[]{word});

            // A period already stored on the report overrides the one parsed from dataRequire,
            // unless it is empty or the placeholder label. The override also only happens when
            // some period is present in the map.
            if (StringUtils.isNotEmpty(word.getString("report_period")) && !"已选择".equals(word.getString("report_period")) && StringUtils.isNotEmpty(inputData.get("period"))) {
                inputData.put("period",word.getString("report_period"));
            }

            // Text mode starts from an empty txtText, so printTxtFile appends cover, outline and
            // sections from scratch on every BEGIN.
            if(!available){
                // 初始化 txtText 值
                inputData.put("txtText", "");
            }

            // Epoch milliseconds stored as text. The cover stage created by the next createGptLog
            // call builds the input history that the later stages extend.
            Date now = TimeServiceHelper.now();
            inputData.put("time",String.valueOf(now.getTime()));


            // 生成封面
            createGptLog(inputData, PROCESS_COVER, model, gptstatus);


            // 判断是否有大纲，有大纲生成正文
            List<DynamicObject> outlineentry = model.getDynamicObjectCollection("outlineentry").stream().sorted(Comparator.comparingInt(e -> e.getInt("seq"))).collect(Collectors.toList());

            // Outline entries are sorted by seq so sections are generated, logged and printed in
            // outline order. createGptLog re-sorts the same way for the OUTLINE stage, keeping the
            // two lists aligned.
            log.info("Report invokeAction outlineentry:{}",outlineentry);
            // 生成大纲
            log.info("Report invokeAction outlineentry:{}",outlineentry);
            // Without outline entries only the cover is produced. No data source is built and the
            // prompt service is never called.
            if (outlineentry.size() > 0) {
                createGptLog(inputData, PROCESS_OUTLINE, model, gptstatus);

                // 未提供用户输入时使用报告保存的期间配置
                if (null == inputData.get("userInput")) {
                    // The saved period configuration is later read by getDatarequireFromUserInput,
                    // but only when the map carries no dataRequire.
                    inputData.put("period_json", word.getString("period_json_tag"));
                }
                // 获取各大纲数据源
                JSONObject dataSource = getDataSource(inputData, model);

                // dataSource maps each outline entry id to an object keyed by table number.
                // getGptResult later picks the entry matching outlineid and sends it as DATA1.
                log.info("Report invokeAction dataSource:{}",dataSource);
                // 入参： 需要把汇总的json发送给GPT
                inputData.put("dataSource", dataSource.toJSONString());
                // A single JSON object is reused for every entry and cleared at the end of each
                // pass. This prevents one entry's prompts from leaking into the next.
                JSONObject jsonObject = new JSONObject();
                for (int i = 0; i < outlineentry.size(); i++) {
                    DynamicObject content = outlineentry.get(i);
                    // With three outline entries, i reaches 2 only for the third. Only that
                    // section's log is saved with Success, and all earlier ones stay Running.
                    if (i == outlineentry.size() - 1) {
                        gptstatus = ReportStatusEnum.Success.getNumber();
                    }
                    // 生成大纲分录下每一行对应的正文
                    jsonObject.put("backgroundprompt", content.getString("backgroundprompt"));
                    jsonObject.put("contentprompt_tag", content.getString("contentprompt_tag"));
                    // setContentParam removes this CONTENT key and turns it into content_param.
                    // The key must therefore be written again on each iteration.
                    inputData.put("CONTENT", jsonObject.toJSONString());
                    // outlineid selects this entry's data in dataSource. It also tags the
                    // generated text so printTxtFile can print the matching outline heading.
                    inputData.put("outlineid", content.getString("id"));
                    createGptLog(inputData, PROCESS_CONTENT, model, gptstatus);
                    // getGptResult sets errorMessage when no report prompt is configured, and
                    // createGptLog has already saved a fail log for it. The loop then stops, so
                    // the report status is not updated.
                    if (StringUtils.isNotEmpty(inputData.get("errorMessage"))) {
                        return inputData;
                    }
                    jsonObject.clear();
                    // For manual generation the progress stored per report is the count of
                    // finished sections. For example, after the second entry the stored value is
                    // "2".
                    if (inputData.get("manualGenReport") != null && inputData.get("manualGenReport").equals("1")) {
                        log.info("manualGenReport,changeProgress,wordId:{},progress：{}", word.getPkValue(),String.valueOf(i + 1));
                        ManualGenReportRedis.setReportProgress(String.valueOf(word.getPkValue()), String.valueOf(i + 1));
                    }

                }
                // userInput is dropped once all sections are generated, so it does not reach the
                // next call that reuses this map.
                inputData.remove("userInput");
            }
            // In text mode with some text produced, the text is written to a file. The file URL is
            // stored on the report, and the text is moved into a success log by saveRedisContent.
            // The period and cached outline are then cleared from the map. In every other case,
            // including editor mode, updateReportStatus only enables the record and marks its
            // first log successful.
            if(!available && StringUtils.isNotEmpty(inputData.get("txtText"))){
                String url = ReportFileHelper.updateTxtFile(Long.valueOf(inputData.get("wordId")), inputData.get("txtText"));
                word.set("url",url);
                word.set("enable","1");
                word.set("modifytime",TimeServiceHelper.now());
                SaveServiceHelper.save(new DynamicObject[]{word});
                saveRedisContent(inputData);
                inputData.remove("period");
                inputData.remove("outline");
            }else{
                updateReportStatus(word);
            }
        } else if (PROCESS_BLANK.equals(process)) {
            // BLANK passes a null model. This is fine because setGPTParam and createGptLog only
            // read the model for COVER and OUTLINE.
            createGptLog(inputData, process, null, gptstatus);
        }
        return inputData;
    }

    /**
     * Enables the report, then loads the gptlog rows for curWordId ordered by createtime and takes
     * the first one. It relies on createGptLog having set curWordId and saved at least one log,
     * otherwise logs[0] fails.
     */
    private void updateReportStatus(DynamicObject word){
        word.set("enable","1");
        word.set("modifytime",TimeServiceHelper.now());
        SaveServiceHelper.save(new DynamicObject[]{word});
        QFilter[] qFilter = {new QFilter("word", "=", curWordId)};
        DynamicObject[] logs = BusinessDataServiceHelper.load("fgptas_report_gptlog", "id,reportlog", qFilter,"createtime",1);
        DynamicObject log = logs[0];
        log.set("reportlog","success");
        SaveServiceHelper.update(new DynamicObject[]{log});
    }

    /**
     * Moves the accumulated text out of the map, so txtText no longer reaches the caller. It
     * stores the text in a new Success log tagged GPT-RESULT for the current report and document.
     */
    private void saveRedisContent(Map<String, String> inputData) {
        String content = inputData.remove("txtText");
        DynamicObject log = BusinessDataServiceHelper.newDynamicObject("fgptas_report_gptlog");
        log.set("id", DBServiceHelper.genGlobalLongId());
        log.set("modifier", RequestContext.get().getCurrUserId());
        log.set("modifytime", TimeServiceHelper.now());
        log.set("creator", RequestContext.get().getCurrUserId());
        log.set("createtime", TimeServiceHelper.now());
        log.set("docid", curDocId);
        log.set("word", curWordId);
        log.set("sequence", 1);
        log.set("remark", "GPT-RESULT");
        log.set("gptnumber", "GPT-RESULT");
        log.set("gpttaskid", "");
        log.set("gptstatus",ReportStatusEnum.Success.getNumber());
        log.set("gptinputjson", "");
        log.set("reportlog_tag", content);
        log.set("reportlog", "success");
        SaveServiceHelper.save(new DynamicObject[]{log});
    }

    /**
     * Takes the word id explicitly rather than curWordId. It can run before any stage has set
     * curWordId, for example when getModel finds no template.
     */
    private void saveFailLog(Long wordId, String errorMsg) {
        DynamicObject log = BusinessDataServiceHelper.newDynamicObject("fgptas_report_gptlog");
        log.set("id", DBServiceHelper.genGlobalLongId());
        log.set("modifier", RequestContext.get().getCurrUserId());
        log.set("modifytime", TimeServiceHelper.now());
        log.set("creator", RequestContext.get().getCurrUserId());
        log.set("createtime", TimeServiceHelper.now());
        log.set("docid", curDocId);
        log.set("word", wordId);
        log.set("sequence", 1);
        log.set("remark", "GPT-RESULT");
        log.set("gptnumber", "GPT-RESULT");
        log.set("gpttaskid", "");

        log.set("gptstatus",ReportStatusEnum.Fail.getNumber());
        log.set("gptinputjson", "");
        log.set("reportlog_tag", errorMsg);

        SaveServiceHelper.save(new DynamicObject[]{log});
    }

    /**
     * Runs one stage. It prepares stage input, updates the input history, then either saves a fail
     * log and returns, or builds the link that opens the report. It creates the report record for
     * BLANK, prints text in text mode, and upserts a single log per report. It finally writes url
     * and wordId back into history for the next stage.
     */
    private void createGptLog(Map<String, String> history, String actionName, DynamicObject model, int gptstatus) {

        // Parameters are prepared first. The cover text and content_param must already be in
        // history when the stage branches below read them.
        setGPTParam(history, actionName, model);

        // The first stage of a BEGIN run gets the id from wordId. After this method writes wordId
        // back, every later stage resolves to the same report.
        Long wordId = getLasterWordId(history);
        boolean isCreate = false;
        boolean updateTxt = false;
        if (PROCESS_BLANK.equals(actionName)) {
            isCreate = true;
        } else if (PROCESS_OUTLINE.equals(actionName)) {
            log.info("createGptLog,PROCESS_OUTLINE,begin,history:{}",history);
            // Each outline item is stored as "number name", level and id, under an assistant entry
            // that is appended to the input history. This relies on the COVER stage having already
            // stored that history.
            List<DynamicObject> outlineentry = model.getDynamicObjectCollection("outlineentry").stream().sorted(Comparator.comparingInt(e -> e.getInt("seq"))).collect(Collectors.toList());
            JSONArray jsonArray = new JSONArray();
            JSONObject outlineJson = new JSONObject();
            outlineJson.put("time", new Date().getTime());
            for (DynamicObject object : outlineentry) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("outlinename", object.get("outlinenumber") + " " + object.getString("outlinename"));
                jsonObject.put("outlinelevel", object.getString("outlinelevel"));
                jsonObject.put("outlineId", object.getLong("id"));
                jsonArray.add(jsonObject);
            }
            outlineJson.put("assistant", jsonArray);

            JSONArray input = JSONArray.parseArray(history.get("input"));
            input.add(outlineJson);
            // 添加大纲数据
            history.put("input", input.toJSONString());
            updateTxt = true;
            log.info("createGptLog,PROCESS_OUTLINE,end,history:{}",history);
        } else if (PROCESS_CONTENT.equals(actionName)) {
            log.info("createGptLog,PROCESS_CONTENT,begin,history:{}",history);
            // Gives "content_param" ("CONTENT" plus "_param", lower-cased), which is the key
            // setContentParam writes when at least one prompt is configured.
            String gptParamName = (actionName + "_param").toLowerCase();
            if (StringUtils.isNotEmpty(history.get(gptParamName))) {
                getGptResult(history, gptParamName);
            } else {
                // With no prompts configured, a placeholder with null content is stored.
                // printTxtFile still prints the outline heading and a page break for the entry.
                String outlineid = history.get("outlineid");
                JSONObject jsonObject = new JSONObject();
                JSONObject assistant = new JSONObject();
                assistant.put("content", null);
                assistant.put("outlineId", outlineid);
                jsonObject.put("assistant", assistant);
                history.put("txtContent",jsonObject.toJSONString());
            }
            updateTxt = true;
            log.info("createGptLog,PROCESS_CONTENT,end,history:{}",history);
        } else if (PROCESS_COVER.equals(actionName)) {
            // COVER needs no extra work here because setCoverParam has already stored the cover as
            // txtContent.
            updateTxt = true;
        }

        // 有问题生成失败日志即可
        if (StringUtils.isNotEmpty(history.get("errorMessage"))) {
            saveFailLog(Long.valueOf(history.get("wordId")), history.get("errorMessage"));
            return;
        }
        // 设置URL
        StringBuilder strUrl = new StringBuilder();
        //弹出UI 页面
        strUrl.append("bizAction://currentPage?gaiShow=0&gaiAction=showBillForm&gaiParams=");
        strUrl.append("{\"appId\":\"").append("fgptas");

        // Text mode opens the text form and editor mode the design form. getLasterWordId only
        // recognises design-form links when it recovers an id from history.
        if (!ReportConfigHelper.getWpsConfig().getBoolean("available")) {
            strUrl.append("\",\"billFormId\":\"").append("fgptas_report_text");
        } else {
            strUrl.append("\",\"billFormId\":\"").append("fgptas_report_design");
        }

        strUrl.append("\",\"billPkId\":\"").append(wordId).append("\"}");
        strUrl.append("&iconType=pdf&method=bizAction");
        // The title is a localised resource. BLANK gets the "click to generate" variant and every
        // other stage the plain document title.
        if (isCreate) {
            strUrl.append(ResManager.loadKDString("&title=点击生成Word文档", "ReportGPTAction_0", "fi-fgptas-business"));
        } else {
            strUrl.append(ResManager.loadKDString("&title=Word文档", "ReportGPTAction_1", "fi-fgptas-business"));
        }

        // A new report record is created only for BLANK without a wordId. Its id and masterid both
        // take the resolved id, and its number comes from the fgptas_report code rule.
        if (isCreate && StringUtils.isEmpty(history.get("wordId"))) {
            DynamicObject word = BusinessDataServiceHelper.newDynamicObject("fgptas_report");
            word.set("id", wordId);
            CodeRuleInfo codeRule = CodeRuleServiceHelper.getCodeRule("fgptas_report", word, null);
            String number = CodeRuleServiceHelper.getNumber(codeRule, word);
            word.set("number", number);
            word.set("masterid", wordId);
            word.set("modifier", RequestContext.get().getCurrUserId());
            word.set("modifytime", TimeServiceHelper.now());
            word.set("creator", RequestContext.get().getCurrUserId());
            word.set("createtime", TimeServiceHelper.now());
            word.set("status", "A");
            word.set("enable", "1");
            word.set("year", ResManager.loadKDString("2023年", "ReportGPTAction_2", "fi-fgptas-business"));
            word.set("url", "");
            SaveServiceHelper.save(new DynamicObject[]{word});
        }
        curWordId = wordId;
        // Text is printed only in text mode and only for cover, outline and content stages,
        // because updateTxt stays false for BLANK.
        if(updateTxt && !PROCESS_BLANK.equals(actionName)){
            if (!ReportConfigHelper.getWpsConfig().getBoolean("available")) {
                log.info("txt file input :" + history.get("input"));
                printTxtFile(history, actionName);
            }
        }

        // The result holds the current input history (or "") and the link. It is saved as
        // reportlog_tag so the conversation can be rebuilt from the log.
        JSONObject resultJson = new JSONObject();
        resultJson.put("input", StringUtils.isEmpty(history.get("input")) ? "" : history.get("input"));
        resultJson.put("url", strUrl.toString());
        log.info("getGptResult,resultJson :{},actionName:{}", resultJson,actionName);
        JSONObject inputJson = new JSONObject();
        inputJson.put("org", history.get("org"));
        inputJson.put("userInput", history.get("userInput"));
        inputJson.put("wordId", history.get("wordId"));
        // 更新
        List<QFilter> qFilters = new ArrayList<>(2);
        qFilters.add(new QFilter("word", "=", wordId));
        qFilters.add(new QFilter("gptnumber", "=", "GPT-"+IGPTAction.class.getSimpleName()));

        DynamicObject log = QueryServiceHelper.queryOne("fgptas_report_gptlog", "id", qFilters.toArray(new QFilter[0]));
        if (log == null) {
            log = BusinessDataServiceHelper.newDynamicObject("fgptas_report_gptlog");
            log.set("id", DBServiceHelper.genGlobalLongId());
            log.set("creator", RequestContext.get().getCurrUserId());
            log.set("createtime", TimeServiceHelper.now());
            log.set("docid", "");
            log.set("word", wordId);
            log.set("sequence", 1);
            log.set("gptnumber", "GPT-"+IGPTAction.class.getSimpleName());
        } else {
            // queryOne returns only the id column, so the full row is loaded before its fields are
            // changed and saved.
            log = BusinessDataServiceHelper.loadSingle(log.getLong("id"), "fgptas_report_gptlog");
        }
        log.set("remark", IGPTAction.class.getSimpleName() + "." + actionName);
        log.set("modifier", RequestContext.get().getCurrUserId());
        log.set("modifytime", TimeServiceHelper.now());
        log.set("gpttaskid", "");

        // The status comes from the caller: Running for all stages except the last content
        // section.
        log.set("gptstatus",gptstatus);
        log.set("gptinputjson", JSON.toJSONString(inputJson));
        log.set("reportlog_tag", resultJson.toJSONString());
        SaveServiceHelper.save(new DynamicObject[]{log});

        // Writing wordId back makes getLasterWordId take its first branch on later stages, instead
        // of parsing links or generating a new id.
        history.put("url", strUrl.toString());
        history.put("wordId", wordId.toString());
    }

    /**
     * 封面，大纲，正文依次拼接后打印
     * @param history gpt 动作后的结果
     */
    private void printTxtFile(Map<String, String> history, String actionName){
        // txtContent is removed so each stage's text is printed once. In the OUTLINE branch it is
        // never read, so its absence there does not matter.
        JSONObject txtContent = JSONObject.parseObject(history.remove("txtContent"));
        String txtText = StringUtils.isNotEmpty(history.get("txtText")) ? history.get("txtText") : "";
        StringBuilder content = new StringBuilder(txtText);
        // The outline is read from the last input entry, which the OUTLINE stage has just
        // appended. The array is cached under "outline" so CONTENT stages can print section
        // headings. A page marker follows only when the outline has items.
        if(PROCESS_OUTLINE.equals(actionName)){
            content.append("大纲").append(" \n");
            JSONArray input = JSONArray.parseArray(history.get("input"));
            JSONObject jsonObject = JSONObject.parseObject(input.getString(input.size()-1));
            log.info("txtText:" + history.get("txtText"));
            JSONArray jsonArray = jsonObject.getJSONArray("assistant");
            if(null != jsonArray){
                history.put("outline", jsonArray.toJSONString());
            }else{
                history.put("outline", "");
            }
            if (null != jsonArray && jsonArray.size() > 0) {
                for (Object o : jsonArray) {
                    JSONObject oljson = (JSONObject) o;
                    content.append(oljson.getString("outlinename")).append(" \n");
                }
                content.append("<nextPage>").append('\n');
            }
        }else {
            String text = "";
            // The outline id in txtContent is looked up in the cached outline array, and its name
            // becomes the section heading. findFirst().get() relies on the id being present, which
            // holds because both come from the same template entries.
            if (PROCESS_CONTENT.equals(actionName)) {
                text = txtContent.getJSONObject("assistant").getString("content");
                Long outlineId = txtContent.getJSONObject("assistant").getLong("outlineId");

                if(null != history.get("outline")){
                    JSONObject oljson = JSONArray.parseArray(history.get("outline")).stream().filter(e -> ((JSONObject) e).getLong("outlineId").equals(outlineId)).map(e -> (JSONObject) e).findFirst().get();
                    content.append(oljson.getString("outlinename")).append(" \n");
                }
            } else {
                // For the cover, assistant is the finished cover string written by setCoverParam.
                text = txtContent.getString("assistant");
            }
            if (StringUtils.isNotEmpty(text)) {
                content.append(text).append(" \n");
            }
            // Every cover and content block ends with the page marker, even when its text is
            // empty, so each section starts on its own page.
            content.append("<nextPage>").append('\n');
        }
        history.put("txtText", content.toString());
    }

    /**
     * Only COVER and CONTENT need preparation. Any other name, including BLANK with a null model,
     * passes through without touching the model.
     */
    private void setGPTParam(Map<String, String> history, String actionName, DynamicObject model) {

        switch (actionName) {
            case PROCESS_COVER:
                setCoverParam(history, model);
                break;
            case PROCESS_CONTENT:
                setContentParam(history);
                break;
        }

    }

    private void setCoverParam(Map<String, String> history, DynamicObject model) {
        // 封面实际文件
        String cover = model.getString("covercontent") + "\n";
        // Placeholder tokens are localised resources, so they match the template in the current
        // language. The organisation placeholder is replaced with the name resolved in
        // invokeAction.
        if (cover.contains(ResManager.loadKDString("{组织}", "ReportGPTAction_8", "fi-fgptas-business"))) {
            cover = cover.replace(ResManager.loadKDString("{组织}", "ReportGPTAction_8", "fi-fgptas-business"), history.get("orgName"));
        }
        if (cover.contains(ResManager.loadKDString("{报告期间}", "ReportGPTAction_9", "fi-fgptas-business")) && StringUtils.isNotEmpty(history.get("period"))) {
            cover = cover.replace(ResManager.loadKDString("{报告期间}", "ReportGPTAction_9", "fi-fgptas-business"), history.get("period"));
        } else if (cover.contains(ResManager.loadKDString("{报告期间}", "ReportGPTAction_9", "fi-fgptas-business")) && StringUtils.isEmpty(history.get("period"))) {
            cover = cover.replace("报告期间：{报告期间}\n", "");
        }
        if (cover.contains(ResManager.loadKDString("{财年}", "ReportGPTAction_10", "fi-fgptas-business")) && StringUtils.isNotEmpty(history.get("year"))) {
            cover = cover.replace(ResManager.loadKDString("{财年}", "ReportGPTAction_10", "fi-fgptas-business"), history.get("year"));
        }

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("assistant", cover);
        jsonObject.put("time", new Date().getTime());

        // The cover is normally the first history entry, so the array is created when absent. The
        // same entry is stored as txtContent for printTxtFile.
        JSONArray input = null == history.get("input") ? new JSONArray() : JSONArray.parseArray(history.get("input"));
        input.add(jsonObject);
        history.put("input", input.toJSONString());
        history.put("txtContent",jsonObject.toJSONString());
    }

    private void setContentParam(Map<String, String> history) {
        // The CONTENT key is consumed here so an entry's prompts are read once. If both prompts
        // are empty no content_param is written, and createGptLog takes its placeholder branch.
        JSONObject content = JSONObject.parseObject(history.remove("CONTENT"));

        if (!StringUtils.isNotEmpty(content.getString("backgroundprompt")) && !StringUtils.isNotEmpty(content.getString("contentprompt_tag"))) {
            return;
        }
        // 设置GPT 调用参数
        StringBuilder reportInput = new StringBuilder(StringUtils.isEmpty(content.getString("backgroundprompt")) ? "" : content.getString("backgroundprompt"));
        // The separator is the two characters backslash and n, not a line break. Background "B"
        // with content prompt "C" gives the 4-character text B\nC.
        reportInput.append("\\n");
        reportInput.append(StringUtils.isEmpty(content.getString("contentprompt_tag")) ? "" : content.getString("contentprompt_tag"));
        history.put("content_param", reportInput.toString());
    }

    /**
     * 获取大纲数据源
     *
     * @param model
     */
    private JSONObject getDataSource(Map<String, String> inputData, DynamicObject model) {

        // Builds the data source for every outline entry. The map it returns is keyed by outline
        // id, and each entry is keyed by table number.
        JSONObject jsonObject = new JSONObject();
        Set<String> tableNames = new HashSet<>();
        DynamicObjectCollection outlineentry = model.getDynamicObjectCollection("outlineentry");
        List<DynamicObject> datasourcesubentry = new ArrayList<>();
        for (DynamicObject outline : outlineentry) {
            DynamicObjectCollection collection = outline.getDynamicObjectCollection("datasourcesubentry");
            // Collects data-source rows that have a data table across all outlines. In the
            // user-input mode these supply the table names.
            datasourcesubentry.addAll(collection.stream().filter(data -> null != data.getDynamicObject("datatable")).collect(Collectors.toList()));
        }
        Boolean needQueryBaseId = true;

        // There are three modes. Without dataRequire but with a parse prompt configured,
        // requirements are derived from period_json and values are used directly. With
        // dataRequire, its keys are the tables and each is flagged isEntity. Otherwise an
        // exception is thrown.
        if (null == inputData.get("dataRequire") && null != ReportConfigHelper.getGptConfig() && null != ReportConfigHelper.getGptConfig().get("praseprompt") ) {
            needQueryBaseId = false;
            jsonObject = getDatarequireFromUserInput(inputData, model, jsonObject, tableNames, datasourcesubentry);
        } else if (StringUtils.isNotEmpty(inputData.get("dataRequire"))) {
            String answer = inputData.remove("dataRequire");
            jsonObject = JSONObject.parseObject(answer);
            // In this mode only tables named in dataRequire are loaded. A data-source row that
            // uses any other table triggers the "metadata not found" exception further down.
            tableNames = jsonObject.keySet();
            // 如果选择了实体,把数据要求的json加一个判断isEntity为true的字段
            for (String tableName : tableNames) {
                jsonObject.getJSONObject(tableName).put("isEntity", true);
            }

        } else {
            throw new KDBizException(ResManager.loadKDString("无法找到GPT语义化提示语", "ReportGPTAction_5", "fi-fgptas-business"));
        }

        JSONObject dataSource = new JSONObject();
        if (null != tableNames && tableNames.size() > 0) {
            Map<String, List<SqlBuilder>> dataFilterMap = new HashMap<>(tableNames.size());
            // Metadata for all tables is loaded in one query. Collectors.toMap throws
            // IllegalStateException if two rows share a number.
            DynamicObject[] tableMetaDatas = BusinessDataServiceHelper.load("fgptas_datatable",
                    "number,entryentity,fieldnumber,fieldname,retrievalplugin,datasource,fieldquery,fieldtype,fixedvalue,fieldpropertyjson_tag", new QFilter("number", "in", tableNames).toArray());

            Map<String, DynamicObject> dataTableMap = Arrays.stream(tableMetaDatas).collect(Collectors.toMap(data -> data.getString("number"), data -> data));
            Map<String, List<String>> dataRequireNameMap = new HashMap<>(tableNames.size());
            // Fills dataFilterMap with SQL conditions per table, one per requirement row plus the
            // organisation condition. It also fills dataRequireNameMap with requirement field
            // names (under the table number) and field numbers (under table number +
            // "_requirenumber").
            getDataFilterByRequire(inputData, jsonObject, tableNames, dataFilterMap, dataRequireNameMap, tableMetaDatas, needQueryBaseId);
            log.info("整体数据要求拼接：" + dataFilterMap);
            // Each outline collects the results of all its data rows into one object keyed by
            // table number. The object is stored under the outline id, for example {"<outline
            // id>": {"tableA": [...]}}.
            for (DynamicObject outline : outlineentry) {
                JSONObject outlineDataSource = new JSONObject();
                datasourcesubentry = outline.getDynamicObjectCollection("datasourcesubentry");
                log.info("getDataSource,datasourcesubentry:{}",datasourcesubentry);
                for (DynamicObject data : datasourcesubentry) {
                    // 未选数据表的取数行跳过
                    if (null == data.getDynamicObject("datatable")) {
                        continue;
                    }
                    String entityNumber = data.getDynamicObject("datatable").getString("number");
                    String selectFields = data.getString("datapropnumber");
                    String dataprop = data.getString("dataprop");

                    // 传递报表元数据找到基础资料
                    DynamicObject tableMetaData = dataTableMap.get(entityNumber);
                    if (null == tableMetaData) {
                        throw new KDBizException("无法找到 " + entityNumber + " 报表元数据");
                    }
                    log.info("查询报告元数据：" + entityNumber + " " + tableMetaData);

                    getOutlineDatasource(inputData, jsonObject, dataFilterMap, dataTableMap, dataRequireNameMap, outline, outlineDataSource, data, entityNumber, selectFields, dataprop, tableMetaData);
                }
                dataSource.put(outline.getString("id"), outlineDataSource);
            }
        }
        return dataSource;
    }

    private void getOutlineDatasource(Map<String, String> inputData, JSONObject jsonObject, Map<String, List<SqlBuilder>> dataFilterMap, Map<String, DynamicObject> dataTableMap, Map<String, List<String>> dataRequireNameMap, DynamicObject outline, JSONObject outlineDataSource, DynamicObject data, String entityNumber, String selectFields, String dataprop, DynamicObject tableMetaData) {
        // For every SQL condition prepared for the table, this adds the data row's fixed values
        // and dimension filters and queries by plugin or directly. Results are merged into
        // outlineDataSource, and a message is recorded when the outline ends up with no data.
        String datasource = tableMetaData.getString("datasource");
        DynamicObjectCollection entryentity = tableMetaData.getDynamicObjectCollection("entryentity");

        List<SqlBuilder> sqlList = dataFilterMap.get(entityNumber);
        if (null != sqlList && sqlList.size() > 0) {
            for (SqlBuilder datarequireSQL : sqlList) {
                // The condition is copied because the shared builder in dataFilterMap is reused by
                // other outlines and data rows. Appending to it directly would stack conditions
                // across queries.
                SqlBuilder sql = new SqlBuilder().append(datarequireSQL.getSQL(), datarequireSQL.getParams());
                
                // filterFields is taken before any filter is removed. A field that had a dimension
                // filter therefore never gets its fixed value applied, even if that filter is
                // dropped below.
                List<QFilter> qFilterList = getQFilters(data, entityNumber, dataTableMap.get(entityNumber), jsonObject);
                log.info("getDataSource,qFilterList:{}",qFilterList);
                List<String> filterFields = qFilterList.stream().map(QFilter::getProperty).collect(Collectors.toList());
                Map<String, QFilter> qFilterMap = qFilterList.stream().collect(Collectors.toMap(QFilter::getProperty, s -> s));

                MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityNumber);
                for (DynamicObject entry : entryentity) {
                    String fieldnumber = entry.getString("fieldnumber");

                    // Fields named in the table's requirement JSON are already constrained by the
                    // requirement SQL. Both their fixed values and their dimension filters are
                    // skipped.
                    Set<String> dataRequireMap = null == jsonObject || null == jsonObject.get(entityNumber) ? null : (((Map<String, ?>) JSONObject.parseObject(jsonObject.getString(entityNumber), Map.class)).keySet());
                    if (null != dataRequireMap && dataRequireMap.contains(fieldnumber)) {
                        continue;
                    }

                    // 移除不需要的过滤条件
                    if (qFilterMap.size() > 0 && !entry.getBoolean("fieldquery")) {
                        QFilter qFilter = qFilterMap.get(fieldnumber);
                        // 移除不需要的过滤方案
                        qFilterList.remove(qFilter);
                    }

                    String fieldType = entry.getString("fieldtype");
                    // A fixed value applies only to a query field with no dimension filter.
                    // Base-data values go through the retrieval plugin when one exists, otherwise
                    // through the referenced base entity by number. For example, "A01;A02" becomes
                    // "A01,A02" and then ids "11,12". If no ids are found the raw value is used.
                    if (entry.getBoolean("fieldquery") && !filterFields.contains(fieldnumber) && StringUtils.isNotEmpty(entry.getString("fixedvalue"))) {
                        String fieldValue;
                        if (BASEDATA.equals(fieldType) && null != dataTableMap.get(entityNumber) && StringUtils.isNotEmpty(dataTableMap.get(entityNumber).getString("retrievalplugin"))) {
                            StringBuilder baseIdValue = getBaseDataValue(fieldnumber, "number", entry.getString("fixedvalue"), entityNumber, dataTableMap.get(entityNumber));
                            if (!StringUtils.isNotEmpty(baseIdValue.toString())) {
                                log.info("Field " + fieldnumber + " getBaseDataId fail");
                                continue;
                            }
                            fieldValue = baseIdValue.toString();
                        } else if (BASEDATA.equals(fieldType) && null != dataTableMap.get(entityNumber) && StringUtils.isEmpty(dataTableMap.get(entityNumber).getString("retrievalplugin"))) {
                            String fieldproperty = entry.getString("fieldpropertyjson_tag");
                            JSONObject baseDataJson = JSONObject.parseObject(fieldproperty);
                            String baseEntityId = MetadataDao.getEntityNumberById(baseDataJson.getString("baseEntityId"));
                            String value = entry.getString("fixedvalue");
                            if (StringUtils.isNotEmpty(value) && value.contains(";")) {
                                value = value.replaceAll(";", ",");
                            }
                            DynamicObject[] load = BusinessDataServiceHelper.load(baseEntityId, "id", new QFilter("number", "in", value).toArray());
                            if (null != load && load.length > 0) {
                                fieldValue = Arrays.stream(load).map(d -> String.valueOf(d.getLong("id"))).collect(Collectors.joining(","));
                            } else {
                                fieldValue = entry.getString("fixedvalue");
                            }
                        } else {
                            fieldValue = entry.getString("fixedvalue");
                        }
                        if (StringUtils.isNotEmpty(fieldValue)) {
                            if (StringUtils.isNotEmpty(sql.getSQL())) {
                                sql.append(" and ");
                            }
                            if (entityType.getProperty(fieldnumber) != null) {
                                // Appends "alias in (11,12 )". Values are written as SQL text, not
                                // as parameters.
                                sql.append(entityType.getProperty(fieldnumber).getAlias()).append(" in (").append(fieldValue).append(" )");
                            }
                        }
                    }
                }

                // 解析过滤方案
                qfilterToSql(sql, qFilterList, entityType);

                // Datasource "1" fetches through the table's retrieval plugin and "2" queries the
                // entity's table directly.
                if (datasource.equals("1")) {
                    String retrievalplugin = dataTableMap.get(entityNumber).getString("retrievalplugin");
                    // a.取数
                    getDataByPull(outlineDataSource, entityNumber, selectFields, dataprop, sql, inputData.get("userInput"), dataRequireNameMap, retrievalplugin);
                } else if (datasource.equals("2")) {
                    // Requirement field numbers not already selected are added so rows can be
                    // grouped by them. "amt" with ["org","period"] becomes "amt,org,period".
                    // contains is a substring test, and a trailing comma is harmless because split
                    // drops trailing empty strings.
                    List<String> dataRequireNameList = dataRequireNameMap.get(entityNumber);
                    List<String> numberList = dataRequireNameMap.get(entityNumber + "_requirenumber");
                    String finalSelectFields = selectFields;
                    String dataRequire = numberList.stream().filter(e -> !finalSelectFields.contains(e)).collect(Collectors.joining(","));
                    selectFields = selectFields + "," + dataRequire;
                    getDataByEntity(inputData, outlineDataSource, entityNumber, selectFields, dataprop, dataRequireNameList, sql, dataTableMap);
                }

                // While the outline still has no data, a message naming the outline, organisation,
                // period and table is added. The emptyContent list is comma-joined and kept in
                // inputData across outlines.
                if (outlineDataSource.size() < 1) {
                    List<String> emptyContent = new ArrayList<>();
                    if (StringUtils.isNotEmpty(inputData.get("emptyContent"))) {
                        Arrays.stream(inputData.get("emptyContent").split(",")).forEach(e -> emptyContent.add(e));
                    }
                    String period = StringUtils.isNotEmpty(inputData.get("period")) ? inputData.get("period") : "";
                    emptyContent.add(outline.getString("outlinenumber") + outline.getString("outlinename") + "，" + inputData.get("orgName") + period + "的" + entityNumber + "中符合查询条件的数据为空");
                    inputData.put("emptyContent", String.join(",", emptyContent));
                }
            }
        }
    }

    private JSONObject getDatarequireFromUserInput(Map<String, String> inputData, DynamicObject model, JSONObject jsonObject, Set<String> tableNames, List<DynamicObject> datasourcesubentry) {
        // Builds requirement JSON from the saved period configuration and adds the tables of all
        // data-source rows to the caller's tableNames. It returns null when no period_json is
        // present; the tables stay filled, so only the organisation condition applies.
        JSONObject periodJson = JSONObject.parseObject(inputData.get("period_json"));
        tableNames.addAll(datasourcesubentry.stream().map(data -> data.getDynamicObject("datatable").getString("number")).collect(Collectors.toSet()));
        // 拼接数据要求json
        // 解析整体数据要求，设置报告期间属性
        if (null != periodJson) {
            HashMap<String, HashMap<Long, String>> dataGlobalRequire = ReportTemDataHelper.getDataGlobalRequire(model.getLong("id"));
            // select id,number where number in tableNames
            QFilter tableNumberFilter = new QFilter("number", "in", tableNames);
            DynamicObject[] dataTable = BusinessDataServiceHelper.load("fgptas_datatable", "id,number", tableNumberFilter.toArray());
            // Maps datatable id to number so that the ids stored in period_json can be turned into
            // table numbers.
            Map<Long, String> map = Arrays.stream(dataTable).collect(Collectors.toMap(k -> k.getLong("id"), v -> v.getString("number")));
            if (null != periodJson.keySet() && periodJson.keySet().size() > 0) {
                Set<String> keySet = periodJson.keySet();
                for (String periodKey : keySet) {
                    JSONArray array = (JSONArray) periodJson.get(periodKey);
                    for (Object obj : array) {
                        JSONObject table = (JSONObject) obj;
                        // 报表属性 和期间类型
                        if (table.containsKey("hb_period")) {
                            List<Long> datatableIds = (List<Long>) table.get("hb_datatable");
                            for (Long tableId : datatableIds) {
                                String tableNumber = map.get(tableId);
                                JSONObject tableJson = jsonObject.getJSONObject(tableNumber);
                                // 新增数据要求
                                JSONObject rowJson = new JSONObject();
                                // The first row of a table always sets all three keys, even when
                                // empty. Later rows only carry the keys that have values.
                                if (null == tableJson) {
                                    tableJson = new JSONObject();
                                    // 控制报表取数
                                    tableJson.put("isEntity", false);

                                    JSONArray datarequireArray = new JSONArray();
                                    // 场景
                                    JSONArray scenarioArray = new JSONArray();
                                    scenarioArray.add(table.getString("hb_scenario"));
                                    rowJson.put("scenario", scenarioArray);
                                    // 年
                                    JSONArray yearArray = new JSONArray();

                                    yearArray.add(table.getString("hb_year"));
                                    rowJson.put("year", yearArray);

                                    // 期间
                                    rowJson.put("period", table.getJSONArray("hb_period"));
                                    datarequireArray.add(rowJson);
                                    tableJson.put("datarequireArray", datarequireArray);
                                } else {
                                    JSONArray datarequireArray = tableJson.getJSONArray("datarequireArray");
                                    if (StringUtils.isNotEmpty(table.getString("hb_scenario"))) {
                                        JSONArray scenarioArray = new JSONArray();
                                        scenarioArray.add(table.getString("hb_scenario"));
                                        rowJson.put("scenario", scenarioArray);
                                    }

                                    if (StringUtils.isNotEmpty(table.getString("hb_year"))) {
                                        JSONArray yearArray = new JSONArray();
                                        yearArray.add(table.getString("hb_year"));
                                        rowJson.put("year", yearArray);
                                    }

                                    if (StringUtils.isNotEmpty(table.getString("hb_period"))) {
                                        rowJson.put("period", table.getJSONArray("hb_period"));
                                    }

                                    datarequireArray.add(rowJson);
                                    tableJson.put("datarequireArray", datarequireArray);
                                }
                                jsonObject.put(tableNumber, tableJson);
                            }
                        } else {
                            // 普通报表属性
                            List<Long> datatableIds = (List<Long>) table.get("datatable");
                            for (Long tableId : datatableIds) {
                                String tableNumber = map.get(tableId);
                                // The period column of an ordinary table is the one its global
                                // requirement maps to REPORT_PERIOD. period_value is preferred
                                // over period, and an entry with neither is skipped.
                                HashMap<Long, String> fieldMap = dataGlobalRequire.get(tableNumber);
                                String periodField = fieldMap.get(GlobalFieldEnum.REPORT_PERIOD.getId());
                                JSONObject tableJson = jsonObject.getJSONObject(tableNumber);
                                String periodValue = StringUtils.isEmpty(table.getString("period_value")) ? table.getString("period") : table.getString("period_value");
                                if (StringUtils.isEmpty(periodValue)) {
                                    continue;
                                }
                                JSONArray periodArray = new JSONArray();
                                if (null == tableJson) {
                                    tableJson = new JSONObject();
                                    tableJson.put("isEntity", true);
                                    periodArray.add(periodValue);
                                    tableJson.put(periodField, periodArray);
                                    jsonObject.put(tableNumber, tableJson);
                                } else {
                                    //  把值拼接上
                                    StringBuilder period = new StringBuilder(tableJson.getJSONArray(periodField).getString(0));
                                    periodArray.add(period.append(',').append(periodValue));
                                    tableJson.put(periodField, periodArray);
                                }
                            }
                        }
                    }
                }
            }

        } else {
            // With no period configuration the result is null. getQFilters then throws if the
            // table has dimension filters, because no requirement JSON exists.
            jsonObject = null;
        }
        return jsonObject;
    }

    private void getDataByEntity(Map<String, String> inputData, JSONObject dataSource, String entityNumber, String selectFields, String dataprop, List<String> dataRequireNameList, SqlBuilder sql, Map<String, DynamicObject> dataTableMap) {
        // 取数
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityNumber);

        // Maps field number to display name. dataprop and the requirement name list both use
        // display names, so this map links them to columns.
        Map<String, String> fieldNameMap = dataTableMap.get(entityNumber).getDynamicObjectCollection("entryentity").stream().collect(Collectors.toMap(data -> data.getString("fieldnumber"), data -> data.getString("fieldname")));

        String tableName = entityType.getAlias();
        // 查询字段
        String sqlReturnFields = Arrays.stream(selectFields.split(",")).map(s -> entityType.getProperty(s).getAlias()).collect(Collectors.joining(","));

        StringBuilder dataSql = new StringBuilder("select ");
        dataSql.append(sqlReturnFields);
        dataSql.append(" from ").append(tableName).append(" where ");
        dataSql.append(sql.getSQL());

        SqlBuilder qBuilder = new SqlBuilder();
        qBuilder.append(dataSql.toString(), sql.getParams());
        log.info("getDataByEntity sql：" + dataSql);

        JSONObject dataGroup = new JSONObject();

        JSONArray resultArray = new JSONArray();
        // Earlier results for the same table come from a previous requirement condition, such as
        // another period. They are kept so the groups of all conditions end up in one array.
        if (StringUtils.isNotEmpty(dataSource.getString(entityNumber))) {
            resultArray = JSONArray.parseArray(dataSource.getString(entityNumber));
        }

        // The DataSet is closed by try-with-resources. Any failure is rethrown as KDBizException
        // carrying the cause's message when there is one.
        try (DataSet dataSet = DB.queryDataSet(this.getClass().getName(), DBRoute.of("fi"), qBuilder)) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                String[] split = selectFields.split(",");
                JSONObject jsonObject = new JSONObject();

                StringBuilder dataRequireKey = new StringBuilder();
                for (String number : split) {
                    Object o = row.get(entityType.getProperty(number).getAlias());
                    String name = fieldNameMap.get(number);
                    // A field named in dataprop that is not a requirement field becomes a row
                    // value. Requirement fields form the grouping key, for example
                    // "Org:100,Period:P1". A row with no value fields is dropped.
                    if (dataprop.contains(name) && !dataRequireNameList.contains(name)) {
                        jsonObject.put(name, o);
                    } else if (dataRequireNameList.contains(name)) {
                        // 设置数据分组的键
                        if (StringUtils.isNotEmpty(dataRequireKey.toString())) {
                            dataRequireKey.append(',');
                        }
                        dataRequireKey.append(name).append(':').append(o);
                    }
                }
                if( jsonObject.size() > 0){
                    JSONArray childArray = dataGroup.getJSONArray(dataRequireKey.toString());
                    if (null == childArray) {
                        childArray = new JSONArray();
                    }
                    childArray.add(jsonObject);
                    dataGroup.put(dataRequireKey.toString(), childArray);
                }

            }
        } catch (Exception e) {
            throw new KDBizException(null == e.getCause() ? e.getMessage() : e.getCause().getMessage());
        }


        // Each group becomes an object with its key parts plus data, for example
        // {"Org":"100","Period":"P1","data":[...]}. Splitting on the first colon keeps colons
        // inside values.
        Set<String> keySet = dataGroup.keySet();
        for (String key : keySet) {
            JSONObject result = new JSONObject();
            JSONArray array = dataGroup.getJSONArray(key);
            String[] datarequireFields = key.split(",");
            Arrays.stream(datarequireFields).forEach(e -> {
                String[] split = e.split(":", 2);
                if (split.length == 2) {
                    result.put(split[0], split[1]);
                }
            });
            result.put("data", array);
            if(result.size() > 0 ){
                resultArray.add(result);
            }
            
        }

        dataSource.put(entityNumber, resultArray);

        // The log stores the whole outline data source collected so far, not only this table's
        // rows.
        DynamicObject dataSourcelog = BusinessDataServiceHelper.newDynamicObject("fgptas_report_gptlog");
        dataSourcelog.set("id", DBServiceHelper.genGlobalLongId());
        dataSourcelog.set("modifier", RequestContext.get().getCurrUserId());
        dataSourcelog.set("modifytime", TimeServiceHelper.now());
        dataSourcelog.set("creator", RequestContext.get().getCurrUserId());
        dataSourcelog.set("createtime", TimeServiceHelper.now());
        dataSourcelog.set("docid", "");
        dataSourcelog.set("word", inputData.get("wordId"));
        dataSourcelog.set("sequence", 1);
        dataSourcelog.set("remark", "数据源返回");
        dataSourcelog.set("gptnumber", "EntityQueryResult");
        dataSourcelog.set("gpttaskid", "EntityQueryResult");
        dataSourcelog.set("gptstatus",ReportStatusEnum.Success.getNumber());
        dataSourcelog.set("reportlog_tag", dataSource);
        SaveServiceHelper.save(new DynamicObject[]{dataSourcelog});
    }

    private void qfilterToSql(SqlBuilder sql, List<QFilter> qFilterList, MainEntityType entityType) {
        // Appends "alias in ( ... )" for each filter that has a value, a property and a matching
        // entity property. List values have strings quoted, so ["A","B"] gives "( 'A','B' )".
        // Scalar values such as "11,12" from getQFilters are written as they are. Filters whose
        // value getQFilters set to null are skipped.
        log.info("qfilterToSql,sql:{},qFilterList:{}",sql,qFilterList);
        for (QFilter qFilter : qFilterList) {
            if(null != qFilter.getValue() && null != qFilter.getProperty() && null != entityType.getProperty(qFilter.getProperty())){
                // concat sql
                if (StringUtils.isNotEmpty(sql.getSQL())) {
                    sql.append(" and ");
                }
                sql.append(entityType.getProperty(qFilter.getProperty()).getAlias());
                sql.append(" in ");
                sql.append("( ");
                Object value = qFilter.getValue();
                if (value instanceof ArrayList) {
                    sql.append(((ArrayList<?>) value).stream().map(e -> e instanceof String ? "'" + e + "'" : e + "").collect(Collectors.joining(",")));
                } else {
                    sql.append(String.valueOf(value));
                }
                sql.append(" )");
            }
        }
    }

    private StringBuilder getBaseDataValue(String fieldnumber, String baseDataQueryField, Object value, String entityNumber, DynamicObject dataTable) {
        // Semicolon-separated input is turned into a comma list before it becomes an "in" filter
        // on the given query field.
        StringBuilder baseIdValue = new StringBuilder();
        if (value instanceof String && StringUtils.isNotEmpty(String.valueOf(value)) && String.valueOf(value).contains(";")) {
            value = String.valueOf(value).replaceAll(";", ",");
        }
        QFilter[] baseQFilter = new QFilter(baseDataQueryField, "in", value).toArray();
        log.info("getBaseDataId input dataTableNumber :" + entityNumber + " feild :" + fieldnumber);
        List<Object> baseDataIds = new ArrayList<>();
        Object[] args = new Object[]{entityNumber, fieldnumber, baseQFilter, null};
        log.info("getBaseDataValue,retrievalplugin:{}", dataTable.getString("retrievalplugin"));
        log.info("getBaseDataValue,args:{}", args);

        try {
            // 取数插件返回基础资料id集合
            baseDataIds = (List<Object>) InvokePluginHelper.invokePlugin(dataTable.getString("retrievalplugin"), "getBaseDataId", args);
        } catch (KDBizException e) {
            log.error(e);
        }
        log.info("getBaseDataValue,baseDataIds:{}", baseDataIds);
        if (null == baseDataIds || baseDataIds.size() == 0) {
            return baseIdValue;
        }

        // 拼接为逗号分隔的id
        for (Object baseId : baseDataIds) {
            if (StringUtils.isNotEmpty(baseIdValue.toString())) {
                baseIdValue.append(',');
            }
            baseIdValue.append(baseId);
        }
        log.info("getBaseDataValue,baseIdValue:{}", baseIdValue);
        return baseIdValue;
    }

    private List<QFilter> getQFilters(DynamicObject data, String entityNumber, DynamicObject dataTable, JSONObject jsonObject) {
        // Turns the data row's saved filter condition into QFilters. It drops filters on
        // requirement fields, merges repeated filters on one field, and resolves dotted base-data
        // filters to id lists. Without a saved condition it returns an empty list.
        log.info("getQFilters :" + data.getString("datafiltervalue_tag"));
        String datafiltervalue = data.getString("datafiltervalue_tag");
        if (!StringUtils.isNotEmpty(datafiltervalue)) {
            return new ArrayList<>();
        }
        FilterCondition filterCondition = SerializationUtils.fromJsonString(datafiltervalue, FilterCondition.class);

        MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityNumber);
        FilterBuilder filterBuilder = new FilterBuilder(entityType, filterCondition);
        filterBuilder.buildFilter(false);
        List<QFilter> qFilterList = filterBuilder.getQFilters();
        List<QFilter> resultList = new ArrayList<>(qFilterList.size());
        // Properties containing a dot, such as "org.number", refer to a field of a base-data
        // record and are resolved to ids after merging.
        Set<String> baseDataFieldNameList = qFilterList.stream().filter(e -> e.getProperty().contains(".")).map(QFilter::getProperty).collect(Collectors.toSet());
        Map<String, QFilter> collect = new HashMap<>(qFilterList.size());
        JSONObject tableJson = null == jsonObject ? null : jsonObject.getJSONObject(entityNumber);
        log.info("维度条件处理 :" + entityNumber + " 整体数据要求字段过滤 json:" + tableJson);
        for (QFilter qFilter : qFilterList) {
            // 已配置数据要求的字段不再按维度条件过滤
            Set<String> dataRequireMap = null;

            // Once any filter exists, the table must have requirement JSON. Otherwise the
            // configuration is rejected.
            if (null == tableJson) {
                throw new KDBizException(entityNumber + "维度条件错误，整体数据要求未匹配");
            }
            // getDataFilterByRequire has already removed isEntity where it was true. A remaining
            // flag therefore means the datarequireArray form, whose row keys are collected
            // instead.
            if (null == tableJson.get("isEntity")) {
                Map<String, ?> jsonArrayMap = JSONObject.parseObject(tableJson.toJSONString(), Map.class);
                dataRequireMap = jsonArrayMap.keySet();
            } else {
                JSONArray datarequireArray = tableJson.getJSONArray("datarequireArray");
                dataRequireMap = new HashSet<>();
                for (Object o : datarequireArray) {
                    JSONObject datarequire = (JSONObject) o;
                    dataRequireMap.addAll(datarequire.keySet());
                }
            }

            if (null != dataRequireMap && dataRequireMap.contains(qFilter.getProperty())) {
                continue;
            }
            QFilter filter = collect.get(qFilter.getProperty());

            // Filters on the same field are combined into one value. Two lists are concatenated, a
            // scalar is added to a list, and two scalars "A" and "B" become the text "A,B".
            if (null != filter) {
                // 同一字段的多个过滤条件合并取值
                if (filter.getValue() instanceof ArrayList) {
                    if (qFilter.getValue() instanceof ArrayList) {
                        ((ArrayList<Object>) filter.getValue()).addAll((ArrayList<?>) qFilter.getValue());
                        collect.put(qFilter.getProperty(), filter);
                    } else {
                        ((ArrayList<Object>) filter.getValue()).add(qFilter.getValue());
                        collect.put(qFilter.getProperty(), filter);
                    }
                } else {
                    if (qFilter.getValue() instanceof ArrayList) {
                        ((ArrayList<Object>) qFilter.getValue()).add(filter.getValue());
                        collect.put(qFilter.getProperty(), qFilter);
                    } else {
                        filter.__setValue(filter.getValue() + "," + qFilter.getValue());
                        collect.put(qFilter.getProperty(), filter);
                    }

                }
            } else {
                collect.put(qFilter.getProperty(), qFilter);
            }
        }

        for (String fieldName : baseDataFieldNameList) {
            String[] split = fieldName.split("\\.");
            QFilter qFilter = collect.remove(fieldName);
            Object inputValue = null;
            // For "in", the list's text form has its brackets removed and is split and trimmed, so
            // "[A, B]" becomes ["A","B"]. Other operators use the value's text.
            if ("in".equals(qFilter.getCP().toLowerCase())) {
                String value = qFilter.getValue().toString().replace("[", "").replace("]", "");
                if (StringUtils.isNotEmpty(value)) {
                    inputValue = Arrays.stream(value.split(",")).map(String::trim).collect(Collectors.toList());
                } else {
                    log.info("维度条件字段 getBaseData fieldname :" + split[0] + " 配置值为空");
                }
            } else {
                inputValue = qFilter.getValue().toString();
            }

            StringBuilder baseIdValue = new StringBuilder();

            // 有组织取数插件需优先取数
            if (StringUtils.isNotEmpty(dataTable.getString("retrievalplugin"))) {
                baseIdValue = getBaseDataValue(split[0], split[1], inputValue, entityNumber, dataTable);
            } else {
                List<QFilter> qFilters = new ArrayList<>();
                qFilters.add(new QFilter(split[1], "in", inputValue));
                DynamicObject fieldEntity = dataTable.getDynamicObjectCollection("entryentity").stream().filter(e -> split[0].equals(e.getString("fieldnumber"))).findFirst().orElse(null);
                String billFormId;
                if (null != fieldEntity && StringUtils.isNotEmpty(fieldEntity.getString("fieldpropertyjson_tag")) && BASEDATA.equals(fieldEntity.getString("fieldtype"))) {
                    JSONObject fieldpropertyjson = JSONObject.parseObject(fieldEntity.getString("fieldpropertyjson_tag"));
                    String baseEntityId = fieldpropertyjson.getString("baseEntityId");
                    billFormId = MetadataDao.getEntityNumberById(baseEntityId);
                } else if (null != fieldEntity && StringUtils.isNotEmpty(fieldEntity.getString("fieldpropertyjson_tag")) && "Assistant".equals(fieldEntity.getString("fieldtype"))) {
                    JSONObject fieldpropertyjson = JSONObject.parseObject(fieldEntity.getString("fieldpropertyjson_tag"));
                    String asstTypeId = fieldpropertyjson.getString("asstTypeId");
                    qFilters.add(new QFilter("group","=",Long.valueOf(asstTypeId)));
                    billFormId = "bos_assistantdata_detail";
                } else {
                    billFormId = split[0];
                }
                DynamicObject[] load = BusinessDataServiceHelper.load(billFormId, "id", qFilters.toArray(new QFilter[qFilters.size()]));
                // 拼接为 value 值 
                if (null != load && load.length > 0) {
                    baseIdValue.append(Arrays.stream(load).map(e -> String.valueOf(e.getLong("id"))).collect(Collectors.joining(",")));
                } else {
                    // When no records match, the raw value is used. Semicolons become commas, and
                    // a single text value is quoted, so X becomes 'X'.
                    if (inputValue instanceof String && StringUtils.isNotEmpty(String.valueOf(inputValue)) && String.valueOf(inputValue).contains(";")) {
                        inputValue = String.valueOf(inputValue).replaceAll(";", ",");
                    }else if(inputValue instanceof String && StringUtils.isNotEmpty(String.valueOf(inputValue))){
                        inputValue = "'" +  inputValue + "'";
                    }
                    baseIdValue.append(inputValue);
                }

            }
            // The filter now targets the base field itself with a comma list of ids. An empty
            // result sets the value to null, which qfilterToSql skips.
            qFilter.__setProperty(split[0]);
            if (StringUtils.isNotEmpty(baseIdValue.toString())) {
                qFilter.__setValue(baseIdValue.toString());
            } else {
                qFilter.__setValue(null);
            }
            resultList.add(qFilter);

        }
        // Resolved base-data filters come first, followed by the remaining merged filters.
        resultList.addAll(collect.values());
        log.info("getQFilters,qFilterList:{}",resultList);
        return resultList;
    }

    /**
     * 获取整体数据过滤SQL
     *
     * @param inputData
     * @param jsonObject
     * @param tableNames
     * @param dataFilterMap
     * @param dataRequireMap
     * @param dataTable
     */
    private void getDataFilterByRequire(Map<String, String> inputData, JSONObject jsonObject, Set<String> tableNames, Map<String, List<SqlBuilder>> dataFilterMap, Map<String, List<String>> dataRequireMap, DynamicObject[] dataTable, Boolean needQueryBaseId) {
        // Builds, for each table, one SqlBuilder per requirement row or one for the whole isEntity
        // JSON, then appends the organisation condition to each. Along the way it records
        // requirement field names and numbers for the later grouping.
        Set<Long> fieldIdSet = new HashSet<>(1);
        fieldIdSet.add(GlobalFieldEnum.ORG.getId());
        // Each table needs an ORG mapping. The first mapped field number is used as its
        // organisation column.
        HashMap<String, HashMap<Long, String>> orgMapping = ReportTemDataHelper.getDataGlobalRequire(fieldIdSet, tableNames);
        log.info("getDataGlobalRequire param1:" + fieldIdSet + " param2:" + tableNames + " return:" + orgMapping);
        log.info("data require json:" + jsonObject);
        Map<String, DynamicObjectCollection> dataTableMap = Arrays.stream(dataTable).collect(Collectors.toMap(data -> data.getString("number"), data -> data.getDynamicObjectCollection("entryentity")));
        log.info("dataTableMap:" + dataTableMap);
        Map<String, String> pluginMap = Arrays.stream(dataTable).collect(Collectors.toMap(data -> data.getString("number"), data -> data.getString("retrievalplugin")));
        // fieldList is shared across tables and cleared at the end of each table's pass.
        List<Map<String, JSONArray>> fieldList = new ArrayList<>();
        for (String tableName : tableNames) {
            MainEntityType entityType = EntityMetadataCache.getDataEntityType(tableName);
            if (null != jsonObject && null != jsonObject.getJSONObject(tableName)) {
                JSONObject tableJson = jsonObject.getJSONObject(tableName);
                log.info("table:" + tableName + " table json:" + tableJson);
                // isEntity true means the whole table JSON, without the flag, is one requirement
                // map. Removing the flag here also changes the JSON later read by
                // getOutlineDatasource and getQFilters.
                if (tableJson.getBoolean("isEntity")) {
                    tableJson.remove("isEntity");
                    fieldList.add(JSONObject.parseObject(tableJson.toJSONString(), Map.class));
                } else {
                    JSONArray datarequireArray = tableJson.getJSONArray("datarequireArray");
                    for (Object o : datarequireArray) {
                        JSONObject datarequire = (JSONObject) o;
                        Map<String, JSONArray> map = JSONObject.parseObject(datarequire.toJSONString(), Map.class);
                        fieldList.add(map);
                    }
                }

            }
            DynamicObjectCollection dynamicObjects = dataTableMap.get(tableName);
            Map<String, DynamicObject> datatableEntityentryMap = dynamicObjects.stream().collect(Collectors.toMap(data -> data.getString("fieldnumber"), data -> data));

            // 数据要求处理

            if (fieldList.size() > 0) {
                for (Map<String, JSONArray> fieldMap : fieldList) {
                    if (null != fieldMap) {
                        Set<Map.Entry<String, JSONArray>> entrySet = fieldMap.entrySet();

                        SqlBuilder sql = new SqlBuilder();
                        // 整体数据权限中 过滤条件集合
                        List<SqlBuilder> sqlList = dataFilterMap.getOrDefault(tableName, new ArrayList<>());
                        for (Map.Entry<String, JSONArray> entry : entrySet) {
                            String fieldnumber = entry.getKey();
                            DynamicObject dynamicObject = datatableEntityentryMap.get(fieldnumber);
                            if (null == dynamicObject) {
                                continue;
                            }
                            StringBuilder fieldValue = new StringBuilder();
                            String fieldName = dynamicObject.getString("fieldName");
                            // Field names and numbers are appended for every requirement map, so a
                            // field used by two rows is listed twice. The later contains checks
                            // are unaffected by this.
                            List<String> list = dataRequireMap.get(tableName);
                            List<String> numberlist = dataRequireMap.get(tableName + "_" + "requirenumber");
                            if (null == list) {
                                list = new ArrayList<>();
                                numberlist = new ArrayList<>();
                            }
                            if (StringUtils.isNotEmpty(fieldName)) {
                                list.add(fieldName);
                                numberlist.add(fieldnumber);
                            }
                            dataRequireMap.put(tableName, list);
                            dataRequireMap.put(tableName + "_" + "requirenumber", numberlist);

                            // 使用获取基础资料插件
                            if (needQueryBaseId) {
                                Set<String> fieldValueSet = Arrays.stream(entry.getValue().stream().toArray()).map(e -> String.valueOf(e)).collect(Collectors.toSet());
                                log.info("getBaseDataId input dataTableNumber :" + tableName + " field :" + fieldnumber);
                                List<Object> baseDataIds = queryBaseIdByPlugin(tableName, fieldnumber, fieldValueSet, pluginMap, dynamicObject);
                                if (null == baseDataIds || baseDataIds.size() == 0) {
                                    continue;
                                }
                                for (Object value : baseDataIds) {
                                    if (StringUtils.isNotEmpty(fieldValue.toString())) {
                                        fieldValue.append(',');
                                    }
                                    fieldValue.append(value);
                                }
                            } else {
                                // 直接使用数据要求中的值
                                log.info(tableName + " " + fieldnumber + " value:" + entry.getValue());
                                JSONArray valueArray = entry.getValue();
                                String value = valueArray.stream().map(e -> e + "").collect(Collectors.joining(","));

                                if (StringUtils.isNotEmpty(fieldValue.toString())) {
                                    fieldValue.append(',');
                                }
                                fieldValue.append(value);
                            }

                            log.info(tableName + " " + fieldnumber + " final value:" + fieldValue);
                            appendDateSql(entityType, fieldnumber, fieldValue, sql);
                            // 多期间取数

                            if (null != sqlList && sqlList.size() != 0) ;
                            else {
                                sqlList = new ArrayList<>();
                            }
                        }
                        // One condition is built per requirement map. Two datarequireArray rows
                        // for different periods give two conditions, and so two queries per data
                        // row, whose groups are merged.
                        sqlList.add(sql);
                        dataFilterMap.put(tableName, sqlList);
                    }
                }
            }
            // 组织权限字段
            HashMap<Long, String> orgFieldMap = orgMapping.get(tableName);
            List<String> fieldnumbers = new ArrayList<>(orgFieldMap.values());
            Long org = Long.valueOf(inputData.get("org"));
            // 无数据要求的表只按组织取数
            List<SqlBuilder> sqlList = dataFilterMap.getOrDefault(tableName, Arrays.asList(new SqlBuilder()));
            for (int i = 0; i < sqlList.size(); i++) {
                SqlBuilder sql = sqlList.get(i);

                // 追加组织数据权限过滤
                if (StringUtils.isNotEmpty(sql.getSQL())) {
                    // The organisation id is a Long and is written into the SQL text, for example
                    // "forg in (100)".
                    sql.append(" and " + entityType.getProperty(fieldnumbers.get(0)).getAlias() + " in (" + org + ")");
                } else {
                    sql.append(entityType.getProperty(fieldnumbers.get(0)).getAlias() + " in (" + org + ")");
                }

                sqlList.set(i, sql);
            }

            dataFilterMap.put(tableName, sqlList);

            // 数据要求中加入组织字段名称
            List<String> list = dataRequireMap.computeIfAbsent(tableName, k -> new ArrayList<>());
            dataRequireMap.putIfAbsent(tableName + "_" + "requirenumber", new ArrayList<>());
            // 根据组织获取名称
            String fieldName = datatableEntityentryMap.get(entityType.getProperty(fieldnumbers.get(0)).toString()).getString("fieldName");
            list.add(fieldName);

            fieldList.clear();
        }
    }

    private void appendDateSql(MainEntityType entityType, String fieldnumber, StringBuilder fieldValue, SqlBuilder sql) {
        // Appends a condition for a known property and does nothing when the entity has no such
        // property.
        if (entityType.getProperty(fieldnumber) != null) {
            String fieldName = entityType.getProperty(fieldnumber).getAlias();
            if (StringUtils.isNotEmpty(sql.getSQL())) {
                sql.append(" and ");
            }
            // 区间值格式为“起始到结束”，多个区间以逗号分隔；取值均作为sql参数
            if (fieldValue.toString().contains("到")) {
                String[] split = fieldValue.toString().split(",");
                List<Object> params = new ArrayList<>();
                String value = Arrays.stream(split).map(e -> {
                    StringBuilder stringBuilder = new StringBuilder();
                    String[] strings = e.split("到");
                    params.addAll(Arrays.asList(strings[0], strings[1]));
                    stringBuilder.append("( ").append(fieldName).append(" >= ? and ").append(fieldName).append(" <= ? )");
                    return stringBuilder.toString();
                }).collect(Collectors.joining(" or "));
                sql.append('(' + value + ')', params.toArray());
            } else {
                sql.append(fieldName);
                // 拼接sql
                sql.append(" in ");
                // 基础资料取值为id
                Object[] values = Arrays.stream(fieldValue.toString().split(",")).map(e -> entityType.getProperty(fieldnumber) instanceof BasedataProp && e.matches("\\d+") ? (Object) Long.valueOf(e) : e).toArray();
                sql.append('(' + Arrays.stream(values).map(e -> "?").collect(Collectors.joining(",")) + ')', values);
            }
        }
    }

    /**
     * Turns display names into base-data ids. Without a plugin it loads the field's base entity by
     * name. With a plugin it calls getBaseDataId and logs a KDBizException, leaving the list
     * empty.
     */
    private List<Object> queryBaseIdByPlugin(String tableName, String fieldnumber, Set<String> fieldValueSet, Map<String, String> pluginMap, DynamicObject dynamicObject) {
        List<Object> baseDataIds = new ArrayList<>();
        Object[] args = new Object[]{tableName, fieldnumber, new QFilter("name", "in", fieldValueSet).toArray(), null};

        if (StringUtils.isEmpty(pluginMap.get(tableName))) {
            String fieldproperty = dynamicObject.getString("fieldpropertyjson_tag");
            JSONObject baseDataJson = JSONObject.parseObject(fieldproperty);
            String baseEntityId = MetadataDao.getEntityNumberById(baseDataJson.getString("baseEntityId"));
            DynamicObject[] load = BusinessDataServiceHelper.load(baseEntityId, "id", new QFilter("name", "in", fieldValueSet).toArray());

            if (null != load && load.length > 0) {
                for (DynamicObject baseData : load) {
                    baseDataIds.add(baseData.get("id"));
                }
            }
        } else {
            try {
                baseDataIds = (List) InvokePluginHelper.invokePlugin(pluginMap.get(tableName), "getBaseDataId", args);
            } catch (KDBizException e) {
                log.error(e);
            }
        }
        return baseDataIds;
    }

    /**
     * Sends a complete SQL statement to the table's retrieval plugin and groups the returned rows
     * by requirement-field names. The result is stored under the table number as a JSON string.
     * Selected fields are passed as field numbers, not column aliases.
     */
    private void getDataByPull(JSONObject dataSource, String entityNumber, String selectFields, String dataprop, SqlBuilder sql, String userInput, Map<String, List<String>> dataRequireNameMap, String pluginPath) {
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityNumber);
        StringBuilder dataSql = new StringBuilder("select ");
        dataSql.append(selectFields);
        dataSql.append(" from ").append(entityType.getAlias()).append(" where ");
        // 取数插件只接收sql文本：参数依次写入，id为数字，其余为文本常量
        String[] parts = sql.getSQL().split("\\?", sql.getParams().length + 1);
        dataSql.append(parts[0]);
        for (int i = 1; i < parts.length; i++) {
            Object param = sql.getParams()[i - 1];
            dataSql.append(param instanceof Number ? param : "'" + String.valueOf(param).replace("'", "''") + "'").append(parts[i]);
        }
        log.info("报表取数sql：" + dataSql);

        // Any user input is passed to the plugin as its single custom parameter, otherwise null is
        // passed.
        Object[] cusParams = null != userInput ? new Object[]{userInput} : null;
        Object[] args = new Object[]{dataSql.toString(), cusParams};
        String resultString = (String) InvokePluginHelper.invokePlugin(pluginPath, "getData", args);

        if (StringUtils.isNotEmpty(resultString)) {
            JSONObject resultJson = JSON.parseObject(resultString);
            log.info("取数插件返回数据：" + resultString);
            // Rows are grouped only when errorCode is "success" and data is present. A non-success
            // code throws with the plugin's message, and success without data adds nothing.
            if (null != resultJson.get("data") && "success".equals(resultJson.getString("errorCode"))) {
                JSONArray resultArray = new JSONArray();
                if (StringUtils.isNotEmpty(dataSource.getString(entityNumber))) {
                    resultArray = JSONArray.parseArray(dataSource.getString(entityNumber));
                }

                JSONObject dataGroup = new JSONObject();

                JSONArray jsonArray = JSONArray.parseArray(resultJson.getString("data"));
                List<String> dataRequireNameList = dataRequireNameMap.get(entityNumber);
                for (Object o : jsonArray) {
                    Map<String, ?> map = (Map<String, ?>) o;

                    // 数据集合
                    JSONArray childArray = new JSONArray();

                    // 以集合拼接数据分组的param
                    Set<? extends Map.Entry<String, ?>> entries = map.entrySet();
                    // The grouping key joins the requirement fields present in the row, for
                    // example "Org:100,Period:P1". Keys are trimmed before matching the
                    // requirement names. Groups are stored even when none of their rows has value
                    // fields.
                    String requireKey = entries.stream().filter(entity -> dataRequireNameList.contains(entity.getKey().trim())).map(entity -> entity.getKey() + ":" + entity.getValue()).collect(Collectors.joining(","));
                    if (null != dataGroup.getJSONArray(requireKey)) {
                        childArray = dataGroup.getJSONArray(requireKey);
                    }

                    JSONObject jsonObject = new JSONObject();
                    for (Map.Entry<String, ?> entry : entries) {
                        // 获取字段结构 根据字段构建对应的json
                        if (dataprop.contains(entry.getKey()) && !dataRequireNameList.contains(entry.getKey().trim())) {
                            jsonObject.put(entry.getKey(), entry.getValue());
                        }
                    }
                    if (jsonObject.size() > 0) {
                        childArray.add(jsonObject);
                    }
                    dataGroup.put(requireKey, childArray);
                }

                Set<String> keySet = dataGroup.keySet();
                for (String key : keySet) {
                    JSONObject result = new JSONObject();
                    JSONArray array = dataGroup.getJSONArray(key);
                    String[] datarequireFields = key.split(",");
                    Arrays.stream(datarequireFields).forEach(e -> {
                        String[] split = e.split(":", 2);
                        if (split.length == 2) {
                            result.put(split[0], split[1]);
                        }
                    });
                    result.put("data", array);
                    resultArray.add(result);
                }

                log.info("入参报表数据：" + resultArray);

                // Stored as a JSON string, whereas getDataByEntity stores an array. Both are read
                // back through getString, so later merges accept either form.
                dataSource.put(entityNumber, resultArray.toJSONString());
            } else if (!"success".equals(resultJson.getString("errorCode"))) {
                throw new KDBizException(resultJson.getString("message"));
            }

        }
    }

    /**
     * A serialized model in "model" takes priority over loading "modelid" from the template
     * entity. Both keys are removed so later stages do not reuse them. Without either, a fail log
     * is saved using wordId, which must be numeric.
     */
    private DynamicObject getModel(Map<String, String> history) {
        DynamicObject model;
        String modelString = history.remove("model");
        if (StringUtils.isNotEmpty(modelString)) {
            model = JSONObject.parseObject(modelString, DynamicObject.class);
        } else if (!StringUtils.isNotEmpty(history.get("modelid"))) {
            // 新增报告日志
            saveFailLog(Long.valueOf(history.get("wordId")), "报告模板不能为空！");
            throw new KDBizException(ResManager.loadKDString("报告模板不能为空！", "ReportGPTAction_4", "fi-fgptas-business"));
        } else {
            String modelid = history.remove("modelid");
            model = BusinessDataServiceHelper.loadSingle(modelid, "fgptas_fireport_template");
        }
        return model;
    }

    private void getGptResult(Map<String, String> history, String paramName) {
        /*
         * 调用GPT 接口生成报告数据
         * 入参数模板  Map<String,String>  DATA1,reportInput 固定
         * 1.DATA1:{大纲数据源}
         * 2.reportInput:{提示词}
         *
         * 需要判断是否有配置接口，没有接口编码只能不支持生成
         */
        String wordId = history.get("wordId");
        String text = "";
        // Requires the prompt configuration with a commonprompt. Without it, errorMessage is set
        // so createGptLog saves a fail log and invokeAction stops generating sections.
        if (null != ReportConfigHelper.getGptConfig() && StringUtils.isNotEmpty(ReportConfigHelper.getGptConfig().get("commonprompt").toString())) {

            String commonprompt = ReportConfigHelper.getGptConfig().get("commonprompt").toString();
            if (StringUtils.isNotEmpty(history.get(paramName))) {
                // Without an outline id there is no data to pair with the prompt, and the method
                // returns leaving history as it is.
                if (StringUtils.isEmpty(history.get("outlineid"))) {
                    return;
                }
                String outlineid = history.get("outlineid");
                JSONObject dataSource = JSONObject.parseObject(history.get("dataSource"));
                JSONObject outlineData = dataSource.getJSONObject(outlineid);


                String dataInput = null;
                if (null != outlineData) {
                    dataInput = outlineData.toJSONString().replaceAll("\\\"", "\"");

                }
                if (!StringUtils.isNotEmpty(history.get(paramName))) {
                    return;
                }
                Map<String, String> variableMap = new HashMap<>(2);
                variableMap.put("DATA1", dataInput);
                variableMap.put("reportInput", history.get(paramName));
                log.info("GPT 报告生成提示语数入参：" + variableMap);
                // The prompt variables are logged as a DataPullResult record before the service
                // call, so the data sent can be inspected even if the call fails.
                if (variableMap.containsKey("DATA1")) {
                    DynamicObject dataSourcelog = BusinessDataServiceHelper.newDynamicObject("fgptas_report_gptlog");
                    dataSourcelog.set("id", DBServiceHelper.genGlobalLongId());
                    dataSourcelog.set("modifier", RequestContext.get().getCurrUserId());
                    dataSourcelog.set("modifytime", TimeServiceHelper.now());
                    dataSourcelog.set("creator", RequestContext.get().getCurrUserId());
                    dataSourcelog.set("createtime", TimeServiceHelper.now());
                    dataSourcelog.set("docid", curDocId);
                    dataSourcelog.set("word", wordId);
                    dataSourcelog.set("sequence", 1);
                    dataSourcelog.set("remark", "数据源返回");
                    dataSourcelog.set("gptnumber", "DataPullResult");
                    dataSourcelog.set("reportlog_tag", variableMap);
                    SaveServiceHelper.save(new DynamicObject[]{dataSourcelog});
                }
                try {
                    // Calls the configured prompt through the inherited invokeSyncService and
                    // extracts the text from the result. An interruption is rethrown after
                    // errorMessage is set, so that error propagates instead of being logged by
                    // createGptLog.
                    String result = invokeSyncService(commonprompt, "1", variableMap);
                    if (StringUtils.isNotEmpty(result)) {
                        text = ReportGptHelper.getContentFromResult(result);
                    }
                } catch (InterruptedException e) {
                    history.put("errorMessage", ResManager.loadKDString("GPT提示语生成报告失败 wordid:" + wordId, "ReportGPTAction_7", "fi-fgptas-business"));
                    log.error(e.getMessage());
                    throw new KDBizException(e.getMessage());
                }
                // The prompt is removed so the next outline entry cannot reuse it when its own
                // prompts are empty.
                history.remove(paramName);
                // Generated text is appended to the input history and, in text mode, stored as
                // txtContent. Empty text yields a placeholder with null content, so only the
                // heading is printed for the section.
                if (StringUtils.isNotEmpty(text)) {
                    JSONObject jsonObject = new JSONObject();
                    JSONObject assistant = new JSONObject();
                    assistant.put("content", text);
                    assistant.put("outlineId", outlineid);
                    jsonObject.put("assistant", assistant);
                    jsonObject.put("time", new Date().getTime());

                    JSONArray input = null == history.get("input") ? new JSONArray() : JSONArray.parseArray(history.get("input"));
                    input.add(jsonObject);
                    if(!ReportConfigHelper.getWpsConfig().getBoolean("available")){
                        history.put("txtContent",jsonObject.toJSONString());
                    }
                    history.put("input", input.toJSONString());
                } else {
                    JSONObject jsonObject = new JSONObject();
                    JSONObject assistant = new JSONObject();
                    assistant.put("content", null);
                    assistant.put("outlineId", outlineid);
                    jsonObject.put("assistant", assistant);
                    history.put("txtContent",jsonObject.toJSONString());
                }
            } else {
                return;
            }

        } else {
            history.put("errorMessage", ResManager.loadKDString("无法找到报告生成提示语 wordid:" + wordId, "ReportGPTAction_7", "fi-fgptas-business"));
            return;
        }
    }

    /**
     * Resolves the report id. An explicit wordId wins. Otherwise history is scanned from newest to
     * oldest for a design-form link, and a new global id is generated if none is found.
     */
    private Long getLasterWordId(Map<String, String> history) {
        String wordId = history.get("wordId");
        if (!StringUtils.isEmpty(wordId)) {
            return LongUtil.toLong(wordId);
        }

        String input = history.get("input");
        if (StringUtils.isEmpty(input)) {
            return DBServiceHelper.genGlobalLongId();
        }

        JSONArray jsonArray = JSONArray.parseArray(input);

        // Scanning backwards finds the most recent link first. Entries whose assistant is an
        // outline array render as JSON text that does not start with the link prefix, so they are
        // skipped.
        for (int i = jsonArray.size() - 1; i >= 0; i--) {
            JSONObject jsonObject = (JSONObject) jsonArray.get(i);
            if (jsonObject == null) {
                continue;
            }


            String assistant = jsonObject.getString("assistant");
            if (!assistant.startsWith("bizAction://currentPage?")) {
                continue;
            }

            if (!(assistant.contains("fgptas") && assistant.contains("fgptas_report_design"))) {
                continue;
            }

            int pkIndex = assistant.indexOf("billPkId");
            if (pkIndex < 0) {
                continue;
            }

            int end = assistant.indexOf('}', pkIndex);
            if (end > 0) {
                // From "billPkId":"123"} the substring up to the brace is billPkId":"123".
                // Removing quotes gives billPkId:123, and removing the prefix gives 123.
                String word = assistant.substring(pkIndex, end).replace("\"", "").replace("billPkId:", "").replace("}", "");
                return LongUtil.toLong(word);
            }
        }
        return DBServiceHelper.genGlobalLongId();
    }

}
