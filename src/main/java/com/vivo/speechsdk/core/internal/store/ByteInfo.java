/*
 * Carries one array slice plus progress fields and an end flag from producers to the file writer,
 * reusing instances through a static pool guarded by lock. obtain takes from the pool or
 * allocates; recycle resets every field and returns the object to the pool.
 */
package com.vivo.speechsdk.core.internal.store;

import java.util.LinkedList;

/**
 * 主要用于数据传输，附带进度字段，并通过对象池复用
 */
public class ByteInfo {

    public static final Object lock = new Object();
    public static final LinkedList<ByteInfo> pool = new LinkedList<>();

    /**
     * Kept in step with pool under lock, so obtain polls only when an entry exists.
     */
    public static int poolSize = 0;

    public byte[]   data;
    public int      offset;
    public int      length;

    /**
     * A positive total makes progress come from bytes written; 0 means percent is reported as
     * given.
     */
    public int      total;
    public int      percent;

    public boolean  isLast;

    public ByteInfo() {

    }

    /**
     * Note the argument order: length comes before offset.
     */
    public ByteInfo(byte[] buffer, int length, int offset, boolean isLastBuffer) {
        this.data   = buffer;
        this.offset = offset;
        this.length = length;
        this.isLast = isLastBuffer;
    }

    public ByteInfo(byte[] data, int length, int offset, int total, int percent, boolean isLast) {
        this.data       = data;
        this.offset     = offset;
        this.length     = length;
        this.total      = total;
        this.percent    = percent;
        this.isLast     = isLast;
    }

    public static void clear() {
        synchronized (lock) {
            poolSize = 0;
            pool.clear();
        }
    }

    /**
     * Pooled objects come back with every field reset to null, 0 or false.
     */
    public static ByteInfo obtain() {
        synchronized (lock) {
            if (poolSize > 0) {
                poolSize--;
                return pool.poll();
            }
        }
        return new ByteInfo();
    }

    public static void recycle(ByteInfo byteInfo) {
        synchronized (lock) {
            if (null != byteInfo) {
                byteInfo.data       = null;
                byteInfo.offset     = 0;
                byteInfo.length     = 0;
                byteInfo.total      = 0;
                byteInfo.percent    = 0;
                byteInfo.isLast     = false;

                // The pool has no size limit; it grows with each recycled object until clear runs.
                if (pool.offer(byteInfo)) {
                    poolSize++;
                }
            }
        }
    }
}
