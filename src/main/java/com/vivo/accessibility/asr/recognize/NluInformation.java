/*
 * Wraps an SDK NLU result and yields its text, or an empty string when no result is held.
 */
package com.vivo.accessibility.asr.recognize;

import com.vivo.speechsdk.core.portinglayer.bean.NluInfo;

public class NluInformation {
    public final NluInfo nluInfo;

    public NluInformation(NluInfo nluInfo) {
        this.nluInfo = nluInfo;
    }

    public String getNluString() {
        return nluInfo != null ? nluInfo.getNluInfo() : "";
    }
}
