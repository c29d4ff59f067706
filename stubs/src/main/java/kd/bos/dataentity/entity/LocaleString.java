// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.dataentity.entity;

import java.util.HashMap;

/** A text by language; the stand-in runs in one language, zh_CN. */
public class LocaleString extends HashMap<String, String> implements ILocaleString {
    public static final String DEFAULT = "zh_CN";

    public LocaleString() {
    }

    public LocaleString(String value) {
        setLocaleValue(value);
    }

    public LocaleString(String lang, String value) {
        put(lang, value);
    }

    public static LocaleString fromMap(java.util.Map<String, String> map) {
        LocaleString text = new LocaleString();
        if (map != null) {
            text.putAll(map);
        }
        return text;
    }

    @Override
    public String getLocaleValue() {
        String value = get(DEFAULT);
        return value != null || isEmpty() ? value : values().iterator().next();
    }

    public void setLocaleValue(String value) {
        put(DEFAULT, value);
    }

    public String getLocaleValue_zh_CN() {
        return get(DEFAULT);
    }

    public void setLocaleValue_zh_CN(String value) {
        put(DEFAULT, value);
    }

    public String getLocaleValue_en() {
        return get("en_US");
    }

    public void setLocaleValue_en(String value) {
        put("en_US", value);
    }

    @Override
    public String toString() {
        String value = getLocaleValue();
        return value == null ? "" : value;
    }
}
