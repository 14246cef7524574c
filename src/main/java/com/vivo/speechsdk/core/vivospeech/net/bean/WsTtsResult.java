package com.vivo.speechsdk.core.vivospeech.net.bean;

/**
 * A synthesis result carried on the ASR socket.
 */
public class WsTtsResult extends WsResult {
    public WsTtsResult(String action, int code, String type, String desc, String sid, boolean isFinish, int vadCode) {
        super(action, code, type, desc, sid, isFinish, vadCode);
    }
}
