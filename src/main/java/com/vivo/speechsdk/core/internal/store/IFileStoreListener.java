package com.vivo.speechsdk.core.internal.store;

/**
 * Progress of a file sink.
 */
public interface IFileStoreListener {
    void onCompleted(boolean success);

    void onProgress(int percent);

    void onError(int code, String msg);
}
