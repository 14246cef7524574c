/*
 * Implements the three INetLatencyListener callbacks for message duration, pong receipt and ping
 * sending.
 */
package com.vivo.speechsdk.core.vivospeech.net.websocket;

class NetQualityMonitor$1 implements INetLatencyListener {
    @Override
    public final void onMessage(long dur) {
        throw null;
    }

    @Override
    public final void onPong(String s) {
        throw null;
    }

    @Override
    public final void onPing(boolean detect, String id) {
        throw null;
    }
}
