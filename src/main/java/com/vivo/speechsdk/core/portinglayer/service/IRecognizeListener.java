/*
 * Callbacks for one recognition session, covering recording, speech detection, audio and volume,
 * recognition and understanding results, errors and the end; VivoAsrClient delivers each one
 * through its UI handler.
 */
package com.vivo.speechsdk.core.portinglayer.service;

import android.os.Bundle;

import com.vivo.speechsdk.core.portinglayer.bean.AsrInfo;
import com.vivo.speechsdk.core.portinglayer.bean.NluInfo;

/**
 * Events of one recognition session.
 */
public interface IRecognizeListener {
    void onRecordStart();

    void onRecordEnd();

    void onSpeechStart();

    void onSpeechEnd();

    void onAudioProcess(byte[] data, int len);

    void onVolumeChanged(int volume);

    void onAsrResult(AsrInfo info);

    void onNluResult(NluInfo info);

    void onEvent(int id, Bundle bundle);

    void onError(int code, String msg);

    void onEnd();
}
