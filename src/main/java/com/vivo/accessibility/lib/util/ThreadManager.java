/*
 * One shared instance offers three places to run work. The first is a scheduled pool of two IO
 * threads that can also run tasks after a delay. The second is an unbounded cached pool for
 * general tasks. The third is a Handler bound to the main looper for work that must run on the UI
 * thread.
 */
package com.vivo.accessibility.lib.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's shared IO executor and main-thread handler, each with an optional delay.
 */
public class ThreadManager {

    private static final ThreadManager INSTANCE = new ThreadManager();

    private final AtomicInteger threadCounter = new AtomicInteger(1);
    /**
     * Only two core threads run IO tasks, so further tasks wait in the queue. Threads are numbered
     * from threadCounter, giving VA11Y-io-1, then VA11Y-io-2.
     */
    private final ScheduledExecutorService ioExecutor = Executors.newScheduledThreadPool(2,
            task -> new Thread(task, "VA11Y-io-" + threadCounter.getAndIncrement()));
    /**
     * Threads are created as needed and idle ones are reused, with no upper bound on their count.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static ThreadManager getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    public void executeOnIoThread(Runnable runnable) {
        ioExecutor.execute(runnable);
    }

    public void executeOnIoThread(Runnable runnable, long delay, TimeUnit unit) {
        ioExecutor.schedule(runnable, delay, unit);
    }

    public void executeOnMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public void executeOnMainThread(Runnable runnable, long delay, TimeUnit unit) {
        // The delay is converted to milliseconds. For example, 2 with SECONDS posts the task after
        // 2000 ms.
        mainHandler.postDelayed(runnable, unit.toMillis(delay));
    }
}
