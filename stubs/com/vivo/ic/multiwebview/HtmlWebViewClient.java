/*
 * Stand-in for the device maker's web-view engine (com.vivo.ic.multiwebview.HtmlWebViewClient): a
 * platform WebViewClient that installs the app's JS bridge and reports the page's start, finish,
 * errors and links to the web view's WebCallBack. The account and device getters are the app's
 * answers for pages that ask; the stand-in's pages ask for none.
 */
package com.vivo.ic.multiwebview;

import android.content.Context;
import android.graphics.Bitmap;

import com.vivo.ic.webkit.WebResourceError;
import com.vivo.ic.webkit.WebResourceRequest;
import com.vivo.ic.webkit.WebView;

import java.util.HashMap;

public abstract class HtmlWebViewClient extends android.webkit.WebViewClient {

    public final Context mContext;
    public final CommonWebView mWebView;

    public HtmlWebViewClient(Context context, CommonWebView webView, CommonWebView callBackWebView) {
        mContext = context;
        mWebView = callBackWebView;
        webView.addJavascriptInterface(buildJsInterface(), CommonJsBridge.NAME);
    }

    public abstract String getVaid();

    public abstract String getToken();

    public abstract String getOpenId();

    public abstract String getUserName();

    public abstract boolean isLogin();

    public abstract String getImei();

    public abstract String getAaid();

    public abstract String getOaid();

    public abstract String getElapsedtime();

    public abstract String getUfsid();

    public abstract String getValueForCookies(HashMap<String, String> params);

    public abstract CommonJsBridge buildJsInterface();

    @Override
    public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (mWebView.getWebCallBack() != null) {
            mWebView.getWebCallBack().onPageStarted(url);
        }
    }

    @Override
    public void onPageFinished(android.webkit.WebView view, String url) {
        super.onPageFinished(view, url);
        if (mWebView.getWebCallBack() != null) {
            mWebView.getWebCallBack().onPageFinished(url);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(android.webkit.WebView view, android.webkit.WebResourceRequest request) {
        WebCallBack callBack = mWebView.getWebCallBack();
        String url = request.getUrl().toString();
        return callBack != null && (callBack.shouldHandleUrl(url)
                || callBack.shouldOverrideUrlLoading((WebView) view, url));
    }

    @Override
    public void onReceivedError(android.webkit.WebView view, android.webkit.WebResourceRequest request,
                                android.webkit.WebResourceError error) {
        onReceivedError((WebView) view, new WebResourceRequest(request), new WebResourceError());
    }

    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (request.isForMainFrame() && mWebView.getWebCallBack() != null) {
            mWebView.getWebCallBack().onReceiverdError(request.getUrl().toString());
        }
    }
}
