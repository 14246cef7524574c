/*
 * Callbacks for one synthesis session: playback start, progress, pause, resume and completion,
 * buffering progress, each chunk of synthesized audio as a TtsInfo, extra events, errors and the
 * end.
 */
package com.vivo.speechsdk.core.portinglayer.service;

import android.os.Bundle;

import com.vivo.speechsdk.core.portinglayer.bean.TtsInfo;

/**
 * Events of one synthesis session.
 */
public interface ISynthesizeListener {
    void onPlayBegin();

    void onPlayCompleted();

    void onPlayProgress(int percent, int beginPos, int endPos);

    void onBufferProgress(int progress, int beginPos, int endPos, String info);

    void onTtsData(TtsInfo info);

    void onSpeakPaused();

    void onSpeakResumed();

    void onEvent(int id, Bundle bundle);

    void onError(int code, String msg);

    void onEnd();
}
