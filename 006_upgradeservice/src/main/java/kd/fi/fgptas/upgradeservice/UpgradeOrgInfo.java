/*
 * Describes one batch of preset rows for the upgrade service: the database route name, the table,
 * the organization columns to overwrite, and the fid values of the rows. All four fields start
 * null, so each must be set before afterUpgrade reads it.
 */
package kd.fi.fgptas.upgradeservice;

import java.util.Set;

/**
 * 升级时需要重新分配组织的预置数据
 */
public class UpgradeOrgInfo {

    private String dbRoute;

    private String table;

    private Set<String> orgFields;

    private Set<Long> dataIds;

    public String getDbRoute() {
        return dbRoute;
    }

    public void setDbRoute(String dbRoute) {
        this.dbRoute = dbRoute;
    }

    public String getTable() {
        return table;
    }

    public void setTable(String table) {
        this.table = table;
    }

    public Set<String> getOrgFields() {
        return orgFields;
    }

    public void setOrgFields(Set<String> orgFields) {
        this.orgFields = orgFields;
    }

    public Set<Long> getDataIds() {
        return dataIds;
    }

    public void setDataIds(Set<Long> dataIds) {
        this.dataIds = dataIds;
    }
}
