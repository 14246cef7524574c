/*
 * An immutable envelope that the ASR, long-audio, NLU and synthesis messages extend. Each subclass
 * passes these fields up through this constructor.
 */
package com.vivo.speechsdk.core.vivospeech.net.bean;

/**
 * The common envelope of an ASR server message.
 */
public class WsResult extends AbsWsMsgResult {
    private final String action;
    private final int code;
    private final String type;
    private final String desc;
    private final String sid;
    private final boolean isFinish;
    private final int vadCode;

    public WsResult(String action, int code, String type, String desc, String sid, boolean isFinish, int vadCode) {
        this.action = action;
        this.code = code;
        this.type = type;
        this.desc = desc;
        this.sid = sid;
        this.isFinish = isFinish;
        this.vadCode = vadCode;
    }

    public String getAction() {
        return action;
    }

    public int getCode() {
        return code;
    }

    public String getSid() {
        return sid;
    }

    public int getVadCode() {
        return vadCode;
    }

    /**
     * Prints every field, including type, desc and isFinish, which have no getter, so one log line
     * shows the whole envelope.
     */
    @Override
    public String toString() {
        return "WsResult{action='" + action + "', code=" + code + ", type='" + type + "', desc='" + desc
                + "', sid='" + sid + "', isFinish=" + isFinish + ", vadCode=" + vadCode + '}';
    }
}
