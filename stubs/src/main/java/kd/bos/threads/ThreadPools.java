// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.threads;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.context.RequestContext;

/** Java executors (daemon threads) that carry the request context into their tasks. */
public class ThreadPools {

    public static ThreadPool newCachedThreadPool(String name, int coreSize, int maxSize, String app) {
        return wrap(Executors.newCachedThreadPool(factory(name)));
    }

    public static ThreadPool newFixedThreadPool(String name, int size) {
        return wrap(Executors.newFixedThreadPool(size, factory(name)));
    }

    private static ThreadFactory factory(String name) {
        AtomicInteger count = new AtomicInteger();
        return r -> {
            Thread t = new Thread(r, name + "-" + count.incrementAndGet());
            t.setDaemon(true);
            return t;
        };
    }

    private static ThreadPool wrap(ExecutorService executor) {
        return new ThreadPool() {
            @Override
            public void execute(Runnable task) {
                RequestContext context = RequestContext.get().copy();
                executor.execute(() -> {
                    RequestContext.set(context);
                    task.run();
                });
            }

            @Override
            public <T> Future<T> submit(Callable<T> task, RequestContext context) {
                RequestContext copy = context.copy();
                return executor.submit(() -> {
                    RequestContext.set(copy);
                    return task.call();
                });
            }
        };
    }
}
