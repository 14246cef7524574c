/*
 * Makes timestamp-based file names and trims a store folder on a background thread. Trimming keeps
 * the names that sort highest and deletes the rest once a size cap is passed, and the sorting flag
 * turns overlapping requests into no-ops.
 */
package com.vivo.speechsdk.core.internal.store;

import android.text.TextUtils;

import com.vivo.speechsdk.base.thread.DefaultThreadCachePool;
import com.vivo.speechsdk.base.utils.LogUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

public class FileStoreManager {

    public static boolean debug    = true;

    public static volatile boolean sorting;

    public static final String OPUS_SUFFIX = ".opus";

    public static final String WAV_SUFFIX  = ".wav";

    public static final String PCM_SUFFIX  = ".pcm";

    /**
     * Formats the current time as year_month_day_hour_minute_second plus suffix, so two calls
     * within the same second with the same suffix return the same name.
     */
    public static String getRandomFileName(String suffix) {
        return new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss")
                .format(new Date()) + suffix;
    }

    public static String getRandomOpusFileName() {
        return getRandomFileName(OPUS_SUFFIX);
    }

    public static String getRandomWavFileName() {
        return getRandomFileName(WAV_SUFFIX);
    }

    public static String getRandomPcmFileName() {
        return getRandomFileName(PCM_SUFFIX);
    }

    public static void setDebug(boolean debug) {
        FileStoreManager.debug = debug;
    }

    public static void sortFile(IFileStore fileStore) {
        if (null != fileStore && !TextUtils.isEmpty(fileStore.getStoreFolder())) {
            sortFile(fileStore.getStoreFolder());
        }
    }

    public static void sortFile(final String folder) {
        // While a trim is running, later calls do nothing; the worker clears the flag when it
        // finishes.
        if (!TextUtils.isEmpty(folder) && !sorting) {
            sorting = true;
            DefaultThreadCachePool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    File f = new File(folder);
                    if (f.isDirectory()) {
                        String[] fileLists = f.list();
                        if (fileLists != null && fileLists.length != 0) {
                            // 按文件名倒序，保留最新的文件，超出容量后的旧文件删除
                            Arrays.sort(fileLists, Collections.reverseOrder());

                            boolean del = false;
                            long size = 0;
                            for (String s : fileLists) {
                                File file = new File(f.getAbsolutePath() + File.separator + s);
                                if (!del) {
                                    size += (file.length());
                                    // Cap is 1 GiB in debug mode, 50 MiB otherwise (&& binds
                                    // tighter than ||). The file that pushes the total over the
                                    // cap is deleted too, along with every later one: with 30, 15
                                    // and 10 MB files, the totals 30, 45 and 55 delete the third.
                                    if (debug && size > 1024 * 1024 * 1024
                                            || !debug && size > 1024 * 1024 * 50) {
                                        del = true;
                                    }
                                }

                                if (del) {
                                    file.delete();
                                    LogUtil.e("FileStoreManager", "delete file: " + s);
                                }
                            }
                        }
                    }

                    sorting = false;
                }
            });
        }
    }
}
