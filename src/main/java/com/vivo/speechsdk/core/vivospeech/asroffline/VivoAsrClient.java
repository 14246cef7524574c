/*
 * Binds one recognition request and listener to a shared IoThreadTask session and forwards start,
 * audio feeding, stop and cancel to it. The constructor captures the request's bundle and records
 * in it whether the built-in recorder should be used. startRecognize passes that bundle and the
 * listener to the session, and the int results are the session's own return values.
 */
package com.vivo.speechsdk.core.vivospeech.asroffline;

import android.os.Bundle;

import com.vivo.speechsdk.base.utils.LogUtil;
import com.vivo.speechsdk.core.portinglayer.request.RecognizeRequest;
import com.vivo.speechsdk.core.portinglayer.service.IRecognizeListener;

/**
 *离线识别Client
 */
public class VivoAsrClient {

    public final IoThreadTask session;
    public final IRecognizeListener listener;
    public final Bundle params;

    public VivoAsrClient(IoThreadTask session, RecognizeRequest request, IRecognizeListener listener) {
        this.session = session;
        this.listener = listener;
        this.params = request.getBundle();
        // True when the request supplies no default audio provider, e.g. a null provider stores
        // key_inner_recorder = true in params before start reads it.
        boolean replaceDefaultAudioSource = request.getDefaultAudioProvider() == null;
        params.putBoolean("key_inner_recorder", replaceDefaultAudioSource);
    }

    /**
     * 停止识别
     */
    public int stopRecognize() {
        LogUtil.d("VivoAsrClient", "stopRecognize");
        return session.stop();
    }

    /**
     * 喂音频数据
     * @param data 音频数据
     * @param length 长度
     */
    public void feedAudioData(byte[] data, int length) {
        LogUtil.d("VivoAsrClient", "feedAudioData");
        session.feedAudioData(data, length);
    }


    /**
     * 开始识别
     */
    public int startRecognize() {
        LogUtil.d("VivoAsrClient", "startRecognize");
        return session.start(params, listener);
    }


    /**
     * 取消识别
     */
    public int cancelRecognize() {
        LogUtil.d("VivoAsrClient", "cancelRecognize");
        return session.cancel();
    }

}
