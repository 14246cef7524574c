/*
 * Stand-in for the device maker's web-view engine (com.vivo.ic.multiwebview.CommonJsBridge): the
 * object a page reaches as window.AppWebClient; invoke(name, args, callbackId) calls the named
 * method, which the app overrides.
 */
package com.vivo.ic.multiwebview;

import android.util.Log;
import android.webkit.JavascriptInterface;

public class CommonJsBridge {

    public static final String NAME = "AppWebClient";

    @JavascriptInterface
    public void invoke(String method, String args, String cbid) {
        if ("login".equals(method)) {
            login(args, cbid);
        } else if ("share".equals(method)) {
            share(args, cbid);
        } else if ("webViewFull".equals(method)) {
            webViewFull(args, cbid);
        } else {
            Log.w("CommonJsBridge", "no such method: " + method);
        }
    }

    public void login(String args, String cbid) {
    }

    public void share(String args, String cbid) {
    }

    public void webViewFull(String args, String cbid) {
    }
}
