package com.vivo.speechsdk.base.thread;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The SDK's shared cached pool: threads are made on demand and end after 60 s idle.
 */
public class DefaultThreadCachePool extends ThreadPoolExecutor {

    private DefaultThreadCachePool() {
        super(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(),
                new DefaultThreadFactory("speechsdk-pool-", true));
    }

    private static class Holder {
        static final DefaultThreadCachePool INSTANCE = new DefaultThreadCachePool();
    }

    public static DefaultThreadCachePool getInstance() {
        return Holder.INSTANCE;
    }
}
