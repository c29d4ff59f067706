/*
 * Answers natural-language report questions against a consolidation data model for an
 * income-statement data table. getData splits a generated SQL string into a table number and
 * filter values, and getParamFromSql turns base-data ids into member numbers and remembers their
 * display names. When free text is supplied, a prompt service picks scenario and period from it.
 * checkParam then confirms the required dimensions, and invokeBizService sends one OLAP query per
 * year×scenario×period combination. handleResponseData turns the returned rows into named fields,
 * and every step reports problems by writing a "message" into the shared resultMap rather than
 * throwing.
 */
package kd.fi.fgptas.business.datatable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;

/**
 * 利润表数据获取实现类
 */
public class IncomeStatementDataPull implements IReportDataPull {

    /**
     * Dimensions that must each hold at least one value before any OLAP query is sent; checkParam
     * reports the missing ones in this array's order.
     */
    private static final String[] MUST_PARAM_ARR = new String[] {"modelnum", "org", "year", "scenario", "period"};

    /**
     * Root account member for this report; getBaseDataId and invokeBizService use it in the
     * long-number pattern "%R2999!%" to restrict accounts to the members under it.
     */
    @Override
    public String getAccountNumber() {
        return "R2999";
    }

    /**
     * Resolves the primary keys a dimension field may take for the given data table, throwing
     * KDBizException instead of returning empty. For "modelnum" it returns at most one key, taken
     * from the field's fixed value. Other fields first recurse for "modelnum" and then query up to
     * 200 enabled members of that model. Missing arguments, an unknown table or an empty entity
     * name all end at the final "missing input" exception.
     */
    @Override
    public List<Object> getBaseDataId(String dataTableNumber, String fieldNumber, QFilter[] filters, Object[] cusParams) {
        if (StringUtils.isNotEmpty(dataTableNumber) && StringUtils.isNotEmpty(fieldNumber)) {
            DynamicObject dyo = BusinessDataServiceHelper.loadSingle("fgptas_datatable", new QFilter("number", QCP.equals, dataTableNumber).toArray());
            if (dyo != null) {
                String entityName = getEntityNumber(dataTableNumber, fieldNumber);
                logger.info("fgptas getBaseDataId for dim--" + fieldNumber + ", entityName is " + entityName);
                if (StringUtils.isNotEmpty(entityName)) {
                    // Sized for the caller's filters plus the up to three filters this method
                    // adds.
                    List<QFilter> filterList = new ArrayList<>(filters != null ? filters.length + 3 : 3);
                    if ("modelnum".equalsIgnoreCase(fieldNumber)) {
                        // Only models with status "C" qualify; the caller's extra filters are
                        // appended after it.
                        filterList.add(new QFilter("status", QCP.equals, "C"));
                        if (filters != null && filters.length > 0) {
                            filterList.addAll(Arrays.asList(filters));
                        }
                        // The model is not chosen by the caller: its number comes from the fixed
                        // value configured on the table's modelnum field.
                        String modelNum = getFieldFixedValue(dyo, fieldNumber);
                        if (StringUtils.isEmpty(modelNum)) {
                            throw new KDBizException(ResManager.loadKDString("体系字段固定值为空，请联系管理员维护。", "IncomeStatementDataPull_9", "fi-fgptas-business", new Object[0]));
                        }
                        // A ';' means several models were configured for one table, which is
                        // rejected. The table's display name goes into the message.
                        if (modelNum.contains(";")) {
                            throw new KDBizException(String.format(ResManager.loadKDString("单个数据表应只存在一个体系下，【%s】已配置了多个体系，请检查数据表配置并重新分配。",
                                    "IncomeStatementDataPull_17", "fi-fgptas-business", new Object[0]), EntityMetadataCache.getDataEntityType(dataTableNumber).getDisplayName().toString()));
                        }
                        logger.info("fgptas getBaseDataId modelnum fixedvalue is " + modelNum);
                        filterList.add(new QFilter("number", QCP.equals, modelNum));
                        logger.info("fgptas getBaseDataId modelnum filter is " + filterList);
                        // The limit of 1 means the result, when non-empty, holds exactly one model
                        // key, which callers read with get(0).
                        List<Object> objects = QueryServiceHelper.queryPrimaryKeys(entityName, filterList.toArray(new QFilter[0]), null, 1);
                        if (objects.isEmpty()) {
                            throw new KDBizException(ResManager.loadKDString("未查到体系资料，请联系管理员维护。", "IncomeStatementDataPull_0", "fi-fgptas-business", new Object[0]));
                        }
                        return objects;
                    } else {
                        // The recursive call passes null filters, so the caller's filters are not
                        // applied to the model lookup, only to the member query below.
                        List<Object> modelIdList = getBaseDataId(dataTableNumber, "modelnum", null, null);
                        logger.info("fgptas getBaseDataId for dim--" + fieldNumber + ", modelnum is " + modelIdList);
                        // getBaseDataId never returns an empty list (it throws instead), so this
                        // branch runs whenever the recursion returns.
                        if (modelIdList != null && !modelIdList.isEmpty()) {
                            filterList.add(new QFilter("enable", QCP.equals, "1"));
                            // Every non-model dimension is limited to enabled members of the
                            // resolved model.
                            filterList.add(new QFilter("model", QCP.equals, modelIdList.get(0)));
                            if ("account".equalsIgnoreCase(fieldNumber)) {
                                // For accounts, only long numbers containing "R2999!" match, which
                                // keeps the query inside the R2999 subtree.
                                filterList.add(new QFilter("longnumber", QCP.like, "%" + getAccountNumber() + "!%"));
                            }
                            if (filters != null && filters.length > 0) {
                                filterList.addAll(Arrays.asList(filters));
                            }
                            logger.info("fgptas getBaseDataId for dim--" + fieldNumber + ", filter is " + filterList);
                            // Organisation fields are answered from the model's entity member tree
                            // instead of the organisation entity itself, so the filters above
                            // apply to model members.
                            if ("bos_org".equals(entityName)) {
                                entityName = "bcm_entitymembertree";
                            }
                            // At most 200 keys are returned; an empty result is an error, not an
                            // empty list.
                            List<Object> objects = QueryServiceHelper.queryPrimaryKeys(entityName, filterList.toArray(new QFilter[0]), null, 200);
                            if (objects.isEmpty()) {
                                throw new KDBizException(ResManager.loadKDString("未查到相关基础资料，请联系管理员维护。", "IncomeStatementDataPull_10", "fi-fgptas-business", new Object[0]));
                            }
                            return objects;
                        }
                    }
                }
            }
        }
        throw new KDBizException(ResManager.loadKDString("缺少入参。", "IncomeStatementDataPull_11", "fi-fgptas-business", new Object[0]));
    }

    /**
     * Runs a generated SQL query and always returns a JSON object with errorCode, success, message
     * and data. It starts as a failure and is switched to success only by handleResponseData. Any
     * step that sets "message" stops the pipeline at the next check.
     */
    @Override
    public String getData(String sql, Object[] cusParams) {
        Map<String, Object> resultMap = new HashMap<>(4);
        resultMap.put("errorCode", "fail");
        resultMap.put("success", Boolean.FALSE);
        resultMap.put("message", null);
        resultMap.put("data", null);
        // Only the text after " from " and up to " where " counts as the table; the WHERE text is
        // parsed by QFilter.of, so the SELECT list is ignored.
        if (StringUtils.isNotEmpty(sql) && sql.contains(" where ") && sql.contains(" from ")) {
            String[] sqlArr = sql.split(" where ");
            String tableName = sqlArr[0].split(" from ")[1].trim();
            // The first condition is the filter itself and the rest are its nested filters; each
            // one supplies one field→value pair.
            QFilter filter = QFilter.of(sqlArr[1]);
            List<QFilter.QFilterNest> nests = filter.getNests(true);
            Map<String, Object> fieldValueMap = new HashMap<>(1 + nests.size());
            // When the table is named like "t_xxx", one leading character is removed from each
            // property name. Duplicate properties keep only the last value.
            fieldValueMap.put(filter.getProperty().substring(tableName.startsWith("t_") ? 1 : 0), filter.getValue());
            for (QFilter.QFilterNest f : nests) {
                fieldValueMap.put(f.getFilter().getProperty().substring(tableName.startsWith("t_") ? 1 : 0), f.getFilter().getValue());
            }
            // "t_abc" becomes data table number "abc"; a name without the prefix is used as is.
            String dataTableNumber = tableName.substring(tableName.startsWith("t_") ? 2 : 0);
            DynamicObject dyo = BusinessDataServiceHelper.loadSingleFromCache("fgptas_datatable", new QFilter("number", QCP.equals, dataTableNumber).toArray());
            if (dyo != null) {
                // Filled by getParamFromSql and invokeBizService with member number→name maps per
                // dimension key, so that handleResponseData can show names instead of numbers.
                Map<String, Map<String, String>> numberNameMap = new HashMap<>(fieldValueMap.size() + 2);
                Map<String, List<String>> paramMap = getParamFromSql(fieldValueMap, numberNameMap, dataTableNumber, resultMap, cusParams);
                // getParamFromSql reports org-mapping and prompt-recognition failures through
                // resultMap and may return a partial map, so this must be checked before
                // checkParam.
                if (resultMap.get("message") != null) {
                    return JSON.toJSONString(resultMap);
                }
                List<String> noParamList = checkParam(paramMap);
                if (!noParamList.isEmpty()) {
                    // Messages are chosen by priority: a missing model first, then a missing
                    // scenario or period, otherwise the full list, e.g. "org,year".
                    if (noParamList.contains("modelnum")) {
                        resultMap.put("message", ResManager.loadKDString("未查到体系资料，请联系管理员维护。", "IncomeStatementDataPull_0", "fi-fgptas-business", new Object[0]));
                    } else if (noParamList.contains("scenario") || noParamList.contains("period")) {
                        resultMap.put("message", ResManager.loadKDString("未在语义中识别到系统中的情景/期间信息，请联系管理员。", "IncomeStatementDataPull_7", "fi-fgptas-business", new Object[0]));
                    } else {
                        resultMap.put("message", String.format(ResManager.loadKDString("数据查询失败，缺少【%s】字段，请联系管理员。",
                                "IncomeStatementDataPull_1", "fi-fgptas-business", new Object[0]), String.join(",", noParamList)));
                    }
                } else {
                    // invokeBizService returns null after setting an oversize message, and
                    // handleResponseData then leaves resultMap unchanged.
                    List<Map<String, Object>> responseResultList = invokeBizService(paramMap, numberNameMap, resultMap, dyo);
                    handleResponseData(responseResultList, numberNameMap, resultMap, dyo);
                }
            } else {
                resultMap.put("message", String.format(ResManager.loadKDString("数据表配置编码【%s】不存在。", "IncomeStatementDataPull_5", "fi-fgptas-business", new Object[0]), dataTableNumber));
            }
        } else {
            resultMap.put("message", ResManager.loadKDString("入参sql错误。", "IncomeStatementDataPull_4", "fi-fgptas-business", new Object[0]));
        }
        return JSON.toJSONString(resultMap);
    }

    /**
     * Builds dimension key → distinct member numbers from the parsed SQL values and fills
     * numberNameMap along the way. Base-data fields arrive as id collections and are converted to
     * numbers; other fields are taken as string lists. When cusParams[0] is non-empty, scenario
     * and period are ignored here and worked out by the prompt service instead.
     */
    private Map<String, List<String>> getParamFromSql(Map<String, Object> fieldValueMap, Map<String, Map<String, String>> numberNameMap,
                                                      String dataTableNumber, Map<String, Object> resultMap, Object[] cusParams) {
        Map<String, List<String>> paramMap = new HashMap<>(fieldValueMap.size());
        for (Map.Entry<String, Object> entry : fieldValueMap.entrySet()) {
            if (("scenario".equals(entry.getKey()) || "period".equals(entry.getKey()))
                    && null != cusParams && StringUtils.isNotEmpty(String.valueOf(cusParams[0]))) {
                continue; // 有自定义输入时，情景和期间改由语义识别获取
            }
            // Base-data values are cast to a Collection and used in an "id in" filter.
            // getBaseDataNumber receives nameMap, and later code reads display names from it by
            // member number.
            if (isBaseData(dataTableNumber, entry.getKey())) {
                Map<String, String> nameMap = numberNameMap.computeIfAbsent(entry.getKey(), p -> new HashMap<>(((Collection<?>) entry.getValue()).size()));
                List<String> numberList = getBaseDataNumber(nameMap, dataTableNumber, entry.getKey(), new QFilter("id", QCP.in, entry.getValue()).toArray());
                // Organisations must be expressed as members of the model, so each number is
                // mapped through bcm_membermapentity first and then matched by name in the entity
                // tree.
                if ("org".equalsIgnoreCase(entry.getKey())) {
                    List<Object> modelIdList = getBaseDataId(dataTableNumber, "modelnum", null, null);
                    // Tracks organisation names not yet mapped; each mapping hit removes its name
                    // so that only the leftovers go to the name lookup.
                    Set<String> orgNameSet = new HashSet<>(nameMap.values());
                    List<String> orgNumberList = new ArrayList<>(numberList.size());
                    // Matches mapping rows whose assisting member is one of the org numbers, whose
                    // assist type is the literal "组织", and which belong to the first model key.
                    QFilter entityFilter = new QFilter("asstmember", QCP.in, numberList).and("assttype", QCP.equals, "组织").and("model", QCP.equals, modelIdList.get(0));
                    DynamicObjectCollection memberMapEntity = QueryServiceHelper.query("bcm_membermapentity", "bcmmember,asstmember", entityFilter.toArray());
                    if (memberMapEntity != null && !memberMapEntity.isEmpty()) {
                        for (DynamicObject memberEntity : memberMapEntity) {
                            String asstMember = memberEntity.getString("asstmember");
                            String bcmMember = memberEntity.getString("bcmmember");
                            orgNumberList.add(bcmMember);
                            // The model member inherits the display name of the organisation it
                            // maps to, so results show the original organisation name.
                            nameMap.put(bcmMember, nameMap.get(asstMember));
                            orgNameSet.remove(nameMap.get(asstMember));
                        }
                    }

                    if (!orgNameSet.isEmpty()) {
                        // Unmapped organisations are looked up by name among enabled entity-tree
                        // members of the same model.
                        entityFilter = new QFilter("name", QCP.in, orgNameSet).and("enable", QCP.equals, "1").and("model", QCP.equals, modelIdList.get(0));
                        DynamicObjectCollection entityCol = QueryServiceHelper.query("bcm_entitymembertree", "number,name", entityFilter.toArray());
                        if (entityCol != null && !entityCol.isEmpty()) {
                            List<String> entityNumberList = new ArrayList<>(entityCol.size());
                            for (DynamicObject entity : entityCol) {
                                String number = entity.getString("number");
                                String name = entity.getString("name");
                                // A member whose number is in the original org list and whose name
                                // matches that number's stored name wins alone. Example: rows
                                // (E01,"A Co") then (100,"A Co"), where 100 was requested as "A
                                // Co", leave only [100].
                                if (numberList.contains(number) && name.equals(nameMap.get(number))) { // 名称和编码都匹配优先使用名称相同的组织
                                    entityNumberList.clear();
                                    entityNumberList.add(number);
                                    nameMap.put(number, name);
                                    break;
                                }
                                entityNumberList.add(number);
                                nameMap.put(number, name);
                            }
                            orgNumberList.addAll(entityNumberList);
                        }
                    }
                    // No model member found for any organisation: the message names the
                    // organisations and the model, and the partial map is returned at once.
                    if (orgNumberList.isEmpty()) {
                        Map<String, String> modelNameMap = new HashMap<>(1);
                        // Reads the model's number and display name to fill the second placeholder
                        // of the message.
                        List<String> modelNumList = getBaseDataNumber(modelNameMap, dataTableNumber, "modelnum", new QFilter("id", QCP.in, modelIdList).toArray());
                        resultMap.put("message", String.format(ResManager.loadKDString("组织【%1$s】在体系【%2$s】下不存在，请联系管理员。",
                                "IncomeStatementDataPull_16", "fi-fgptas-business", new Object[0]),
                                String.join(",", nameMap.values()), modelNumList.get(0) + " " + modelNameMap.get(modelNumList.get(0))));
                        return paramMap;
                    }
                    // Mapping and name lookup can both yield the same number, so duplicates are
                    // removed here.
                    orgNumberList = orgNumberList.stream().distinct().collect(Collectors.toList());
                    paramMap.put(entry.getKey(), orgNumberList);
                } else {
                    numberList = numberList.stream().distinct().collect(Collectors.toList());
                    paramMap.put(entry.getKey(), numberList);
                }
            } else {
                // Non-base-data values are assumed to be string lists; duplicates are removed
                // while the original order is kept.
                List<String> values = ((List<String>) entry.getValue()).stream().distinct().collect(Collectors.toList());
                paramMap.put(entry.getKey(), values);
            }
        }
        // With free text present, scenario and period are chosen by the prompt service from the
        // scenarios of the model and the periods attached to each.
        if (null != cusParams && StringUtils.isNotEmpty(String.valueOf(cusParams[0]))) {
            List<Object> scenarioIdList = getBaseDataId(dataTableNumber, "scenario", null, null);
            if (scenarioIdList != null && !scenarioIdList.isEmpty()) {
                // Scenario records are read from cache so their "sceneperiod" entries can be read
                // without another query.
                Map<Object, DynamicObject> sceDyoMap = BusinessDataServiceHelper.loadFromCache(scenarioIdList.toArray(), "bcm_scenemembertree");
                Map<String, String> nameMapSce = numberNameMap.computeIfAbsent("scenario", p -> new HashMap<>(sceDyoMap.size()));
                Map<String, String> nameMapPer = numberNameMap.computeIfAbsent("period", p -> new HashMap<>(16));
                // Scenario number → names of its periods, used later to keep only periods that
                // belong to the chosen scenario.
                Map<String, List<Object>> nameMapScePer = new HashMap<>(sceDyoMap.size());
                List<Map<String, Object>> scePerList = new ArrayList<>(sceDyoMap.size());
                for (Map.Entry<Object, DynamicObject> entry : sceDyoMap.entrySet()) {
                    DynamicObject sceDyo = entry.getValue();
                    nameMapSce.put(sceDyo.getString("number"), sceDyo.getString("name"));
                    Map<String, Object> map = new HashMap<>(2);
                    map.put("Scenario", sceDyo.getString("name"));
                    // The entry row's property at index 1 is read as the period object; its number
                    // and name feed the global period map and this scenario's lists.
                    DynamicObjectCollection perDyoCol = sceDyo.getDynamicObjectCollection("sceneperiod");
                    List<Object> perNameList = nameMapScePer.computeIfAbsent(sceDyo.getString("number"), p -> new ArrayList<>(perDyoCol.size()));
                    List<String> perList = new ArrayList<>(perDyoCol.size());
                    for (DynamicObject perDyo : perDyoCol) {
                        DynamicObject dyo = perDyo.getDynamicObject(1);
                        nameMapPer.put(dyo.getString("number"), dyo.getString("name"));
                        perNameList.add(dyo.getString("name"));
                        perList.add(dyo.getString("name"));
                    }
                    map.put("Period", perList);
                    // Scenarios without periods are left out of the prompt's candidate list but
                    // still stay in nameMapSce.
                    if (!perList.isEmpty()) {
                        scePerList.add(map);
                    }
                }
                // The prompt receives the candidates as JSON
                // {"sAndp":[{"Scenario":name,"Period":[names]}...]}, the field names to match, and
                // the user's text.
                Map<String, Object> fieldValueList = new HashMap<>(1);
                fieldValueList.put("sAndp", scePerList);
                Map<String, Object> matchField = new HashMap<>(1);
                matchField.put("matchField", Arrays.asList("Scenario", "Period"));
                Map<String, String> variableMap = new HashMap<>(2);
                variableMap.put("matchField", JSON.toJSONString(matchField));
                variableMap.put("fieldValueList", JSON.toJSONString(fieldValueList));
                variableMap.put("UserInput", String.valueOf(cusParams[0]));
                long promptId = 1832684252462942208L;
                // The prompt id and the "1" argument are passed to GaiPromptService.syncCall
                // unchanged.
                Object[] params = new Object[]{promptId, "1", variableMap};
                logger.info("fgptas getData gptRequestParam variableMap : " + variableMap);
                @SuppressWarnings("unchecked") Map<String, Object> gptResult = (Map<String, Object>) DispatchServiceHelper.invokeBizService(
                        "ai", "gai", "GaiPromptService", "syncCall", params);
                logger.info("fgptas getData gptResult : " + gptResult);
                // An errCode other than "0" is treated as a service failure and its errMsg is
                // shown as is.
                if (gptResult != null && !"0".equals(gptResult.get("errCode"))) {
                    resultMap.put("message", gptResult.get("errMsg"));
                } else if (gptResult != null && "0".equals(gptResult.get("errCode")) && gptResult.get("data") != null) {
                    String text = (String) ((Map<?, ?>) gptResult.get("data")).get("llmValue");
                    // The model's reply may wrap the JSON in other text, so only the part from the
                    // first '{' to the last '}' is parsed.
                    if (StringUtils.isNotEmpty(text) && text.indexOf('{') >= 0 && text.lastIndexOf('}') > text.indexOf('{')) {
                        text = text.substring(text.indexOf('{'), text.lastIndexOf('}') + 1);
                        JSONObject valueObj = JSONObject.parseObject(text).getJSONObject("matchFieldValue");
                        Object scenario = valueObj == null ? null : valueObj.get("Scenario");
                        Object period = valueObj == null ? null : valueObj.get("Period");
                        if (scenario != null && period != null) {
                            // Scenario and Period may each come back as a single value or an
                            // array; both are turned into collections.
                            Collection<Object> sceArray = scenario instanceof Collection ? (Collection<Object>) scenario : Collections.singletonList(scenario);
                            Collection<Object> perArray = period instanceof Collection ? (Collection<Object>) period : Collections.singletonList(period);
                            // Candidate scenarios are tried in reply order, and the first one that
                            // yields any period numbers is used.
                            for (Object sceName : sceArray) {
                                String sceNumber = "";
                                // Names are matched without regard to case, and the first matching
                                // entry in map iteration order supplies the number.
                                for (Map.Entry<String, String> entry : nameMapSce.entrySet()) {
                                    if (entry.getValue().equalsIgnoreCase(String.valueOf(sceName))) {
                                        sceNumber = entry.getKey();
                                        break;
                                    }
                                }
                                if (StringUtils.isNotEmpty(sceNumber)) {
                                    List<Object> perNameList = nameMapScePer.get(sceNumber);
                                    // This keeps only the recognised periods whose names equal
                                    // this scenario's period names, using equals, which is
                                    // case-sensitive. The stored list is changed in place.
                                    perNameList.retainAll(perArray);
                                    if (!perNameList.isEmpty()) {
                                        List<String> perNumberList = new ArrayList<>(perNameList.size());
                                        for (Object perName : perNameList) {
                                            // Every period number whose name matches is collected,
                                            // so two periods with the same name both become query
                                            // values.
                                            for (Map.Entry<String, String> entry : nameMapPer.entrySet()) {
                                                if (entry.getValue().equalsIgnoreCase(String.valueOf(perName))) {
                                                    perNumberList.add(entry.getKey());
                                                }
                                            }
                                        }
                                        if (!perNumberList.isEmpty()) {
                                            List<String> sceNumList = Collections.singletonList(sceNumber).stream().distinct().collect(Collectors.toList());
                                            perNumberList = perNumberList.stream().distinct().collect(Collectors.toList());
                                            paramMap.put("scenario", sceNumList);
                                            paramMap.put("period", perNumberList);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        // Reached when recognition produced no usable pair; the message says which
                        // of scenario and period were recognised.
                        if (!paramMap.containsKey("scenario") || !paramMap.containsKey("period")) {
                            if (scenario != null && period != null) {
                                resultMap.put("message", String.format(ResManager.loadKDString("通过语义识别到的情景为%1$s，期间为%2$s，未匹配到系统中的情景/期间，请联系管理员。",
                                        "IncomeStatementDataPull_8", "fi-fgptas-business", new Object[0]), scenario, period));
                            } else if (scenario == null && period == null) {
                                resultMap.put("message", ResManager.loadKDString("未从语义识别到情景和期间，请联系管理员。", "IncomeStatementDataPull_14", "fi-fgptas-business", new Object[0]));
                            } else if (period == null) {
                                resultMap.put("message", String.format(ResManager.loadKDString("通过语义识别到的情景为%1$s，未识别到期间，请联系管理员。",
                                        "IncomeStatementDataPull_12", "fi-fgptas-business", new Object[0]), scenario));
                            } else {
                                resultMap.put("message", String.format(ResManager.loadKDString("通过语义识别到的期间为%1$s，未识别到情景，请联系管理员。",
                                        "IncomeStatementDataPull_13", "fi-fgptas-business", new Object[0]), period));
                            }
                        }
                    } else {
                        resultMap.put("message", ResManager.loadKDString("未从语义识别到情景和期间，请联系管理员。", "IncomeStatementDataPull_14", "fi-fgptas-business", new Object[0]));
                    }
                } else {
                    resultMap.put("message", ResManager.loadKDString("未从语义识别到情景和期间，请联系管理员。", "IncomeStatementDataPull_14", "fi-fgptas-business", new Object[0]));
                }
            } else {
                // An empty scenario list gives this message, and scenario and period then stay
                // missing for checkParam.
                resultMap.put("message", ResManager.loadKDString("该体系下未查询到可用期间，请联系管理员。", "IncomeStatementDataPull_15", "fi-fgptas-business", new Object[0]));
            }
        }
        return paramMap;
    }

    /**
     * Returns the required keys whose value list is absent or empty; an empty result means the
     * query may go ahead.
     */
    private List<String> checkParam(Map<String, List<String>> paramMap) {
        List<String> noParamList = new ArrayList<>(3);
        for (String mustParam : MUST_PARAM_ARR) {
            List<String> list = paramMap.get(mustParam);
            if (list == null || list.isEmpty()) {
                noParamList.add(mustParam);
            }
        }
        return noParamList;
    }

    /**
     * Sends the OLAP queries and collects one raw response per year×scenario×period combination.
     * It removes modelnum, year, period and scenario from paramMap, so the remaining entries
     * become member filters. It also fills the account names when no account filter was given. It
     * returns null with a message when there would be more than six combinations.
     */
    private List<Map<String, Object>> invokeBizService(Map<String, List<String>> paramMap, Map<String, Map<String, String>> numberNameMap,
                                                       Map<String, Object> resultMap, DynamicObject dyo) {
        // Maps lower-case field keys to OLAP dimension names. The overridden get lower-cases the
        // lookup key, and for unknown keys it returns the key with its first ASCII letter
        // upper-cased.
        Map<String, String> paramKeyMap = new HashMap<String, String>(10) {{
            put("modelnum", "modelNum");
            put("org", "Entity");
            put("account", "Account");
            put("scenario", "Scenario");
            put("year", "Year");
            put("period", "Period");
            put("currency", "Currency");
            put("changetype", "ChangeType");
            put("internalcompany", "InternalCompany");
            put("amount", "Amount");

            put("process", "Process"); // 扩展参数
            put("audittrail", "AuditTrail"); // 扩展参数
        }

            @Override
            public String get(Object key) {
                String value = super.get(String.valueOf(key).toLowerCase(Locale.ENGLISH));

                if (StringUtils.isEmpty(value)) {
                    // XOR with 0x20 flips an ASCII letter's case, so an unknown "costcenter"
                    // becomes "Costcenter".
                    char[] chars = String.valueOf(key).toCharArray();
                    //首字母小写时转为大写
                    if (chars[0] >= 'a' && chars[0] <= 'z')
                        chars[0] ^= 0x20;
                    value = String.valueOf(chars);
                }
                return value;
            }
        };
        // Removed so that the model travels as a separate service argument and not as a filter;
        // only the first number is used.
        String modelNum = paramMap.remove("modelnum").get(0);
        Map<String, Object> requestParamMap = new HashMap<>(6);
        requestParamMap.put("excludeDynaData", false);
        requestParamMap.put("includeNull", false);
        requestParamMap.put("includeName", false);
        // Every table field except model and amount is requested as a shown dimension, named
        // through the key dictionary.
        List<String> fieldNumberList = getFieldNumber(dyo);
        fieldNumberList.remove("modelnum");
        fieldNumberList.remove("amount");
        requestParamMap.put("showDims", getFieldNumberFromDic(paramKeyMap, fieldNumberList));

        List<String> yearList = paramMap.remove("year");
        List<String> periodList = paramMap.remove("period");
        List<String> scenarioList = paramMap.remove("scenario");
        // Each combination costs one remote call. For example, 1 year × 3 periods × 2 scenarios =
        // 6 is allowed, while 1 × 7 × 1 = 7 is refused.
        int num = yearList.size() * periodList.size() * scenarioList.size();
        if (num > 6) {
            resultMap.put("message", ResManager.loadKDString("查询数据量过大，请缩小时间范围。", "IncomeStatementDataPull_2", "fi-fgptas-business", new Object[0]));
            return null;
        }
        // Default Process and AuditTrail members are applied when the SQL gave none, and they are
        // sent as ordinary filters.
        paramMap.put("process", paramMap.get("process") != null && !paramMap.get("process").isEmpty() ? paramMap.get("process") : Collections.singletonList("ERpt"));
        paramMap.put("audittrail", paramMap.get("audittrail") != null && !paramMap.get("audittrail").isEmpty() ? paramMap.get("audittrail") : Collections.singletonList("ATTotal"));
        List<Map<String, Object>> resultList = new ArrayList<>(num);
        // One map is reused for all combinations; this works because invoke turns the request into
        // JSON before the next iteration changes it.
        Map<String, Object> fixDimMap = new HashMap<>(3);
        for (String year : yearList) {
            fixDimMap.put("Year", year);
            for (String scenario : scenarioList) {
                fixDimMap.put("Scenario", scenario);
                for (String period : periodList) {
                    fixDimMap.put("Period", period);
                    requestParamMap.put("fixDim", fixDimMap);
                    List<Map<String, Object>> filters = new ArrayList<>(paramMap.size());
                    for (Map.Entry<String, List<String>> entry : paramMap.entrySet()) {
                        if (entry.getValue() != null && !entry.getValue().isEmpty()) {
                            Map<String, Object> map = new HashMap<>(3);
                            map.put("dim", paramKeyMap.get(entry.getKey()));
                            // "10" is the scope code sent for every explicit member filter.
                            map.put("scope", "10");
                            map.put("val", entry.getValue());
                            filters.add(map);
                        }
                    }
                    // With no account filter, the request asks for R2999 with scope code "40". The
                    // matching account names are then loaded into numberNameMap so the response
                    // rows show names.
                    if (paramMap.get("account") == null || paramMap.get("account").isEmpty()) {
                        Map<String, Object> map = new HashMap<>(3);
                        map.put("dim", "Account");
                        map.put("scope", "40");
                        map.put("val", Collections.singletonList(getAccountNumber()));
                        filters.add(map);
                        Map<String, String> nameMap = numberNameMap.computeIfAbsent("account", p -> new HashMap<>(64));
                        String dataTableNumber = dyo.getString("number");
                        // The model key is found again by number, since paramMap holds only the
                        // model number.
                        QFilter modelNumFilter = new QFilter("status", QCP.equals, "C").and("number", QCP.equals, modelNum);
                        List<Object> modelId = QueryServiceHelper.queryPrimaryKeys(getEntityNumber(dataTableNumber, "modelnum"),
                                modelNumFilter.toArray(), null, 1);
                        if (!modelId.isEmpty()) {
                            QFilter accountFilter = new QFilter("enable", QCP.equals, "1").and("model", QCP.equals, modelId.get(0))
                                    .and("longnumber", QCP.like, "%" + getAccountNumber() + "!%");
                            getBaseDataNumber(nameMap, dataTableNumber, "account", accountFilter.toArray());
                        }
                    }
                    requestParamMap.put("filters", filters);
                    try {
                        invoke(resultList, modelNum, requestParamMap);
                    } catch (Exception e) {
                        logger.error("fgptas getData error : ", e.getMessage(), e);
                        // The error is logged and rethrown, so a failure in one combination ends
                        // the whole run and getData does not return its JSON.
                        throw e;
                    }
                }
            }
        }
        return resultList;
    }

    /**
     * Logs the request, sends the model number and the JSON request to
     * OlapDataQueryMsService.queryData, and appends the raw response map.
     */
    private void invoke(List<Map<String, Object>> resultList, String modelNum, Map<String, Object> requestParamMap) {
        logger.info("fgptas getData to bcm requestParam modelNum : " + modelNum + ", other : " + JSON.toJSONString(requestParamMap));
        @SuppressWarnings("unchecked")
        Map<String, Object> result = (Map<String, Object>) DispatchServiceHelper.invokeBizService(
                "fi", "bcm", "OlapDataQueryMsService", "queryData", new Object[]{modelNum, JSON.toJSONString(requestParamMap)});
        logger.info("fgptas getData to bcm responseData : " + JSON.toJSONString(result));
        resultList.add(result);
    }

    /**
     * Merges all OLAP responses into resultMap. Rows become maps from display field names to
     * member names, with the last cell stored as the amount. Messages from failed responses are
     * joined instead.
     */
    private void handleResponseData(List<Map<String, Object>> responseResultList, Map<String, Map<String, String>> numberNameMap,
                                    Map<String, Object> resultMap, DynamicObject dyo) {
        if (responseResultList != null && !responseResultList.isEmpty()) {
            // A set, so the same failure message from several combinations appears only once.
            Set<String> responseMsgSet = new HashSet<>(responseResultList.size());
            List<Map<String, Object>> resultDataList = new ArrayList<>(200);
            for (Map<String, Object> responseMap : responseResultList) {
                @SuppressWarnings("unchecked") Map<String, Object> responseData = (Map<String, Object>) responseMap.get("data");
                // A successful response with no data adds neither rows nor a message.
                if ((Boolean) responseMap.get("success") && responseData != null && !responseData.isEmpty()) {
                    // The dimension list is copied before "Entity" is renamed, so the response
                    // object itself is not changed.
                    List<String> responseDimension = new ArrayList<>((Collection<String>) responseData.get("dimension")); // dimension 必须可写，防止修改原数据
                    // The renamed key "org" lines up with the numberNameMap key used for
                    // organisations.
                    responseDimension.replaceAll(dim -> "Entity".equalsIgnoreCase(dim) ? "org" : dim);
                    String[] fieldNameArr = getFieldName(dyo, responseDimension);
                    Collection<Collection<Object>> responseDataCol = (Collection<Collection<Object>>) responseData.get("datas");
                    for (Collection<Object> objCol : responseDataCol) {
                        Map<String, Object> resultDataMap = new HashMap<>(objCol.size());
                        int i = 0;
                        for (Object obj : objCol) {
                            // Each row holds one cell per dimension followed by the amount. With
                            // dimensions [org, Account] and row ["E01","5101",100], the first two
                            // cells become names and 100 becomes the amount.
                            if (i < objCol.size() - 1) {
                                // The dimension is lower-cased to find its name map, e.g.
                                // "Account" → "account"; values without a stored name are kept as
                                // returned.
                                Map<String, String> nameMap = numberNameMap.get(responseDimension.get(i).toLowerCase(Locale.ENGLISH));
                                resultDataMap.put(fieldNameArr[i], nameMap != null && nameMap.containsKey(String.valueOf(obj))
                                        ? nameMap.get(String.valueOf(obj)) : obj);
                            } else {
                                resultDataMap.put(ResManager.loadKDString("金额", "IncomeStatementDataPull_3", "fi-fgptas-business", new Object[0]), obj);
                            }
                            i++;
                        }
                        resultDataList.add(resultDataMap);
                    }
                } else if (!(Boolean) responseMap.get("success")) {
                    responseMsgSet.add((String) responseMap.get("message"));
                }
            }
            if (!resultDataList.isEmpty()) {
                resultMap.put("errorCode", "success");
                resultMap.put("success", Boolean.TRUE);
                resultMap.put("data", resultDataList);
            } else if (responseMsgSet.isEmpty()) {
                // No rows and no failure messages still counts as success, with data left null.
                resultMap.put("errorCode", "success");
                resultMap.put("success", Boolean.TRUE);
            } else {
                // Only failures produced no rows, so their distinct messages are joined with " | "
                // and success stays false.
                resultMap.put("message", String.join(" | ", responseMsgSet));
            }
        }
    }

}
