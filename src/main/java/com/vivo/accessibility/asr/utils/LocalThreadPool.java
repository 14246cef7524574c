/*
 * Gives the process one lazily created shared executor, and submit hands tasks to it. Threads are
 * named with an ASR- prefix and run at normal priority.
 */
package com.vivo.accessibility.asr.utils;

import androidx.annotation.NonNull;

import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class LocalThreadPool {

    public ThreadPoolExecutor executor;
    public static final int maxPoolSize = Runtime.getRuntime().availableProcessors();
    /**
     * volatile together with the second null check inside the lock lets concurrent first calls
     * create only one instance.
     */
    public static volatile LocalThreadPool instance = null;

    public static LocalThreadPool getInstance() {
        if (instance == null) {
            synchronized (LocalThreadPool.class) {
                if (instance == null) {
                    instance = new LocalThreadPool();
                }
            }
        }
        return instance;
    }


    public LocalThreadPool() {
        // Three core threads; because the LinkedBlockingQueue has no bound, tasks beyond the three
        // running ones wait in the queue.
        executor = new ThreadPoolExecutor(3, Math.max(3, maxPoolSize), 60, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), new ThreadFactory() {
            public final AtomicInteger threadCounter = new AtomicInteger(1);

            @Override
            public Thread newThread(@NonNull Runnable task) {
                // The counter starts at 1, so threads are named ASR-1, ASR-2, and so on.
                Thread thread = new Thread(task, new StringBuilder("ASR-").append(threadCounter.getAndIncrement()).toString());
                if (thread.getPriority() != Thread.NORM_PRIORITY) {
                    thread.setPriority(Thread.NORM_PRIORITY);
                }
                return thread;
            }
        });
        // Core threads also exit after 60 idle seconds, so an unused pool holds no threads.
        executor.allowCoreThreadTimeOut(true);
    }


    public Future<?> submit(Runnable runnable) {
        return executor.submit(runnable);
    }

}
