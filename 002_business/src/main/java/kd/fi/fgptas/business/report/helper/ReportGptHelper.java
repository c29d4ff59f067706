/*
 * Turns report outline nodes and stored chat results into a list of JSON layout entries: text,
 * image, chart, table and page-break objects with font blocks. createToc and createContent walk
 * the TocNode tree depth-first and append entries in document order; the single-node createText
 * overload maps one node the same way using a caller-given index. getWordMode finds the latest
 * matching GPT log number for a report, getUserChats then reads that log's recorded assistant
 * messages into UserChatData items, and getContentFromResult pulls the model text out of a raw
 * response. getTocNode and getParentTocNode locate nodes in the outline tree, and getSpaceCount
 * measures indentation, with a tab counted as four spaces.
 */
package kd.fi.fgptas.business.report.helper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;
import kd.fi.fgptas.business.report.dto.TocNode;
import kd.fi.fgptas.business.report.dto.UserChatData;

public class ReportGptHelper {
    private static final Log logger = LogFactory.getLog(ReportGptHelper.class);

    /**
     * 生成目录
     *
     * @param jsonList
     * @param tocNodes
     */
    public static void createToc(List<JSONObject> jsonList, List<TocNode> tocNodes) {
        // Only node types 1 through 9 become table-of-contents lines, all at size 10.5 and bold.
        // Children are still visited for every node, so headings nested under other types still
        // appear.
        for (TocNode node : tocNodes) {

            if (node.getType() > 0 && node.getType() < 10) {
                jsonList.add(createText(node.getChat(), 1, 10.5f, true, false));
            }
            createToc(jsonList, node.getChildNodes());
        }
    }


    /**
     * 生成文档内容
     *
     * @param jsonList
     * @param tocNodes
     */
    public static void createContent(List<JSONObject> jsonList, List<TocNode> tocNodes) {
        // Appends entries in pre-order: a node's own entry comes first, then all of its
        // descendants, so list order matches reading order.
        int index = 0;
        for (TocNode node : tocNodes) {
            if (node.getType() == 1) {
                jsonList.add(createText(node.getChat(), 1, 20f, true, false));
            } else if (node.getType() == 2) {
                jsonList.add(createText(node.getChat(), 1, 15f, true, false));
            } else if (node.getType() >= 3 && node.getType() < 10) {
                jsonList.add(createText(node.getChat(), 1, 12f, true, false));
            } else if (node.getType() == 99) {//图形（编号取条目位置，子节点中不重复）
                // The key number is the entry's 1-based position in the list: with 4 entries
                // already present, the image key is "image5". Since the list only grows, keys stay
                // unique across the whole tree.
                index = jsonList.size() + 1;
                jsonList.add(createImage("image" + index, node.getChat()));
            } else if (node.getType() == 100) {//数据表格/图表
                index = jsonList.size() + 1;
                jsonList.add(createChart("chat" + index, node.getChat()));
            } else {
                jsonList.add(createText(node.getChat(), 1, 10.5f, true, false));
            }
            createContent(jsonList, node.getChildNodes());
        }
    }


    /**
     * 按节点类型生成内容条目
     *
     * @param node
     * @return
     */
    public static JSONObject createText(TocNode node, int index) {
        // Applies the same type-to-entry rules as createContent to one node, but the caller
        // supplies the key number for image and chart entries.
        JSONObject result;

        if (node.getType() == 1) {
            result = createText(node.getChat(), 1, 20f, true, false);
        } else if (node.getType() == 2) {
            result = createText(node.getChat(), 1, 15f, true, false);
        } else if (node.getType() >= 3 && node.getType() < 10) {
            result = createText(node.getChat(), 1, 12f, true, false);
        } else if (node.getType() == 99) {//图形
            result = createImage("image" + index, node.getChat());
        } else if (node.getType() == 100) {//数据表格/图表
            result = createChart("chat" + index, node.getChat());
        } else {
            result = createText(node.getChat(), 1, 10.5f, true, false);
        }

        return result;
    }

    public static JSONObject createChart(String key, UserChatData chat) {
        JSONObject chatObject;
        // Text that fails to parse is treated as an empty object, which produces an image entry
        // with empty data rather than an exception.
        try {
            chatObject = JSON.parseObject(chat.getText());
        } catch (Exception ex) {

            chatObject = new JSONObject();
        }

        JSONObject dataOject = chatObject.getJSONObject("data");
        if (dataOject == null) {
            dataOject = new JSONObject();
        }

        JSONObject jsonObject;
        // A chart whose data.type is "table" is rendered by createTable instead; createTable
        // parses the chat text again on its own.
        if ("table".equals(dataOject.getString("type"))) {
            return createTable(chat);
        } else {
            jsonObject = new JSONObject();
            jsonObject.put("type", "image");
            jsonObject.put("key", key);
            // The url is left empty and the chart's data object is carried instead; chatId is
            // stored with the id object's own type, unlike the string used by the text entries.
            jsonObject.put("url", "");
            jsonObject.put("data", dataOject);
            jsonObject.put("source", chatObject.get("source"));
            jsonObject.put("chatId", chat.getId());
        }
        return jsonObject;
    }

    public static JSONObject createImage(String key, UserChatData chat) {
        JSONObject chatObject;
        try {
            chatObject = JSON.parseObject(chat.getText());
        } catch (Exception ex) {
            chatObject = new JSONObject();
        }

        String url = chatObject.getString("imageUrl");

        // 添加用户访问凭证
        if (!StringUtils.isEmpty(url)) {
            // The session id is appended with '&' as an access_token parameter, so the URL is
            // expected to already carry a query string. An empty URL is left empty.
            url += "&access_token=" + RequestContext.get().getGlobalSessionId();
        }

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", "image");
        jsonObject.put("key", key);
        jsonObject.put("url", StringUtils.isEmpty(url) ? "" : url);
        jsonObject.put("chatId", chat.getId());
        return jsonObject;
    }

    public static JSONObject createTable(UserChatData chat) {
        JSONObject chatObject;
        try {
            chatObject = JSON.parseObject(chat.getText());
        } catch (Exception ex) {
            chatObject = new JSONObject();
        }

        JSONObject dataOject = chatObject.getJSONObject("data");
        if (dataOject == null) {
            dataOject = new JSONObject();
        }

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", "table");
        // Tables use fixed styling: wrap 1, 8-point regular text, centred. The content is the
        // data.data array, which is null when the chat text has no such array.
        jsonObject.put("warp", 1);
        jsonObject.put("font", createFont(8, false, true, 0));
        jsonObject.put("content", dataOject.getJSONArray("data"));
        jsonObject.put("chatId", chat.getId());
        jsonObject.put("source", chatObject.get("source"));
        return jsonObject;
    }

    /**
     * 生成文本
     *
     * @param font
     * @return
     */
    public static JSONObject createText(String content, int warp, float font, boolean bold, boolean center) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", "text");
        jsonObject.put("warp", warp);
        jsonObject.put("font", createFont(font, bold, center, 0));
        jsonObject.put("content", content);
        return jsonObject;
    }

    public static JSONObject createText(UserChatData chat, int warp, float font, boolean bold, boolean center) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", "text");
        jsonObject.put("warp", warp);
        jsonObject.put("font", createFont(font, bold, center, 0));
        jsonObject.put("content", chat.getText());
        // Unlike the String overload, this one adds the chat id as a string, so the entry can be
        // traced back to its chat record.
        jsonObject.put("chatId", chat.getId().toString());
        return jsonObject;
    }

    /**
     * 生成换页
     *
     * @return
     */
    public static JSONObject createNextpage() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", "nextpage");
        return jsonObject;
    }

    /**
     * @param font
     * @return
     */
    public static JSONObject createFont(float font, boolean bold, boolean center, int indent) {
        JSONObject jsonObject = new JSONObject();
        // Every font block uses colour "#000"; only size, bold, centre and indent vary between
        // entries.
        jsonObject.put("size", font);
        jsonObject.put("color", "#000");
        jsonObject.put("bold", bold);
        jsonObject.put("center", center);
        jsonObject.put("indent", indent);
        return jsonObject;
    }


    /**
     * 获取 Gpt 编号
     *
     * @param wordId （主单id）
     * @return
     */
    public static String getWordMode(Long wordId) {
        // Returns "" when the report has no GPT log whose number starts with the GPT-IGPTAction
        // prefix; otherwise the number from the most recently modified such log.
        String gptnumber = "";
        List<QFilter> qFilters = new ArrayList<>(2);
        qFilters.add(new QFilter("word", "=", wordId));
        qFilters.add(new QFilter("gptnumber", "like", "GPT-IGPTAction%"));
        //按修改时间倒序取前1条
        DynamicObjectCollection logs = QueryServiceHelper.query("fgptas_report_gptlog",
                "id,gptnumber", qFilters.toArray(new QFilter[0]), "modifytime desc", 1);
        if (logs.size() > 0) {
            gptnumber = logs.get(0).getString("gptnumber");
        }
        return gptnumber;
    }

    /**
     * 获取用户会话记录
     *
     * @param wordId    （主单id）
     * @param gptnumber （GPT编号）
     * @return Tuple<List < UserChatData>, DynamicObject> item1：会话列表数据，item2：GPT日志单据头
     */
    public static Tuple<List<UserChatData>, DynamicObject> getUserChats(Long wordId, String gptnumber) {
        // The log row is returned as item2 even when it holds no usable chats, and item2 is null
        // when no log matches the report and GPT number.
        List<UserChatData> list = new ArrayList<>(2);
        List<QFilter> qFilters = new ArrayList<>(2);
        qFilters.add(new QFilter("word", "=", wordId));
        qFilters.add(new QFilter("gptnumber", "=", gptnumber));
        //获取gpt交互日志
        DynamicObject log = QueryServiceHelper.queryOne("fgptas_report_gptlog",
                "id,reportlog_tag,gptstatus", qFilters.toArray(new QFilter[0]));
        if (log != null) {
            String reportlog_tag = log.getString("reportlog_tag");
            if (!StringUtils.isEmpty(reportlog_tag)) {
                JSONObject gptresult = JSON.parseObject(reportlog_tag);
                //获取聊天内容
                JSONArray inputObject = gptresult.getJSONArray("input");
                if (inputObject == null) {
                    return new Tuple<>(list, log);
                }
                int index = 0;
                for (Object obj : inputObject) {
                    JSONObject item = (JSONObject) obj;
                    String assistant = item.getString("assistant");
                    String time = item.getString("time");

                    // Only assistant replies longer than 10 characters are kept, and index counts
                    // only the kept replies, so it stays continuous: 0, 1, 2 and so on.
                    if (!StringUtils.isEmpty(assistant) && assistant.length() > 10) {
                        String type = "text";
                        try {
                            JSONObject content = JSONObject.parseObject(assistant);

                            // A reply is typed from its own "type" field only when it parses as
                            // JSON whose "aiword" field equals "aiword"; any other reply,
                            // including text that fails to parse, stays "text".
                            if ("aiword".equals(content.getString("aiword"))) {
                                type = content.getString("type");
                            }
                        } catch (Exception ex) {
                            type = "text";
                        }

                        list.add(new UserChatData(type, assistant, index, time));
                        index++;
                    }
                }
            }
        }
        return new Tuple<>(list, log);
    }

    /**
     * 查找目录节点
     *
     * @param nodes
     * @param outlineId
     * @return
     */
    public static TocNode getTocNode(List<TocNode> nodes, Long outlineId) {
        // Depth-first search that returns the first node, in pre-order, whose outline id equals
        // outlineId, or null when no node matches.
        if (nodes == null) {
            return null;
        }

        for (TocNode node : nodes) {
            if (node.getOutlineId().equals(outlineId)) {
                return node;
            }
            TocNode find = getTocNode(node.getChildNodes(), outlineId);
            if (find != null) {
                return find;
            }
        }
        return null;
    }

    /**
     * 根据目录层级获取父节点
     *
     * @param firestList
     * @param level
     * @return
     */
    public static TocNode getParentTocNode(List<TocNode> firestList, int level) {
        // Follows the last node at each level down to depth level: level 1 gives the last
        // top-level node, and level 3 gives the last child of the last child of the last top-level
        // node. Returns null when the tree is shallower than that.
        TocNode parentNode = null;
        if (firestList.size() > 0) {
            parentNode = firestList.get(firestList.size() - 1);
        }
        //如果非1级目录获取父级目录的子节点
        if (null != parentNode && level > 1) {
            parentNode = getParentTocNode(parentNode.getChildNodes(), level - 1);
        }
        return parentNode;
    }

    /**
     * 从返回中提取对应的数据
     *
     * @param reportlog_tag
     * @return
     */
    public static String getContentFromResult(String reportlog_tag) {
        String msg;
        try {
            JSONObject jsonObject;
            String dataStr;
            JSONObject dataObject;
            String llmValue;

            if (StringUtils.isEmpty(reportlog_tag)) {
                msg = ResManager.loadKDString("GPT返回数据为空！", "ReportGptHelper_0", "fi-fgptas-business", new Object[0]);
                throw new KDBizException(msg);
            }

            // The data field holds nested JSON as text, so it is parsed a second time before
            // llmValue is read.
            jsonObject = JSONObject.parseObject(reportlog_tag);
            dataStr = jsonObject.getString("data");
            if (StringUtils.isEmpty(dataStr)) {
                msg = ResManager.loadKDString("GPT返回数据中data节点数据为空！", "ReportGptHelper_1", "fi-fgptas-business", new Object[0]);
                throw new KDBizException(msg);
            }

            dataObject = JSONObject.parseObject(dataStr);
            llmValue = dataObject.getString("llmValue");
            if (StringUtils.isEmpty(llmValue)) {
                msg = ResManager.loadKDString("GPT返回数据中data.llmValue数据为空！", "ReportGptHelper_2", "fi-fgptas-business", new Object[0]);
                throw new KDBizException(msg);
            }

            return llmValue;
        } catch (KDBizException kdEx) {
            throw kdEx;
        } catch (Exception ex) {
            msg = ResManager.loadKDString("GPT返回数据解析失败！", "ReportGptHelper_3", "fi-fgptas-business", new Object[0]);
            logger.error(msg, ex);
            throw new KDBizException(msg);
        }
    }

    /**
     * 获取字符串的空格缩进数
     *
     * @param str
     * @return
     */
    public static int getSpaceCount(String str) {
        int spaceCount = 0;
        // Counts leading whitespace only, with a space worth 1 and a tab worth 4, and stops at the
        // first other character: "\t  x" gives 6.
        for (char c : str.toCharArray()) {
            if (c == ' ')
                spaceCount += 1;
            else if (c == '\t')
                spaceCount += 4;
            else
                break;
        }
        return spaceCount;
    }
}
