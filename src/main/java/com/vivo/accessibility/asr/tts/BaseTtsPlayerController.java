/*
 * Keeps one online TTS engine for a subclass that does the actual playing, with its init state
 * held in a shared status object. A speech SDK init success leads to createVivoOnlineTts, which
 * builds the engine through TtsFactory with id 1. The engine's own init callback then marks the
 * status INITIALIZED and replays the stored pendingText, playPosition and speakAdapter through the
 * abstract playTts. Stopping and the speaking check do nothing until that state is reached.
 */
package com.vivo.accessibility.asr.tts;

import android.content.Context;

import com.vivo.accessibility.asr.ISpeechSdkInitListener;
import com.vivo.accessibility.asr.SdkStatus;
import com.vivo.accessibility.asr.control.BaseEngineController;
import com.vivo.accessibility.lib.util.Logit;

/**
 * 描述: 播放类的封装，作为tts播放时候的控制类
 */

public abstract class BaseTtsPlayerController extends BaseEngineController {

    public Context context;
    /**
     * Written from both listener callbacks and read by callers, so it is volatile; INITIALIZED is
     * the only state in which stopTts and ttsIsSpeaking touch the engine.
     */
    public volatile SdkStatus.TtsInitStatus ttsStatus;
    public BaseTtsEngine ttsEngine;

    public String voiceName = "yige";
    public SynthesiseSpeakAdapter speakAdapter;
    /**
     * The text, position and adapter stored here are what synthesiseInitListener replays once the
     * engine is ready; only an init failure clears pendingText.
     */
    public String pendingText;
    public long playPosition;

    public BaseTtsPlayerController(Context context) {
        this.context = context;
        ttsStatus = new SdkStatus.TtsInitStatus();
    }

    public abstract void destroy();

    public void createVivoOnlineTts() {
        // Any previous engine is destroyed first, and taken out of the factory, so the build
        // below does not hand it back; the controller holds only one engine at a time.
        if (ttsEngine != null) {
            TtsFactory.destroyEngine(1);
        }
        ttsEngine = TtsFactory.buildTtsEngine(context, 1, synthesiseInitListener);
    }

    public ISpeechSdkInitListener sdkInitListener = new ISpeechSdkInitListener() {
        @Override
        public void onInitSuccess() {
            // A stale status is corrected first: if no init is in progress but the engine is
            // missing or not initialized, for example INITIALIZED with a null engine, the status
            // drops to UNINITIALIZED so the check below rebuilds it.
            if (ttsStatus.getTtsInitStatus() != SdkStatus.INITIALIZING) {
                if (ttsEngine == null || !ttsEngine.isInit()) {
                    ttsStatus.setTtsInitStatus(SdkStatus.UNINITIALIZED);
                    Logit.d("TtsPlayerController", "reset TtsInitStatus");
                }
            }
            if (ttsStatus.getTtsInitStatus() == SdkStatus.UNINITIALIZED) {
                createVivoOnlineTts();
            }
        }

        @Override
        public void onInitFailed(int code, String msg) {
            Logit.i("TtsPlayerController", "onInitFailed code:" + code + " msg:" + msg);
        }
    };


    public ISynthesiseInitListener synthesiseInitListener = new ISynthesiseInitListener() {
        @Override
        public void onInitSuccess(int engine) {
            Logit.d("TtsPlayerController", "tts init success");
            // If the callback arrives while ttsEngine is still null, the engine is fetched from
            // the factory by the same id 1 used to build it.
            if (ttsEngine == null) {
                ttsEngine = TtsFactory.findTtsEngine(1);
            }
            ttsStatus.setTtsInitStatus(SdkStatus.INITIALIZED);
            // pendingText is passed even when it is null, so playTts implementations receive that
            // null as it is.
            playTts(pendingText, playPosition, speakAdapter);
        }

        @Override
        public void onInitFailed(int engine, int subEngine, String msg) {
            ttsStatus.setTtsInitStatus(SdkStatus.UNINITIALIZED);
            pendingText = null;
        }
    };


    /**
     * 停止Tts服务
     */
    public void stopTts() {
        // Both the engine and the INITIALIZED state are required, so a stop during init is
        // ignored.
        if (ttsEngine != null && ttsStatus.getTtsInitStatus() == SdkStatus.INITIALIZED) {
            Logit.d("TtsPlayerController", "stop tts ");
            ttsEngine.stop();
        }
    }

    public boolean ttsIsSpeaking() {
        if (this.ttsEngine == null
                || this.ttsStatus.getTtsInitStatus() != SdkStatus.INITIALIZED) {
            return false;
        }
        return ttsEngine.isSpeaking();
    }


    public abstract void playTts(String text, long pos, SynthesiseSpeakAdapter adapter);

}
