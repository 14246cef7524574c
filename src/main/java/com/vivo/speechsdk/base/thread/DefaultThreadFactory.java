/*
 * Creates threads named namePrefix followed by a counter that starts at 1, such as
 * speechsdk-pool-1 and then speechsdk-pool-2. Each thread gets the daemon flag fixed when the
 * factory was constructed.
 */
package com.vivo.speechsdk.base.thread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names the SDK's threads "prefix + number"; daemon threads do not keep the process alive.
 */
public class DefaultThreadFactory implements ThreadFactory {
    private final AtomicInteger threadNumber = new AtomicInteger(1);
    private final String namePrefix;
    private final boolean daemon;

    public DefaultThreadFactory(String namePrefix, boolean daemon) {
        this.namePrefix = namePrefix;
        this.daemon = daemon;
    }

    @Override
    public Thread newThread(Runnable r) {
        // getAndIncrement keeps the numbers unique even when threads are requested from several
        // threads at once.
        Thread thread = new Thread(r, namePrefix + threadNumber.getAndIncrement());
        thread.setDaemon(daemon);
        return thread;
    }
}
