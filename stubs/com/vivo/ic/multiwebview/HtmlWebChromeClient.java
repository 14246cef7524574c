/*
 * Stand-in for the device maker's web-view engine (com.vivo.ic.multiwebview.HtmlWebChromeClient): a
 * platform WebChromeClient that reports progress and title to the web view's WebCallBack and runs
 * a page's file chooser (or camera capture) through the Activity, whose result comes back in
 * onActivityResult.
 */
package com.vivo.ic.multiwebview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.WindowManager;
import android.webkit.ValueCallback;

import java.io.File;

public class HtmlWebChromeClient extends android.webkit.WebChromeClient {

    public static final int REQUEST_FILE_CHOOSER = 0x6f;

    public final Context mContext;
    private ValueCallback<Uri[]> mFileCallback;
    private Uri mCaptureUri;

    public HtmlWebChromeClient(Context context) {
        mContext = context;
    }

    /** Puts the activity in or out of full screen, then runs {@code then} if given. */
    public static void fullScreen(Activity activity, boolean full, Runnable then) {
        if (full) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (then != null) {
            then.run();
        }
    }

    /** True when a camera permission request was just made, so the capture must wait for it. */
    public boolean checkCameraPermission() {
        return false;
    }

    public Uri generateFileUri(File file) {
        return Uri.fromFile(file);
    }

    @Override
    public void onProgressChanged(android.webkit.WebView view, int newProgress) {
        if (view instanceof CommonWebView && ((CommonWebView) view).getWebCallBack() != null) {
            ((CommonWebView) view).getWebCallBack().onProgressChanged(newProgress);
        }
    }

    @Override
    public void onReceivedTitle(android.webkit.WebView view, String title) {
        if (view instanceof CommonWebView && ((CommonWebView) view).getWebCallBack() != null) {
            ((CommonWebView) view).getWebCallBack().onReceivedTitle(title);
        }
    }

    @Override
    public boolean onShowFileChooser(android.webkit.WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        if (!(mContext instanceof Activity)) {
            return false;
        }
        Intent intent;
        if (fileChooserParams.isCaptureEnabled()) {
            if (checkCameraPermission()) {
                return false;
            }
            mCaptureUri = generateFileUri(new File(mContext.getCacheDir(), System.currentTimeMillis() + ".jpg"));
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, mCaptureUri);
        } else {
            mCaptureUri = null;
            intent = fileChooserParams.createIntent();
        }
        mFileCallback = filePathCallback;
        ((Activity) mContext).startActivityForResult(intent, REQUEST_FILE_CHOOSER);
        return true;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_FILE_CHOOSER || mFileCallback == null) {
            return;
        }
        Uri[] result = mCaptureUri != null
                ? (resultCode == Activity.RESULT_OK ? new Uri[]{mCaptureUri} : null)
                : FileChooserParams.parseResult(resultCode, data);
        mFileCallback.onReceiveValue(result);
        mFileCallback = null;
    }
}
