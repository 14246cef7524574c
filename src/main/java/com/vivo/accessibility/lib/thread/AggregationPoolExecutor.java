/*
 * Fixed-size thread pool whose submissions pass an aggregation check and whose rejected tasks are
 * cancelled, dropped or retried later. execute turns plain Runnables into Aggregation tasks, asks
 * checkAggregation with the pool name, and then runs the task inline on the caller or queues it.
 * When every thread is busy and the bounded queue is full, DelayedPolicy gives the task to a
 * one-thread scheduler that calls execute again after 500 ms, so a retried task goes through the
 * same check and rejection path. The scheduler is shut down along with the pool.
 */
package com.vivo.accessibility.lib.thread;

import android.os.Process;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.vivo.accessibility.lib.util.Logit;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * thread pool with task aggregation
 */
public class AggregationPoolExecutor extends ThreadPoolExecutor {
    public final String poolName;
    public final ScheduledExecutorService scheduler;
    public AggregationPoolExecutor(String name, int threadCount, int queueSize) {
        this(name,threadCount,queueSize,Process.THREAD_PRIORITY_DEFAULT);
    }

    public AggregationPoolExecutor(String name, int threadCount, int queueSize, int threadPriority) {
        // Core and maximum size are both threadCount and the queue holds at most queueSize tasks.
        // With threadCount 2 and queueSize 10, a 13th task pending at the same time goes to
        // DelayedPolicy.
        super(threadCount, threadCount, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(queueSize),
                new MyThreadFactory(name, threadPriority), new DelayedPolicy());
        // Runs after the pool is built, so a null or empty name still ends in
        // IllegalArgumentException.
        if (TextUtils.isEmpty(name)) {
            throw new IllegalArgumentException("pool name can't be null!");
        }
        this.poolName = name;
        // Scheduler threads are named "ScheduledTask-<name>-thread-N" and run at the same process
        // priority as the workers.
        scheduler = Executors.newScheduledThreadPool(1, new MyThreadFactory(
                "ScheduledTask-" + name, threadPriority));
    }

    /**
     * 执行任务的时候处理重复任务
     */
    @Override
    public void execute(@NonNull Runnable command) {
        if (command == null) {
            throw new NullPointerException();
        }
        // Wrapping lets every command answer checkAggregation, whatever its original type.
        if (!(command instanceof Aggregation)) {
            command = new AggregationTaskCompat(command);
        }
        // When the check returns true, the task runs synchronously on the calling thread and never
        // touches the queue or the rejection policy.
        if (((Aggregation) command).checkAggregation(poolName)) {
            command.run();
        } else {
            super.execute(command);
        }
    }

    @Override
    public void finalize() {
        super.finalize();
        scheduler.shutdown();
    }

    /**
     * 如果不能添加到线程池中才添加延迟任务
     */
    public void schedule(Runnable runnable, long delay, TimeUnit unit) {
        // The delayed resubmission goes through execute, so it is checked and may be rejected
        // again, which can repeat every 500 ms.
        scheduler.schedule(() -> execute(runnable), delay, unit);
    }

    @Override
    public void shutdown() {
        scheduler.shutdown();
        super.shutdown();
    }

    @NonNull
    @Override
    public List<Runnable> shutdownNow() {
        scheduler.shutdownNow();
        return super.shutdownNow();
    }

    @Override
    public void terminated() {
        // Hook called once the pool has terminated; it also stops the scheduler, so no delayed
        // resubmission is left behind.
        super.terminated();
        scheduler.shutdownNow();
    }

    /**
     * 执行任务
     *
     * @param command  task to be executed.
     * @param listener the task listener
     */
    public AggregationFutureTask<?> execute(Runnable command, OnTaskListener listener) {
        // Only Aggregation commands give a key; any other command gets a null key.
        String key = command instanceof Aggregation ? ((Aggregation) command).aggregation() : null;
        AggregationFutureTask<?> future = new AggregationFutureTask<Runnable>(key, command, null);
        if (listener != null) {
            // The listener is attached before submission, so it is registered before the task can
            // start.
            future.addListener(listener);
        }
        execute(future);
        return future;
    }

    public static class MyThreadFactory implements ThreadFactory {
        public final ThreadGroup group;
        public final AtomicInteger threadNumber = new AtomicInteger(1);
        public final String namePrefix;
        public final int priority;

        public MyThreadFactory(String name, int priority) {
            SecurityManager s = System.getSecurityManager();
            group = (s != null) ? s.getThreadGroup() : Thread.currentThread().getThreadGroup();
            namePrefix = name + "-thread-";
            this.priority = priority;
        }

        public Thread newThread(Runnable r) {
            // A stack size of 0 means the default. Threads are named "<name>-thread-1", "-2" and
            // so on, from the factory's own counter.
            Thread t = new Thread(group, r, namePrefix + threadNumber.getAndIncrement(), 0) {
                @Override
                public void run() {
                    // Process.setThreadPriority(int) changes the calling thread, so it has to run
                    // inside run() on the new thread itself.
                    Process.setThreadPriority(MyThreadFactory.this.priority);
                    super.run();
                }
            };
            // A new Thread inherits daemon status and priority from its creator; these lines force
            // every worker to non-daemon with normal Java priority.
            if (t.isDaemon()) {
                t.setDaemon(false);
            }
            if (t.getPriority() != Thread.NORM_PRIORITY) {
                t.setPriority(Thread.NORM_PRIORITY);
            }
            return t;
        }
    }

    /**
     * 线程池拒绝策略：延迟重试
     */
    public static class DelayedPolicy implements RejectedExecutionHandler {

        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            Logit.d("AggregationPool", "rejectedExecution r: " + r);
            // After shutdown, rejected tasks are ignored without retry.
            if (!executor.isShutdown()) {
                // Future tasks are cancelled with an interrupt rather than retried; only
                // non-future tasks can be aborted or delayed.
                if (r instanceof FutureTask) {
                    ((FutureTask<?>) r).cancel(true);
                } else if(r instanceof Aggregation && ((Aggregation) r).abortRejected()){
                    Logit.d("AggregationPool", "abort rejected r: " + r);
                }  else {
                    // 延迟重试
                    ((AggregationPoolExecutor) executor).schedule(r, 500, TimeUnit.MILLISECONDS);
                }
            }
        }
    }
}
