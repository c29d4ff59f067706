// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.dataentity.resource;

/** Multi-language texts: the stand-in returns the text it is given. */
public class ResManager {

    public static String loadKDString(String description, String resourceId, String systemType, Object... args) {
        // resourceId and systemType are ignored here; the platform looks the text up by them for
        // the user's language.
        return args == null || args.length == 0 ? description : String.format(description, args);
    }
}
