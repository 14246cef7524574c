package com.vivo.accessibility.lib.thread;

/**
 * Told once an AggregationFutureTask is done.
 */
public interface OnTaskListener {

    void operationComplete(AggregationFutureTask<?> task);
}
