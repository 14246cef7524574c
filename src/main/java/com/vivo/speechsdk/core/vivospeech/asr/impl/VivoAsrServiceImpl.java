/*
 * Runs one recognition session. start builds a new AsrRecognizer from the config, attaches the
 * event listener and callback, marks the job as recording and starts it. stop and cancel pass
 * through to that recognizer and do nothing before the first start. destroyJob cancels and then
 * marks the job destroyed.
 */
package com.vivo.speechsdk.core.vivospeech.asr.impl;

import com.vivo.speechsdk.core.vivospeech.asr.AsrEventListener;
import com.vivo.speechsdk.core.vivospeech.asr.AsrJob;
import com.vivo.speechsdk.core.vivospeech.asr.AsrRecognizer;
import com.vivo.speechsdk.core.vivospeech.asr.RecognizeCallback;

/**
 * One online recognition session: the job's state and the recognizer that runs it.
 */
public class VivoAsrServiceImpl extends AsrJob {
    public AsrRecognizer recognizer;

    /**
     * The listener and callback are assigned before recognizer.start, so they are already in place
     * when it runs.
     */
    public synchronized void start(AsrRecognizer.RecognizeConfig config, AsrEventListener eventListener,
                                   RecognizeCallback callback) {
        recognizer = new AsrRecognizer(config);
        recognizer.eventListener = eventListener;
        recognizer.recognizeCallback = callback;
        setState(STATE_RECORDER_START);
        recognizer.start();
    }

    public synchronized void stop() {
        if (recognizer != null) {
            recognizer.stop();
        }
    }

    public synchronized void cancel() {
        if (recognizer != null) {
            recognizer.cancel();
        }
    }

    @Override
    public void destroyJob() {
        cancel();
        setState(STATE_RECOGNIZE_DESTROY);
    }
}
