/*
 * Between start and stop, each byte chunk is turned into samples, checked by the shared detector,
 * passed on unchanged and followed by a speech or non-speech verdict. All three methods lock the
 * instance, so no chunk is checked while stop runs, and onVadStop fires at most once for each
 * start. The format and mode are only logged.
 */
package com.vivo.speechsdk.core.vivospeech.asr.audio.vad;

import com.vivo.speechsdk.base.utils.LogUtil;
import com.vivo.speechsdk.core.internal.exception.SpeechException;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Runs the voice detector over each piece of PCM (16-bit little-endian) between start and stop,
 * and tells the listener the data and whether it holds speech.
 */
public class VadProcess {
    private final IVadListener listener;
    private final String audioFormat;
    private final String mode;
    private volatile boolean running;

    public VadProcess(IVadListener listener, String audioFormat, String mode) {
        this.listener = listener;
        this.audioFormat = audioFormat;
        this.mode = mode;
    }

    public synchronized void start() {
        LogUtil.i("VadProcess", "start format=" + audioFormat + " mode=" + mode);
        running = true;
    }

    public synchronized void stop() {
        if (running) {
            running = false;
            listener.onVadStop();
        }
    }

    public synchronized void onCheckAudioData(byte[] data) {
        if (!running || data == null) {
            return;
        }
        // An odd trailing byte is dropped: 641 bytes give 320 samples.
        short[] samples = new short[data.length / 2];
        ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples);
        int result = VadModuleManagerExt.getInstance().check(samples);
        // A negative result becomes error 20010 and the chunk goes no further.
        if (result < 0) {
            listener.onVadError(new SpeechException(20010, "vad not initialized"));
            return;
        }
        listener.onVadData(data);
        if (result == VadCheck.RESULT_SPEECH) {
            listener.onVadSpeech();
        } else {
            listener.onVadNonSpeech();
        }
    }
}
