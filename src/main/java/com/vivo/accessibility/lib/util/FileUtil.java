package com.vivo.accessibility.lib.util;

import java.io.Closeable;

public class FileUtil {

    /**
     * Closes quietly: null is ignored and a failure is only logged.
     */
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            Logit.e("FileUtil", "close error", e);
        }
    }
}
