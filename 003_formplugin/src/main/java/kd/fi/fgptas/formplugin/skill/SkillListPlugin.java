/*
 * Checks the enable operation on the skill list before it runs: each selected record is loaded,
 * and the operation is cancelled with a tip if two selected records share a skilltype or if
 * another enabled skill already uses one of their types. Other operations pass through unchanged.
 */
package kd.fi.fgptas.formplugin.skill;

import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.CollectionUtils;

/**
 * 技能列表界面插件
 *
 */
public class SkillListPlugin extends AbstractListPlugin {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(new String[]{"enable"});
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String key = formOperate.getOperateKey();
        if ("enable".equals(key)) {
            ListSelectedRowCollection selectedRows = this.getSelectedRows();
            // Primary keys are cast to Long; with nothing selected the operation proceeds
            // unchecked.
            List<Long> ids = selectedRows.stream().map(e -> (Long) e.getPrimaryKeyValue()).collect(Collectors.toList());
            if (CollectionUtils.isEmpty(ids)) {
                return;
            }
            Set<String> typeSet = new HashSet<>(ids.size());
            for (Long id : ids) {
                DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(id, "fgptas_skill");
                String skilltype = dynamicObject.getString("skilltype");
                // Catches duplicates inside the selection: selecting two records both of type X
                // cancels when the second one is reached.
                if (typeSet.contains(skilltype)) {
                    showRepeatTip(args);
                    return;
                } else {
                    typeSet.add(skilltype);
                }
                // Next, the database is checked for another enabled skill of the same type,
                // excluding this record itself; the first hit stops the loop.
                QFilter f1 = new QFilter("skilltype", "=", skilltype);
                QFilter f2 = new QFilter("id", "!=", id);
                QFilter f3 = new QFilter("enable", "=", "1");
                boolean exists = QueryServiceHelper.exists("fgptas_skill", new QFilter[]{f1, f2, f3});
                if (exists) {
                    showRepeatTip(args);
                    return;
                }
            }

        }
    }

    private void showRepeatTip(BeforeDoOperationEventArgs args) {
        this.getView().showTipNotification(ResManager.loadKDString("关联GPT技能类型重复，请修改GPT技能类型后再启用。", "SkillFormPlugin_2", "fi-fatvs-formplugin", new Object[]{}));
        // Cancelling here stops the enable operation from executing.
        args.setCancel(true);
    }

}
