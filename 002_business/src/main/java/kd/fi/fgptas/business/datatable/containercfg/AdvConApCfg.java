/*
 * Holds the layout settings for a container made of a summary panel, a toolbar with two buttons, a
 * child panel and an entry grid. The constructor fills all six part ids at once. Every part key,
 * both entry operation keys and the entry table name are derived from the container key inside
 * setContainerApKey, so they stay null until that setter has run. Setting the container name also
 * replaces the entry name.
 */
package kd.fi.fgptas.business.datatable.containercfg;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.DB;

public class AdvConApCfg extends ContainerApCfg{
    private String summaryPanelId;
    private String summaryPanelKey;
    /**
     * The default display names below are fixed literals; each can be replaced through its setter,
     * and the entry name is also replaced whenever setName runs.
     */
    private LocaleString summaryPanelName = new LocaleString("高级面板摘要容器");

    private String toolBarId;
    private String toolBarKey;
    private LocaleString toolBarName = new LocaleString("高级面板工具栏");

    /**
     * 新行按钮
     */
    private String tbNewId;
    private String tbNewKey;
    private LocaleString tbNewName = new LocaleString("增行");
    /**
     * 删行按钮
     */
    private String tbDelId;
    private String tbDelKey;
    private LocaleString tbDelName = new LocaleString("删行");

    private String childPanelId;
    private String childPanelKey;
    private LocaleString childPanelName = new LocaleString("高级面板子容器");

    private String entryId;
    private String entryKey;
    private LocaleString entryName = new LocaleString("单据体");

    /**
     * Derived from the entry key and overwritten each time setContainerApKey runs, so custom
     * values given through setAddEntryOpKey or setDelEntryOpKey must be set after the container
     * key.
     */
    private String addEntryOpKey;
    private String delEntryOpKey;

    /**
     * Derived as t_ plus the entry key; it has no setter and changes only when the container key
     * is set.
     */
    private String entryTableName;

    public AdvConApCfg(){
        initialize();
    }

    /**
     * Requests six generated string ids in one call and assigns them by position 0 to 5, so the
     * order of the assignments below decides which part gets which id, and the returned array must
     * hold at least six entries.
     */
    private void initialize(){
        String[] Ids = DB.genStringIds("",6);
        this.summaryPanelId = Ids[0];
        this.toolBarId = Ids[1];
        this.tbNewId = Ids[2];
        this.tbDelId = Ids[3];
        this.childPanelId = Ids[4];
        this.entryId = Ids[5];
    }

    /**
     * Stores the key through the parent, reads it back, then derives every dependent key from it.
     * For example, key adv1 gives adv1_sumy, adv1_tb, adv1_tb_n, adv1_tb_d, adv1_chid and adv1_e,
     * then adv1_e_add, adv1_e_del and table t_adv1_e. A null key gives the text null at the front
     * of each result, by Java string concatenation.
     */
    @Override
    public void setContainerApKey(String containerApKey) {
        super.setContainerApKey(containerApKey);

        String advConApkey = getContainerApKey();
        this.summaryPanelKey = advConApkey+"_sumy";
        this.toolBarKey = advConApkey+"_tb";
        this.tbNewKey = advConApkey+"_tb_n";
        this.tbDelKey = advConApkey+"_tb_d";
        this.childPanelKey = advConApkey+"_chid";
        this.entryKey = advConApkey+"_e";

        // The operation keys build on the entry key, so they must be computed after it.
        this.addEntryOpKey =this.entryKey+"_add";
        this.delEntryOpKey =this.entryKey+"_del";

        this.entryTableName = "t_"+this.entryKey;
    }

    /**
     * After this, the entry name and the container name hold the same LocaleString reference; a
     * later setEntryName call gives the entry its own value again.
     */
    @Override
    public void setName(LocaleString name) {
        super.setName(name);
        entryName = getName();
    }

    public String getSummaryPanelId() {
        return summaryPanelId;
    }

    public String getSummaryPanelKey() {
        return summaryPanelKey;
    }

    public LocaleString getSummaryPanelName() {
        return summaryPanelName;
    }

    public void setSummaryPanelName(LocaleString summaryPanelName) {
        this.summaryPanelName = summaryPanelName;
    }

    public String getToolBarId() {
        return toolBarId;
    }

    public String getToolBarKey() {
        return toolBarKey;
    }

    public LocaleString getToolBarName() {
        return toolBarName;
    }

    public void setToolBarName(LocaleString toolBarName) {
        this.toolBarName = toolBarName;
    }

    public String getTbNewId() {
        return tbNewId;
    }

    public String getTbNewKey() {
        return tbNewKey;
    }

    public LocaleString getTbNewName() {
        return tbNewName;
    }

    public void setTbNewName(LocaleString tbNewName) {
        this.tbNewName = tbNewName;
    }

    public String getTbDelId() {
        return tbDelId;
    }

    public String getTbDelKey() {
        return tbDelKey;
    }

    public LocaleString getTbDelName() {
        return tbDelName;
    }

    public void setTbDelName(LocaleString tbDelName) {
        this.tbDelName = tbDelName;
    }

    public String getChildPanelId() {
        return childPanelId;
    }

    public String getChildPanelKey() {
        return childPanelKey;
    }

    public LocaleString getChildPanelName() {
        return childPanelName;
    }

    public void setChildPanelName(LocaleString childPanelName) {
        this.childPanelName = childPanelName;
    }

    public String getEntryId() {
        return entryId;
    }

    public String getEntryKey() {
        return entryKey;
    }

    public LocaleString getEntryName() {
        return entryName;
    }

    public void setEntryName(LocaleString entryName) {
        this.entryName = entryName;
    }

    public String getEntryTableName() {
        return entryTableName;
    }

    public String getAddEntryOpKey() {
        return addEntryOpKey;
    }

    public void setAddEntryOpKey(String addEntryOpKey) {
        this.addEntryOpKey = addEntryOpKey;
    }

    public String getDelEntryOpKey() {
        return delEntryOpKey;
    }

    public void setDelEntryOpKey(String delEntryOpKey) {
        this.delEntryOpKey = delEntryOpKey;
    }
}
