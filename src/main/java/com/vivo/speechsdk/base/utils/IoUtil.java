package com.vivo.speechsdk.base.utils;

import java.io.Closeable;
import java.io.IOException;

/**
 * Stream helpers of the SDK.
 */
public class IoUtil {

    /** Closes, ignoring null and any IOException. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            LogUtil.w("IoUtil", "close failed", e);
        }
    }
}
