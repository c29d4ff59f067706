// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.host.services;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.fileservice.FileService;
import kd.bos.host.DataStore;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in for the WPS online editor that the report designer's page opens with the url and document id it was
 * given. Saving a document puts a version of it in the file store and a {@code fgptas_report_wpsfile} row
 * ({@code docid}, {@code version}, {@code downloadurl}), as WPS's save callback does.
 */
public final class WpsEditor {

    private WpsEditor() {
    }

    /** Host side: the editor saves the document it shows under this document id; gives the version's url. */
    public static String save(String docId, byte[] document) {
        int version = DataStore.load("fgptas_report_wpsfile", new QFilter("docid", "=", docId).toArray(), null).size() + 1;
        String url = FileService.getInstance().upload("/wps/" + docId + "/" + version + ".docx", document);
        DynamicObject file = DataStore.newObject("fgptas_report_wpsfile");
        file.set("docid", docId);
        file.set("version", version);
        file.set("downloadurl", url);
        DataStore.save(file);
        return url;
    }
}
