/*
 * Supplies device identifiers for the app. On devices where VivoUtil.isVivoPhone is true, the
 * aaid, vaid and oaid come from IdentifierManager through getVivoIdentifier; on other devices each
 * getter returns AppUtils.getUUID instead. All platform calls go through getContext, which takes
 * the application context again if the cached one is null.
 */
package com.vivo.accessibility.lib.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import app.util.StringUtil;

import com.vivo.accessibility.BaseApplication;
import com.vivo.identifier.IdentifierManager;
import com.vivo.vcodecommon.SystemUtil;

public class IdentifierUtil {

    public static final String AAID = "aaid";
    public static final String VAID = "vaid";
    public static final String OAID = "oaid";

    /**
     * Set when the class loads, which can be before the application context exists; getContext
     * retries in that case.
     */
    public static Context context = BaseApplication.getAppContext();

    public static Context getContext() {
        if (context == null) {
            context = BaseApplication.getAppContext();
        }
        return context;
    }

    public static String getUfsid() {
        return SystemUtil.getUfsid();
    }

    /**
     * 获取 aaid
     */
    public static String getAaid() {
        return VivoUtil.isVivoPhone() ? getVivoIdentifier(AAID) : AppUtils.getUUID();
    }

    public static String getVaid() {
        return VivoUtil.isVivoPhone() ? getVivoIdentifier(VAID) : AppUtils.getUUID();
    }

    public static String getOaid() {
        return VivoUtil.isVivoPhone() ? getVivoIdentifier(OAID) : AppUtils.getUUID();
    }

    /**
     * 获取android id
     */
    public static String getAndroidId() {
        return Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 获取vivo id, 包括 vaid 、 aaid、 oaid
     */
    public static String getVivoIdentifier(String type) {
        // Returns "" in every failure case: the device is unsupported, the type matches none of
        // the three constants, the id comes back empty, or an exception is thrown. Callers cannot
        // tell these cases apart. The type check uses exact, case-sensitive equals.
        String id = "";
        try {
            // 判断设备是否支持
            if (IdentifierManager.isSupported(getContext())) {
                if (VAID.equals(type)) {
                    id = IdentifierManager.getVAID(getContext());
                } else if (OAID.equals(type)) {
                    id = IdentifierManager.getOAID(getContext());
                } else if (AAID.equals(type)) {
                    id = IdentifierManager.getAAID(getContext());
                }

                if (!TextUtils.isEmpty(id)) {
                    return id;
                }
            }
        } catch (Exception e) {
            Logit.d("IdentifierUtil", StringUtil.newBuilder("getVivoIdentifier: ").append(e.getMessage()).toString());
        }
        // Reached only when no non-empty id was returned above.
        StringUtil.logDebug("getVivoIdentifier: empty:", type, "IdentifierUtil");
        return "";
    }
}
