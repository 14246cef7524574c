package com.vivo.speechsdk.core.portinglayer.request;

import android.os.Bundle;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A synthesis request: a Bundle of key_* settings and a process-unique request id.
 */
public class SpeechRequest {
    private static final AtomicLong sNextId = new AtomicLong(System.currentTimeMillis());

    private final Bundle bundle = new Bundle();
    private final long reqId = sNextId.incrementAndGet();

    public void putBundle(Bundle params) {
        if (params != null) {
            bundle.putAll(params);
        }
    }

    public Bundle getBundle() {
        return bundle;
    }

    public long getReqId() {
        return reqId;
    }
}
