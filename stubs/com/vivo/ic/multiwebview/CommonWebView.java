/*
 * Stand-in for the device maker's web-view engine (com.vivo.ic.multiwebview.CommonWebView): the
 * platform's WebView with JavaScript on, and the app's WebCallBack that HtmlWebViewClient and
 * HtmlWebChromeClient report the page's events to. Going back from the first page tells the
 * callback so.
 */
package com.vivo.ic.multiwebview;

import android.content.Context;
import android.util.AttributeSet;

import com.vivo.ic.webkit.WebView;

public class CommonWebView extends WebView {

    private WebCallBack mWebCallBack;

    public CommonWebView(Context context) {
        this(context, null);
    }

    public CommonWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
    }

    public void setWebCallBack(WebCallBack webCallBack) {
        mWebCallBack = webCallBack;
    }

    public WebCallBack getWebCallBack() {
        return mWebCallBack;
    }

    @Override
    public void goBack() {
        if (mWebCallBack != null) {
            if (canGoBack()) {
                mWebCallBack.onGoBack();
            } else {
                mWebCallBack.onBackToLastEmptyPage();
            }
        }
        super.goBack();
    }
}
