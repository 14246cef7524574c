package com.vivo.speechsdk.core.vivospeech.asr.impl;

import android.os.Bundle;

import com.vivo.speechsdk.base.utils.LogUtil;
import com.vivo.speechsdk.core.portinglayer.service.IUpdateHotWordListener;
import com.vivo.speechsdk.core.vivospeech.asr.VivoRecognizeEngine;

/**
 * Recognition helper calls (hot words). The hot-word service is not part of this build: an
 * update is logged and goes nowhere.
 */
public class VivoAsrAssistClient {
    public final VivoRecognizeEngine engine;

    public VivoAsrAssistClient(VivoRecognizeEngine engine) {
        this.engine = engine;
    }

    public void updateHotWord(Bundle bundle, IUpdateHotWordListener listener) {
        LogUtil.w("VivoAsrAssistClient", "hot word update not available");
    }
}
