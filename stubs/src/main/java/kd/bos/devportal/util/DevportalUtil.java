// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.devportal.util;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.FormMetadata;

/** The developer portal's helpers. */
public final class DevportalUtil {

    private DevportalUtil() {
    }

    /**
     * The recycle-bin row ({@code bos_devportal_recyclebin}, not yet saved) of a form about to be deleted: its id,
     * number, name and bizapp, the reason and the time.
     */
    public static DynamicObject createRecycleBinFormData(String formId, String reason) {
        FormMetadata form = (FormMetadata) MetadataDao.readRuntimeMeta(formId, MetaCategory.Form);
        DynamicObject row = DataStore.newObject("bos_devportal_recyclebin");
        row.set("formid", formId);
        row.set("number", form == null ? null : form.getKey());
        row.set("name", form == null ? null : form.getName());
        row.set("bizappid", form == null ? null : form.getBizappId());
        row.set("reason", reason);
        row.set("deletetime", new Date());
        return row;
    }
}
