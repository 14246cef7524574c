package com.vivo.speechsdk.core.vivospeech.lasr.listener;

import com.vivo.speechsdk.core.portinglayer.service.IInitializeListener;

/**
 * Passes the long-audio engine's init result on to the caller's listener, when one was given.
 */
public class LasrInitListener implements IInitializeListener {
    public final IInitializeListener listener;

    public LasrInitListener(IInitializeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onInitSuccess() {
        if (listener != null) {
            listener.onInitSuccess();
        }
    }

    @Override
    public void onInitFailed(int code, String msg) {
        if (listener != null) {
            listener.onInitFailed(code, msg);
        }
    }
}
