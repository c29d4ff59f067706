// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.portal.service;

import java.util.ArrayList;
import java.util.List;

import kd.bos.portal.service.bo.Version;

/** The versions of the installed products, in memory. The host side says which are installed. */
public final class VersionService {
    private static final List<Version> VERSIONS = new ArrayList<>();

    private VersionService() {
    }

    /** The installed products' versions (a new list each time). */
    public static synchronized List<Version> getVersionInfos() {
        return new ArrayList<>(VERSIONS);
    }

    /** Host side: records an installed product's version, replacing the one of the same product number. */
    public static synchronized void addVersionInfo(Version version) {
        VERSIONS.removeIf(v -> v.getProductNumber() != null && v.getProductNumber().equals(version.getProductNumber()));
        VERSIONS.add(version);
    }

    /** Host side: forgets all versions. */
    public static synchronized void clear() {
        VERSIONS.clear();
    }
}
