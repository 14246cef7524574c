/*
 * Shows a remote help page in a multi-window web view, with a spinning loading dialog while a page
 * loads and an error layout that replaces the web view when loading fails. onCreate styles the
 * system bars, prepares the web engine, and builds the dialog and chrome client. initView then
 * wires the web view client, JS bridge and page callbacks and loads the page without cache. The
 * callbacks share loadError, loadingDialog, webView and errorLayout: a page start shows the
 * dialog, a page finish hides it and reveals the page only while loadError is false, and an error
 * swaps in the error layout, whose tap clears the flag and reloads. Back presses walk the web
 * history before leaving.
 */
package com.vivo.accessibility.hear.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.vivo.accessibility.hear.R;
import com.vivo.accessibility.hear.util.FlavorUtil;
import com.vivo.accessibility.lib.util.BuildVersionUtils;
import com.vivo.accessibility.lib.util.IdentifierUtil;
import com.vivo.accessibility.lib.util.Logit;
import com.vivo.accessibility.lib.util.NightModeUtil;
import com.vivo.accessibility.lib.util.V5LoaderUtils;
import com.vivo.accessibility.lib.vcode.VCodeReportUtil;
import com.vivo.ic.multiwebview.CommonJsBridge;
import com.vivo.ic.multiwebview.CommonWebView;
import com.vivo.ic.multiwebview.HtmlWebChromeClient;
import com.vivo.ic.multiwebview.HtmlWebViewClient;
import com.vivo.ic.multiwebview.WebCallBack;
import com.vivo.ic.multiwebview.multi.WebChecker;
import com.vivo.ic.webkit.WebResourceError;
import com.vivo.ic.webkit.WebResourceRequest;
import com.vivo.ic.webkit.WebView;

import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;

public class FeedbackActivity extends Activity {

    private static final String TAG = "FeedbackActivity";
    public com.vivo.ic.multiwebview.CommonWebView webView;
    public LinearLayout errorLayout;
    /**
     * Set by the error callback and cleared only by a tap on the error layout; while it is true, a
     * finished load keeps the page hidden.
     */
    public Boolean loadError = false;
    /**
     * Created in onCreate before initWebView, so setWebChromeClient and onActivityResult both get
     * this same instance.
     */
    public MyHtmlWebChromeClient webChromeClient = null;
    /**
     * Non-cancelable, so once shown it is closed only by onPageFinished or onDestroy.
     */
    public Dialog loadingDialog = null;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes every result to the chrome client without calling super, relying on onCreate
        // having already set webChromeClient.
        webChromeClient.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logit.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // The navigation bar is recolored only for non-vivo flavors; status bar icons stay dark
        // (light status bar flag) except for the vivo flavor in night mode, where the flags are
        // cleared to 0.
        if(!FlavorUtil.isFlavorVivo()){
            getWindow().setNavigationBarColor(this.getColor(R.color.hear_voice_msg_navigation_color));
        }
        if (NightModeUtil.isNightMode() && FlavorUtil.isFlavorVivo()) {
            getWindow().getDecorView().setSystemUiVisibility(0);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        this.setTheme(R.style.Hear_VigourTheme);
        WebChecker.setSingularityEnable(this.getApplicationContext(), true);
        V5LoaderUtils.loadV5(this);
        getWindow().setStatusBarColor(this.getColor(R.color.hear_feed_back_status_bar_color));
        // Reapplies the same status bar rule after the theme and web engine setup; the vivo
        // night-mode case keeps the 0 set above.
        if (!(NightModeUtil.isNightMode() && FlavorUtil.isFlavorVivo())) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        // Hook the web view and remove its data lock file before the page is set up
        V5LoaderUtils.hookWebView();
        // The lock file sits in app_webview under the parent of the files directory, and it is
        // removed before setContentView inflates the layout that holds the web view.
        File lockFile = new File(this.getApplicationContext().getFilesDir().getParent(), "app_webview/webview_data.lock");
        if (lockFile.exists()) {
            lockFile.delete();
        }

        setContentView(R.layout.hear_activity_feedback);

        // Inflated with a null parent because the dialog attaches it with explicit match-parent
        // params; the rotation starts once here and keeps running whenever the dialog is shown.
        View dialogView = LayoutInflater.from(FeedbackActivity.this).inflate(R.layout.hear_dialog_feedback_progress, null);
        Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.hear_progress_rotate);
        ImageView animImageView = dialogView.findViewById(R.id.img_progress);
        animImageView.startAnimation(operatingAnim);
        // This local shadows the field until it is assigned below; the page callbacks read the
        // field, so that assignment has to happen before initView.
        Dialog loadingDialog = new Dialog(this, R.style.hear_loading_dialog);
        loadingDialog.setCancelable(false);
        loadingDialog.setContentView(dialogView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // No dimming and a transparent background, so only the spinner shows over the screen.
        loadingDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.loadingDialog = loadingDialog;

        webChromeClient = new MyHtmlWebChromeClient(this);

        this.webView = findViewById(R.id.webview);
        // Hidden until a load finishes without error, so a half-loaded page is not shown.
        this.webView.setVisibility(View.GONE);
        TextView errorText = findViewById(R.id.error_text);
        TextView errorButton = findViewById(R.id.error_button);
        errorLayout = findViewById(R.id.error_layout);
        // Runs last because the callbacks it installs use webView, errorLayout, loadingDialog and
        // webChromeClient, all set above.
        initView();
    }

    private void initView() {
        Logit.d(TAG, "initView");
        initWebView();
        HashMap<String, String> map = new HashMap<>();
        map.put("page", "help");
        // Sends one trace event with page set to help on each creation, after the page load has
        // been started.
        VCodeReportUtil.getInstance().reportTraceEvent
                (2, "A678|10047", map, FlavorUtil.isFlavorVivo());
    }

    private void initWebView() {
        Logit.d(TAG, "initWebView");
        // Supplies identity values to the web library: only vaid, ufsid and elapsed time are
        // non-null, login is always false, and the cookie value is the vaid whatever params holds.
        webView.setWebViewClient(new HtmlWebViewClient(this, this.webView, this.webView) {
            @Override
            public String getVaid() {

                return IdentifierUtil.getVaid();
            }

            @Override
            public String getToken() {
                return null;
            }

            @Override
            public String getOpenId() {

                return null;
            }

            @Override
            public String getUserName() {
                return null;
            }

            @Override
            public boolean isLogin() {
                return false;
            }

            @Override
            public String getImei() {
                return null;
            }

            @Override
            public String getAaid() {
                return null;
            }

            @Override
            public String getOaid() {
                return null;
            }

            @Override
            public String getElapsedtime() {
                // Milliseconds since boot, including deep sleep, as a decimal string.
                return String.valueOf(SystemClock.elapsedRealtime());
            }

            @Override
            public String getUfsid() {

                return IdentifierUtil.getUfsid();
            }

            @Override
            public String getValueForCookies(HashMap<String, String> params) {
                return IdentifierUtil.getVaid();
            }

            @Override
            public CommonJsBridge buildJsInterface() {
                // Page-callable bridge in which login and share do nothing; only webViewFull acts.
                class Bridge extends CommonJsBridge {
                    public Object mContext = FeedbackActivity.class;

                    @Override
                    public void login(String args, String cbid) {

                    }

                    @Override
                    public void share(String args, String cbid) {

                    }

                    @Override
                    public void webViewFull(String args, String cbid) {
                        // fullScreen runs only when args is non-empty and parses as a JSON object;
                        // invalid text throws, gets printed and changes nothing. It always passes
                        // false and null, whatever the JSON contains.
                        if (!TextUtils.isEmpty(args)) {
                            try {
                                JSONObject json = new JSONObject(args);
                                HtmlWebChromeClient.fullScreen(FeedbackActivity.this, false, null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                return new Bridge();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }
        });
        this.webView.setWebChromeClient(this.webChromeClient);
        this.webView.setWebCallBack(new WebCallBack() {
            @Override
            public void onBackToLastEmptyPage() {

            }

            @Override
            public void onGoBack() {

            }

            @Override
            public void onReceivedTitle(String title) {

            }

            @Override
            public boolean shouldHandleUrl(String url) {

                return false;
            }

            @Override
            public void onPageStarted(String url) {
                // Shown at each page start, including the reload triggered from the error layout.
                if (loadingDialog != null) {
                    loadingDialog.show();
                }
            }

            @Override
            public void onProgressChanged(int progress) {

            }

            @Override
            public void onPageFinished(String url) {
                // The dialog is always dismissed, but the page is revealed only when no error was
                // recorded for this load.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                if (!loadError) {
                    webView.setVisibility(View.VISIBLE);
                    errorLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceiverdError(String url) {
                // Example trace: a failed load sets the flag, shows the error layout and hides the
                // page; the following finish only closes the dialog; a tap clears the flag and
                // reloads; a clean finish then shows the page and hides the error layout. The
                // click listener is replaced on each error.
                loadError = true;
                errorLayout.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                errorLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadError = false;
                        webView.reload();
                    }
                });
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false here and in shouldHandleUrl lets the web view load every URL
                // itself.
                return false;
            }

            @Override
            public boolean onVideoStart(String url) {
                return false;
            }
        });
        // Every load goes to the network, so without a connection there is no cached copy to fall
        // back on.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.loadUrl("https://faq.vendor.example/faqstatic/index.html?appCode=avatar");
    }

    public class MyHtmlWebChromeClient extends HtmlWebChromeClient {
        public Context context;

        public MyHtmlWebChromeClient(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public boolean checkCameraPermission() {
            // On M or later, a missing CAMERA grant triggers a request with code 1 and returns
            // true, and an existing grant returns false; below M the superclass decides. The
            // context is cast to Activity, so it must be constructed with one, as onCreate does.
            if (BuildVersionUtils.isMorLater()) {

                if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CAMERA}, 1);
                    return true;
                }

            } else {
                return super.checkCameraPermission();
            }
            return false;
        }

        @Override
        public Uri generateFileUri(File file) {
            if (BuildVersionUtils.isNorLater()) {
                return FileProvider.getUriForFile(context, "com.example.webviewdemo.fileprovider", file);
            } else {
                return Uri.fromFile(file);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Dismissed before super so the dialog window is not leaked; the web view is destroyed
        // after super.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
        webView.destroy();
    }

    /**
     * 监听返回键，如果网页回不到第一页不会退出
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back moves through the web history while it can; only on the first page does default
        // handling run, which finishes the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
