/*
 * Lazily creates one cached thread pool that all callers share for background work.
 */
package com.elveria.im.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 全局共用的后台线程池
 */
public class ThreadPoolFactory {

    private static ExecutorService pool;

    /**
     * The synchronized lock on the class ensures that concurrent first calls still create only one
     * pool.
     */
    public static synchronized ExecutorService getInstance() {
        if (pool == null) {
            pool = Executors.newCachedThreadPool();
        }
        return pool;
    }
}
