// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.host;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.form.FormShowParameter;

/** Host side: the stand-in platform opens forms and keeps the open pages by page id. */
public final class Host {
    private static final Map<String, HostView> PAGES = new ConcurrentHashMap<>();

    static {
        // The platform gives its code its address as a system property.
        if (System.getProperty("domain.contextUrl") == null) {
            System.setProperty("domain.contextUrl", "http://localhost/ierp");
        }
    }

    private Host() {
    }

    /** Forgets everything a run set: data, tables, grants, pages, the current user and what outside services recorded. */
    public static void reset() {
        DataStore.clear();
        kd.bos.db.DB.reset();
        Grants.clear();
        PAGES.clear();
        PageCache.clear();
        kd.bos.cache.CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache().clear();
        kd.bos.host.services.GaiService.getSidebar().clear();
        kd.bos.host.services.GaiPromptService.clear();
        kd.bos.kdtx.sdk.session.ec.ECGlobalSession.getFailures().clear();
        kd.bos.mutex.DataMutex.clear();
        kd.bos.fileservice.FileService.clear();
        kd.bos.host.services.OlapDataQueryMsService.clear();
        kd.bos.metadata.dao.MetadataDao.clear();
        kd.bos.context.RequestContext.set(new kd.bos.context.RequestContext());
    }

    /** Opens a form as the platform does, through its gate ({@code preOpenForm}). */
    public static HostView open(FormShowParameter parameter) {
        return open(parameter, null);
    }

    public static HostView open(String formId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        return open(parameter);
    }

    static HostView open(FormShowParameter parameter, HostView parent) {
        HostView view = create(parameter, parent);
        view.open();
        return view;
    }

    /** Builds the form's view, plug-ins and model without firing any event: a test goes on with {@link HostView#start()}. */
    public static HostView create(FormShowParameter parameter, HostView parent) {
        HostView view = new HostView(parameter, parent);
        PAGES.put(view.getPageId(), view);
        return view;
    }

    public static HostView create(String formId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        return create(parameter, null);
    }

    public static HostView view(String pageId) {
        return PAGES.get(pageId);
    }
}
