/*
 * Holds one ASR or TTS message: its id, text, type, playback progress, modification time,
 * description, status and whether it is the last ASR sentence, all as public fields with getters
 * and setters. The two nested @IntDef annotations limit msgType and status to their listed
 * constants at compile time only, because they are source-retained and nothing checks the values
 * at run time. Subclasses supply the concrete type, and of the two filling constructors one sets
 * desc and the other sets status.
 */
package com.vivo.accessibility.lib.entity;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Objects;

/**
 * Equality uses only the exact class, msgId, msgType and modifyTime, so two messages with
 * different text, desc or status still compare equal. The hash uses the same fields.
 */
public abstract class BaseMessage {
    /**
     * 消息Id
     */
    public int msgId;
    /**
     * 消息文本内容
     */
    public String msgContent = "";
    /**
     * 消息类型
     */
    @MsgType public int msgType = MsgType.MSG_TYPE_ASR;
    /**
     * 播放时间
     */
    public int playProgress;
    /**
     * 修改更新时间
     */
    public long modifyTime;
    /**
     * 描述
     */
    public String desc = "";
    /**
     * 状态
     */
    @MsgStatus public int status;

    /**
     * 是否是最后一句话
     */
    public boolean isLastAsr = true;

    /**
     * The values do not follow the order of a correction: MSG_SUCCESS is 0, which is also the
     * default of status, so a message built by the no-arg or the desc constructor reads as
     * MSG_SUCCESS.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({MsgStatus.MSG_LOADING, MsgStatus.MSG_SUCCESS, MsgStatus.MSG_FAIL, MsgStatus.MSG_PORN_PASS, MsgStatus.MSG_PORN_FAIL})
    public @interface MsgStatus {
        // 语音矫错中
        int MSG_LOADING = 10;
        // 语音矫正成功
        int MSG_SUCCESS = 0;
        // 语音矫正失败
        int MSG_FAIL = 20;
        // 图像识别成功
        int MSG_PORN_PASS = 1;
        // 图像识别失败
        int MSG_PORN_FAIL = 2;
    }

    /**
     * MSG_TYPE_ASR (1) is also the field default, so a message whose type is never set counts as
     * ASR.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({MsgType.MSG_TYPE_ASR, MsgType.MSG_TYPE_TTS})
    public @interface MsgType {
        int MSG_TYPE_ASR = 1;
        int MSG_TYPE_TTS = 2;
    }


    /**
     * Keeps every field default: msgId 0, empty content and desc, ASR type, status 0 and isLastAsr
     * true.
     */
    public BaseMessage() {
    }

    /**
     * msgId is not set here and stays 0 until setMsgId; status stays 0, i.e. MSG_SUCCESS.
     */
    public BaseMessage(String msgContent, @MsgType int msgType, int playProgress, long modifyTime, String desc) {
        this.msgContent = msgContent;
        this.msgType = msgType;
        this.playProgress = playProgress;
        this.modifyTime = modifyTime;
        this.desc = desc;
    }

    /**
     * desc keeps its default empty string here, and msgId stays 0.
     */
    public BaseMessage(String msgContent, @MsgType int msgType, int playProgress, long modifyTime, @MsgStatus int status) {
        this.msgContent = msgContent;
        this.msgType = msgType;
        this.playProgress = playProgress;
        this.modifyTime = modifyTime;
        this.status = status;
    }

    public String getDesc() {
        return desc;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public int getMsgId() {
        return msgId;
    }

    @MsgType
    public int getMsgType() {
        return msgType;
    }

    public int getPlayProgress() {
        return playProgress;
    }

    @MsgStatus
    public int getStatus() {
        return status;
    }


    public boolean isLastAsr() {
        return isLastAsr;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setLastAsr(boolean lastAsr) {
        isLastAsr = lastAsr;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    /**
     * msgId, msgType and modifyTime feed equals and hashCode, so changing any of them while the
     * message sits in a HashSet or is a HashMap key leaves it under the wrong hash.
     */
    public void setMsgId(int msgId) {
        this.msgId = msgId;
    }

    public void setMsgType(@MsgType int msgType) {
        this.msgType = msgType;
    }

    public void setPlayProgress(int playProgress) {
        this.playProgress = playProgress;
    }

    public void setStatus(@MsgStatus int status) {
        this.status = status;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BaseMessage that = (BaseMessage) o;
        return msgId == that.msgId && msgType == that.msgType && modifyTime == that.modifyTime;
    }

    @Override
    public int hashCode() {
        return Objects.hash(msgId, msgType, modifyTime);
    }
}
