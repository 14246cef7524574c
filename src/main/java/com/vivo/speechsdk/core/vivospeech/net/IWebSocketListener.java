/*
 * Socket-level callbacks. Text frames and binary frames arrive through separate onMessage
 * overloads.
 */
package com.vivo.speechsdk.core.vivospeech.net;

/**
 * Raw socket events of one WebSocketConnection.
 */
public interface IWebSocketListener {
    void onOpen();

    void onMessage(String text);

    void onMessage(byte[] data);

    void onClosing(int code, String reason);

    void onClosed(int code, String reason);

    void onFailure(Throwable t, int httpCode, String httpMsg);
}
