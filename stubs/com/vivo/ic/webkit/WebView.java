/*
 * Stand-in for the device maker's web-view engine (com.vivo.ic.webkit.WebView): the platform's
 * android.webkit.WebView.
 */
package com.vivo.ic.webkit;

import android.content.Context;
import android.util.AttributeSet;

public class WebView extends android.webkit.WebView {

    public WebView(Context context) {
        super(context);
    }

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
