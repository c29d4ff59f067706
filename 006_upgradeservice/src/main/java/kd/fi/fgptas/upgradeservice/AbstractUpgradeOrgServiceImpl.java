/*
 * Base for upgrade services whose afterUpgrade points the organization columns of preset rows at
 * the tenant's root organization. A subclass supplies the rows with setUpgradeOrgInfoList. Each
 * UpgradeOrgInfo becomes one UPDATE on its own route and table, with the values bound as
 * parameters. If no list is set, the empty default runs nothing.
 */
package kd.fi.fgptas.upgradeservice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;

/**
 * 升级服务：预置数据按固定组织发布，升级后把其组织字段改为当前租户的根组织
 */
public abstract class AbstractUpgradeOrgServiceImpl implements IUpgradeService {

    private List<UpgradeOrgInfo> upgradeOrgInfoList = Collections.emptyList();

    protected AbstractUpgradeOrgServiceImpl() {
    }

    public void setUpgradeOrgInfoList(List<UpgradeOrgInfo> upgradeOrgInfoList) {
        this.upgradeOrgInfoList = upgradeOrgInfoList;
    }

    @Override
    public void afterUpgrade() {
        long rootOrgId = OrgUnitServiceHelper.getRootOrgId();
        for (UpgradeOrgInfo info : upgradeOrgInfoList) {
            // Example: org fields {forg, fuseorg} and ids {1, 2} give "update t set forg = ?,
            // fuseorg = ? where fid in (?, ?)".
            String sets = info.getOrgFields().stream().map(field -> field + " = ?").collect(Collectors.joining(", "));
            String ids = info.getDataIds().stream().map(id -> "?").collect(Collectors.joining(", "));
            // The root id is repeated once per org field so that the first parameters fill the set
            // clause; the ids then fill the in list. In the example, params are [root, root, 1,
            // 2].
            List<Object> params = new ArrayList<>(Collections.nCopies(info.getOrgFields().size(), rootOrgId));
            params.addAll(info.getDataIds());
            // Table and column names are joined into the SQL text; only the values are bound.
            DB.execute(DBRoute.of(info.getDbRoute()),
                    "update " + info.getTable() + " set " + sets + " where fid in (" + ids + ")", params.toArray());
        }
    }
}
