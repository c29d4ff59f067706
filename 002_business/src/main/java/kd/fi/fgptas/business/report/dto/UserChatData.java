/*
 * Cached question-and-answer entry holding a type, text, index, optional time and processing flag.
 * Every new instance takes a fresh global long id from DBServiceHelper, which setId can override.
 * Both constructors normalise the text and mark the entry as not yet processed.
 */
package kd.fi.fgptas.business.report.dto;

import java.io.Serializable;

import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.util.StringUtils;

/**
 * 问答缓存
 */
public class UserChatData implements Serializable {
    /**
     * The initializer runs before each constructor body, so every construction uses up one
     * generated id, even if setId replaces it later.
     */
    protected Long id = DBServiceHelper.genGlobalLongId();
    protected String text;
    protected String type;
    protected int index;
    protected String time;
    protected boolean isProcess;

    /**
     * Leaves time null.
     */
    public UserChatData(String type, String text, int index) {
        this.type = type;
        // Null or empty text is stored as "" and other text is trimmed, for example "  intro "
        // becomes "intro"; setText stores its argument unchanged.
        this.text = StringUtils.isEmpty(text) ? "" : text.trim();
        this.index = index;
        this.isProcess = false;
    }

    public UserChatData(String type, String text, int index, String time) {
        this.type = type;
        this.text = StringUtils.isEmpty(text) ? "" : text.trim();
        this.index = index;
        this.time = time;
        this.isProcess = false;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return this.text;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return this.type;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return this.index;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTime() {
        return this.time;
    }

    public void setIsProcess(boolean isProcess) {
        this.isProcess = isProcess;
    }

    public boolean getIsProcess() {
        return this.isProcess;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
