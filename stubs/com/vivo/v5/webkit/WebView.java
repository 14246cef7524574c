/*
 * Stand-in for the device maker's V5 web engine (com.vivo.v5.webkit.WebView): the platform's
 * android.webkit.WebView.
 */
package com.vivo.v5.webkit;

import android.content.Context;

public class WebView extends android.webkit.WebView {

    public WebView(Context context) {
        super(context);
    }
}
