/*
 * Records microphone audio with AudioRecord on a pooled worker and feeds each read buffer through
 * the inherited queue and listener path. start sets running and submits the worker. The worker
 * notifies onStart, builds the recorder via initRecord, and reads until running is cleared. It
 * then stops and releases the recorder, notifies onStop, and clears shared state with resetState.
 * stop clears running so the loop ends after its current read. Setup and recording failures reach
 * the listener as AudioException with codes 12101 to 12104.
 */
package com.vivo.speechsdk.core.internal.audio.data;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.vivo.speechsdk.base.thread.DefaultThreadCachePool;
import com.vivo.speechsdk.base.utils.LogUtil;
import com.vivo.speechsdk.core.internal.audio.exception.AudioException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class AudioRecorderDataProvider extends DefaultAudioProvider {

    /**
     * Fixed at construction. Each start rebuilds the AudioRecord from these values.
     */
    public final int audioSource;
    public final int sampleRate;
    public final int channelConfig;
    public final int audioFormat;
    public final int sessionId;

    /**
     * Written by start, stop and the worker's finally block. It is volatile, so a stop from
     * another thread is seen by the loop between reads.
     */
    public volatile boolean running;
    public Thread recordThread;
    public AudioRecord audioRecord;
    /**
     * Set by initRecord to the platform minimum and used as the length of every read buffer.
     */
    public int bufferSize;

    public AudioRecorderDataProvider(int audioSource, int sampleRate, int channelConfig, int audioFormat, int sessionId) {
        this.audioSource = audioSource;
        this.sampleRate = sampleRate;
        this.channelConfig = channelConfig;
        this.audioFormat = audioFormat;
        this.sessionId = sessionId;
    }

    /**
     * Static helper that takes the provider explicitly. It runs on the worker thread before
     * recording starts.
     */
    public static void initRecord(AudioRecorderDataProvider that) {
        final int mSampleRateInHz = that.sampleRate;// 音频采样率
        final int mChannelConfig = that.channelConfig;// 音频的声道
        final int mAudioFormat = that.audioFormat;// 音频编码(位宽)
        that.bufferSize = AudioRecord.getMinBufferSize(mSampleRateInHz, mChannelConfig, mAudioFormat);
        final int sessionId = that.sessionId;
        LogUtil.i("AudioRecorderDataProvider", "sessionId: " + sessionId
                + " source: " + that.audioSource
                + " mSampleRateInHz:" + mSampleRateInHz
                + " mChannelConfig: " + mChannelConfig
                + " mAudioFormat: " + mAudioFormat
                + " mBufferSize: " + that.bufferSize);
        // getMinBufferSize reports unsupported parameters through these negative codes, so they
        // are checked (error 12103) before any recorder is built.
        if (that.bufferSize == AudioRecord.ERROR_BAD_VALUE || that.bufferSize == AudioRecord.ERROR) {
            throw new AudioException(12103, "AudioRecord buffer size bad value or error");
        } else {
            // A zero sessionId uses the public constructor with the configured audioSource.
            if (sessionId == 0) {
                try {
                    that.audioRecord = new AudioRecord(
                            that.audioSource,
                            that.sampleRate,
                            that.channelConfig,
                            that.audioFormat,
                            that.bufferSize);
                } catch (Exception e) {
                    LogUtil.e("AudioRecorderDataProvider", "AudioRecord 对象创建失败", e);
                    throw new AudioException(12102, "AudioRecord 对象创建失败");
                }

            } else {
                // 通过反射创建带 sessionId 的 AudioRecord
                try {
                    // The non-zero path uses reflection to look up three things: a constructor
                    // taking attributes, format, buffer size and session id; the
                    // setInternalCapturePreset builder method; and the HOTWORD source constant.
                    // The capture preset is HOTWORD, and the configured audioSource is not used.
                    // Any lookup or invocation failure becomes error 12102.
                    Constructor<AudioRecord> api28Constructor = AudioRecord.class.getConstructor(
                            AudioAttributes.class, AudioFormat.class, int.class, int.class);
                    Method internalCapturePreset = AudioAttributes.Builder.class.getMethod("setInternalCapturePreset", int.class);
                    int HOTWORD = MediaRecorder.AudioSource.class.getField("HOTWORD").getInt(null);
                    that.audioRecord = api28Constructor.newInstance(((AudioAttributes.Builder) internalCapturePreset.invoke(new AudioAttributes.Builder(), HOTWORD)).build(),
                            new AudioFormat.Builder()
                                    .setChannelMask(mChannelConfig)
                                    .setEncoding(mAudioFormat)
                                    .setSampleRate(mSampleRateInHz)
                                    .build(), that.bufferSize, sessionId);

                } catch (Exception e) {
                    LogUtil.e("AudioRecorderDataProvider", "SessionId AudioRecord ref create error", e);
                    throw new AudioException(12102, "SessionId AudioRecord 对象创建失败");
                }
            }
            // Construction can return an object whose state is not initialized, so the state is
            // checked and 12101 is thrown.
            if (that.audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                LogUtil.e("AudioRecorderDataProvider", "AudioRecord 初始化失败");
                throw new AudioException(12101, "AudioRecord 初始化失败");
            }
            LogUtil.i("AudioRecorderDataProvider", "initRecord success");
        }
    }


    /**
     * Runs at the end of each recording. Clearing providerListener means a listener must be set
     * again before the next start to get callbacks. Clearing the queue discards frames the
     * consumer has not yet taken.
     */
    public static void resetState(AudioRecorderDataProvider that) {
        synchronized (that) {
            that.providerListener = null;
            that.audioQueue.clear();
            that.recordThread = null;
        }
    }


    /**
     * Overrides the 16-bit default so getVolume in onFeedData parses samples in the configured
     * encoding.
     */
    @Override
    public int getAudioFormat() {
        return this.audioFormat;
    }

    public synchronized boolean isRecording() {
        return running;
    }

    /**
     * 创建一个线程录音
     */
    @Override
    public synchronized void start() {
        // A second start while running is ignored rather than creating another worker.
        if (isRecording()) {
            LogUtil.e("AudioRecorderDataProvider", "already recording");
            return;
        }
        // Set before the worker is submitted, so an immediate isRecording or stop already treats
        // the session as active.
        running = true;

        recordThread = new Thread() {

            @Override
            public void run() {

                LogUtil.d("AudioRecorderDataProvider", "audio recorder start");
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);

                try {
                    // onStart fires before the recorder is built. A setup failure therefore
                    // reaches the listener as onStart, then onError, then onStop.
                    IAudioProviderListener listener = providerListener;
                    if (listener != null) {
                        listener.onStart();
                    }
                    initRecord(AudioRecorderDataProvider.this);
                    audioRecord.startRecording();

                    while (isRecording()) {
                        // A fresh array is needed for each read because the queue and the listener
                        // keep the array reference.
                        final byte[] buffer = new byte[bufferSize];
                        final int readSize = audioRecord.read(buffer, 0, buffer.length);
                        // Negative read results are error codes and are skipped. Otherwise the
                        // whole buffer is fed, whatever readSize was.
                        if (readSize >= 0 && readSize <= AudioRecorderDataProvider.this.bufferSize) {
                            onFeedData(buffer, buffer.length);
                        }
                    }
                } catch (Exception e) {
                    // Failures other than AudioException are wrapped with code 12104, so the
                    // listener always receives an AudioException.
                    LogUtil.w("AudioRecorderDataProvider", "exception with recording", e);
                    IAudioProviderListener listener = providerListener;
                    if (listener != null) {
                        if (e instanceof AudioException) {
                            listener.onError((AudioException) e);
                        } else {
                            listener.onError(new AudioException(12104, "AudioRecord 录音过程发生错误 e==" + e.getMessage()));
                        }
                    }
                } finally {
                    // Cleared here as well, so an error exit also reports not recording and a
                    // later start is accepted.
                    running = false;
                    try {
                        if (audioRecord != null) {
                            audioRecord.stop();
                        }
                    } catch (Exception e) {
                        LogUtil.w("AudioRecorderDataProvider", "failed stop audioRecord", e);
                    }
                    // stop and release sit in separate try blocks, so release still runs when stop
                    // throws.
                    try {
                        LogUtil.i("AudioRecorderDataProvider", "release audioRecord");
                        if (audioRecord != null) {
                            audioRecord.release();
                        }
                    } catch (Exception e) {
                        LogUtil.e("AudioRecorderDataProvider", "failed release audioRecord", e);
                    }
                    // The listener is read before resetState clears it, so onStop still reaches
                    // it.
                    IAudioProviderListener listener = providerListener;
                    if (listener != null) {
                        listener.onStop();
                    }
                    resetState(AudioRecorderDataProvider.this);
                }
            }
        };
        // The Thread object is handed to the pool as a Runnable, so run executes on a pool thread.
        DefaultThreadCachePool.getInstance().execute(recordThread);
    }

    /**
     * 停止录音
     */
    @Override
    public synchronized void stop() {
        // Calling stop when not running returns at once.
        final boolean stopped = !running;

        if (stopped) {
            return;
        }

        running = false;
        try {
            if (recordThread != null) {
                recordThread.join();
            }
        } catch (InterruptedException e) {
            LogUtil.w("AudioRecorderDataProvider", "other interrupted while joining recorder thread", e);
            Thread.currentThread().interrupt();
        }
    }

}
