// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.dataentity.utils;

import java.security.SecureRandom;

/** A random id of sixteen characters (letters, digits, + and /), as the designer gives its elements. */
public final class Uuid16 {
    private static final char[] CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();
    private static final SecureRandom RANDOM = new SecureRandom();
    private final String value;

    private Uuid16(String value) {
        this.value = value;
    }

    public static Uuid16 create() {
        char[] text = new char[16];
        for (int i = 0; i < text.length; i++) {
            text[i] = CHARS[RANDOM.nextInt(CHARS.length)];
        }
        return new Uuid16(new String(text));
    }

    @Override
    public String toString() {
        return value;
    }
}
