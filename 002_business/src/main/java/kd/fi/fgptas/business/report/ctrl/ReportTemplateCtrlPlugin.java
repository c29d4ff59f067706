/*
 * Checks, during an org permission change on base data, whether the target orgs already have a
 * report template of the same type, using ReportTemDataHelper.existSameTypeTemplate. The result
 * maps each blocked target org id to one localized message that names the org being changed. If
 * the helper returns null, the interface's default check decides instead.
 */
package kd.fi.fgptas.business.report.ctrl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.basedata.IBaseDataCtrlPlugin;
import kd.fi.fgptas.business.report.helper.ReportTemDataHelper;

public class ReportTemplateCtrlPlugin implements IBaseDataCtrlPlugin {

    /**
     * Adds no extra org filter of its own.
     */
    public QFilter getExtendOrgQFilter() {
        return null;
    }

    public Boolean chectDuplicate(String appId, Long masterId, List<Long> list) {
        return null;
    }

    @Override
    public Map<Long, String> orgPermChangeCheck(List<Long> newOrgIdList, DynamicObject org) {
        Long orgId = org.getLong("id");
        // 1.是否已经有相同业务领域或报告场景了
        Map<Long, Boolean> existSameTemIds = ReportTemDataHelper.existSameTypeTemplate(orgId, newOrgIdList);
        // 如果没有已存在的
        if (existSameTemIds == null) {
            return IBaseDataCtrlPlugin.super.orgPermChangeCheck(newOrgIdList, org);
        }
        // Sized to the target list because at most one entry is added for each target org.
        Map<Long, String> result = new HashMap<>(newOrgIdList.size());
        // The same text, filled with the changed org's name and number, is used for every blocked
        // target.
        String commonError = String.format(ResManager.loadKDString("%1s（%2s）已经创建相同类型的报告模板。", "ReportTemplateCtrlPlugin_0", "fi-fgptas-business", new Object[0]), org.getString("name"), org.getString("number"));


        for (Long newOrgId : newOrgIdList) {
            // 明确不存在相同类型报告模板的组织跳过
            if (existSameTemIds.get(newOrgId) != null && !existSameTemIds.get(newOrgId)) {
                continue;
            }
            result.put(newOrgId, commonError);
        }
        return result;
    }
}
