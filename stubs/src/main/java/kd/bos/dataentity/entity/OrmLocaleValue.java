// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.dataentity.entity;

import java.util.HashMap;

/** The value of a multi-language field of a data entity: a text by language, the stand-in's language first. */
public class OrmLocaleValue extends HashMap<String, String> implements ILocaleString {

    public OrmLocaleValue() {
    }

    public OrmLocaleValue(String value) {
        put(LocaleString.DEFAULT, value);
    }

    @Override
    public String getLocaleValue() {
        String value = get(LocaleString.DEFAULT);
        return value != null || isEmpty() ? value : values().iterator().next();
    }

    @Override
    public String toString() {
        String value = getLocaleValue();
        return value == null ? "" : value;
    }
}
