/*
 * Request-level callbacks that deliver messages already parsed as AbsWsMsgResult. An implementer
 * checks the subclass, such as WsAsrResult, to read the payload.
 */
package com.vivo.speechsdk.core.vivospeech.net;

import com.vivo.speechsdk.core.internal.exception.ServerRemoteException;
import com.vivo.speechsdk.core.vivospeech.net.bean.AbsWsMsgResult;
import com.vivo.speechsdk.core.vivospeech.net.exception.VivoNetException;

/**
 * Parsed protocol events of one request.
 */
public interface IWsListener {
    void onOpen();

    void onClosing(int code, String reason);

    void onClosed();

    void onError(VivoNetException netException, ServerRemoteException serverException);

    void onMessage(AbsWsMsgResult result);
}
