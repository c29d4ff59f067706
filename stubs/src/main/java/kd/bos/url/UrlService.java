// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.url;

/** Plain urls of this host. */
public class UrlService {

    public static String getDomainContextUrlByTenantCode(String tenantCode) {
        return "http://localhost/ierp/";
    }

    public static String getAttachmentFullUrl(String path) {
        return path == null || path.startsWith("http") ? path : "http://localhost/ierp/attachment/download.do?path=" + path;
    }
}
