/*
 * Turns the chat history of an IGPT session into a list of report blocks for one report, polling
 * once per second until IGPT reports a nonzero status, the shared Redis status for the document
 * leaves 0, or the poll budget runs out. Each poll fetches the chats and filters out those already
 * seen. It then tries to read a cover page, then an outline, then section text, and appends the
 * resulting blocks to a fresh JSON array. Each non-empty batch is written as a new
 * fgptas_report_gptlog row in Running state, and progress goes to Redis. The static getData drains
 * those rows in creation order, marks them Success, and flags the document as timed out when
 * nothing new has arrived for five minutes.
 */
package kd.fi.fgptas.business.report.helper.process;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.StringUtils;
import kd.fi.fgptas.business.report.dto.TocNode;
import kd.fi.fgptas.business.report.dto.UserChatData;
import kd.fi.fgptas.business.report.helper.ReportGptHelper;
import kd.fi.fgptas.business.report.helper.ReportHelper;
import kd.fi.fgptas.common.enums.ReportStatusEnum;
import kd.fi.fgptas.common.utils.LongUtil;

/**
 * Meant to run on its own thread; curWordId and curDocId are inherited fields. In the code shown,
 * the Redis status is 0 while running, 1 when finished and -1 on failure.
 */
public class ReportGenerateProcess extends ReportProcessBase implements Runnable {
    private static final Log log = LogFactory.getLog(ReportGenerateProcess.class);

    /**
     * 初始化
     *
     * @param wordId 报告标识
     * @param docId  文档唯一标识
     */
    public ReportGenerateProcess(Long wordId, String docId) {
        log.info("AiWordProcessYL create curDocId=" + docId);
        // Only the ids are stored here; nothing is loaded until run is called.
        this.curWordId = wordId;
        this.curDocId = docId;
    }

    @Override
    public void run() {
        try {
            log.info("AiWordProcessYL runtime data run curDocId=" + curDocId);
            // Any exception from doExecute lands in this catch and is not rethrown. That includes
            // its timeout exception and an InterruptedException from the sleep.
            doExecute();

        } catch (Exception e) {
            // Setting -1 with the message is what tells the caller the generation failed.
            ReportProcessRedis.setStatus(curDocId, -1);
            ReportProcessRedis.setErrorMsg(curDocId, e.getMessage());
            log.error("AiWordProcessYL update runtime data error :" + e.getMessage(), e);

        }
    }

    private void doExecute() throws InterruptedException {
        // Poll loop. The cover must be parsed before the per-step progress is known, the outline
        // before any section text, and imageIndex is threaded through every createText call.
        log.info("Report Generate Process runtime data begin curDocId=" + curDocId);

        DynamicObject word = ReportHelper.getWord(curWordId);
        // Chats stamped at or before the report's creation time belong to earlier runs and are
        // skipped below.
        Long startTime = word.getDate("createtime").getTime();
        int progress = 1;
        // Progress step used until a cover page supplies the paragraph count.
        int per = 8;
        List<String> timeList = new ArrayList<String>(100);
        // The poll budget caps the run at 2000 iterations, each ending in a one-second sleep.
        int maxCount = 2000;
        int imageIndex = 0;

        Long gptStatus = 0L;
        boolean isCover = false; // 是否创建了封面
        List<TocNode> tocNodes = new ArrayList<TocNode>(2); // 目录
        while (gptStatus == 0L && maxCount > 0) {
            maxCount--;
            // A nonzero status set elsewhere, such as -1 from the timeout check in getData, stops
            // the loop before the next fetch.
            int stauts = ReportProcessRedis.getStatus(curDocId);
            if (stauts != 0)
                break;

            JSONArray array = new JSONArray(); // 新插入数据
            ReportProcessRedis.setStatus(curDocId, 0);
            ReportProcessRedis.setProgress(curDocId, progress,
                    ResManager.loadKDString("获取聊天历史数据", "ReportGenerateProcess_0", "fi-fgptas-business", new Object[0]));
            Tuple<List<UserChatData>, DynamicObject> userChatResult = ReportGptHelper.getUserChats(curWordId, "GPT-IGPTAction");
            List<UserChatData> userChats = (userChatResult.item1 == null) ? new ArrayList<UserChatData>(2) : userChatResult.item1;
            // This local shadows the class logger only inside the loop body, so the log.info after
            // the loop still uses the logger.
            DynamicObject log = userChatResult.item2;
            if (log == null) {
                throw new KDBizException(ResManager.loadKDString("获取聊天历史数据为空！", "ReportGenerateProcess_1", "fi-fgptas-business", new Object[0]));
            }
            // A nonzero status still lets this pass process the final chats before the loop
            // condition ends polling.
            gptStatus = log.getLong("gptstatus"); // IGPT 运行状态
            int chatIndex = 0;

            String progressTips = ResManager.loadKDString("解析数据中", "ReportGenerateProcess_2", "fi-fgptas-business", new Object[0]);
            for (UserChatData chat : userChats) {
                chatIndex++;
                ReportProcessRedis.setProgress(curDocId, progress, progressTips + " " + chatIndex + "/" + userChats.size());
                // 同一毫秒写入的聊天（如封面和大纲）以序号区分
                if (timeList.contains(chat.getTime() + "_" + chat.getIndex()))
                    continue;

                // The key is recorded before the other checks. Each chat is therefore examined at
                // most once across all polls, and one skipped now is never revisited.
                timeList.add(chat.getTime() + "_" + chat.getIndex());
                if (chat.getIsProcess()) {
                    continue;
                }
                // Chat times are compared as epoch milliseconds against the report's createtime.
                if (LongUtil.toLong(chat.getTime())<=startTime) {
                    continue;
                }

                if (StringUtils.isEmpty(chat.getText())) {
                    continue;
                }
                if (chat.getText().startsWith("bizAction://currentPage")) { // 打开哪个单据
                    continue;
                }

                // 如果此条为封面
                if (!isCover) {
                    // Cover detection is tried on every chat until one succeeds. A chat used as
                    // the cover is marked processed, so it cannot also become the outline.
                    Tuple<Boolean, Integer> coverResult = createCoverPage(chat.getText(), array);
                    if (coverResult.item1) { // 如果创建
                        isCover = true; // 封面
                        chat.setIsProcess(true);
                        // The cover's paragraph count sets the progress step. A count of 5 gives
                        // 20 per batch, the default 10 gives 10, and 250 gives 0, which is raised
                        // to 1.
                        per = 100 / coverResult.item2;
                        if (per < 1) {
                            per = 1;
                        }
                    }
                }

                // 如果此条为目录
                if (chat.getIsProcess() == false && tocNodes.size() == 0) {
                    // Only the first chat that parses as an outline is used; after that, tocNodes
                    // is non-empty.
                    Tuple<Boolean, List<TocNode>> tocResult = createOutline(chat.getText(), array);
                    if (tocResult.item1) { // 创建了目录
                        tocNodes = tocResult.item2;
                        chat.setIsProcess(true);
                    }
                }

                // Section text is produced only once an outline exists. Earlier non-cover,
                // non-outline chats are dropped for good because their keys are already recorded.
                if (!chat.getIsProcess() && tocNodes.size() != 0) {
                    imageIndex = createText(chat, tocNodes, array, imageIndex); // 生成内容
                    chat.setIsProcess(true);
                }
            }
            // Text blocks are normalized once per batch, after all chats are converted.
            formatText(array);

            // A final pass with no new blocks still saves once. With progress 97 and step 8 the
            // sum is 105, which is capped to 99, so 100 is reserved for completion.
            if (array.size() > 0 || gptStatus != 0L) {
                progress += per;
                if (progress > 100) {
                    progress = 99;
                }
                JSONObject resultJson = new JSONObject();
                resultJson.put("data", array);
                resultJson.put("tocNodes", tocNodes);
                // Each save creates a new row that getData will later pick up; the whole outline
                // travels with every batch.
                saveRedisContent(resultJson);
            }

            // 避免对IGPT进行频繁调用
            Thread.sleep(1000);
        }

        // The loop ended with IGPT still running and nobody else changing the status, so the
        // budget ran out. The exception reaches run, which records -1.
        if (gptStatus == 0L && ReportProcessRedis.getStatus(curDocId) == 0) { // 次数用尽时GPT仍在运行
            throw new KDBizException(ResManager.loadKDString("分析超时，主动中断", "ReportGenerateProcess_10", "fi-fgptas-business", new Object[0]));
        }
        progress = 100;
        // If the status was changed to something else, such as -1 by getData, it is left as is.
        if (ReportProcessRedis.getStatus(curDocId) == 0) {
            ReportProcessRedis.setStatus(curDocId, 1);
            ReportProcessRedis.setProgress(curDocId, progress, ResManager.loadKDString("生成文档完毕", "ReportGenerateProcess_3", "fi-fgptas-business", new Object[0]));
        }
        log.info("Reprot Generate Process runtime data end curDocId=" + curDocId);
    }

    private void formatText(JSONArray array) {
        // Only blocks whose type is "text" and whose content is non-empty are rewritten in place.
        for (Object obj : array) {
            JSONObject jsonObject = (JSONObject) obj;
            if (jsonObject == null)
                continue;

            String type = jsonObject.getString("type");
            String content = jsonObject.getString("content");
            if ("text".equals(type) && !StringUtils.isEmpty(content)) {
                content = getFormatText(content);
                jsonObject.put("content", content);
            }
        }
    }

    private String getFormatText(String content) {
        // Replaces '、', ']' or '-' with a space when it sits at positions 1 to 4, turning
        // "1、Scope" into "1 Scope" and "[2]Risk" into "[2 Risk". Position 0 is never touched, and
        // the original string is returned when nothing matched.
        char[] chars = new char[content.length()];
        boolean isfind = false;
        for (int i = 0; i < content.length(); i++) {
            char c = content.charAt(i);
            chars[i] = c;
            if (i < 5 && i > 0 && (c == '、' || c == ']' || c == '-')) {
                chars[i] = ' ';
                isfind = true;
            }
        }
        if (isfind)
            content = new String(chars);

        return content;
    }

    private int createText(UserChatData sourceChat, List<TocNode> tocNodes, JSONArray array, int imageIndex) {
        // The chat text is expected to be a JSON object whose outlineId selects the outline
        // section and whose content holds newline-separated lines.
        JSONObject textObject = JSONObject.parseObject(sourceChat.getText());
        Long outlineId = textObject.getLong("outlineId");
        String text = textObject.getString("content");
        TocNode tocNode = ReportGptHelper.getTocNode(tocNodes, outlineId);
        // Each non-empty line becomes its own chat, copying the source's type, index and time, so
        // tables can be detected line by line.
        String[] contentList = text.split("\n");
        List<UserChatData> newChats = new ArrayList<UserChatData>(2);
        for (String content : contentList) {
            if (StringUtils.isEmpty(content))
                continue;

            newChats.add(new UserChatData(sourceChat.getType(), content, sourceChat.getIndex(), sourceChat.getTime()));
        }
        List<JSONObject> newData = new ArrayList<JSONObject>(2);
        // Outline nodes with a type below 10 get their heading emitted before the body and are
        // flagged processed.
        if ((null != tocNode) && (tocNode.getType() < 10)) {
            newData.add(ReportGptHelper.createText(tocNode, imageIndex));
            tocNode.getChat().setIsProcess(true);
        }

        int index = -1;
        for (UserChatData chat : newChats) {
            index++;
            if (chat.getIsProcess())
                continue;

            // A markdown separator row marks a table. ReportChartHelper receives the whole line
            // list, the current position and the blocks built so far. A non-null result becomes a
            // chart block of type 100 with the next image number.
            if (chat.getText().contains("|----|----|")) {
                JSONObject itemObject = ReportChartHelper.createChartData(newChats, index, newData);
                if (itemObject != null) {
                    TocNode chartNode = new TocNode(100,
                            new UserChatData(chat.getType(), itemObject.toJSONString(), chat.getIndex(), chat.getTime()), null);
                    imageIndex++;
                    newData.add(ReportGptHelper.createText(chartNode, imageIndex));
                    chartNode.getChat().setIsProcess(true);
                    continue;
                }
            }
            // Under a section whose type is 99 or above, every plain line advances the image
            // counter as well.
            if (null != tocNode && tocNode.getType() >= 99)
                imageIndex++;

            newData.add(ReportGptHelper.createText(new TocNode(0, chat, null), imageIndex));
        }
        if (newData.size() > 0)
            array.addAll(newData);

        // The updated counter is returned so numbering continues across batches.
        return imageIndex;
    }

    private Tuple<Boolean, List<TocNode>> createOutline(String content, JSONArray array) {
        // When an outline is found, a 25-point "大纲" heading, the table-of-contents entries and a
        // page break are appended in that order.
        Tuple<Boolean, List<TocNode>> tocResult = getOutline(content);
        if (tocResult.item1) { // 解析出了目录
            List<JSONObject> jsonList = new ArrayList<JSONObject>(2);

            String tips = ResManager.loadKDString("大纲", "ReportGenerateProcess_4", "fi-fgptas-business", new Object[0]);
            array.add(ReportGptHelper.createText(tips, 1, 25.0F, false, true));
            ReportGptHelper.createToc(jsonList, tocResult.item2);
            array.addAll(jsonList);
            array.add(ReportGptHelper.createNextpage());
        }
        return tocResult;
    }

    /**
     * 获取目录
     *
     * @param content
     * @return
     */
    private Tuple<Boolean, List<TocNode>> getOutline(String content) {
        // The content must be a JSON array of objects with outlinename, outlineId and
        // outlinelevel. Text that fails to parse, or an array with no usable entries, reports
        // false.
        List<TocNode> firestList = new ArrayList<TocNode>(2);
        boolean isToc = false;
        if (StringUtils.isEmpty(content))
            return new Tuple<Boolean, List<TocNode>>(isToc, firestList);

        JSONArray jsonArray;
        try {
            jsonArray = JSONArray.parseArray(content);
        } catch (Exception ex) { // 非大纲的文本
            return new Tuple<Boolean, List<TocNode>>(isToc, firestList);
        }
        TocNode curNode = null;
        for (Object obj : jsonArray) {
            JSONObject json = (JSONObject) obj;
            String title = json.getString("outlinename");
            Long outlineId = json.getLong("outlineId");
            if (StringUtils.isEmpty(title))
                continue;
            String key = getFormatText(title.trim());
            // Only levels 1 to 4 produce nodes; entries at other levels are ignored.
            int level = json.getInteger("outlinelevel");

            if (level == 1) {
                curNode = new TocNode(1, new UserChatData("text", key, -1), null, outlineId);
                firestList.add(curNode);
                isToc = true;
            } else if (level == 2) {
                // The parent is looked up among the nodes built so far by the level above. When
                // none is found, the node is added at the top level instead.
                TocNode parentNode = ReportGptHelper.getParentTocNode(firestList, 1);
                curNode = new TocNode(2, new UserChatData("text", key, -1), parentNode, outlineId);
                if (parentNode == null)
                    firestList.add(curNode);
                else
                    parentNode.getChildNodes().add(curNode);
                isToc = true;
            } else if (level == 3) {
                TocNode parentNode = ReportGptHelper.getParentTocNode(firestList, 2);
                curNode = new TocNode(3, new UserChatData("text", key, -1), parentNode, outlineId);
                if (parentNode == null)
                    firestList.add(curNode);
                else
                    parentNode.getChildNodes().add(curNode);
                isToc = true;
            } else if (level == 4) {
                TocNode parentNode = ReportGptHelper.getParentTocNode(firestList, 3);
                curNode = new TocNode(4, new UserChatData("text", key, -1), parentNode, outlineId);
                if (parentNode == null)
                    firestList.add(curNode);
                else
                    parentNode.getChildNodes().add(curNode);
                isToc = true;
            }
        }

        return new Tuple<Boolean, List<TocNode>>(isToc, firestList);
    }

    /**
     * 创建封面
     *
     * @param content
     * @param array
     * @return 是否创建了封面
     */
    private Tuple<Boolean, Integer> createCoverPage(String content, JSONArray array) {
        // Ten paragraphs is the fallback used when the cover omits the paragraph label or gives an
        // unusable value.
        int defaultLine = 10;
        if (StringUtils.isEmpty(content))
            return new Tuple<Boolean, Integer>(false, defaultLine);
        String result = "";
        String entity = "";
        String name = "";
        String year = "";
        String period = "";
        String lines = "";

        // Each label is searched on every trimmed line, so a later line with the same label
        // overrides an earlier one.
        String[] titles = content.split("\n");
        for (String title : titles) {
            String item = title.trim();
            result = getCoverPageString(item, ResManager.loadKDString("报告名称：", "ReportGenerateProcess_5", "fi-fgptas-business", new Object[0]));
            if (StringUtils.isNotEmpty(result)) {
                name = result;
            }
            result = getCoverPageString(item, ResManager.loadKDString("组织：", "ReportGenerateProcess_6", "fi-fgptas-business", new Object[0]));
            if (StringUtils.isNotEmpty(result)) {
                entity = result;
            }
            result = getCoverPageString(item, ResManager.loadKDString("财年：", "ReportGenerateProcess_7", "fi-fgptas-business", new Object[0]));
            if (StringUtils.isNotEmpty(result)) {
                year = result;
            }
            result = getCoverPageString(item, ResManager.loadKDString("期间：", "ReportGenerateProcess_8", "fi-fgptas-business", new Object[0]));
            if (StringUtils.isNotEmpty(result)) {
                period = result;
            }
            result = getCoverPageString(item, ResManager.loadKDString("段落：", "ReportGenerateProcess_9", "fi-fgptas-business", new Object[0]));
            if (StringUtils.isNotEmpty(result)) {
                lines = result;
            }
        }
        // Name, organization, fiscal year and period must all be present; otherwise the chat is
        // not a cover.
        if (StringUtils.isNotEmpty(name) && StringUtils.isNotEmpty(entity) && StringUtils.isNotEmpty(year) && StringUtils.isNotEmpty(period)) {
            DynamicObject word = BusinessDataServiceHelper.loadSingle(curWordId, "fgptas_report");
            if (word != null) {
                array.add(ReportGptHelper.createText(entity, 1, 48.0F, true, true));
                array.add(ReportGptHelper.createText(name, 1, 20.0F, true, true));
                // The year is prefixed unless the period already contains it: year "FY" with
                // period "Q1" gives "FYQ1", while period "FY Q1" stays as is.
                array.add(ReportGptHelper.createText(period.contains(year) ? period : year + period, 1, 15.0F, true, true));
                array.add(ReportGptHelper.createNextpage());
                defaultLine = getLinesCount(lines);
            }
            // True is returned even when the report record is missing. In that case no cover
            // blocks are added and the step count stays at the default 10.
            return new Tuple<Boolean, Integer>(true, defaultLine);
        }
        return new Tuple<Boolean, Integer>(false, defaultLine);
    }

    private Integer getLinesCount(String lines) {
        // Values that are empty, fail Integer.parseInt, or are zero or below all fall back to 10,
        // so the later 100 / count never divides by zero.
        int defaultLine=10;
        try {
            if (StringUtils.isEmpty(lines))
                return defaultLine;
            // Any remaining paragraph label is stripped before parsing.
            String numberStr = lines.replace(ResManager.loadKDString("段落：", "ReportGenerateProcess_9", "fi-fgptas-business", new Object[0]), "");
            if (StringUtils.isEmpty(numberStr))
                return defaultLine;
            Integer result = Integer.parseInt(numberStr);
            if (result <= 0)
                result = defaultLine;
            return result;
        } catch (Exception ex) {
            log.error("aiword convert int fails", ex);
        }
        return defaultLine;
    }

    private String getCoverPageString(String item, String flag) {
        String result = "";
        // Returns everything after the first occurrence of the label, wherever it appears in the
        // line, so "组织：X" yields "X"; a line without the label yields "".
        int index = item.indexOf(flag);
        if (index >= 0)
            result = item.substring(index + flag.length(), item.length());
        return result;
    }

    private void saveRedisContent(JSONObject resultJson) {
        // Persists the batch as a new fgptas_report_gptlog row under a globally generated id,
        // stamped with the current user and time.
        DynamicObject log = BusinessDataServiceHelper.newDynamicObject("fgptas_report_gptlog");
        log.set("id", DBServiceHelper.genGlobalLongId());
        //创建相关
        log.set("modifier", RequestContext.get().getCurrUserId());
        log.set("modifytime", TimeServiceHelper.now());
        log.set("creator", RequestContext.get().getCurrUserId());
        log.set("createtime", TimeServiceHelper.now());

        log.set("docid", this.curDocId);
        log.set("word", this.curWordId);
        log.set("sequence", 1);
        // The "GPT-RESULT" marker in remark and gptnumber, together with docid and the Running
        // status, is what getData filters on.
        log.set("remark", "GPT-RESULT");
        log.set("gptnumber", "GPT-RESULT");
        log.set("gpttaskid", "");
        log.set("gptstatus", ReportStatusEnum.Running.getNumber());
        log.set("gptinputjson", "");
        // Holds the batch as JSON with the keys "data" and "tocNodes".
        log.set("reportlog_tag", resultJson.toJSONString());
        SaveServiceHelper.save(new DynamicObject[]{log});

    }

    public static JSONArray getData(String docId) {
        // Returns every batch not yet consumed for the document, oldest first, concatenating only
        // their "data" arrays.
        JSONArray array = new JSONArray();
        List<Long> ids = new ArrayList<Long>(2);
        List<QFilter> qFilters = new ArrayList<QFilter>(2);
        qFilters.add(new QFilter("docid", "=", docId));
        qFilters.add(new QFilter("gptnumber", "=", "GPT-RESULT"));
        qFilters.add(new QFilter("gptstatus", "=", ReportStatusEnum.Running.getNumber()));

        // The query returns plain rows, so the full entities are loaded afterwards in order to
        // change their status.
        DynamicObjectCollection logs = QueryServiceHelper.query("fgptas_report_gptlog", "id,reportlog_tag,gptstatus", qFilters.toArray(new QFilter[0]),
                "createtime asc");
        for (DynamicObject log : logs) {
            JSONObject resultJson = JSON.parseObject(log.getString("reportlog_tag"));
            JSONArray data = resultJson.getJSONArray("data");
            if (data.size() > 0)
                array.addAll(data);
            ids.add(log.getLong("id"));
        }
        if (ids.size() > 0) {
            // Marking the rows Success ensures each batch is returned by only one call.
            DynamicObject[] data = BusinessDataServiceHelper.load(ids.toArray(), EntityMetadataCache.getDataEntityType("fgptas_report_gptlog"));
            for (DynamicObject item : data) {
                item.set("gptstatus", ReportStatusEnum.Success.getNumber());
                item.set("modifier", RequestContext.get().getCurrUserId());
                item.set("modifytime", TimeServiceHelper.now());
            }
            SaveServiceHelper.save(data);
        } else {
            //超时的stauts 修改
            try {
                // With no new rows, the latest GPT-RESULT row for the document is checked,
                // whatever its status, and only while Redis still shows 0.
                int stauts = ReportProcessRedis.getStatus(docId);
                if (stauts == 0) {
                    qFilters = new ArrayList<QFilter>(2);
                    qFilters.add(new QFilter("docid", "=", docId));
                    qFilters.add(new QFilter("gptnumber", "=", "GPT-RESULT"));
                    logs = QueryServiceHelper.query("fgptas_report_gptlog", "id,reportlog_tag,gptstatus,createtime", qFilters.toArray(new QFilter[0]),
                            "createtime desc", 1);
                    if (logs.size() > 0) {
                        Calendar cal = Calendar.getInstance();// 使用日历类
                        cal.setTime(TimeServiceHelper.now());
                        cal.add(Calendar.MINUTE, -5);//分钟数
                        Date date = cal.getTime();
                        // When that row was created more than five minutes ago, the status becomes
                        // -1, and doExecute then stops at its next status check. Any exception
                        // here is only logged, and an empty array is returned.
                        if (date.compareTo(logs.get(0).getDate("createtime")) > 0) {
                            ReportProcessRedis.setStatus(docId, -1);
                            ReportProcessRedis.setErrorMsg(docId, ResManager.loadKDString("分析超时，主动中断", "ReportGenerateProcess_10", "fi-fgptas-business", new Object[0]));
                        }
                    }

                }
            } catch (Exception ex) {
                log.error("aiword setstauts fail", ex);
            }
        }

        return array;
    }
}
