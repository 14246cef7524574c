/*
 * Stand-in for the device maker's V5 web engine loader (com.vivo.v5.webkit.V5Loader). The stand-in
 * engine is the platform's WebView: loading succeeds (error code 0) when the device has a WebView
 * package, else the code is 1; -1 means not loaded yet.
 */
package com.vivo.v5.webkit;

import android.content.Context;
import android.util.Log;

public class V5Loader {

    private static volatile int sErrorCode = -1;

    public static int getErrorCode() {
        return sErrorCode;
    }

    public static void loadV5(Context context) {
        boolean hasWebView;
        try {
            hasWebView = android.webkit.WebView.getCurrentWebViewPackage() != null;
        } catch (RuntimeException e) {
            hasWebView = false;
        }
        sErrorCode = hasWebView ? 0 : 1;
        Log.i("V5Loader", "load for " + context.getPackageName() + ": " + sErrorCode);
    }

    public static boolean useV5() {
        return sErrorCode == 0;
    }
}
