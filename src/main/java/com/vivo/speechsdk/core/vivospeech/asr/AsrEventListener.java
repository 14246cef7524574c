package com.vivo.speechsdk.core.vivospeech.asr;

import android.os.Bundle;

import com.vivo.speechsdk.core.internal.exception.ServerRemoteException;
import com.vivo.speechsdk.core.internal.exception.SpeechException;
import com.vivo.speechsdk.core.vivospeech.net.bean.WsAsrResult;
import com.vivo.speechsdk.core.vivospeech.net.bean.WsLasrResult;
import com.vivo.speechsdk.core.vivospeech.net.bean.WsNluResult;
import com.vivo.speechsdk.core.vivospeech.net.bean.WsResult;

/**
 * 识别过程事件监听
 */
public interface AsrEventListener {

    /**
     * 事件回调
     */
    void onEvent(int event, Bundle bundle);

    /**
     * asr 识别结果回调
     */
    void onAsrResult(WsAsrResult result);

    /**
     * nlu识别结果回调
     */
    void onNluResult(WsNluResult nluResult);

    /**
     * 长段语音识别结果回调
     */
    void onLasrResult(WsLasrResult chContent);

    /**
     * asr 开始回调
     */
    void onAsrStart();

    /**
     * 识别异常回调
     *
     * @param userDefineException 自定义错误
     * @param originServerData    服务器返回的错误信息
     */
    void onRecognizedError(SpeechException userDefineException, ServerRemoteException originServerData);

    /**
     * 识别结束回调
     */
    void onRecognizeEnd();

    /**
     * 录音中回调
     */
    void onRecording();

    /**
     * 识别请求start
     */
    void onRecognizeStart();


    /**
     * ws握手成功回调
     */
    void onWsShakeHandSuccess(WsResult wsResult);
}
