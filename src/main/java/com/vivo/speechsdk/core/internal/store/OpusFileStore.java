/*
 * Writes queued bytes to the file exactly as received, since both hooks are empty and final,
 * adding no header or trailer.
 */
package com.vivo.speechsdk.core.internal.store;

public class OpusFileStore extends AbsFileStore {
    public OpusFileStore(String filePath, boolean append) {
        super(filePath, append);
    }

    public OpusFileStore(String filePath, boolean append, IFileStoreListener listener) {
        super(filePath, append, listener);
    }

    @Override
    public final void onOpen() {

    }

    @Override
    public final void onClose() {

    }
}
