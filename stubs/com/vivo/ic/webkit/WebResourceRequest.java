/*
 * Stand-in for the device maker's web-view engine (com.vivo.ic.webkit.WebResourceRequest): hands on
 * to the platform's android.webkit.WebResourceRequest.
 */
package com.vivo.ic.webkit;

import android.net.Uri;

public class WebResourceRequest {

    private final android.webkit.WebResourceRequest mRequest;

    public WebResourceRequest(android.webkit.WebResourceRequest request) {
        mRequest = request;
    }

    public Uri getUrl() {
        return mRequest.getUrl();
    }

    public boolean isForMainFrame() {
        return mRequest.isForMainFrame();
    }
}
