// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.lang;

/** Languages; the stand-in runs in zh_CN. */
public enum Lang {
    zh_CN, en_US, zh_TW;

    public static Lang get() {
        return zh_CN;
    }

    public String getLangTag() {
        return name().replace('_', '-');
    }
}
