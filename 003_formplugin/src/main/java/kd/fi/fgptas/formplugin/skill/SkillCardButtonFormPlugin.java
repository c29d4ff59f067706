/*
 * Turns a click on a card menu popup's move-up, move-down or delete button into a close callback
 * that carries the clicked button's key.
 */
package kd.fi.fgptas.formplugin.skill;

import java.util.EventObject;

import kd.bos.form.CloseCallBack;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 卡片菜单表单插件
 *
 */
public class SkillCardButtonFormPlugin extends AbstractFormPlugin{

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(new String[]{"moveentryup","moveentrydown","deleteentry"});
    }

    @Override
    public void click(EventObject evt) {
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        // The button key becomes the callback's action id, so the skill form plugin named here can
        // tell which action was chosen once the view closes.
        CloseCallBack callBack = new CloseCallBack("kd.fi.fgptas.formplugin.skill.SkillFormPlugin",key);
        this.getView().getFormShowParameter().setCloseCallBack(callBack);
        this.getView().close();
    }
}
