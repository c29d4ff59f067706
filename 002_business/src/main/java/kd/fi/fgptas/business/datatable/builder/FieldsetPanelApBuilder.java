/*
 * Applies fieldset-panel configurations to a form's layout metadata and its entity metadata. The
 * constructor indexes the form's controls and entity items by key. addControlAp, updateControlAp
 * and deleteControlAp then edit the lists in place, using a shared FieldBuilder to create or
 * update the individual field controls and entity fields. New controls and fields are appended to
 * the lists but are not put into the key maps here, so the maps keep the keys indexed at
 * construction minus those deleted.
 */
package kd.fi.fgptas.business.datatable.builder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FieldsetPanelAp;
import kd.fi.fgptas.business.datatable.containercfg.FieldsetPanelApCfg;
import kd.fi.fgptas.business.datatable.fieldcfg.FieldApCfg;

public class FieldsetPanelApBuilder  {

    private FormMetadata formMeta;
    private EntityMetadata entityMeta;
    /**
     * These are the lists returned by formMeta.getItems() and entityMeta.getItems(); every add and
     * remove in this class goes to these lists.
     */
    List<ControlAp<?>> ctrlAps;
    List<EntityItem<?>> entityItems;

    /**
     * Key indexes built once in init. Deletions remove from a map and its list together so the two
     * stay in step.
     */
    private Map<String, ControlAp<?>> ctrlApsMap = new HashMap<>(16);
    private Map<String, EntityItem<?>> entityItemsMap = new HashMap<>(16);

    private FieldBuilder fieldBuilder = new FieldBuilder();

    public FieldsetPanelApBuilder(FormMetadata formMeta, EntityMetadata entityMeta){

        init(formMeta,entityMeta);
    }

    /**
     * If two items share a key, the later one overwrites the earlier in the map.
     */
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
    }

    /**
     * A preset panel must already exist under its container key as a FieldsetPanelAp, because the
     * cast and update below need it. Its preset fields are updated in place and then removed from
     * the configuration's own field list, so only the remaining fields are created below. A
     * non-preset panel is built new and appended.
     */
    protected void addControlAp(FieldsetPanelApCfg panelApCfg) {

        List<FieldApCfg> fieldCfgLi = panelApCfg.getFieldCfgLi();
        if(panelApCfg.isPreset()){
            // 更新预置页签内容
            ControlAp<?> panelAp = ctrlApsMap.get(panelApCfg.getContainerApKey());
            updateFieldsetPanelAp(panelApCfg,(FieldsetPanelAp)panelAp);
            // 更新固有字段
            List<FieldApCfg> presetFieldCfgLi = fieldCfgLi.stream().filter(FieldApCfg::isPreset).collect(Collectors.toList());

            fieldBuilder.updateFieldAps(presetFieldCfgLi, ctrlApsMap);
            fieldBuilder.updateField(presetFieldCfgLi, entityItemsMap);

            fieldCfgLi.removeAll(presetFieldCfgLi);
        }else {
            this.ctrlAps.add(this.createFieldsetPanelAp(panelApCfg));
        }
        //新增字段
        this.ctrlAps.addAll(fieldBuilder.createFieldAps(fieldCfgLi,panelApCfg.getId()));
        this.entityItems.addAll(fieldBuilder.createField(fieldCfgLi));
    }


    protected void updateControlAp(FieldsetPanelApCfg panelApCfg) {
        FieldsetPanelAp panelAp = (FieldsetPanelAp) this.ctrlApsMap.get(panelApCfg.getContainerApKey());

        // With no existing control under the container key, the whole configuration is handled as
        // an add.
        if(panelAp == null){ //未创建时进行添加
            this.addControlAp(panelApCfg);
            return ;
        }

        this.updateFieldsetPanelAp(panelApCfg, panelAp);
        List<FieldApCfg> fieldCfgLi = panelApCfg.getFieldCfgLi();

        Set<String> ctrlApKeys = this.ctrlApsMap.keySet();
        // 处理新增字段
        List<FieldApCfg> needAddFieldCfgLi = fieldCfgLi.stream().filter(p -> !ctrlApKeys.contains(p.getKey())).collect(Collectors.toList());

        this.ctrlAps.addAll(fieldBuilder.createFieldAps(needAddFieldCfgLi, panelAp.getId()));
        this.entityItems.addAll(fieldBuilder.createField(needAddFieldCfgLi));

        //获得更新字段集合
        fieldCfgLi.removeAll(needAddFieldCfgLi);

        fieldBuilder.updateFieldAps(fieldCfgLi, this.ctrlApsMap);
        fieldBuilder.updateField(fieldCfgLi, this.entityItemsMap);
    }


    protected void deleteControlAp(FieldsetPanelApCfg panelApCfg, boolean self) {
        List<FieldApCfg> delFieldCfgLi = panelApCfg.getDelFieldCfgLi();
        // With no delete list, nothing is removed, not even the panel when self is true.
        if(delFieldCfgLi == null){
            return;
        }
        Set<String> delFieldKeys = delFieldCfgLi.stream().map(p -> p.getKey()).collect(Collectors.toSet());
        for(String fieldKey : delFieldKeys) {
            // Map.remove returns the removed item, or null for an unknown key, which the list
            // removal then finds nothing to remove. Keys are deduplicated through the set first.
            this.ctrlAps.remove(this.ctrlApsMap.remove(fieldKey));
            this.entityItems.remove(this.entityItemsMap.remove(fieldKey));
        }
        if(self){
            // The panel itself is removed only when self is true, after its listed fields.
            this.ctrlAps.remove(this.ctrlApsMap.remove(panelApCfg.getContainerApKey()));
        }
    }

    //创建控件
    private FieldsetPanelAp createFieldsetPanelAp(FieldsetPanelApCfg panelApCfg){
        // New panels are collapsible, with a white background, a 10px top margin and grow and
        // shrink set to 0; only id, key, name, parent, index and visibility come from the
        // configuration.
        FieldsetPanelAp panel = new FieldsetPanelAp();
        panel.setId(panelApCfg.getId());
        panel.setKey(panelApCfg.getContainerApKey());
        panel.setName(panelApCfg.getName());
        panel.setParentId(panelApCfg.getParentId());
        panel.setIndex(panelApCfg.getIndex());
        panel.setCollapsible(true);
        panel.setBackColor("#ffffff");
        Margin margin = new Margin();
        margin.setTop("10px");
        Style style = new Style();
        style.setMargin(margin);
        panel.setStyle(style);
        panel.setGrow(0);
        panel.setShrink(0);
        panel.setInvisible(panelApCfg.isHidden());

        return panel;
    }

    //更新控件
    private void updateFieldsetPanelAp(FieldsetPanelApCfg panelApCfg,FieldsetPanelAp panelAp){
        // Only name, index and visibility are refreshed; parent and style stay as they were.
        panelAp.setName(panelApCfg.getName());
        panelAp.setIndex(panelApCfg.getIndex());
        //更新是否可见
        panelAp.setInvisible(panelApCfg.isHidden());
    }

}
