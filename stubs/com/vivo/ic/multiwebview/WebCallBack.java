/*
 * Stand-in for the device maker's web-view engine (com.vivo.ic.multiwebview.WebCallBack): the page
 * events that CommonWebView's clients pass to the app.
 */
package com.vivo.ic.multiwebview;

import com.vivo.ic.webkit.WebView;

public interface WebCallBack {

    void onBackToLastEmptyPage();

    void onGoBack();

    void onReceivedTitle(String title);

    boolean shouldHandleUrl(String url);

    void onPageStarted(String url);

    void onProgressChanged(int progress);

    void onPageFinished(String url);

    void onReceiverdError(String url);

    boolean shouldOverrideUrlLoading(WebView view, String url);

    boolean onVideoStart(String url);
}
