// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.fileservice;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The platform's file store, in memory: contents by path. */
public class FileService {
    private static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();

    public static FileService getInstance() {
        return new FileService();
    }

    public String upload(String path, byte[] content) {
        FILES.put(path, content);
        return path;
    }

    /** The content at a path, or null. */
    public byte[] download(String path) {
        return path == null ? null : FILES.get(path);
    }

    public static void clear() {
        FILES.clear();
    }
}
