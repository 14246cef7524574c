package com.vivo.accessibility.lib.thread;

import android.text.TextUtils;

/**
 * Gives a plain Runnable the Aggregation answers of a task without a name: it matches by the name
 * of the thread that checks it, and a rejected one is retried.
 */
class AggregationTaskCompat implements Runnable, Aggregation {
    public final Runnable runnable;

    AggregationTaskCompat(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        runnable.run();
    }

    @Override
    public String aggregation() {
        return null;
    }

    @Override
    public boolean checkAggregation(String aggregation) {
        if (TextUtils.isEmpty(aggregation)) {
            return false;
        }
        return Thread.currentThread().getName().startsWith(aggregation);
    }

    @Override
    public boolean abortRejected() {
        return false;
    }
}
