/*
 * Checks report templates before the operation goes ahead, adding error or info messages per
 * entity. It first flags batches that repeat a report type. Then, for each template with a report
 * type, it checks four things: whether another enabled template exists for the same creating org
 * and type, whether any leaf outline has an empty content prompt, whether the global data
 * requirements include org and report period, and whether each data table used by the outlines has
 * mappings for those global fields. getGlobalFields and getDS build the field and table maps that
 * feed the mapping check. getDS also removes empty data-source rows from the template as a side
 * effect.
 */
package kd.fi.fgptas.opplugin.report;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.util.StringUtils;
import kd.fi.fgptas.business.enums.GlobalFieldEnum;
import kd.fi.fgptas.business.report.helper.ReportTemDataHelper;

public class ReportTemplateDataValidator extends AbstractValidator {
    @Override
    public void validate() {
        // 批量操作允许多条，则不能存在相同报告类型
        if (this.dataEntities.length > 1) {
            // A failed add means an earlier entity already used this type id, so each later
            // duplicate gets the error but the first occurrence does not; for example, types 5, 7,
            // 5 flag only the third entity.
            Set<Long> typeIds = new HashSet<>(this.dataEntities.length);
            for (ExtendedDataEntity dataEntity : this.dataEntities) {
                DynamicObject reportType = dataEntity.getDataEntity().getDynamicObject("reporttype");
                // Templates without a report type are skipped here and are also skipped by every
                // check in the second loop.
                if (reportType == null) {
                    continue;
                }
                Long typeId = reportType.getLong("id");
                if (!typeIds.add(typeId)) {
                    String msg = ResManager.loadKDString("不允许批量操作具有相同报告类型的模版。", "ReportTemplateDataValidator_5", "fi-fgptas-opplugin");
                    this.addErrorMessage(dataEntity, msg);
                }
            }
        }
        for (ExtendedDataEntity dataEntity : this.dataEntities) {
            DynamicObject template = dataEntity.getDataEntity();
            DynamicObject createOrgDyn = template.getDynamicObject("createorg");
            DynamicObject reportTypeDyn = template.getDynamicObject("reporttype");
            // All checks below run only when a report type is set, and a failing check does not
            // stop the later ones for the same template.
            if (reportTypeDyn != null) {
                // 1单条提交时，模版必须唯一，且不能存在重复的启用模版；2多条同时提交，不能实现
                boolean exist = ReportTemDataHelper.existEnableTemplate(createOrgDyn.getLong("id"), reportTypeDyn.getLong("id"), template.getLong("id"));
                // The helper receives the creating org id, the report type id and this template's
                // own id; when it reports a match, the message names the org and the type by name
                // and number.
                if (exist) {
                    String msg = ResManager.loadKDString("%1s（%2s）已经存在本组织创建且可用的%3s（%4s）模板。", "ReportTemplateDataValidator_0", "fi-fgptas-opplugin");
                    msg = String.format(msg, createOrgDyn.getString("name"), createOrgDyn.getString("number"), reportTypeDyn.getString("name"), reportTypeDyn.getString("number"));
                    this.addErrorMessage(dataEntity, msg);
                }
                // 1叶子节点报告摘要的内容要求不能为空。
                DynamicObjectCollection outlines = template.getDynamicObjectCollection("outlineentry");
                // Only rows flagged isleaf are checked for an empty content prompt; other outline
                // rows are not.
                List<DynamicObject> leafOutlines = outlines.stream().filter(o -> o.getBoolean("isleaf")).collect(Collectors.toList());
                // A set, so outlines with the same number and name are listed once; each entry is
                // "number name".
                Set<String> uncheckOutlines = new HashSet<>(8);
                for (DynamicObject lOutline : leafOutlines) {
                    String contentPrompt = lOutline.getString("contentprompt_tag");
                    if (StringUtils.isEmpty(contentPrompt)) {
                        uncheckOutlines.add(lOutline.getString("outlinenumber") + " " + lOutline.getString("outlinename"));
                    }
                }
                // One error per template lists all failing leaf outlines in no fixed order, e.g.
                // "1.1 A、1.2 B" for two leaves.
                if (uncheckOutlines.size() > 0) {
                    String msg = ResManager.loadKDString("叶子节点大纲{%s}中“内容要求”不能为空。", "ReportTemplateDataValidator_1", "fi-fgptas-opplugin");
                    msg = String.format(msg, String.join("、", uncheckOutlines));
                    this.addErrorMessage(dataEntity, msg);
                }
                // 数据整体要求中配置的字段
                HashMap<Long, String> globalFields = this.getGlobalFields(template);
                // “数据整体要求”字段必须配置“组织”和“报告期间”字段
                if (!globalFields.containsKey(GlobalFieldEnum.ORG.getId()) || !globalFields.containsKey(GlobalFieldEnum.REPORT_PERIOD.getId())) {
                    // A template lacking either field fails, and the table-mapping check below
                    // still runs with whatever fields were configured.
                    String msg = ResManager.loadKDString("“数据整体要求”字段必须配置“组织”和“报告期间”字段。", "ReportTemplateDataValidator_4", "fi-fgptas-opplugin");
                    this.addErrorMessage(dataEntity, msg);
                }
                // 数据表和数据列都为空的数据来源行会被删除
                HashMap<String, String> dataSourceEntities = this.getDS(outlines, dataEntity);
                // 各数据表对数据整体要求字段的映射关系
                HashMap<String, HashMap<Long, String>> dataGlobalRequire = ReportTemDataHelper.getDataGlobalRequire(globalFields.keySet(), dataSourceEntities.keySet());
                // When the helper returns null, no mapping messages are produced for this
                // template.
                if (dataGlobalRequire != null) {
                    List<String> errorMsg = new ArrayList<>(4);
                    List<String> noticeMsg = new ArrayList<>(4);
                    for (Map.Entry<String, String> ds : dataSourceEntities.entrySet()) {
                        // A null fieldMap means the table has no mapping entry at all; in that
                        // case org and report period go to the hard-error set and every other
                        // global field only to the notice set.
                        HashMap<Long, String> fieldMap = dataGlobalRequire.get(ds.getKey());
                        Set<String> notConfigFields = new HashSet<>(4);
                        Set<String> notPresetFields = new HashSet<>(4);
                        for (Map.Entry<Long, String> gField : globalFields.entrySet()) {
                            Long globalFieldKey = gField.getKey();
                            String value = gField.getValue();
                            // 如果数据维护表配置没有组织和期间的映射关系，提示映射关系需要维护
                            if (fieldMap == null) {
                                if (gField.getKey().equals(GlobalFieldEnum.REPORT_PERIOD.getId()) || gField.getKey().equals(GlobalFieldEnum.ORG.getId())) {
                                    notPresetFields.add(value);
                                } else {
                                    notConfigFields.add(value);
                                }
                            } else if (fieldMap != null) {
                                if (fieldMap.get(globalFieldKey) == null) {
                                    notConfigFields.add(value);
                                }
                            }
                        }
                        // Both lists use the same message text; which list a line goes into
                        // decides whether it blocks or only informs.
                        if (notPresetFields.size() > 0) {
                            String msg = ResManager.loadKDString("%1s字段在{%2s}表未维护映射关系，请确认是否提交", "ReportTemplateDataValidator_3", "fi-fgptas-opplugin");
                            errorMsg.add(String.format(msg, String.join("、", notPresetFields), ds.getValue()));
                        }
                        if (notConfigFields.size() > 0) {
                            String msg = ResManager.loadKDString("%1s字段在{%2s}表未维护映射关系，请确认是否提交", "ReportTemplateDataValidator_3", "fi-fgptas-opplugin");
                            noticeMsg.add(String.format(msg, String.join("、", notConfigFields), ds.getValue()));
                        }
                    }
                    // Errors take precedence. If table T1 has no entry and table T2 only lacks a
                    // custom field, only T1's org/period line is added as an error and T2's notice
                    // is dropped. Notices are added at Info level only when no table produced an
                    // error.
                    if (errorMsg.size() > 0) {
                        String msg = ResManager.loadKDString("数据来源-数据表未完全配置“数据整体要求”字段映射关系：%s。", "ReportTemplateDataValidator_2", "fi-fgptas-opplugin");
                        msg = String.format(msg, String.join("；", errorMsg));
                        this.addErrorMessage(dataEntity, msg);
                    } else if (noticeMsg.size() > 0) {
                        String msg = ResManager.loadKDString("数据来源-数据表未完全配置“数据整体要求”字段映射关系：%s。", "ReportTemplateDataValidator_2", "fi-fgptas-opplugin");
                        msg = String.format(msg, String.join("；", noticeMsg));
                        // 此时仅提示即可
                        this.addMessage(dataEntity, msg, ErrorLevel.Info);
                    }
                }
            }
        }
    }

    /**
     * Maps the id of each base-data record referenced by the datarequire rows to its name; rows
     * without fbasedataid are ignored, and a repeated id keeps the last name.
     */
    private HashMap<Long, String> getGlobalFields(DynamicObject template) {
        DynamicObjectCollection requireData = template.getDynamicObjectCollection("datarequire");
        HashMap<Long, String> globalFieldKeys = new HashMap<>(8);
        for (DynamicObject dynObj : requireData) {
            DynamicObject baseData = dynObj.getDynamicObject("fbasedataid");
            if (baseData != null) {
                globalFieldKeys.put(baseData.getLong("id"), baseData.getString("name"));
            }
        }
        return globalFieldKeys;
    }

    /**
     * Returns every referenced data table as number to name across all outlines. It also prunes
     * and checks each outline's datasourcesubentry rows in the template itself, removing rows with
     * neither table nor column and adding an error for each remaining row without a column.
     */
    private HashMap<String, String> getDS(DynamicObjectCollection outlines, ExtendedDataEntity dataEntity) {
        HashMap<String, String> dataSourceEntities = new HashMap<>(8);
        for (DynamicObject outline : outlines) {
            for (DynamicObject dataSr : outline.getDynamicObjectCollection("datasourcesubentry")) {
                DynamicObject ds = dataSr.getDynamicObject("datatable");
                // This map is built before pruning, so a table on a row missing its column is
                // still included; tables with the same number collapse to one entry.
                if (ds != null) {
                    dataSourceEntities.put(ds.getString("number"), ds.getString("name"));
                }
            }
            Iterator<DynamicObject> iterator = outline.getDynamicObjectCollection("datasourcesubentry").iterator();
            // count is the 1-based position before removal because it also increments for removed
            // rows; e.g. rows [empty, table without column] report row 2.
            int count = 0;
            while (iterator.hasNext()) {
                count++;
                DynamicObject row = iterator.next();
                DynamicObject ds = row.getDynamicObject("datatable");
                String dp = row.getString("dataprop");
                // 数据表为空和数据列为空时，直接删除该行，不作提示
                if (ds == null && StringUtils.isBlank(dp)) {
                    iterator.remove();
                    continue;
                }
                // 数据表不为空时，数据列必填
                if (StringUtils.isBlank(dp)) {
                    String str = outline.getString("outlinenumber") + " " + outline.getString("outlinename");
                    String msg = ResManager.loadKDString("叶子节点大纲{%s}数据来源的第%s行“数据表列”不能为空。", "ReportTemplateDataValidator_6", "fi-fgptas-opplugin");
                    msg = String.format(msg, str, count);
                    this.addErrorMessage(dataEntity, msg);
                }
            }
        }
        return dataSourceEntities;
    }
}
