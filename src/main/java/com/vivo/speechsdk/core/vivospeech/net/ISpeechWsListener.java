/*
 * Callbacks for one ASR socket session: a handshake event, one result method for each kind of
 * result (recognition, synthesis, understanding, long audio), an error event and a close event.
 */
package com.vivo.speechsdk.core.vivospeech.net;

import com.vivo.speechsdk.core.internal.exception.ServerRemoteException;
import com.vivo.speechsdk.core.vivospeech.net.bean.WsAsrResult;
import com.vivo.speechsdk.core.vivospeech.net.bean.WsLasrResult;
import com.vivo.speechsdk.core.vivospeech.net.bean.WsNluResult;
import com.vivo.speechsdk.core.vivospeech.net.bean.WsResult;
import com.vivo.speechsdk.core.vivospeech.net.bean.WsTtsResult;
import com.vivo.speechsdk.core.vivospeech.net.exception.VivoNetException;

/**
 * Session-level events of the ASR socket.
 */
public interface ISpeechWsListener {
    void onHandshakeSuccess(WsResult result);

    void onAsrResult(WsAsrResult result);

    void onTtsResult(WsTtsResult result);

    void onNluResult(WsNluResult result);

    void onLasrResult(WsLasrResult result);

    /**
     * Takes a transport exception and a server exception side by side; the caller decides which
     * one is set.
     */
    void onError(VivoNetException netException, ServerRemoteException serverException);

    void onClosed();
}
