/*
 * Blocks deleting a report type while it is still in use or preset. For each entity it queries
 * enabled fgptas_fireport_template records referencing the type, limited to one row with the
 * newest modification first, and fgptas_report records whose model references it. Only when
 * neither query finds a record does it read the preset flag from fgptas_report_type and reject
 * preset types.
 */
package kd.fi.fgptas.opplugin.report;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class ReportTypeDeleteOperationValidator extends AbstractValidator {
    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject entityDataEntity = dataEntity.getDataEntity();
            Long id = entityDataEntity.getLong("id");
            // 查询引用该报告类型的启用模板
            List<QFilter> qFilters = new ArrayList<>(2);
            qFilters.add(new QFilter("reporttype", "=", id));
            qFilters.add(new QFilter("enable","=","1"));
            // Only whether a row exists matters here, so one row is enough; enable is compared
            // with the string "1".
            DynamicObjectCollection modelList = QueryServiceHelper.query("fgptas_fireport_template", "id,name",
                    qFilters.toArray(new QFilter[0]), "modifytime desc" , 1);
            // 查询经任一模板引用该报告类型的财务报告
            DynamicObjectCollection reports = QueryServiceHelper.query("fgptas_report", "id",
                    new QFilter("model.reporttype", "=", id).toArray());
            if(modelList.size() > 0 || reports.size() > 0) {
                // Reports are checked first, so a type used by both reports and templates gets
                // only the report message.
                if (reports.size() > 0) {
                    String errorString = ResManager.loadKDString(entityDataEntity.getString("number") + "：当前报告类型已被财务报告引用，无法删除。", "ReportTypePlugin", "fi-fgptas-formplugin");
                    addMessage(dataEntity, errorString, ErrorLevel.Error);
                } else {
                    String errorString = ResManager.loadKDString(entityDataEntity.getString("number") + "：当前报告类型已被报告模板引用，如需删除，请与对应报告模板解除关联。", "ReportTypePlugin",  "fi-fgptas-formplugin");
                    addMessage(dataEntity, errorString, ErrorLevel.Error);
                }
            } else {
                // 预置的报告类型不能删除
                boolean preset = QueryServiceHelper.queryOne("fgptas_report_type", "id,preset",
                        new QFilter("id", "=", id).toArray()).getBoolean("preset");
                // The preset check runs only for unreferenced types, so a preset type that is in
                // use gets the reference message instead.
                if (preset) {
                    String errorString = ResManager.loadKDString("预置的财务报告类型不允许删除。", "ReportTypePlugin", "fi-fgptas-formplugin");
                    addMessage(dataEntity, errorString, ErrorLevel.Error);
                }
            }
        }
    }
}
