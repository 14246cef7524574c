package com.vivo.accessibility.asr.recognize;

import com.vivo.speechsdk.core.portinglayer.bean.AsrInfo;

/**
 * One recognition result handed to the app.
 */
public class AsrInformation {
    public final AsrInfo asrInfo;

    public AsrInformation(AsrInfo asrInfo) {
        this.asrInfo = asrInfo;
    }

    public String getText() {
        return asrInfo != null ? asrInfo.getText() : "";
    }

    /**
     * 0 marks a final sentence; a result without text info gives -1.
     */
    public int getTextType() {
        if (asrInfo == null || asrInfo.getTextInfo() == null) {
            return -1;
        }
        return asrInfo.getTextInfo().getTextType();
    }

    public boolean isLast() {
        return asrInfo != null && asrInfo.isLast();
    }
}
