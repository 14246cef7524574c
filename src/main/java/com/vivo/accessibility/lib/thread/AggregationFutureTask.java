/*
 * Wraps a Callable or Runnable in a FutureTask tagged with an optional aggregation name and calls
 * one OnTaskListener when the task completes. The listener is invoked either from done() or, if
 * the task had already finished, from addListener itself; both paths clear the field under the
 * same lock, so a registered listener is called once.
 */
package com.vivo.accessibility.lib.thread;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * FutureTask carrying an aggregation name; notifies its listener once done.
 */
public class AggregationFutureTask<V> extends FutureTask<V> implements Aggregation {
    public final String aggregationName;
    public OnTaskListener listener;

    public AggregationFutureTask(@NonNull Callable<V> callable) {
        this((String) null, callable);
    }

    public AggregationFutureTask(String app, @NonNull Callable<V> callable) {
        super(callable);
        aggregationName = app;
    }

    public AggregationFutureTask(@NonNull Runnable runnable, V result) {
        this(null, runnable, result);
    }

    public AggregationFutureTask(String aggregationName, @NonNull Runnable runnable, V result) {
        super(runnable, result);
        this.aggregationName = aggregationName;
    }

    /**
     * A second call replaces any listener not yet notified. The isDone() check after storing
     * covers a task that finished before registration.
     */
    public AggregationFutureTask<V> addListener(OnTaskListener listener) {
        synchronized (this) {
            this.listener = listener;
        }
        if (isDone()) {
            synchronized (this) {
                if (this.listener != null) {
                    this.listener.operationComplete(this);
                }
                this.listener = null;
            }
        }
        return this;
    }

    @Override
    public final void done() {
        super.done();
        synchronized (this) {
            if (listener != null) {
                listener.operationComplete(this);
            }
            listener = null;
        }
    }

    @Override
    public String aggregation() {
        return aggregationName;
    }

    @Override
    public boolean checkAggregation(String aggregation) {
        // An empty query never matches. An unnamed task matches against the calling thread's name,
        // and a match is equality or a prefix: name "net-upload" matches "net" but not "upload".
        if (TextUtils.isEmpty(aggregation)) {
            return false;
        }
        String aggregationName = aggregation();
        if (TextUtils.isEmpty(aggregationName)) {
            aggregationName = Thread.currentThread().getName();
        }
        return TextUtils.equals(aggregationName, aggregation) ||
                aggregationName.startsWith(aggregation);
    }

    @Override
    public boolean abortRejected() {
        return true;
    }
}
