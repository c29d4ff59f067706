/*
 * Edits form (layout) and entity (data model) metadata so they describe an advanced container
 * panel that holds an entry grid with its fields, plus new-entry and delete-entry operations. The
 * constructor keeps the item lists and the root entity's operation list, and builds key-to-item
 * maps from them. addControlAp creates the whole structure from an AdvConApCfg. updateControlAp
 * changes an existing one, or falls back to adding it when its container or grid key is not found.
 * deleteControlAp removes the listed fields and, on request, the container itself. Ids, keys and
 * names all come from the cfg, so their uniqueness depends on the caller.
 */
package kd.fi.fgptas.business.datatable.builder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.Uuid16;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.EntryEntity;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.operation.EntryOpParameter;
import kd.bos.metadata.entity.operation.Operation;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.AdvConAp;
import kd.bos.metadata.form.container.AdvConBarItemAp;
import kd.bos.metadata.form.container.AdvConChildPanelAp;
import kd.bos.metadata.form.container.AdvConSummaryPanelAp;
import kd.bos.metadata.form.container.AdvConToolbarAp;
import kd.bos.metadata.form.control.EntryAp;
import kd.bos.metadata.form.control.EntryFieldAp;
import kd.fi.fgptas.business.datatable.containercfg.AdvConApCfg;
import kd.fi.fgptas.business.datatable.fieldcfg.FieldApCfg;

public class AdvConApBuilder {

    private FormMetadata formMeta;
    private EntityMetadata entityMeta;
    List<ControlAp<?>> ctrlAps;
    List<EntityItem<?>> entityItems;

    /**
     * Both maps are filled only in init, so items added later by this builder are not in them. A
     * duplicate key keeps the item seen last.
     */
    private Map<String, ControlAp<?>> ctrlApsMap = new HashMap<>(16);
    private Map<String, EntityItem<?>> entityItemsMap = new HashMap<>(16);

    List<Operation> operations;

    private FieldBuilder fieldBuilder = new FieldBuilder();

    public AdvConApBuilder(FormMetadata formMeta, EntityMetadata entityMeta){
        init(formMeta,entityMeta);
    }
    private void init(FormMetadata formMeta, EntityMetadata entityMeta) {
        this.formMeta = formMeta;
        this.entityMeta = entityMeta;
        this.ctrlAps = this.formMeta.getItems();
        this.entityItems = this.entityMeta.getItems();

        for(ControlAp<?> ap : this.ctrlAps){
            this.ctrlApsMap.put(ap.getKey(),ap);
        }
        for(EntityItem<?> item : this.entityItems){
            this.entityItemsMap.put(item.getKey(),item);
        }
        // The new-entry and delete-entry operations are appended to, and removed from, this list
        // of the root entity.
        this.operations = entityMeta.getRootEntity().getOperations();
    }

    /**
     * Everything is built first and appended to the lists only at the end. An exception while
     * building therefore leaves the lists unchanged.
     */
    protected void addControlAp(AdvConApCfg cfg) {
        // 先新增UI元数据表单标识，并获取所有控件的list用于加入与控件相关的所有元数据表单标识
        List<ControlAp<?>> advConAps = this.createAdvConAp(cfg);

        EntryAp entryAp = this.createEntryAp(cfg, advConAps);

        // 配置好字段属性，并依次加入字段
        List<FieldApCfg> fieldCfgLi = cfg.getFieldCfgLi();
        // Field controls take the grid control's id as their parent.
        List<EntryFieldAp> entryFieldAps = fieldBuilder.createEntryFieldAps(fieldCfgLi, entryAp.getId());

        // 新增模型元数据中的分录实体及其字段、操作
        EntryEntity entryEntity = this.createEntryEntity(cfg, entryAp);

        // The entry entity's id equals the grid's id, so fields are parented to the same id value
        // in both metadata trees.
        List<Field<?>> fields = fieldBuilder.createField(fieldCfgLi, entryEntity.getId());

        List<Operation> opList = this.createOperations(cfg, entryEntity);

        //控件、字段、关联的实体等新增完毕后，再统一添加到对应的数据集合中
        this.ctrlAps.addAll(advConAps);
        this.ctrlAps.add(entryAp);
        this.ctrlAps.addAll(entryFieldAps);

        this.entityItems.add(entryEntity);
        this.entityItems.addAll(fields);

        this.operations.addAll(opList);
    }

    //容器控件、概要面板、操作栏面板、子面板、新增分录按钮、删除分录按钮
    private List<ControlAp<?>>  createAdvConAp(AdvConApCfg cfg){

        // Six controls are created, in this order: the container, then the summary panel, toolbar
        // and child panel under it, then the new and delete buttons under the toolbar.
        List<ControlAp<?>> controlAps = new ArrayList<>(6);

        // 容器高级面板新增并加入
        AdvConAp advConAp = new AdvConAp();

        advConAp.setId(cfg.getId());
        advConAp.setKey(cfg.getContainerApKey());
        advConAp.setName(cfg.getName());
        advConAp.setIndex(cfg.getIndex());
        advConAp.setParentId(cfg.getParentId());
        advConAp.setCollapsible(true);
        advConAp.setGrow(0);
        advConAp.setShrink(0);
        advConAp.setBackColor("#ffffff");
        Margin margin = new Margin();
        margin.setTop("10px");
        Style style = new Style();
        style.setMargin(margin);
        advConAp.setStyle(style);
        advConAp.setHidden(cfg.isHidden());

        controlAps.add(advConAp);


        // No index is set for the summary panel; the toolbar gets 1 and the child panel 2.
        AdvConSummaryPanelAp summaryPanelAp = new AdvConSummaryPanelAp();
        summaryPanelAp.setId(cfg.getSummaryPanelId());
        summaryPanelAp.setKey(cfg.getSummaryPanelKey());
        summaryPanelAp.setName(cfg.getSummaryPanelName());
        summaryPanelAp.setParentId(advConAp.getId());

        controlAps.add(summaryPanelAp);

        //操作栏面板
        AdvConToolbarAp toolbarAp = new AdvConToolbarAp();

        toolbarAp.setId(cfg.getToolBarId());
        toolbarAp.setKey(cfg.getToolBarKey());
        toolbarAp.setName(cfg.getToolBarName());
        toolbarAp.setParentId(advConAp.getId());
        toolbarAp.setIndex(1);

        controlAps.add(toolbarAp);

        //选项子栏位面板

        AdvConChildPanelAp childPanelAp = new AdvConChildPanelAp();

        childPanelAp.setId(cfg.getChildPanelId());
        childPanelAp.setKey(cfg.getChildPanelKey());
        childPanelAp.setName(cfg.getChildPanelName());
        childPanelAp.setParentId(advConAp.getId());
        childPanelAp.setIndex(2);
        childPanelAp.setDirection("column");  //竖直方向
        childPanelAp.setWrap(false);
        childPanelAp.setAlignItems("stretch");

        controlAps.add(childPanelAp);

        // 新增分录按钮
        AdvConBarItemAp tbNew = new AdvConBarItemAp();

        tbNew.setId(cfg.getTbNewId());
        tbNew.setKey(cfg.getTbNewKey());
        tbNew.setName(cfg.getTbNewName());
        // The button is linked to an operation by key. createOperations gives the newentry
        // operation this same key, which is how the button triggers it.
        tbNew.setOperationKey(cfg.getAddEntryOpKey());
        tbNew.setParentId(toolbarAp.getId());
        tbNew.setIndex(0);

        controlAps.add(tbNew);

        // 删除分录按钮
        AdvConBarItemAp tbDel = new AdvConBarItemAp();

        tbDel.setId(cfg.getTbDelId());
        tbDel.setKey(cfg.getTbDelKey());
        tbDel.setName(cfg.getTbDelName());
        // Likewise bound to the deleteentry operation through the shared delete key.
        tbDel.setOperationKey(cfg.getDelEntryOpKey());
        tbDel.setParentId(toolbarAp.getId());
        tbDel.setIndex(1);

        controlAps.add(tbDel);

        return controlAps;
    }

    private EntryAp createEntryAp(AdvConApCfg cfg,List<ControlAp<?>> advConAps){
        EntryAp entryAp = new EntryAp();
        entryAp.setId(cfg.getEntryId());
        entryAp.setKey(cfg.getEntryKey());
        entryAp.setName(cfg.getEntryName());

        entryAp.setShowSeq(true); //显示分录行号
        entryAp.setShowSelChexkbox(true); //启用多选

        // The grid is placed inside the child panel. If several child panels were passed, the last
        // one wins; with none, the parent is left unset.
        for(ControlAp<?> controAp :advConAps){
            if(controAp instanceof AdvConChildPanelAp){
                entryAp.setParentId(controAp.getId());
            }
        }

        return entryAp;
    }

    private EntryEntity createEntryEntity( AdvConApCfg cfg,EntryAp entryAp){
        EntryEntity entryEntity = new EntryEntity();
        // The entity reuses the grid's id, and the grid's entryId points back to it.
        // updateControlAp relies on that link when it creates fields under entryAp.getEntryId().
        entryEntity.setId(entryAp.getId());
        entryAp.setEntryId(entryEntity.getId());
        entryEntity.setKey(entryAp.getKey());
        entryEntity.setName(entryAp.getName());
        // The entry becomes a child of the root entity and is stored in the table named by the
        // cfg.
        entryEntity.setParentId(this.entityMeta.getRootEntity().getId());
        entryEntity.setTableName(cfg.getEntryTableName());
        return entryEntity;
    }

    private List<Operation> createOperations(AdvConApCfg cfg, EntryEntity entryEntity){
        List<Operation> opList = new ArrayList<>(2);

        // 新增分录
        Operation newEntry = new Operation();
        // A fresh random id is made on every call; only the key, from the cfg, links the operation
        // to its button.
        newEntry.setId(Uuid16.create().toString());
        newEntry.setKey(cfg.getAddEntryOpKey());
        newEntry.setName(new LocaleString(ResManager.loadKDString("新增分录","AdvConApBuilder_0","fi-fgptas-business", new Object[0])));
        newEntry.setOperationType("newentry");


        EntryOpParameter newOpParam = new EntryOpParameter();
        // Both operations act on the entry entity, referenced by its id.
        newOpParam.setEntryId(entryEntity.getId());
        newEntry.setParameter(newOpParam);

        opList.add(newEntry);

        // 删除分录
        Operation deleteEntry = new Operation();
        deleteEntry.setId(Uuid16.create().toString());
        deleteEntry.setKey(cfg.getDelEntryOpKey());
        deleteEntry.setName(new LocaleString(ResManager.loadKDString("删除分录","AdvConApBuilder_1","fi-fgptas-business", new Object[0])));
        deleteEntry.setOperationType("deleteentry");

        EntryOpParameter delOpParam = new EntryOpParameter();
        delOpParam.setEntryId(entryEntity.getId());
        deleteEntry.setParameter(delOpParam);

        opList.add(deleteEntry);

        return opList;
    }

    /**
     * Looks up the container and grid by key in the maps filled at construction. If either is
     * missing, the whole structure is created through addControlAp. Example: if the cfg lists
     * fields a and b and only a exists, b is created and a is updated.
     */
    protected void updateControlAp(AdvConApCfg cfg) {

        //查询到所有需更新的控件和字段（控件）
        AdvConAp advConAp = (AdvConAp) this.ctrlApsMap.get(cfg.getContainerApKey());
        EntryAp entryAp = (EntryAp) this.ctrlApsMap.get(cfg.getEntryKey());

        if (advConAp == null || entryAp == null) {
            this.addControlAp(cfg);
            return ;
        }

        this.updateAdvConAp(cfg,advConAp, entryAp);

        List<FieldApCfg> fieldCfgLi = cfg.getFieldCfgLi();
        // A field counts as new when its key has no control in ctrlApsMap.
        List<FieldApCfg> needAddFieldCfgLi = fieldCfgLi.stream().filter(p -> !this.ctrlApsMap.containsKey(p.getKey())).collect(Collectors.toList());

        this.ctrlAps.addAll(fieldBuilder.createEntryFieldAps(needAddFieldCfgLi,entryAp.getId()));
        this.entityItems.addAll(fieldBuilder.createField(needAddFieldCfgLi,entryAp.getEntryId()));

        // This modifies the cfg's own field list in place, leaving only the fields that already
        // existed. The caller sees that change.
        fieldCfgLi.removeAll(needAddFieldCfgLi);

        // Existing controls and fields are updated through the key maps.
        fieldBuilder.updateEntryFieldAps(fieldCfgLi, this.ctrlApsMap);
        fieldBuilder.updateField(fieldCfgLi, this.entityItemsMap);
    }

    /**
     * Only the container's name, index and hidden flag and the grid's name are refreshed; every
     * other property keeps its stored value.
     */
    private void updateAdvConAp(AdvConApCfg cfg,AdvConAp advConAp, EntryAp entryAp) {
        advConAp.setName(cfg.getName());
        advConAp.setIndex(cfg.getIndex());
        advConAp.setHidden(cfg.isHidden());

        entryAp.setName(cfg.getEntryName());
    }

    /**
     * Each deleted field is removed from both the map and the list: the map removal yields the
     * item, which is then removed from the list. When self is true, the six container controls,
     * the grid, the entry entity and both entry operations are removed as well.
     */
    protected void deleteControlAp(AdvConApCfg cfg, boolean self) {
        List<FieldApCfg> delFieldCfgLi = cfg.getDelFieldCfgLi();
        Set<String> delFieldKeys = delFieldCfgLi.stream().map(p -> p.getKey()).collect(Collectors.toSet());

        for (String fieldKey : delFieldKeys) {
            this.ctrlAps.remove(this.ctrlApsMap.remove(fieldKey));
            this.entityItems.remove(this.entityItemsMap.remove(fieldKey));
        }

        if (self) {
            this.ctrlAps.remove(this.ctrlApsMap.remove(cfg.getContainerApKey()));
            this.ctrlAps.remove(this.ctrlApsMap.remove(cfg.getSummaryPanelKey()));
            this.ctrlAps.remove(this.ctrlApsMap.remove(cfg.getToolBarKey()));
            this.ctrlAps.remove(this.ctrlApsMap.remove(cfg.getTbNewKey()));
            this.ctrlAps.remove(this.ctrlApsMap.remove(cfg.getTbDelKey()));
            this.ctrlAps.remove(this.ctrlApsMap.remove(cfg.getChildPanelKey()));

            this.ctrlAps.remove(this.ctrlApsMap.remove(cfg.getEntryKey()));
            this.entityItems.remove(this.entityItemsMap.remove(cfg.getEntryKey()));

            // Removes every operation whose key matches either entry-operation key, including any
            // duplicates.
            this.operations.removeIf(p -> p.getKey().equals(cfg.getAddEntryOpKey()) || p.getKey().equals(cfg.getDelEntryOpKey()));
        }
    }
}
