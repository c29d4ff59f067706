// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;
import kd.bos.orm.query.QFilter;

/**
 * Attachments of bills: {@code bos_attachment} rows ({@code entity}, {@code billid}, {@code panel}, {@code name},
 * {@code type}, {@code size}, {@code url}) in the store.
 */
public class AttachmentServiceHelper {

    public static Map<String, List<Map<String, Object>>> getAttachments(String entity, Object[] billIds, String panel,
            boolean includeTemporary) {
        Map<String, List<Map<String, Object>>> result = new HashMap<>();
        for (Object billId : billIds) {
            List<Map<String, Object>> files = new ArrayList<>();
            for (DynamicObject row : DataStore.load("bos_attachment", new QFilter[] {new QFilter("entity", "=", entity),
                    new QFilter("billid", "=", billId), new QFilter("panel", "=", panel)}, null)) {
                Map<String, Object> file = new HashMap<>();
                file.put("id", row.getPkValue());
                file.put("name", row.getString("name"));
                file.put("type", row.getString("type"));
                file.put("size", row.getLong("size"));
                file.put("relativeUrl", row.getString("url"));
                file.put("url", kd.bos.url.UrlService.getAttachmentFullUrl(row.getString("url")));
                files.add(file);
            }
            result.put(String.valueOf(billId), files);
        }
        return result;
    }
}
