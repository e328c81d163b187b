/*
 * createClient builds a pool for each priority the first time it is asked for, keeps it in an
 * EnumMap under the class lock, and wraps it in a new AsyncHttpClient on every call. Because each
 * client tracks only its own requests, cancelRequests on one client leaves the requests of other
 * clients on the same pool untouched.
 */
package com.meltavex.newnet.http;

import com.meltavex.newnet.HttpRequestWrapper$HttpPriority;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Creates a new client per request; the clients of one priority share that priority's thread pool.
 */
public final class HttpClientFactory {
    private static final Map<HttpRequestWrapper$HttpPriority, ThreadPoolExecutor> pools =
            new EnumMap<HttpRequestWrapper$HttpPriority, ThreadPoolExecutor>(HttpRequestWrapper$HttpPriority.class);

    public static synchronized AsyncHttpClient createClient(final HttpRequestWrapper$HttpPriority priority) {
        ThreadPoolExecutor pool = pools.get(priority);
        if (null == pool) {
            // Foreground requests get the most threads, background ones run one at a time.
            final int threads = priority == HttpRequestWrapper$HttpPriority.Foreground ? 4
                    : priority == HttpRequestWrapper$HttpPriority.Normal ? 2 : 1;
            // The pool has a fixed size, since core equals maximum, and an unbounded queue, so
            // extra requests wait instead of being rejected.
            pool = new ThreadPoolExecutor(threads, threads, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
                    new ThreadFactory() {
                        @Override
                        public Thread newThread(final Runnable r) {
                            final Thread thread = new Thread(r, "http-" + priority);
                            // Daemon threads do not keep the process alive.
                            thread.setDaemon(true);
                            return thread;
                        }
                    });
            // Idle threads, including core ones, end after 30 seconds, and the pool starts new
            // ones when work arrives.
            pool.allowCoreThreadTimeOut(true);
            pools.put(priority, pool);
        }
        return new AsyncHttpClient(pool);
    }
}
