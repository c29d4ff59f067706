// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.mvc;

import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.host.Host;
import kd.bos.host.HostView;
import kd.bos.host.PageCache;

/** The open pages of the session, by page id. */
public class SessionManager {
    private static final SessionManager CURRENT = new SessionManager();

    public static SessionManager getCurrent() {
        return CURRENT;
    }

    /** Whether the page is open (opened and not closed). */
    public boolean existView(String pageId) {
        HostView view = Host.view(pageId);
        return view != null && !view.isClosed();
    }

    public IPageCache getPageCache(String pageId) {
        return PageCache.of(pageId);
    }

    public IFormView getView(String pageId) {
        return Host.view(pageId);
    }

    public IFormView getViewNoPlugin(String pageId) {
        return Host.view(pageId);
    }
}
