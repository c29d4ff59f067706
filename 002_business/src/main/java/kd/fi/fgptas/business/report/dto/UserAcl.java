/*
 * Serializable bean of six int settings for front-end permissions: rename, history, copy, export,
 * print and comment. It is read and written only through plain getters and setters, with no checks
 * on the values.
 */
package kd.fi.fgptas.business.report.dto;

import java.io.Serializable;

/**
 * 前端权限设置
 */
public class UserAcl implements Serializable {
    private int rename;
    private int history;
    private int copy;
    private int export;
    private int print;
    private int comment;

    /**
     * Sets nothing, so every setting starts at 0 until its setter is called.
     */
    public UserAcl() {
    }

    public void setRename(int rename) {
        this.rename = rename;
    }

    public int getRename() {
        return this.rename;
    }

    public void setHistory(int history) {
        this.history = history;
    }

    public int getHistory() {
        return this.history;
    }

    public void setCopy(int copy) {
        this.copy = copy;
    }

    public int getCopy() {
        return this.copy;
    }

    public void setExport(int export) {
        this.export = export;
    }

    public int getExport() {
        return this.export;
    }

    public void setPrint(int print) {
        this.print = print;
    }

    public int getPrint() {
        return this.print;
    }

    public void setComment(int comment) {
        this.comment = comment;
    }

    public int getComment() {
        return this.comment;
    }
}
