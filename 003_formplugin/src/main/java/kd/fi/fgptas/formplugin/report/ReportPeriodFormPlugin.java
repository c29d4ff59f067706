/*
 * Lets the user set report periods for several groups of tables in one dialog, then hands the
 * result back to the parent page. When the dialog's data is created, preGroupByTable reads the
 * "periodRequire" custom parameter. For each group it adds a collapsible panel and embeds a child
 * input form inside it. It records the child page ids in the page cache under "childPageId". When
 * the OK button is clicked, click reads those ids back and checks each child form's entry rows for
 * missing fields and repeated rows. If there are no errors, it builds one JSON array per group,
 * keyed by the panel key, and returns them to the parent as "period_json". Periods saved earlier
 * in the parent's page cache are used to fill the child forms again, but only when the set of
 * tables has not changed.
 */
package kd.fi.fgptas.formplugin.report;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.StringUtils;

public class ReportPeriodFormPlugin extends AbstractFormPlugin {

    /**
     * Key of the confirm button; click only acts on this key, and registerListener registers it.
     */
    private static final String BTN_OK = "btnok";
    private static final Log log = LogFactory.getLog(ReportPeriodFormPlugin.class);
    /**
     * Key paired with this plugin's name in the close callback of every embedded child form.
     */
    private final static String CLOES_CALLBACK_KEY = "ReportPeriodCloseCallBack";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Without this registration, clicks on the confirm button never reach click.
        this.addClickListeners(BTN_OK);
    }

    @Override
    public void click(EventObject evt) {
        // Handles the confirm button, which only works after preGroupByTable has run and cached
        // the child page ids. Every group is validated first, so one message can list all
        // problems. Output is assembled only while no errors have been found.
        super.click(evt);
        Control c = (Control) evt.getSource();
        String key = c.getKey();
        if (BTN_OK.equals(key)) {
            // Written by preGroupByTable as List.toString(), for example "[p1, p2]".
            String childPageId = this.getPageCache().get("childPageId");
            // Parses the cached text: "[p1, p2]" loses its brackets, is split on commas and
            // trimmed to ["p1","p2"]. "[]" leaves a single empty piece, which the filter removes,
            // so the result is an empty list and the error branch below runs.
            List<String> list = null == childPageId ? null : Arrays.stream(childPageId.replace("[", "").replace("]", "").split(",")).map(String::trim).filter(StringUtils::isNotEmpty).collect(Collectors.toList());
            if (null != list && list.size() > 0) {
                // Gathers one JSON array of rows per group, keyed by each child's target key.
                JSONObject periodJson = new JSONObject();
                // Holds the error text of all groups; once it is non-empty, no more groups add
                // output.
                StringBuilder noConfigTable = new StringBuilder();
                int i = 1;
                for (String id : list) {
                    IFormView view = this.getView().getView(id);
                    // The target key is the key of the panel holding this child form: a model
                    // number or a hashed group key. It is also the page cache key of the group's
                    // display name.
                    String targetKey = view.getFormShowParameter().getOpenStyle().getTargetKey();
                    // A group with no entry rows adds nothing to periodJson and no errors.
                    DynamicObjectCollection entryentity = view.getModel().getEntryEntity("entryentity");
                    if (null != entryentity && entryentity.size() > 0) {
                        DynamicObject dynamicObject = entryentity.get(0);
                        // The consolidated-model form is told apart by the "modelnum" property on
                        // its first row; this choice sets every field key used below.
                        boolean isHBkey = dynamicObject.containsProperty("modelnum");
                        String datatableKey = isHBkey ? "hb_datatable" : "datatable";
                        String periodKey = isHBkey ? "hb_period" : "period";
                        //验证
                        JSONArray jsonArray = new JSONArray();
                        List<JSONObject> valueList = new ArrayList<>(entryentity.size());
                        String errorMsg = "";
                        String finalMsg = "";
                        // j counts from 1 so the messages show row numbers the user can see.
                        for (int j = 1; j < entryentity.size() + 1; j++) {
                            // errorMsg is reset for each row, while finalMsg builds up messages
                            // for the whole group.
                            errorMsg = "";
                            DynamicObject entity = entryentity.get(j - 1);
                            // Missing field names are joined with "、". For example, a row with no
                            // scenario and no period gives "情景字段、期间字段".
                            if (isHBkey && (null == entity.get("hb_scenario") || StringUtils.isEmpty(entity.getString("hb_scenario")))) {
                                errorMsg += "情景字段";
                            }
                            if (isHBkey && (null == entity.get("hb_year") || StringUtils.isEmpty(entity.getString("hb_year")))) {
                                errorMsg = StringUtils.isNotEmpty(errorMsg) ? errorMsg + "、财年字段" : errorMsg + "财年字段";
                            }
                            // Removing "[]" makes a multi-select period with nothing chosen count
                            // as empty.
                            if (null == entity.get(periodKey) || StringUtils.isEmpty(entity.getString(periodKey).replace("[]", ""))) {
                                errorMsg = StringUtils.isNotEmpty(errorMsg) ? errorMsg + "、期间字段" : errorMsg + "期间字段";
                            }
                            // Only rows with every required field filled are checked for repeats
                            // and remembered.
                            if (!StringUtils.isNotEmpty(errorMsg)) {
                                if (isHBkey) {
                                    Boolean isRepeat = Boolean.FALSE;
                                    //判断数据是否已存在
                                    for (JSONObject jsonObject : valueList) {
                                        // Each multi-select entry is read at property index 1 to
                                        // get the referenced object, whose id is used.
                                        boolean containsAllTable = jsonObject.getJSONArray("hb_datatable").containsAll(entity.getDynamicObjectCollection("hb_datatable").stream().map(e -> e.getDynamicObject(1).getLong("id")).collect(Collectors.toList()));
                                        boolean containScenrio = jsonObject.getJSONArray("hb_scenario").contains(entity.getDynamicObject("hb_scenario").getLong("id"));
                                        boolean containYear = jsonObject.getJSONArray("hb_year").contains(entity.getDynamicObject("hb_year").getLong("id"));
                                        boolean containsAllPeriod = jsonObject.getJSONArray(periodKey).containsAll(entity.getDynamicObjectCollection(periodKey).stream().map(e -> e.getDynamicObject(1).getLong("id")).collect(Collectors.toList()));
                                        if (containsAllTable && containScenrio && containYear && containsAllPeriod) {
                                            isRepeat = Boolean.TRUE;
                                            break;
                                        }
                                    }
                                    if (isRepeat) {
                                        errorMsg = "第" + j + "行配置报告期间信息已重复；";
                                    } else {
                                        // Only rows that are not repeats are added to valueList,
                                        // so later rows are compared with first occurrences only.
                                        JSONObject jsonObject = new JSONObject();
                                        JSONArray tableArray = new JSONArray();
                                        tableArray.addAll(entity.getDynamicObjectCollection("hb_datatable").stream().map(e -> e.getDynamicObject(1).getLong("id")).collect(Collectors.toList()));
                                        jsonObject.put("hb_datatable", tableArray);
                                        JSONArray scenarioArray = new JSONArray();
                                        scenarioArray.add(entity.getDynamicObject("hb_scenario").getLong("id"));
                                        jsonObject.put("hb_scenario", scenarioArray);
                                        JSONArray yearArray = new JSONArray();
                                        yearArray.add(entity.getDynamicObject("hb_year").getLong("id"));
                                        jsonObject.put("hb_year", yearArray);
                                        JSONArray periodArray = new JSONArray();
                                        periodArray.addAll(entity.getDynamicObjectCollection(periodKey).stream().map(e -> e.getDynamicObject(1).getLong("id")).collect(Collectors.toList()));
                                        jsonObject.put(periodKey, periodArray);
                                        valueList.add(jsonObject);
                                    }
                                } else {
                                    Boolean isRepeat = Boolean.FALSE;
                                    for (JSONObject jsonObject : valueList) {
                                        // For ordinary groups, tables use the same subset test,
                                        // but the period must match an earlier row's period string
                                        // exactly.
                                        Boolean containsAllTable = jsonObject.getJSONArray("datatable").containsAll(entity.getDynamicObjectCollection("datatable").stream().map(e -> e.getDynamicObject(1).getLong("id")).collect(Collectors.toList()));
                                        String periodString = entity.getString(periodKey);
                                        Boolean containsAllPeriod = jsonObject.getJSONArray(periodKey).contains(periodString);
                                        if (containsAllTable && containsAllPeriod) {
                                            isRepeat = Boolean.TRUE;
                                            break;
                                        }
                                    }
                                    if (isRepeat) {
                                        errorMsg = "第" + j + "行配置报告期间信息已重复；";
                                    } else {
                                        JSONObject jsonObject = new JSONObject();
                                        JSONArray tableArray = new JSONArray();
                                        tableArray.addAll(entity.getDynamicObjectCollection("datatable").stream().map(e -> e.getDynamicObject(1).getLong("id")).collect(Collectors.toList()));
                                        jsonObject.put("datatable", tableArray);
                                        JSONArray periodArray = new JSONArray();
                                        String periodString = entity.getString(periodKey);
                                        periodArray.add(periodString);
                                        jsonObject.put(periodKey, periodArray);
                                        valueList.add(jsonObject);
                                    }
                                }
                            } else {
                                // Example: row 3 with an empty period gives "第3行期间字段未填写，请补充完成；\n".
                                errorMsg = "第" + j + "行" + errorMsg + "未填写，请补充完成；\n";
                            }
                            finalMsg += errorMsg;
                        }
                        // Every message ends with "；", so lastIndexOf always finds one when
                        // finalMsg is non-empty.
                        if (StringUtils.isNotEmpty(finalMsg)) {
                            int index = finalMsg.lastIndexOf("；");
                            // Cuts the text at the last "；", dropping its trailing newline too,
                            // and ends it with "。\n". For example, "…补充完成；\n" becomes "…补充完成。\n".
                            finalMsg = finalMsg.substring(0, index) + "。" + "\n";
                            // The group's display name was cached by preGroupByTable when the
                            // panel was built.
                            String gruop = this.getView().getPageCache().get(targetKey);
                            noConfigTable.append(gruop).append("分组：\n").append(finalMsg).append('\n');
                        }
                        i++;
                        // After any error in this group or an earlier one, output is skipped, but
                        // later groups are still checked so their errors are reported too.
                        if (StringUtils.isNotEmpty(noConfigTable.toString())) {
                            continue;
                        }
                        // Builds the output from every row as it stands; the null checks keep the
                        // fields that can be missing safe.
                        for (DynamicObject entity : entryentity) {
                            JSONObject jsonObject = new JSONObject();
                            if (isHBkey) {
                                jsonObject.put("hb_datatable", entity.getDynamicObjectCollection(datatableKey).stream().map(data -> data.getDynamicObject(1).getLong("id")).collect(Collectors.toList()));
                                jsonObject.put("hb_scenario", null == entity.getDynamicObject("hb_scenario") ? null : entity.getDynamicObject("hb_scenario").getLong("id"));
                                jsonObject.put("hb_year", null == entity.getDynamicObject("hb_year") ? null : entity.getDynamicObject("hb_year").getLong("id"));
                                // A missing period is stored as null instead of an empty list.
                                jsonObject.put("hb_period", null == entity.get("hb_period") ? null : entity.getDynamicObjectCollection("hb_period").stream().map(data -> data.getDynamicObject(1).getLong("id")).collect(Collectors.toList()));
                            } else {
                                jsonObject.put("datatable", entity.getDynamicObjectCollection(datatableKey).stream().map(data -> data.getDynamicObject(1).getLong("id")).collect(Collectors.toList()));
                                //期间
                                jsonObject.put("period", entity.getString("period"));
                                jsonObject.put("period_value", entity.get("period_value"));
                            }
                            jsonArray.add(jsonObject);
                        }
                        // The group's rows are stored under its target key. preGroupByTable looks
                        // this key up again when the dialog is reopened.
                        periodJson.put(targetKey, jsonArray);
                    }
                }
                if (StringUtils.isNotEmpty(noConfigTable.toString())) {
                    // If there are errors, the dialog stays open so the user can correct the rows.
                    this.getView().showTipNotification(noConfigTable.toString());
                } else {
                    //返回到父页面
                    Map<String, String> reData = new HashMap<>(1);
                    // Sent under the same key name that preGroupByTable later reads from the
                    // parent's page cache.
                    reData.put("period_json", periodJson.toJSONString());
                    this.getView().returnDataToParent(reData);
                    this.getView().close();
                }
            } else {
                // Shown when the page cache holds no child page ids.
                this.getView().showErrorNotification("保存失败，页面信息已失效，请刷新重试");
            }
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        // Only passes the event on to the base class; no extra binding is done here.
        super.beforeBindData(e);
    }

    // 按表分组
    private void preGroupByTable() {
        //组织分组信息
        JSONObject periodJson = JSONObject.parseObject(this.getView().getParentView().getPageCache().get("period_json"));
        //获取分组信息：第一项为哈变分组，第二项为非哈变分组
        List<Map<String, Map<String, Object>>> periodRequire = getView().getFormShowParameter().getCustomParam("periodRequire");
        // Without the grouping parameter there is nothing to show, so the dialog closes straight
        // away.
        if (null == periodRequire) {
            this.getView().close();
            return;
        }
        // periodRequire must hold at least two maps: index 0 holds consolidated groups keyed by
        // model number, and index 1 holds ordinary groups. Each value carries "tableId" and
        // "name".
        Map<String, Map<String, Object>> hbPeriodMap = periodRequire.get(0);
        List<String> pageIdList = new ArrayList<>();
        if (null != hbPeriodMap) {
            Set<Map.Entry<String, Map<String, Object>>> entries = hbPeriodMap.entrySet();
            if (null != entries && entries.size() > 0) {
                for (Map.Entry<String, Map<String, Object>> entry : entries) {
                    Map<String, Object> hbPeriod = entry.getValue();
                    List<Long> tableid = (List<Long>) hbPeriod.get("tableId");
                    String name = hbPeriod.get("name").toString();
                    //体系
                    String modelNum = entry.getKey();
                    //获取模型id
                    DynamicObject model = BusinessDataServiceHelper.loadSingle("bcm_model", "id", new QFilter("number", "=", modelNum).toArray());
                    // An unknown or empty model number stops the whole dialog. The message is
                    // shown on the parent, and panels added before this point are closed along
                    // with the view.
                    if (StringUtils.isEmpty(modelNum) || null == model) {
                        this.getView().getParentView().showTipNotification(name + "的体系不存在");
                        this.getView().close();
                        return;
                    }
                    //添加分组
                    FlexPanelAp flex = createFlex(modelNum, new LocaleString(name));
                    //获取容器
                    Container contentpanel = this.getView().getControl("contentpanel");
                    // The panel metadata is turned into a control map and added to "contentpanel",
                    // so the child form has a container to open in.
                    List<Map<String, Object>> list = new ArrayList<>();
                    list.add(flex.createControl());
                    contentpanel.addControls(list);
                    //加载表单
                    FormShowParameter showParameter = createFormShowParameter(modelNum, "fgptas_period_hb_input");
                    // The display name is cached here for click's error messages.
                    getView().getPageCache().put(modelNum.toLowerCase(), name);
                    //设置分录内面数据
                    if (null != periodJson) {
                        JSONArray jsonArray = periodJson.getJSONArray(modelNum.toLowerCase());
                        // If this group has nothing saved, the child form only receives the table
                        // ids.
                        if (null == jsonArray) {
                            showParameter.setCustomParam("hb_datatable", tableid);
                        } else {//已保存分录的表id集合与当前表id集合一致时回填分录，否则只传入表
                            // Collects the table ids of all saved rows. The two containsAll checks
                            // below compare the sets and ignore order and repeats. Example: saved
                            // rows [1,2] and [2] give [1,2,2]; the current tables [2,1] match, so
                            // the saved rows are filled in again.
                            List<Long> tempList = new ArrayList<>();
                            for (Object obj : jsonArray) {
                                JSONObject jsonObject = (JSONObject) obj;
                                List<Object> datatableIds = (List<Object>) jsonObject.get("hb_datatable");
                                tempList.addAll((List<Long>) (Object) datatableIds);
                            }
                            if (tempList.containsAll(tableid) && tableid.containsAll(tempList)) {
                                // The saved rows are passed so the child form can rebuild its
                                // entries.
                                showParameter.setCustomParam("hb_table_array", jsonArray);
                            } else {
                                showParameter.setCustomParam("hb_datatable", tableid);
                            }
                        }
                    }
                    showParameter.setCustomParam("modelNum", modelNum);
                    // The current table ids are always passed as an array, whether or not saved
                    // rows are used.
                    showParameter.setCustomParam("hb_table_fielter", tableid.toArray());
                    // The form opens inside the panel whose key was set as its target key.
                    getView().showForm(showParameter);
                    // Each page id is kept so click can find this child view again.
                    pageIdList.add(showParameter.getPageId());
                }
            }
        }
        //非哈变分组
        Map<String, Map<String, Object>> tableMap = periodRequire.get(1);
        // Ordinary groups are keyed by a property key, which is hashed to build the panel key.
        Set<Map.Entry<String, Map<String, Object>>> entries = tableMap.entrySet();
        if (null != entries && entries.size() > 0) {
            for (Map.Entry<String, Map<String, Object>> entry : entries) {
                String uuid = null;
                try {
                    // If hashing fails, only this group is skipped and the error is logged; the
                    // other groups are still built.
                    uuid = getUUID(entry.getKey());
                } catch (NoSuchAlgorithmException e) {
                    log.error("财务报告期间字段分组加密失败");
                    continue;
                }
                Map<String, Object> map = entry.getValue();
                List<Long> tableid = (List<Long>) map.get("tableId");
                String name = (String) map.get("name");
                // The period field type is passed on to the child form as "period_type".
                String fieldType = (String) map.get("fieldType");
                //添加分组
                FlexPanelAp flex = createFlex(uuid, new LocaleString(name));
                //获取容器
                Container contentpanel = this.getView().getControl("contentpanel");
                List<Map<String, Object>> list = new ArrayList<>();
                list.add(flex.createControl());
                contentpanel.addControls(list);
                //加载表单
                FormShowParameter showParameter = createFormShowParameter(uuid, "fgptas_period_input");
                // Ordinary groups cache their display name under the hashed key.
                getView().getPageCache().put(uuid, name);
                //设置分录内面数据
                if (null != periodJson) {
                    JSONArray jsonArray = periodJson.getJSONArray(uuid);
                    if (null == jsonArray) {
                        showParameter.setCustomParam("datatable", tableid);
                    } else {//已保存分录的表id集合与当前表id集合一致时回填分录，否则只传入表
                        List<Long> tempList = new ArrayList<>();
                        for (Object obj : jsonArray) {
                            JSONObject jsonObject = (JSONObject) obj;
                            List<Object> datatableIds = (List<Object>) jsonObject.get("datatable");
                            tempList.addAll((List<Long>) (Object) datatableIds);
                        }
                        // Uses the same set comparison as for consolidated groups to decide
                        // whether saved rows are filled in again.
                        if (tempList.containsAll(tableid) && tableid.containsAll(tempList)) {
                            showParameter.setCustomParam("table_array", jsonArray);
                        } else {
                            showParameter.setCustomParam("datatable", tableid.toArray());
                        }
                    }
                }
                showParameter.setCustomParam("table_fielter", tableid.toArray());
                showParameter.setCustomParam("period_type", fieldType);
                // The unhashed key is passed as well, because the panel key only holds the hash.
                showParameter.setCustomParam("period_property", entry.getKey());
                getView().showForm(showParameter);
                // After both loops, the page ids gathered here are written to the page cache as
                // "childPageId", which click reads.
                pageIdList.add(showParameter.getPageId());
            }
        }
        //所有分组pageId
        getPageCache().put("childPageId", pageIdList.toString());
    }

    /**
     * 对key做SHA-256哈希并以URL安全Base64编码（小写），作为分组标识
     */
    private String getUUID(String key) throws NoSuchAlgorithmException {
        // 创建 SHA-256 MessageDigest 实例
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        // 对字符串进行哈希
        byte[] hashBytes = md.digest(key.getBytes(StandardCharsets.UTF_8));
        // 使用 URL-safe Base64 编码
        Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        // A SHA-256 digest is 32 bytes, which URL-safe Base64 without padding turns into 43
        // characters. After lower-casing, these are only lowercase letters, digits, '-' and '_'.
        // The same key always gives the same result, so saved JSON can be found again.
        return encoder.encodeToString(hashBytes).toLowerCase();
    }

    private FlexPanelAp createFlex(String key, LocaleString name) {
        // Builds a collapsible panel with the group key as its control key and the group name as
        // its caption.
        FlexPanelAp flexPanelAp = new FlexPanelAp();
        flexPanelAp.setKey(key);
        flexPanelAp.setFontSize(12);
        flexPanelAp.setHeight(new LocaleString("100%"));
        flexPanelAp.setOverflow("visible");
        flexPanelAp.setName(name);
        flexPanelAp.setCollapsible(true);
        return flexPanelAp;
    }

    private FormShowParameter createFormShowParameter(String targetKey, String formId) {
        // Builds the parameters for opening a child form in edit mode inside a container.
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(formId);
        // InContainer, together with the target key below, places the form inside the panel rather
        // than in a new window.
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.setStatus(OperationStatus.EDIT);
        CloseCallBack closeCallBack = new CloseCallBack(this.getPluginName(), CLOES_CALLBACK_KEY);
        showParameter.setCloseCallBack(closeCallBack);
        // click reads this target key back to know which group a child view belongs to.
        showParameter.getOpenStyle().setTargetKey(targetKey);
        return showParameter;
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // Groups are built when the dialog's new data is created, so the panels and child pages
        // exist before the user can press OK.
        preGroupByTable();
    }
}
