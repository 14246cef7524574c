/*
 * Records mono 16-bit PCM from the microphone on a Handler's thread and passes fixed-size buffers
 * to a listener. startRecord creates or reuses an AudioRecord and posts RecordTask. The task reads
 * until the volatile recording flag clears, either through stopRecord or a short read. Status
 * integers are sent to the listener at each stage. release either frees resources at once or, if a
 * read loop is running, leaves that to the loop's finally block.
 */
package com.vivo.accessibility.lib.audio.impl;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

import com.vivo.accessibility.lib.audio.AudioRecorderListener;
import com.vivo.accessibility.lib.audio.IAudioRecorder;
import com.vivo.accessibility.lib.util.Logit;

public class BaseAudioRecorder implements IAudioRecorder {
    public final String TAG = "BaseAudioRecorder";
    public final String PG_NAME = "com.vivo.accessibility";
    public AudioRecord audioRecord = null;
    public int sampleRate = 16000;
    public int channelConfig = AudioFormat.CHANNEL_IN_MONO;
    public int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    public int audioSource = MediaRecorder.AudioSource.MIC;
    /**
     * Bytes per read; at 16 kHz 16-bit mono, 1280 bytes is 640 samples, or 40 ms of audio.
     */
    public int bufferSize = 1280;
    public AudioRecorderListener listener;
    public Handler handler;
    /**
     * Volatile because stopRecord writes it on the caller's thread while RecordTask polls it on
     * the handler thread.
     */
    public volatile boolean recording = false;
    public RecordTask recordTask = new RecordTask();
    /**
     * Tells RecordTask to release the AudioRecord after its loop ends.
     */
    public boolean releaseRequested = false;


    public BaseAudioRecorder(Context context, Handler handler, AudioRecorderListener listener){
        this.handler = handler;
        this.listener = listener;
    }

    /**
     * These settings only take effect when audioRecord is null, because startRecord reuses an
     * existing instance.
     */
    public void configRecorder(int audioSource, int sampleRate,
                               int channelConfig, int audioFormat,
                               int buffSize) {
        this.audioSource = audioSource;
        this.sampleRate = sampleRate;
        this.channelConfig = channelConfig;
        this.audioFormat = audioFormat;
        this.bufferSize = buffSize;
    }

    public boolean isStartRecord(){
        return recording;
    }

    public void registListener(AudioRecorderListener listener){
        this.listener = listener;
    }

    @Override
    public void release() {
        // Sampled before stopRecord clears the flag, so it records whether a loop is still
        // running.
        boolean needReleaseResource = false;
        if (recording) {
            needReleaseResource = true;
        }
        // Set before stopping so the loop's finally block sees it and releases.
        releaseRequested = true;
        stopRecord();
        if (needReleaseResource) {
            // 录音线程正在录音，在录音线程释放录音资源
        } else {
            releaseResources();
            notifyStatus(3);
        }

    }

    @Override
    public boolean startRecord() {
        Logit.i(TAG, "startRecord mStartRecord:" + recording);
        // A second call while recording is a no-op that reports success.
        if (recording) {
            return true;
        }
        releaseRequested = false;
        boolean ret = true;
        if (handler != null) {
            notifyStatus(1);
            if (audioRecord == null) {
                audioRecord = new AudioRecord(audioSource, sampleRate,
                        channelConfig, audioFormat, bufferSize);
            }
            Logit.i(TAG, "startRecord===:" + audioRecord.getRecordingState());
            // Set before posting so the task's first check passes; a stopRecord between the two
            // makes the task skip reading.
            recording = true;
            ret = true;
            handler.post(recordTask);
        } else {
            ret = false;
            // Without a handler, status 5 is reported and nothing is created.
            notifyStatus(5);
            Logit.w(TAG, "startRecord error, executor is null!");
        }
        return ret;
    }

    @Override
    public boolean stopRecord() {
        Logit.d(TAG, "stopRecord");
        // Only clears the flag; the loop exits after its current read returns. Always returns
        // false.
        recording = false;
        return false;
    }

    public void releaseResources(){
        if (audioRecord != null) {
            audioRecord.release();
        }
        audioRecord = null;
        // Dropping handler means a later startRecord takes the no-handler branch and returns
        // false.
        listener = null;
        handler = null;
    }

    /**
     * 当子类和内部类有同名的方法时，在内部类调用子类方法的解决方案
     * 在内部和外部均可调用
     */
    public static void dispatchStatus(BaseAudioRecorder tts, int status){
        if (null!=tts.listener){
            tts.listener.onStatus(status);
        }
    }
    /**
     * 在外部类直接new内部类，且在内部类没有重名方法的调用时
     */
    public final void notifyStatus(int status) {
        if (listener != null) {
            listener.onStatus(status);
        }
    }

    /**
     * Runs on the handler's thread; status stays null unless the loop ends abnormally.
     */
    public class RecordTask implements Runnable {

        @Override
        public void run() {
            Integer status = null;
            try {
                Logit.i(TAG, "audioRecord startRecording ");
                dispatchStatus(BaseAudioRecorder.this, 2);
                if (recording) {
                    audioRecord.startRecording();
                    while (recording) {
                        // A fresh array on each pass, so the listener may keep the one it
                        // receives.
                        byte[] pcmByte = new byte[bufferSize];
                        int readBytes = audioRecord.read(pcmByte, 0, pcmByte.length);
                        // Only full buffers are delivered. A short count or a negative error code,
                        // for example 640 of 1280, ends the loop with status 6.
                        if (readBytes == pcmByte.length) {
                            if (listener != null) {
                                listener.onReceiveAudio(pcmByte, readBytes);
                            }
                        } else {
                            Logit.e(TAG, "readBytes: " + readBytes + " buffSize:" + pcmByte.length);
                            status = new Integer(6);
                            recording = false;
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception, including from startRecording, ends with status 5.
                status = new Integer(5);
                recording = false;
                Logit.e(TAG, "run exception", e);
            } finally {
                Logit.d(TAG, "AudioRecord stop begin!!!");
                try {
                    // Failures here are only logged, so the release and status steps below still
                    // run.
                    audioRecord.stop();//stop
                    Logit.d(TAG, "AudioRecord stop end!!!!!!!!");
                } catch (Exception e) {
                    Logit.e(TAG, "stop exception", e);
                }
                recording = false;
                // This is where a release() requested during recording actually frees the
                // AudioRecord.
                if (releaseRequested) {
                    releaseResources();
                }
                // With no error recorded, the final status is 3.
                dispatchStatus(BaseAudioRecorder.this, null != status ? status : 3);
            }
            Logit.i(TAG, "audioRecord release ");
        }
    }
}
