/*
 * Rejects renaming a report type that is already in use. For each entity in the operation, it
 * compares the submitted name with the stored one, then looks for enabled templates and then
 * financial reports pointing at the type's id. Entities not yet stored skip every check. At most
 * one error is added per entity.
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

public class ReportTypeEditOperationValidator extends AbstractValidator {
    @Override
    public void validate() {
            for(ExtendedDataEntity dataEntity:dataEntities) {
            DynamicObject entityDataEntity = dataEntity.getDataEntity();
            // Checking for an existing row separates updates from new entities, since only a
            // stored type has an old name to compare against.
            boolean exists = QueryServiceHelper.exists("fgptas_report_type", entityDataEntity.getLong("id"));
            if (exists) {
                Long id = entityDataEntity.getLong("id");
                String name = entityDataEntity.getString("name");
                DynamicObject type = QueryServiceHelper.
                        queryOne("fgptas_report_type", "id,name", new QFilter("id", "=", id).toArray());
                // This is an exact string comparison, so a change in case or spacing alone counts
                // as an edit.
                boolean hasEditedName = !type.getString("name").equals(name);
                // 查询引用该报告类型的启用模板
                List<QFilter> qFilters = new ArrayList<>(2);
                qFilters.add(new QFilter("reporttype", "=", id));
                qFilters.add(new QFilter("enable","=","1"));
                // One row, newest first, is enough: only whether any enabled template references
                // the id matters, not which one.
                DynamicObjectCollection modelList = QueryServiceHelper.query("fgptas_fireport_template", "id,name",
                        qFilters.toArray(new QFilter[0]), "modifytime desc" , 1);
                if(modelList.size()>0 && hasEditedName) {
                    String errorString = ResManager.loadKDString("被模板引用的报告类型不允许编辑名称。", "ReportTypePlugin", "fi-fgptas-formplugin");
                    addMessage(dataEntity, errorString, ErrorLevel.Error);
                } else {
                    // This branch is reached when no enabled template matched or the name is
                    // unchanged.
                    DynamicObjectCollection reports = QueryServiceHelper.query("fgptas_report", "id,name",
                            new QFilter("type", "=", id).toArray(), "modifytime desc" , 1);
                    if(reports.size()>0 && hasEditedName) {
                        String errorString = ResManager.loadKDString("被财务报告引用的报告类型不允许编辑名称。", "ReportTypePlugin", "fi-fgptas-formplugin");
                        addMessage(dataEntity, errorString, ErrorLevel.Error);
                    }
                }
            }
        }
    }
}
