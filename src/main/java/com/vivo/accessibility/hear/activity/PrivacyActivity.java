/*
 * Shows one of three bundled HTML documents in a WebView inside a ScrollView added to the base
 * activity's fragment container. onCreate builds the views, disables file access, enables
 * JavaScript and picks the asset from the "page" extra. The web view client hands every link tap
 * to other apps and finishes the activity if the renderer dies. The scroll position drives the
 * title divider, the web view lock file is deleted at creation and destruction, and the web view
 * is paused and resumed with the activity.
 */
package com.vivo.accessibility.hear.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.Nullable;

import com.vivo.accessibility.hear.R;
import com.vivo.accessibility.hear.util.FlavorUtil;
import com.vivo.accessibility.lib.util.RomVersionUtil;
import com.vivo.accessibility.lib.util.ScrollAniUtil;

import java.io.File;

public class PrivacyActivity extends BaseVigourCompactActivity implements View.OnScrollChangeListener {

    public ScrollView scrollView = null;

    public WebView webView = null;

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    /**
     * A missing file is a no-op; this is called in onCreate before the web view exists and in
     * onDestroy after it is destroyed.
     */
    public final void clearWebViewLock() {
        File lockFile = new File(this.getApplicationContext().getFilesDir().getParent(), "app_webview/webview_data.lock");
        if (lockFile.exists()) {
            lockFile.delete();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (FlavorUtil.isFlavorVivo()) {
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor();
        clearWebViewLock();
        setCenterTitle("");

        // -1 is MATCH_PARENT for both width and height.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, -1);
        scrollView = new ScrollView(this);
        scrollView.setPadding(0, 0, 0, 0);
        scrollView.setLayoutParams(lp);
        fragmentContainer.addView(scrollView);
        scrollView.setOnScrollChangeListener(this);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView = new WebView(getApplicationContext());
        if (FlavorUtil.isFlavorVivo()) {
            webView.setBackgroundColor(getColor(R.color.common_web_bg_color));
        } else {
            webView.setBackgroundColor(getColor(R.color.white));
        }
        scrollView.addView(webView, layoutParams);
        // On Rom12, tapping the title's center view scrolls the content back to the top.
        if (RomVersionUtil.isRom12()) {
            View.OnClickListener onClickListener = view -> ScrollAniUtil.scrollTopBack(scrollView);
            if (titleView != null) {
                View centerView = titleView.getCenterView();
                if (centerView != null) {
                    centerView.setOnClickListener(onClickListener);
                }
            }
        }

        if (titleView != null) {
            titleView.setBackgroundColor(getColor(R.color.white));
        }
        webView.setScrollbarFadingEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setMapTrackballToArrowKeys(false);
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setUseWideViewPort(false);
        webView.setInitialScale(100);
        PackageManager pm = getPackageManager();
        // Zoom controls are shown only when the device reports neither multitouch feature; a
        // multitouch screen gets none.
        boolean hasTouchscreen = pm.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH)
                || pm.hasSystemFeature(PackageManager.FEATURE_FAKETOUCH_MULTITOUCH_DISTINCT);
        webView.getSettings().setDisplayZoomControls(!hasTouchscreen);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setAllowFileAccess(false);
        Resources resources = getResources();
        // The dimension is read in pixels and truncated to an int before being used as the default
        // font size.
        int textSize = (int) resources.getDimension(R.dimen.hear_privacy_policy_text_size);
        webView.getSettings().setDefaultFontSize(textSize);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new MyHtmlWebViewClient());
        webView.getSettings().setTextZoom(100);

        // The default asset is used when there is no intent, no extra or any other value; for
        // example, "user_service" loads the user service asset instead.
        String url = "file:///android_asset/privacy_policy_zh_cn.html";
        Intent intent = getIntent();
        if (intent != null) {
            String flag = intent.getStringExtra("page");
            if ("privacy_policy".equals(flag)) {
                url = "file:///android_asset/avatar_privacy_policy_zh_cn.html";
            } else if ("user_service".equals(flag)) {
                url = "file:///android_asset/avatar_user_service_zh_cn.html";
            }
        }
        webView.loadUrl(url);
    }

    @Override
    public void onDestroy() {
        // After super, the web view's children are removed and it is destroyed, the scroll view is
        // emptied, and the lock file is deleted last.
        super.onDestroy();
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
        }
        if (scrollView != null) {
            scrollView.removeAllViews();
        }
        clearWebViewLock();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (FlavorUtil.isFlavorVivo()) {
        }
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // The divider appears once content scrolls past 10 px: at 11 it shows, at 10 it hides.
        setDividerVisible(scrollY > 10);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public static void checkActivity(PrivacyActivity privacyActivity) {
        if (FlavorUtil.isFlavorVivo()) {
        }
    }

    public class MyHtmlWebViewClient extends WebViewClient {

        @Override
        public void doUpdateVisitedHistory(WebView webView, String s, boolean b) {
            super.doUpdateVisitedHistory(webView, s, b);
            checkActivity(PrivacyActivity.this);
        }

        @Override
        public void onPageFinished(WebView webView, String s) {
            super.onPageFinished(webView, s);
            checkActivity(PrivacyActivity.this);
        }

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // Returning true tells the system the app handled the renderer loss, so the process is
            // not killed; the activity closes because the web view can no longer be used.
            PrivacyActivity.this.finish();
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
            // Always returns true, so the web view never leaves the loaded asset; each link goes
            // to ACTION_VIEW instead.
            if (webResourceRequest != null) {
                final Uri uri = webResourceRequest.getUrl();
                if (uri != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // No installed app handles this link; the page stays as it is.
                    }
                }
            }
            return true;
        }
    }
}
