/*
 * Wraps a ThreadPoolExecutor that is built lazily by the first execute, submit or remove and
 * rebuilt once it has been shut down or terminated. Each instance keeps its own sizes and
 * executor, but creation locks on the class object, so it is serialised across all instances.
 */
package com.dalvibex.international.sdk.thread;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 封装线程池操作
 */
public class ThreadPoolProxy {

    /**
     * Processor count plus one, for example 9 on an 8-core device; this class never reads it.
     */
    public static int defaultCoreSize = Runtime.getRuntime().availableProcessors() + 1;
    /**
     * volatile so the unlocked first check in initThreadPoolExecutor sees an executor fully built
     * by another thread.
     */
    private volatile ThreadPoolExecutor mExecutor;
    private int corePoolSize = Runtime.getRuntime().availableProcessors() + 1;
    private int maxPoolSize = Integer.MAX_VALUE;

    public ThreadPoolProxy(int corePoolSize, int maxPoolSize) {
        this.corePoolSize = corePoolSize;
        this.maxPoolSize = maxPoolSize;
    }

    /**
     * 初始化线程池,使用单例创建
     */
    private void initThreadPoolExecutor() {

        if (mExecutor == null || mExecutor.isShutdown() || mExecutor.isTerminated()) {
            synchronized (ThreadPoolProxy.class) {
                if (mExecutor == null || mExecutor.isShutdown() || mExecutor.isTerminated()) {
                    TimeUnit unit = TimeUnit.SECONDS;
                    // The queue is unbounded, so no threads beyond corePoolSize are ever started
                    // and maxPoolSize has no effect; extra tasks wait in the queue.
                    BlockingQueue<Runnable> workQueue = new LinkedBlockingDeque<>();
                    ThreadFactory factory = Executors.defaultThreadFactory();
                    // Rejected tasks are dropped silently; with an unbounded queue that happens
                    // only after shutdown.
                    RejectedExecutionHandler handler = new ThreadPoolExecutor.DiscardPolicy();

                    mExecutor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, 60, unit, workQueue, factory, handler);
                }
            }
        }
    }

    /**
     * 执行任务
     */
    public void execute(Runnable run) {
        initThreadPoolExecutor();
        mExecutor.execute(run);
    }

    /**
     * 提交任务
     */
    public Future<?> submit(Runnable run) {
        initThreadPoolExecutor();

        return mExecutor.submit(run);
    }

    /**
     * 移除任务
     */
    public void remove(Runnable run) {
        initThreadPoolExecutor();
        mExecutor.remove(run);
    }
}
