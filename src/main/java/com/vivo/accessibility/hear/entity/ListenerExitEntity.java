/*
 * Collects the values describing one ended listening session and flattens them into a string map
 * with convert2Maps. The string fields default to empty strings. clear restores those defaults and
 * zeroes the numbers so one instance can be reused for the next session.
 */
package com.vivo.accessibility.hear.entity;

import java.util.HashMap;
import java.util.Map;

public class ListenerExitEntity {

    //会话时长
    public long duration;

    /**
     * cNum is a long and sNum an int; they are exported as c_num and s_num.
     */
    public long cNum;

    public int sNum;

    public String type = "";

    //是否自动退出
    public String autoExit = "";

    //错误码
    public String errorCode = "";

    //退出原因
    public String reason = "";

    public long startTime;


    public void clear() {
        duration = 0;
        cNum = 0;
        sNum = 0;
        type = "";
        autoExit = "";
        errorCode = "";
        reason = "";
        startTime = 0;
    }

    /**
     * Builds a new HashMap with seven snake_case keys. Numbers pass through String.valueOf, so 0
     * becomes "0". startTime is left out. A string field set to null through its setter goes into
     * the map as a null value.
     */
    public Map<String, String> convert2Maps() {
        Map<String, String> maps = new HashMap<>();
        maps.put("duration", String.valueOf(getDuration()));
        maps.put("c_num", String.valueOf(getcNum()));
        maps.put("s_num", String.valueOf(getsNum()));
        maps.put("type", getType());
        maps.put("auto_exit", getAutoExit());
        maps.put("error_code", getErrorCode());
        maps.put("reason", getReason());
        return maps;
    }

    public String getAutoExit() {
        return autoExit;
    }

    public long getDuration() {
        return duration;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getReason() {
        return reason;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getType() {
        return type;
    }

    public long getcNum() {
        return cNum;
    }

    public int getsNum() {
        return sNum;
    }

    public void setAutoExit(String autoExit) {
        this.autoExit = autoExit;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setcNum(long cNum) {
        this.cNum = cNum;
    }

    public void setsNum(int sNum) {
        this.sNum = sNum;
    }
}
