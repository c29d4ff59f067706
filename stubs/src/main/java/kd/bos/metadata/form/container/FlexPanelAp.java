// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.metadata.form.container;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.form.ControlAp;

/** A flex panel. It can be added to a form at run time through the map that createControl gives. */
public class FlexPanelAp extends ControlAp<Object> {
    private int fontSize;
    private LocaleString height;
    private String overflow;
    private boolean collapsible;

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public void setHeight(LocaleString height) {
        this.height = height;
    }

    public void setOverflow(String overflow) {
        this.overflow = overflow;
    }

    public void setCollapsible(boolean collapsible) {
        this.collapsible = collapsible;
    }

    /**
     * The description of the control that a container adds at run time: "type" ("FlexPanelAp") and the
     * values set on this panel under their property names ("id", "key", "name", "parentId", "index",
     * "invisible", "lock", "visible", "fontSize", "height", "overflow", "collapsible").
     */
    public Map<String, Object> createControl() {
        Map<String, Object> control = new LinkedHashMap<>();
        control.put("type", "FlexPanelAp");
        control.put("id", getId());
        control.put("key", getKey());
        control.put("name", getName());
        control.put("parentId", getParentId());
        control.put("index", getIndex());
        control.put("invisible", isInvisible());
        control.put("lock", getLock());
        control.put("visible", getVisible());
        control.put("fontSize", fontSize);
        control.put("height", height);
        control.put("overflow", overflow);
        control.put("collapsible", collapsible);
        return control;
    }
}
