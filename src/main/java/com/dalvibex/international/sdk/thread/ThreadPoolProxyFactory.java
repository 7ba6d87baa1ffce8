/*
 * Lazily builds one process-wide ThreadPoolProxy, with core and maximum size both
 * ThreadPoolProxy.defaultCoreSize, and hands that same instance to every caller.
 */
package com.dalvibex.international.sdk.thread;

/**
 * The SDK's shared thread pool for network and file work.
 */
public class ThreadPoolProxyFactory {

    private static ThreadPoolProxy normalThreadPoolProxy;

    private ThreadPoolProxyFactory() {
    }

    public static ThreadPoolProxy getNormalThreadPoolProxy() {
        if (normalThreadPoolProxy == null) {
            // The second null check under the class lock stops two racing first callers from each
            // building a pool.
            synchronized (ThreadPoolProxyFactory.class) {
                if (normalThreadPoolProxy == null) {
                    normalThreadPoolProxy = new ThreadPoolProxy(ThreadPoolProxy.defaultCoreSize, ThreadPoolProxy.defaultCoreSize);
                }
            }
        }
        return normalThreadPoolProxy;
    }
}
