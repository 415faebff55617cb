/*
 * Replacement for the JEUS platform's jeus.util.PooledExecutorFactory, which is not part of this module:
 * thread pools with named daemon threads.
 */
package jeus.util;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class PooledExecutorFactory {

    public static ThreadPoolExecutor createThreadPoolExecutor(String name, int corePoolSize, int maxPoolSize,
                                                              long keepAliveTime) {
        AtomicInteger count = new AtomicInteger();
        return new ThreadPoolExecutor(corePoolSize, Math.max(corePoolSize, maxPoolSize),
                keepAliveTime, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), runnable -> {
                    Thread thread = new Thread(runnable, name + "-" + count.incrementAndGet());
                    thread.setDaemon(true);
                    return thread;
                });
    }
}
