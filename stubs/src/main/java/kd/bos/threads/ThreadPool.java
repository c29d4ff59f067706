// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.threads;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import kd.bos.context.RequestContext;

/** A pool of threads; tasks run with the request context of whoever submitted them. */
public interface ThreadPool {

    void execute(Runnable task);

    <T> Future<T> submit(Callable<T> task, RequestContext context);

    default <T> Future<T> submit(Callable<T> task) {
        return submit(task, RequestContext.get());
    }
}
