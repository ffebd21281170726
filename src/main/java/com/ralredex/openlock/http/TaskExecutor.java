/*
 * Holds one process-wide thread pool, created on the first getInstance call through the
 * holder-class idiom.
 */
package com.ralredex.openlock.http;

import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 网络请求调度机制
 */
public class TaskExecutor {
    //全局线程池
    private final ThreadPoolExecutor executor;

    public static TaskExecutor getInstance() {
        return TaskExecutor.SingletonHolder.INSTANCE;
    }

    private TaskExecutor() {
        //CPU核心数2N+1
        int corePoolSize = Runtime.getRuntime().availableProcessors()*2+1;

        RejectedExecutionHandler handler = new ThreadPoolExecutor.AbortPolicy();

        ThreadFactory threadFactory = Executors.defaultThreadFactory();

        // Core equals max and the deque has no set capacity, so extra tasks queue instead of
        // adding threads. AbortPolicy therefore rejects only after shutdown or if the queue ever
        // fills. The two-hour keep-alive applies only to threads beyond the core size, and this
        // pool has none.
        executor = new ThreadPoolExecutor(corePoolSize,
                corePoolSize,
                2,
                TimeUnit.HOURS,
                new LinkedBlockingDeque<>(),
                threadFactory,
                handler);
    }

    private static class SingletonHolder {
        private static final TaskExecutor INSTANCE = new TaskExecutor();
    }

}
