/*
 * Applies night mode to WebViews by injecting a script read once from a raw resource and then
 * calling its open or close function. Also sets status bar icon flags from the current
 * configuration, reads a night-mode boolean resource, and can switch off the platform's forced
 * dark mode for a view by reflection. loadNightCss is the guarded entry point: it does nothing
 * when forbidden, catches exceptions, and passes isNightMode to applyNightCss.
 */
package com.vivo.accessibility.lib.util;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;
import android.webkit.WebView;

import app.util.StringUtil;

import com.torviria.core.utils.VReflectionUtils;

import com.vivo.accessibility.BaseApplication;
import com.vivo.accessibility.lib.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class NightModeUtil {
    /**
     * Script text cached for the life of the process. If reading fails partway, whatever was read
     * is cached and never reloaded.
     */
    public static String nightCss;

    public static void applyNightCss(WebView webview, boolean open) {
        if (nightCss == null) {
            InputStream inputStream = BaseApplication.getAppContext().getResources().openRawResource(R.raw.lib_night);
            BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder builder = new StringBuilder();
            String inputString = null;

            try {
                // Each line gets a "\n" back so the script keeps its line breaks; without them, a
                // line comment in the script would swallow the code that follows.
                while ((inputString = in.readLine()) != null) {
                    builder.append(inputString + "\n");
                }
            } catch (IOException e) {
                Logit.e("NightModeUtil", "error is ", e);
            } finally {
                try {
                    // Closing the raw stream releases the resource; the reader wraps that same
                    // stream.
                    inputStream.close();
                } catch (IOException e) {
                    Logit.e("NightModeUtil", "error is ", e);
                }
            }
            nightCss = builder.toString();
            Logit.d("NightModeUtil", StringUtil.newBuilder("loadNightCss mCssString :").append(nightCss).toString());
        }
        Logit.d("NightModeUtil", "loadNightCss openNightMode:" + open);
        if (webview != null) {
            // Loading a javascript: URL runs the script in the current page to define the
            // functions called next. It runs on every call, so a reloaded page gets the script
            // again.
            webview.loadUrl(StringUtil.newBuilder("javascript:").append(nightCss).toString());
            if (open) {
                webview.evaluateJavascript("javascript:openVivoNightMode()", null);
            } else {
                webview.evaluateJavascript("javascript:closeVivoNightMode()", null);
            }
        }
    }

    public static void adaptStatusBar(Activity activity) {
        // Only from Android R onward; older versions keep their flags unchanged.
        if (BuildVersionUtils.isRorLater()) {
            int systemUi = activity.getWindow().getDecorView().getSystemUiVisibility();
            int currentNightMode = activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
            Logit.i("NightModeUtil", StringUtil.newBuilder("currentNightMode = ", currentNightMode, "config = ").append(activity.getResources().getConfiguration()).toString());
            // Night mode clears the light status bar flag so icons draw light on a dark bar.
            // Otherwise the light status and navigation bar flags are set for dark icons. The
            // navigation flag is not cleared in night mode.
            if (currentNightMode == Configuration.UI_MODE_NIGHT_YES) {
                systemUi &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                systemUi |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                systemUi |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            }
            activity.getWindow().getDecorView().setSystemUiVisibility(systemUi);
        }
    }

    public static boolean isNightMode() {
        // Read from a boolean resource, so its value follows whichever resource configuration is
        // active.
        return BaseApplication.getAppContext().getResources().getBoolean(R.bool.night_mode);
    }

    public static void loadNightCss(WebView webView) {
        loadNightCss(webView, false);
    }

    public static void loadNightCss(WebView webView, boolean forbidNightMode) {
        if (forbidNightMode) {
            Logit.d("NightModeUtil", "ignoreNightMode:" + forbidNightMode);
            return;
        }
        try {
            applyNightCss(webView, NightModeUtil.isNightMode());
        } catch (Exception ex) {
            Logit.e("NightModeUtil", StringUtil.newBuilder("loadNightCss e:").append(ex.getMessage()).toString());
        }
    }
    public static void setForbidNightMode(View view) {
        if (view == null) {
            return;
        }
        // Applies only where VivoUtil.isVivoPhone is true and the API level is 28 or later; any
        // reflection failure is logged and the view is left as it was.
        if (VivoUtil.isVivoPhone() && BuildVersionUtils.isPorLater()) {
            try {
                VReflectionUtils.setNightMode(view, 0);
            } catch (Exception e) {
                Logit.e("NightModeUtil", "error is ", e);
            }
        }
    }
}
