/*
 * Reads a block of bytes from a file at a given offset, for callers that process a file in pieces.
 * readFile opens the file read-only, seeks to offset j, and reads up to i bytes into the start of
 * bArr. It returns the number of bytes read, or 0 at end of file or on any exception, which it
 * logs; the file is closed on each path.
 */
package com.vivo.speechsdk.core.vivospeech.lasr.util;

import com.vivo.speechsdk.base.utils.IoUtil;
import com.vivo.speechsdk.base.utils.LogUtil;

import java.io.File;
import java.io.RandomAccessFile;

public final class FileUtils {

    private static final String TAG = "FileUtils";
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");

    /**
     * The result can be less than i even before end of file, so callers must use the returned
     * count; a 0 result cannot tell end of file from an error.
     */
    public static int readFile(File file, byte[] bArr, int i, long j) {
        int i2 = 0;
        RandomAccessFile randomAccessFile = null;
        try {
            RandomAccessFile randomAccessFile2 = new RandomAccessFile(file, "r");
            try {
                // Seeking past the end is allowed, and the read that follows then returns -1,
                // which maps to 0.
                randomAccessFile2.seek(j);
                int read = randomAccessFile2.read(bArr, 0, i);
                if (read == -1) {
                    IoUtil.closeQuietly(randomAccessFile2);
                    return 0;
                }
                IoUtil.closeQuietly(randomAccessFile2);
                return read;
            } catch (Exception e) {
                randomAccessFile = randomAccessFile2;
                try {
                    LogUtil.e(TAG, "readFile", e);
                    IoUtil.closeQuietly(randomAccessFile);
                    return i2;
                } catch (Throwable th) {
                    IoUtil.closeQuietly(randomAccessFile);
                    throw th;
                }
            } catch (Throwable th2) {
                IoUtil.closeQuietly(randomAccessFile2);
                throw th2;
            }
        } catch (Exception e2) {
            LogUtil.e(TAG, "readFile", e2);
            IoUtil.closeQuietly(randomAccessFile);
            return i2;
        }
    }

}
