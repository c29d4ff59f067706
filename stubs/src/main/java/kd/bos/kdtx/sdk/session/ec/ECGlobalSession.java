// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.kdtx.sdk.session.ec;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kd.bos.context.RequestContext;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.kdtx.sdk.api.EventualConsistencyService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;

/**
 * Eventual consistency: a service registered in a transaction runs (once) after that transaction commits, and not
 * after a rollback, in a context of its own (a copy of the caller's). What each run threw is kept for the host ({@link #getFailures()}).
 */
public class ECGlobalSession {
    private static final Log log = LogFactory.getLog(ECGlobalSession.class);
    private static final List<Throwable> FAILURES = new CopyOnWriteArrayList<>();

    public static void begin(String scene, DBRoute route) {
    }

    public static void register(String cloud, String app, String serviceName, Object param, Object lastReturn,
            List<String> businessKeys) {
        TX.afterCommit(() -> {
            EventualConsistencyService service = (EventualConsistencyService) DispatchServiceHelper.getService(cloud, app, serviceName);
            RequestContext caller = RequestContext.get();
            RequestContext.set(caller.copy());
            try {
                service.execute(param, lastReturn);
            } catch (Exception e) {
                log.error("eventual-consistency service " + serviceName + " failed", e);
                FAILURES.add(e);
            } finally {
                RequestContext.set(caller);
            }
        });
    }

    /** Host side: what the services run so far threw. */
    public static List<Throwable> getFailures() {
        return FAILURES;
    }
}
