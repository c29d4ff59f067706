/*
 * Builds, at construction, a single upgrade descriptor for the t_gai_prompt table in the aidb
 * route, listing three organization columns and one record id, and gives it to the inherited
 * upgrade logic.
 */
package kd.fi.fgptas.upgradeservice;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AuditPromptUpgradeServiceImpl extends AbstractUpgradeOrgServiceImpl {

    public AuditPromptUpgradeServiceImpl() {
        super.setUpgradeOrgInfoList(buildUpgradeInfo());
    }

    private List<UpgradeOrgInfo> buildUpgradeInfo() {
        UpgradeOrgInfo info = new UpgradeOrgInfo();
        // 所属库
        info.setDbRoute("aidb");
        // 表名
        info.setTable("t_gai_prompt");
        // 组织字段
        Set<String> orgFields = new HashSet<>(8);
        orgFields.add("fcreateorgid");
        orgFields.add("forgid");
        orgFields.add("fuseorgid");
        info.setOrgFields(orgFields);
        // 单据Id
        Set<Long> dataIds = new HashSet<>(1);
        dataIds.add(1842875913797133312L);
        info.setDataIds(dataIds);

        // The singleton list is immutable, so this service always carries exactly one descriptor.
        return Collections.singletonList(info);
    }
}
