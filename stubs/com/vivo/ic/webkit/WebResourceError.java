/*
 * Stand-in for the device maker's web-view engine (com.vivo.ic.webkit.WebResourceError): hands on
 * to the platform's android.webkit.WebResourceError.
 */
package com.vivo.ic.webkit;

public class WebResourceError {

    private final android.webkit.WebResourceError mError;

    public WebResourceError(android.webkit.WebResourceError error) {
        mError = error;
    }

    public int getErrorCode() {
        return mError.getErrorCode();
    }

    public CharSequence getDescription() {
        return mError.getDescription();
    }
}
