/*
 * Replays a WAV or PCM file as if it were live recorder input. prepare validates the path and
 * sizes the chunks, start or startAsync moves the state to recording and runs recordTask, and the
 * task hands each chunk to the listener's onRecoder between onStart and onStop. The volatile int
 * state is written by control calls on other threads and read by the task's loop. pause makes the
 * task block on mLock; stop, resume and release change state and wake it through notifyWaiters.
 * Calls must go prepare first, then start or startAsync, because starting from state 100 does
 * nothing.
 */
package com.vivo.speechsdk.core.vivospeech.tts.audio;

import android.os.AsyncTask;

import com.vivo.speechsdk.base.utils.LogUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 文件数据录音机
 */

public class FileAudioRecoder implements IAudioRecoder {

    /** wav encoded audio file */
    public static final int WAV = 0;

    /** pcm audio file */
    public static final int PCM = 1;

    private static final String TAG = "FileAudioRecoder";

    /** 100 uninitialized, 101 prepared, 102 recording, 103 paused, 104 stopping, 105 idle */
    public volatile int state = 100;

    /**
     * Monitor the paused task waits on; notifyWaiters uses notify, so it wakes a single waiting
     * thread.
     */
    public final Object mLock = new Object();

    public IRecoderListener listener;

    /**
     * Set by prepare; the task takes path, type and buffer size from it, so it must be non-null
     * before the task runs.
     */
    public FileInfo fileInfo;

    /** default buffer size */
    public int readBufferSize = 4*1024;

    /**
     * Runs on the caller's thread from start, or on the AsyncTask pool from startAsync; the loop
     * ends once bytes run out or state leaves 102 and 103.
     */
    public final Runnable recordTask = new Runnable() {
        @Override
        public void run() {
            RandomAccessFile file = null;
            try {
                byte[] buffer = new byte[fileInfo.mBufferSize];
                File f = new File(fileInfo.mFilePath);
                file = new RandomAccessFile(f, "rw");
                file.seek(0);

                if (fileInfo.mFileType == WAV) {
                    // skip WAV encoded audio file header
                    file.skipBytes(44);
                }

                LogUtil.d(TAG, "onStart EVENT_ON_START:" + fileInfo.mFilePath);
                if (listener != null) {
                    listener.onStart();
                }

                int read = 0;
                // The read happens before the state check, so after a stop one chunk may be read
                // but is never delivered; readBufferSize matches the buffer length set by prepare.
                while (((read = file.read(buffer, 0, readBufferSize)) > 0) && isRecording()) {
                    // 处在暂停状态
                    if (state == 103) {
                        // The task sleeps here while paused; the recheck after waking lets a stop
                        // or release end the loop instead of delivering another chunk.
                        synchronized (mLock) {
                            try {
                                while (state == 103) {
                                    mLock.wait();
                                }
                                // 异步函数，在唤醒后状态可能已经改变。
                                if (!isRecording()) {
                                    break;
                                }
                            } catch (InterruptedException e) {
                                // An interrupt while paused is only logged, and the chunk already
                                // read is then delivered.
                                LogUtil.e(TAG, e.getMessage());
                            }
                        }

                    }

                    LogUtil.d(TAG, "EVENT_ON_AUDIO");
                    if(listener != null) {
                        listener.onRecoder(buffer, read);
                    }
                    // Paces delivery at one chunk per 20 ms pause plus the listener's own time.
                    Thread.sleep(20);
                }
                LogUtil.d(TAG, "onStop EVENT_ON_STOP");

            } catch (FileNotFoundException e) {
                LogUtil.e(TAG, e.getMessage());
            } catch (IOException e) {
                LogUtil.e(TAG, e.getMessage());
            } catch (InterruptedException e) {
                LogUtil.e(TAG, e.getMessage());
            } finally {
                // onStop is reported on every exit, even after an exception thrown before onStart
                // was sent.
                if (listener != null) {
                    listener.onStop();
                }
                // Only active states turn into 105, so a release that set 100 during playback
                // survives and prepare will be required again.
                if (state == 102 || state == 103
                        || state == 104) {
                    state = 105;
                }

                if (file != null) {
                    try {
                        file.close();
                    } catch (IOException e) {
                        LogUtil.e(TAG, e.getMessage());
                    }
                }
            }
        }
    };

    @Override
    @Deprecated
    public boolean prepare(int sampleRateInHz, int channelType, int audioFormat) {
        return false;
    }

    /**
     * Accepted only from state 100 or 105 and only for an existing regular file; it also fails if
     * a previous stop is still pending after isStopping's wait. channelType acts as a channel
     * count and audioFormat as bits per sample.
     */
    public boolean prepare(String filePath, @FileType int fileType,int sampleRateInHz, int channelType, int audioFormat) {
        synchronized (this) {
            if (isStopping()) {
                return false;
            }

            if (state == 100 || state == 105) {
                File f = new File(filePath);
                if (!f.isFile()) {
                    return false;
                }

                if (!f.exists()) {
                    return false;
                }

                // One twenty-fifth of a second of audio in bytes: 16000 Hz × 1 channel × 16 bits /
                // 8 / 25 = 1280 bytes per chunk.
                this.readBufferSize = sampleRateInHz * channelType * audioFormat / 8 / 25;
                this.fileInfo = new FileInfo(filePath, fileType, this.readBufferSize);
                this.state = 101;

                return true;
            }

            return false;
        }
    }

    @Override
    public int start(IRecoderListener listener) {
        synchronized (this) {
            // The whole file plays on the calling thread while this object's lock is held, so
            // synchronized calls such as prepare block until it ends; the result is 0 whatever the
            // check returns.
            if (checkAndSetListener(listener) == 0) {
                recordTask.run();
            }
        }
        return 0;
    }

    public int startAsync(IRecoderListener listener) {
        synchronized (this) {
            // Same checks as start, but the task goes to the shared AsyncTask pool and this
            // returns at once, always with 0.
            if (checkAndSetListener(listener) == 0) {
                AsyncTask.THREAD_POOL_EXECUTOR.execute(recordTask);
            }
        }
        return 0;
    }

    @Override
    public int stop() {
        // Only recording or paused playback can be stopped; the task's finally block later turns
        // 104 into 105.
        if (isRecording()) {
            state = 104;
            notifyWaiters();
            return 0;
        }
        return -1;
    }

    @Override
    public int release() {
        // Forces state 100 from any state; a running task exits at its next check and keeps 100,
        // so prepare must be called again.
        state = 100;
        notifyWaiters();
        return 0;
    }

    @Override
    public int pause() {
        // Only sets the state; the task blocks at its next loop pass, not immediately.
        if (state == 102) {
            state = 103;
            return 0;
        }
        return -1;
    }

    @Override
    public int resume() {
        if (state == 103) {
            state = 102;
            notifyWaiters();
            return 0;
        }
        return -1;
    }

    /** check argument and status */
    public final int checkAndSetListener(IRecoderListener listener) {
        // Codes: 1000 not prepared, 1001 already active (a paused task is resumed instead), 1002 a
        // stop is still pending; 0 means state is now 102 and the listener was replaced.
        if (state == 100) {
            return 1000;
        } else if (state == 102) {
            return 1001;
        }

        if (state == 103) {
            state = 102;
            notifyWaiters();
            return 1001;
        }

        if (isStopping()) {
            return 1002;
        }

        if (state == 101 || state == 105) {
            state = 102;
        }

        this.listener = listener;
        return 0;
    }

    /** checking if the recording or paused */
    public final boolean isRecording() {
        return state == 102 || state == 103;
    }

    /** checking if a previous stop is still pending */
    public final boolean isStopping() {
        // Called under this object's lock from prepare and checkAndSetListener, so those callers
        // stall for the whole wait.
        if (state == 104) {
            // 如果上一次的停止状态在约120ms后还在，则认为外部线程已经停止崩溃了。
            for (int i = 0; i < 3; i++) {
                try {
                    Thread.sleep(40);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (state == 104) {
                return true;
            }
        }
        return false;
    }

    /** wake one thread waiting on the lock */
    public final void notifyWaiters() {
        synchronized (mLock) {
            mLock.notify();
        }
    }

    /** wav encoded audio file or pcm audio file */
    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.PARAMETER, ElementType.FIELD})
    public @interface FileType {}

    /**
     * Snapshot of prepare's arguments; mBufferSize sizes the task's read buffer.
     */
    public static class FileInfo {

        public int mFileType;

        public String mFilePath;

        public int mBufferSize;

        public FileInfo(String path, int fileType, int bufferSize) {
            this.mFilePath = path;
            this.mFileType = fileType;
            this.mBufferSize = bufferSize;
        }
    }
}
