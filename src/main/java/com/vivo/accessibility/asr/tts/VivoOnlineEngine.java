/*
 * Drives the speech SDK's online text-to-speech engine. createSynthesise gets the engine and
 * initializes it, and each speak call builds a new client for one utterance, replacing the
 * previous one. SDK callbacks arrive on one shared listener, which forwards them to the adapter
 * from the latest speak, tagged with process type 1. Where the adapter takes an id, it also gets
 * the utterance id, which moves from pendingId to currentId when playback begins.
 */
package com.vivo.accessibility.asr.tts;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.vivo.accessibility.asr.utils.DevTestLog;
import com.vivo.accessibility.asr.utils.LogUtil;
import com.vivo.speechsdk.application.client.SpeechSdkClient;
import com.vivo.speechsdk.core.portinglayer.bean.TtsInfo;
import com.vivo.speechsdk.core.portinglayer.request.SpeechRequest;
import com.vivo.speechsdk.core.portinglayer.service.IInitializeListener;
import com.vivo.speechsdk.core.portinglayer.service.ISynthesizeListener;
import com.vivo.speechsdk.core.vivospeech.tts.VivoTtsEngine;
import com.vivo.speechsdk.core.vivospeech.tts.impl.VivoTtsClient;

/**
 * SpeechSdk Tts engine
 */

class VivoOnlineEngine implements BaseTtsEngine {
    /**
     * Null until the SDK returns an engine, and null again after init failure or destroyEngine;
     * speak and startWsConnection do nothing while it is null.
     */
    public VivoTtsEngine ttsEngine;
    /**
     * Client for the latest utterance only; pause, resume, stop and isSpeaking act on it and do
     * nothing when it is null.
     */
    public VivoTtsClient ttsClient;
    public SynthesiseSpeakAdapter speakAdapter;
    /**
     * Id from the latest speak whose playback has not begun; -1 when there is none.
     */
    public long pendingId = -1;
    public long currentId = -1;

    public final ISynthesizeListener synthesiseListener = new ISynthesizeListener() {

        @Override
        public void onBufferProgress(int progress, int beginPos, int endPos, String info) {
            if (null != speakAdapter) {
                speakAdapter.onBufferProgress(getProcessType(), progress, beginPos, endPos, info);
            }
        }

        @Override
        public void onEnd() {
            DevTestLog.data("TTS -complete- : type=" + getProcessType());
            if (null != speakAdapter) {
                speakAdapter.onEnd(getProcessType());
            }
        }

        @Override
        public void onError(int errorCode, String info) {
            // An error during playback goes to the playing id, otherwise to the waiting one; for
            // example, speak with id 7 that fails before onPlayBegin reports 7 from pendingId,
            // then clears it.
            if (currentId != -1) {
                if (null != speakAdapter) {
                    speakAdapter.onError(getProcessType(), errorCode, info, currentId);
                }
                currentId = -1;
            } else {
                if (null != speakAdapter) {
                    speakAdapter.onError(getProcessType(), errorCode, info, pendingId);
                }
                pendingId = -1;
            }
        }

        @Override
        public void onEvent(int id, Bundle info) {
            if (null != speakAdapter) {
                speakAdapter.onEvent(getProcessType(), id, info);
            }
        }

        @Override
        public void onPlayBegin() {
            // Promotes the waiting id: with pendingId 7, currentId becomes 7 and pendingId becomes
            // -1, so later progress and completion events report 7.
            currentId = pendingId;
            pendingId = -1;
            if (null != speakAdapter) {
                speakAdapter.onPlayBegin(getProcessType(), currentId);
            }
            DevTestLog.data("TTS -start-");
        }

        @Override
        public void onPlayCompleted() {
            DevTestLog.data("TTS -end-");
            if (null != speakAdapter) {
                speakAdapter.onPlayCompleted(getProcessType(), currentId);
            }
            currentId = -1;
        }

        @Override
        public void onPlayProgress(int currentMs, int totalMs, int progress) {
            if (null != speakAdapter) {
                speakAdapter.onPlayProgress(getProcessType(), currentId, currentMs, totalMs, progress);
            }
        }

        @Override
        public void onTtsData(TtsInfo info) {
            if (null != speakAdapter) {
                // Audio data can arrive before onPlayBegin, so the waiting id is copied to label
                // it, and pendingId is left set.
                if (pendingId != -1) {
                    currentId = pendingId;
                }
                speakAdapter.onTtsData(getProcessType(), currentId, new TtsInfomation(info));
            }
        }

        @Override
        public void onSpeakPaused() {
            if (null != speakAdapter) {
                speakAdapter.onSpeakPaused(getProcessType());
            }
        }

        @Override
        public void onSpeakResumed() {
            if (null != speakAdapter) {
                speakAdapter.onSpeakResumed(getProcessType());
            }
        }
    };

    public VivoOnlineEngine() {
    }

    /**
     * TextUtils.equals treats null as unequal, so null selects the regular pair. Sample rate and
     * volume are also written, replacing any earlier values for those keys.
     */
    public static void putBundleData(Bundle bundle, String appIdType) {
        String vivoAppId;
        String vivoAppKey;
        if (TextUtils.equals(appIdType, "a11y_test")) {
            vivoAppId = "YOUR_TEST_APP_ID";
            vivoAppKey = "YOUR_TEST_APP_KEY";
        } else {
            vivoAppId = "YOUR_APP_ID";
            vivoAppKey = "YOUR_APP_KEY";
        }
        bundle.putInt("key_sample_rate", 24000);
        bundle.putInt("key_volume", 50);
        bundle.putString("key_appid", vivoAppId);
        bundle.putString("key_appkey", vivoAppKey);
    }

    @Override
    public void createSynthesise(Context context, final ISynthesiseInitListener initListener) {
        Bundle bundle = new Bundle();
        bundle.putInt("key_ping_interval", 70000);
        bundle.putBoolean("key_keep_alive_enable", true);
        bundle.putInt("key_sample_rate", 24000);
        // If the factory returns no engine, ttsEngine stays null, so isInit is false and speak
        // returns false.
        ttsEngine = (VivoTtsEngine) SpeechSdkClient.getVivoCoreEngineFactory().getTtsEngine("type_engine_tts_online");
        if (null != ttsEngine) {
            ttsEngine.init(bundle, new IInitializeListener() {
                @Override
                public void onInitFailed(int errCode, String errInfo) {
                    // Clearing the engine makes isInit false and turns later speak calls into
                    // no-ops that return false.
                    ttsEngine = null;
                    initListener.onInitFailed(getProcessType(), errCode, errInfo);
                }

                @Override
                public void onInitSuccess() {
                    initListener.onInitSuccess(getProcessType());
                }
            });
        }
    }

    @Override
    public void destroyEngine() {
        if (ttsEngine != null) {
            ttsEngine.destroyEngine();
            ttsEngine = null;
        }

        if (ttsClient != null) {
            ttsClient.destroy();
            ttsClient = null;
        }
    }

    @Override
    public int getProcessType() {
        return 1;
    }

    @Override
    public boolean isInit() {
        return ttsEngine != null && ttsEngine.isInit();
    }

    @Override
    public boolean isSpeaking() {
        return ttsClient != null && ttsClient.isSpeaking();
    }

    @Override
    public void pause() {
        if (ttsClient != null) {
            ttsClient.pause();
        }
    }

    @Override
    public void resume() {
        if (ttsClient != null) {
            ttsClient.resume();
        }
    }

    @Override
    public boolean speak(RoleConfig roleConfig, SynthesiseSpeakAdapter speakAdapter) {
        boolean result = false;
        // With no engine, this returns false and leaves the adapter and both ids unchanged.
        if (ttsEngine != null) {
            // Only one client exists at a time: the previous utterance is stopped and its client
            // destroyed before the new request is built.
            if (ttsClient != null) {
                ttsClient.stop();
                ttsClient.destroy();
                ttsClient = null;
            }
            this.speakAdapter = speakAdapter;
            SpeechRequest request = new SpeechRequest();
            pendingId = roleConfig.getId();
            Bundle bundle = new Bundle();
            bundle.putInt("key_tts_time_out", 5000);
            bundle.putInt("key_audio_stream_type", roleConfig.getStreamType());
            String vivoAppIdType = roleConfig.getVivoAppIdType();
            roleConfig.getSpeaker();
            // Credentials come from the config's app id type; speed, text, speaker, sound and
            // focus flags are added afterwards.
            putBundleData(bundle, vivoAppIdType);
            bundle.putInt("key_speed", roleConfig.getSpeed());
            bundle.putString("key_text", roleConfig.getText());
            bundle.putString("key_speaker", roleConfig.getSpeaker());
            bundle.putBoolean("key_is_play_sound", roleConfig.isPlaySound());
            bundle.putBoolean("key_audio_focus", roleConfig.isRequestFocus());
            bundle.putInt("key_ping_interval", 70000);
            bundle.putBoolean("key_keep_alive_enable", true);
            request.putBundle(bundle);
            ttsClient = ttsEngine.newTtsClient(request, synthesiseListener);
            int ttsResult = ttsClient.speak();
            LogUtil.d("VivoOnlineEngine", "current tts engine is vivo online , speak result code is " + ttsResult);
            // True only means the SDK accepted the request with code 0; how playback turns out
            // comes through the listener.
            result = ttsResult == 0;
        }

        return result;
    }

    @Override
    public void startWsConnection(String appIdType) {
        if (ttsEngine != null) {
            Bundle bundle = new Bundle();
            putBundleData(bundle, appIdType);
            // The config is set before startTtsWsConnection is called, and nothing happens when
            // there is no engine.
            ttsEngine.setConfigParams(bundle);
            ttsEngine.startTtsWsConnection();
        }
    }

    @Override
    public void stop() {
        if (ttsClient != null) {
            ttsClient.stop();
        }
    }
}
