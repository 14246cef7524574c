/*
 * Gathers the values reported when a TTS playback ends and turns them into a string map for
 * reporting. type, result, interruptType and reason are write-once: their setters take effect only
 * while the field is null or empty, and errorCode only while it is still -1, so the first cause
 * recorded for a playback is kept. clear() reopens these fields for the next playback, while proId
 * and duration have plain setters.
 */
package com.vivo.accessibility.lib.entity;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 用来记录Tts播报结束的上报数据信息
 */
public class TtsEndEntity {
    /**
     * A duration of 0 means "not measured"; convert2Maps leaves the duration key out for it.
     */
    public static final long TTS_TIME_DEFAULT = 0L;
    public long proId;
    public String type;
    public String result;
    // 播报被打断时为打断类型
    public String interruptType;
    public long duration = TTS_TIME_DEFAULT;
    public int errorCode = -1; // -1表示数据无效
    public String reason;

    /**
     * Resets to empty strings rather than null, so the write-once setters accept new values again.
     * duration is not reset, so the last value stays until setDuration is called.
     */
    public void clear() {
        proId = 0L;
        type = "";
        result = "";
        interruptType = "";
        errorCode = -1;
        reason = "";
    }

    /**
     * Every key except duration is always present; fields never set on a fresh object are null and
     * go into the HashMap as null values. interrupt_type is filled only when result is exactly
     * "interrupt": result "interrupt" with interruptType "user" gives "user", while result "end"
     * gives "". error_code is sent as "-1" when no error was recorded. duration is added only when
     * above 0.
     */
    public Map<String, String> convert2Maps(boolean shortCut, int waitShortCutCount) {
        Map<String, String> appReportData = new HashMap<>();
        appReportData.put("pro_id", String.valueOf(getProId()));
        appReportData.put("type", getType());
        appReportData.put("result", getResult());
        appReportData.put("interrupt_type", TextUtils.equals(result, "interrupt") ? getInterruptType() : "");
        appReportData.put("error_code", String.valueOf(errorCode));
        appReportData.put("reason", getReason());
        appReportData.put("is_sl_scr", shortCut ? "true" : "false");
        appReportData.put("wait_s_num", String.valueOf(waitShortCutCount));
        if (getDuration() > 0) {
            appReportData.put("duration", String.valueOf(getDuration()));
        }
        return appReportData;
    }

    public long getDuration() {
        return duration;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getInterruptType() {
        return interruptType;
    }

    public long getProId() {
        return proId;
    }

    public String getReason() {
        return reason;
    }

    public String getResult() {
        return result;
    }

    public String getType() {
        return type;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setErrorCode(int errorCode) {
        // First error wins: setErrorCode(5) then setErrorCode(7) leaves 5 until clear() puts -1
        // back.
        if (this.errorCode == -1) {
            this.errorCode = errorCode;
        }
    }

    public void setInterruptType(String interruptType) {
        if (TextUtils.isEmpty(this.interruptType)) {
            this.interruptType = interruptType;
        }
    }

    public void setProId(long proId) {
        this.proId = proId;
    }

    public void setReason(String reason) {
        if (TextUtils.isEmpty(this.reason)) {
            this.reason = reason;
        }
    }

    public void setResult(String result) {
        // Same rule for the strings: setResult("interrupt") followed by setResult("end") keeps
        // "interrupt".
        if (TextUtils.isEmpty(this.result)) {
            this.result = result;
        }
    }

    public void setType(String type) {
        if (TextUtils.isEmpty(this.type)) {
            this.type = type;
        }
    }
}
