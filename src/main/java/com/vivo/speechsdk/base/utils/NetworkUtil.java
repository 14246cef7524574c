/*
 * isNetWorkAvailable returns true only when three things all hold: the app's switch is on, the ASR
 * core has a context, and the active network reports that it is connected. If any of these is
 * missing, the result is false.
 */
package com.vivo.speechsdk.base.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.vivo.speechsdk.core.vivospeech.asr.VivoAsrSpeechCore;

/**
 * Network state as the SDK sees it: the app's switch (SpeechSdk.setNetEnable) and the device's
 * active network.
 */
public class NetworkUtil {
    /**
     * volatile ensures that a change made by setNetEnable on one thread is seen by checks running
     * on another.
     */
    private volatile boolean netEnable = true;

    private static class Holder {
        static final NetworkUtil INSTANCE = new NetworkUtil();
    }

    public static NetworkUtil getInstance() {
        return Holder.INSTANCE;
    }

    public void setNetEnable(boolean enable) {
        netEnable = enable;
    }

    public boolean isNetWorkAvailable() {
        if (!netEnable) {
            return false;
        }
        // Until VivoAsrSpeechCore has a context, the network counts as unavailable.
        Context context = VivoAsrSpeechCore.getContext();
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
