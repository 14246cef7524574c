/*
 * Records raw audio into timestamped files in one directory and caps the directory's total size.
 * The listener's onStart opens a new file only while BbklogReceiver reports logging on, onBuffer
 * appends to that file, and onEnd closes it and queues a pruning pass on DefaultThreadCachePool.
 * The stream is a field of this PcmSave, so every listener it hands out shares the same open file.
 */
package com.vivo.speechsdk.core.internal.pcm;

import com.vivo.speechsdk.base.thread.DefaultThreadCachePool;
import com.vivo.speechsdk.base.utils.BbklogReceiver;
import com.vivo.speechsdk.base.utils.LogUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

/**
 * pcm文件保存
 */
public class PcmSave {

    /**
     * pcm文件存放目录
     */
    public final String pcmDir;

    /**
     * pcm文件输出流
     */
    public FileOutputStream outputStream = null;

    /**
     * pcm 文件后缀
     */
    public final String fileSuffix;

    /**
     * fileDir is the folder to write into, and suffix is added after a dot in each file name, for
     * example "pcm".
     */
    public PcmSave(String fileDir, String suffix) {
        this.pcmDir = fileDir;
        this.fileSuffix = suffix;
    }

    public IPcmSaveListener getPcmSaveListener() {
        return new IPcmSaveListener() {
            @Override
            public void onStart() {
                // When logging is off, no stream is opened, so onBuffer writes nothing.
                if (BbklogReceiver.getInstance().isBbklogOn()) {
                    try {
                        File fileDir = new File(pcmDir);
                        if (!fileDir.exists()) {
                            fileDir.mkdirs();
                        }

                        // Names run from year down to second with zero-padded fields, so sorting
                        // them as strings also sorts them by creation time.
                        File file = new File(fileDir.getAbsolutePath() + File.separator + new SimpleDateFormat(
                                "yyyy_MM_dd_HH_mm_ss").format(new Date()) + "." + fileSuffix);
                        outputStream = new FileOutputStream(file);
                        LogUtil.i("PcmSave", "onStart fileDir =" + fileDir.getAbsolutePath() + " pcmFile=" + file.getAbsolutePath());
                    } catch (FileNotFoundException e) {
                        LogUtil.e("PcmSave", "onStart exception", e);
                    }
                }
            }

            @Override
            public void onEnd() {
                if (outputStream != null) {
                    LogUtil.i("PcmSave", "pcm save onEnd");
                    try {
                        outputStream.close();
                        outputStream = null;
                    } catch (IOException e) {
                        LogUtil.e("PcmSave", "close exception", e);
                    }
                }

                // Pruning runs on a pool thread, so onEnd returns without waiting for it.
                DefaultThreadCachePool.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        File pcmDirFile = new File(pcmDir);
                        if (pcmDirFile.isDirectory()) {
                            String[] fileList = pcmDirFile.list();
                            if (fileList == null || fileList.length == 0) {
                                return;
                            }
                            // Reverse order puts the newest names first, so sizes add up from
                            // newest to oldest; every file in the directory is counted, whatever
                            // its suffix.
                            Arrays.sort(fileList, Collections.<String>reverseOrder());
                            long total = 0;
                            boolean deletePcm = false;
                            for (String fileName : fileList) {
                                File file = new File(pcmDirFile.getAbsolutePath() + File.separator + fileName);
                                if (!deletePcm) {
                                    total = total + file.length();
                                    // 保存pcm音频文件的大小
                                    long maxPcmDirSize = LogUtil.isPrivateLog() ? 1024L * 1024 * 1024 : 30L * 1024 * 1024;
                                    // Once the running total passes the cap, that file and every
                                    // older one are deleted. For example, with a 30 MiB cap and
                                    // files of 20, 8, 5 and 4 MiB, the totals reach 20, 28 and 33,
                                    // so the 5 MiB and 4 MiB files are removed.
                                    if (total > maxPcmDirSize) {
                                        deletePcm = true;
                                    }
                                }
                                if (deletePcm) {
                                    file.delete();
                                    LogUtil.e("PcmSave", "delete file: " + fileName);
                                }
                            }
                        }
                    }
                });
            }

            @Override
            public void onBuffer(byte[] buffer, int bufferLen) {
                // The stream is null when onStart opened no file or after onEnd, so such buffers
                // are dropped; otherwise only the first bufferLen bytes are written.
                if (outputStream != null) {
                    LogUtil.v("PcmSave", "onBuffer length =" + String.valueOf(bufferLen));
                    try {
                        outputStream.write(buffer, 0, bufferLen);
                    } catch (IOException e) {
                        LogUtil.e("PcmSave", "write exception", e);
                    }
                }
            }
        };
    }

}
