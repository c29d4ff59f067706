/*
 * Mutable holder of the settings used when a data table is published as a bill form. It carries
 * the owning app id, fixed at construction, the form name and number, the database route, the
 * table name and the id of a form already generated. It also holds two container lists: containers
 * to add or update, and containers to delete. Both lists start empty rather than null, although
 * their setters accept any list.
 */
package kd.fi.fgptas.business.datatable;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.fi.fgptas.business.datatable.containercfg.ContainerApCfg;

/**
 * 数据表发布为单据时的单据配置
 */
public class WorkBillConfigDTO {
    // 所属应用id
    private final String bizAppId;
    private LocaleString formName;
    private String formNumber;
    private String dBRoute;
    private String tableName;
    // 已生成的表单id
    private String formId;
    // 新增或更新的容器
    private List<ContainerApCfg> containerCfgLi = new ArrayList<>();
    // 删除的容器
    private List<ContainerApCfg> delContainerCfgLi = new ArrayList<>();

    /**
     * The app id cannot change after construction, and every other scalar field starts as null.
     */
    public WorkBillConfigDTO(String bizAppId) {
        this.bizAppId = bizAppId;
    }

    public String getBizAppId() {
        return bizAppId;
    }

    public LocaleString getFormName() {
        return formName;
    }

    public void setFormName(LocaleString formName) {
        this.formName = formName;
    }

    public String getFormNumber() {
        return formNumber;
    }

    public void setFormNumber(String formNumber) {
        this.formNumber = formNumber;
    }

    public String getDBRoute() {
        return dBRoute;
    }

    public void setDBRoute(String dBRoute) {
        this.dBRoute = dBRoute;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    /**
     * Returns the live list, so callers can add containers directly without calling the setter.
     */
    public List<ContainerApCfg> getContainerCfgLi() {
        return containerCfgLi;
    }

    public void setContainerCfgLi(List<ContainerApCfg> containerCfgLi) {
        this.containerCfgLi = containerCfgLi;
    }

    public List<ContainerApCfg> getDelContainerCfgLi() {
        return delContainerCfgLi;
    }

    public void setDelContainerCfgLi(List<ContainerApCfg> delContainerCfgLi) {
        this.delContainerCfgLi = delContainerCfgLi;
    }
}
