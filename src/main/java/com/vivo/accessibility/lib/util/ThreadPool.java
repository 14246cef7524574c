/*
 * Wraps one cached thread pool, whose threads are named VA11Y-rx-io-1, VA11Y-rx-io-2 and so on, in
 * a single RxJava Scheduler. IO() returns that scheduler to every caller, so all of their work
 * shares the same threads.
 */
package com.vivo.accessibility.lib.util;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * RxJava schedulers over the app's own thread pool.
 */
public class ThreadPool {

    private static final AtomicInteger COUNTER = new AtomicInteger(1);
    private static final ExecutorService IO_EXECUTOR = Executors.newCachedThreadPool(
            task -> new Thread(task, "VA11Y-rx-io-" + COUNTER.getAndIncrement()));
    private static final Scheduler IO_SCHEDULER = Schedulers.from(IO_EXECUTOR);

    public static Scheduler IO() {
        return IO_SCHEDULER;
    }
}
