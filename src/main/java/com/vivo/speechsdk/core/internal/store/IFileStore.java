/*
 * Takes text, bytes or ByteInfo records for a file under the store folder, and exposes the
 * listener that receives its progress.
 */
package com.vivo.speechsdk.core.internal.store;

/**
 * An asynchronous file sink.
 */
public interface IFileStore {
    void write(String text);

    void write(String text, String encoding);

    void write(byte[] data, int offset, int length);

    void write(ByteInfo byteInfo);

    void stop(boolean clear);

    IFileStoreListener getFileStoreListener();

    String getStoreFolder();
}
