/*
 * Static helpers that read device, build and app facts once and keep them in static fields for the
 * life of the process, plus small helpers for audio attribute flags, content observers, layout
 * direction and close animations. Each getter first checks its cache (a null value, a -1 code, an
 * empty name or a loaded flag), so later calls return the first result. The two audio flag helpers
 * start from a fallback chosen by Android version and replace it with the platform field read by
 * reflection when that succeeds. Observers are registered and removed on the content resolver of
 * the application context.
 */
package com.vivo.accessibility.lib.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.vivo.accessibility.BaseApplication;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class AppUtils {
    public static boolean androidQLoaded = false;
    public static boolean androidQ = false;
    public static String platform;
    public static String releaseVer;
    public static String sdkVer;
    public static boolean releaseVerLoaded = false;
    public static boolean sdkVerLoaded = false;
    public static int versionCode = -1;
    public static String solution;
    public static boolean mtk = false;
    public static boolean samsung = false;
    public static String versionName;
    public static String uuid;
    public static String vaid;

    /**
     * Reads the property only while solution is null; the MTK and SAMSUNG matches are exact and
     * case-sensitive, and they are computed in the same step.
     */
    public static void initSolution() {
        if (solution == null) {
            solution = ReflectionUtils.getSystemProperties("ro.vivo.product.solution", "");
            mtk = "MTK".equals(solution);
            samsung = "SAMSUNG".equals(solution);
        }
    }

    /**
     * The fallback depends only on whether the device runs R or later; a successful reflective
     * read of FLAG_INCALL_MUSIC then overrides it, and any exception keeps the fallback and is
     * logged.
     */
    public static int getAudioAttributesFlagIncallMusic() {
        int flagInCallMusic;
        if (BuildVersionUtils.isRorLater()) {
            flagInCallMusic = 16384;
        } else {
            flagInCallMusic = 8192;
        }
        try {
            Class abClass = Class.forName("android.media.AudioAttributes");
            Object absObj = null;
            Constructor absCst = abClass.getDeclaredConstructor();
            if (absCst != null) {
                absCst.setAccessible(true);
                // The instance built through the private no-arg constructor is passed to Field.get
                // as the receiver.
                absObj = absCst.newInstance();
            }
            Field flagInCallMusicField = abClass.getDeclaredField("FLAG_INCALL_MUSIC");
            if (null != flagInCallMusicField) {
                flagInCallMusicField.setAccessible(true);
                flagInCallMusic = (int) flagInCallMusicField.get(absObj);
                Logit.d("AppUtils", " flagInCallMusic "+flagInCallMusic);
            }
        } catch (Exception e) {
            Logit.e("AppUtils", "getAudioAttributesFlagIncallMusic -- ", e);
        }
        return flagInCallMusic;
    }

    /**
     * Same pattern as the in-call music flag: a fallback chosen by R-or-later, replaced by the
     * FLAG_VOIP_RX value when reflection succeeds.
     */
    public static int getAudioAttributesFlagVoipRx() {
        int flagVoipRx;
        if (BuildVersionUtils.isRorLater()) {
            flagVoipRx = 32768;
        } else {
            flagVoipRx = 16384;
        }
        try {
            Class abClass = Class.forName("android.media.AudioAttributes");
            Object absObj = null;
            Constructor absCst = abClass.getDeclaredConstructor();
            if (absCst != null) {
                absCst.setAccessible(true);
                absObj = absCst.newInstance();
            }
            Field flagVoipRxField = abClass.getDeclaredField("FLAG_VOIP_RX");
            if (null != flagVoipRxField) {
                flagVoipRxField.setAccessible(true);
                flagVoipRx = (int) flagVoipRxField.get(absObj);
                Logit.d("AppUtils", " flagVoipRx "+flagVoipRx);
            }
        } catch (Exception e) {
            Logit.e("AppUtils", "getAudioAttributesFlagVoipRx -- ", e);
        }
        return flagVoipRx;
    }

    /**
     * Copies into a new HashMap so the caller can add keys without changing the shared source map;
     * source must be non-null and the values themselves are not copied.
     */
    public static Map<String, String> getCloneCommonParams(Map<String, String> source) {
        Map<String, String> cloneParams = new HashMap<>();
        for (Map.Entry<String, String> entry : source.entrySet()) {
            cloneParams.put(entry.getKey(), entry.getValue());
        }
        return cloneParams;
    }

    public static String getPlatformDetailInfo() {
        if (platform == null) {
            platform = ReflectionUtils.getSystemProperties("ro.vivo.product.platform", "");
        }
        return platform;
    }

    public static String getReleaseVer() {
        if (releaseVerLoaded) {
            return releaseVer;
        }
        releaseVer = Build.VERSION.RELEASE;
        releaseVerLoaded = true;
        return releaseVer;
    }

    /**
     * On first call the stored value under "sp_uuid" is used unless it equals the sentinel default
     * "sp_uuid_unknown". Only then is a random UUID made and persisted, so the same id comes back
     * in later processes.
     */
    public static String getUUID() {
        if (uuid == null) {
            uuid = (String) SPUtils.get("sp_uuid", "sp_uuid_unknown");
            if (!uuid.equals("sp_uuid_unknown")) {
                return uuid;
            }
            uuid = UUID.randomUUID().toString();
            SPUtils.putApply("sp_uuid", uuid);
        }
        return uuid;
    }

    public static String getVaid() {
        if (vaid == null) {
            // Cached once non-null; a null from IdentifierUtil means it is asked again on the next
            // call.
            vaid = IdentifierUtil.getVaid();
        }
        return vaid;
    }

    /**
     * Fills both versionCode and versionName, so a later getVersionName skips the package lookup.
     * A failed lookup is swallowed and leaves -1, so the next call tries again.
     */
    public static int getVersionCode(Context context) {
        if (versionCode == -1) {
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                versionCode = info.versionCode;
                versionName = info.versionName;
            } catch (Exception e) {
            }
        }
        return versionCode;
    }

    public static String getVersionName(Context context) {
        // An empty name counts as not loaded, so the lookup repeats until a non-empty name is
        // found; it also refreshes versionCode.
        if (TextUtils.isEmpty(versionName)) {
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                versionName = info.versionName;
                versionCode = info.versionCode;
            } catch (Exception ignored) {
            }
        }
        return versionName;
    }

    public static String getmSdkVer() {
        if (sdkVerLoaded) {
            return sdkVer;
        }
        sdkVer = Integer.toString(Build.VERSION.SDK_INT);
        sdkVerLoaded = true;
        return sdkVer;
    }

    public static boolean isAndroidQ() {
        if (androidQLoaded) {
            return androidQ;
        }
        // androidQ is only ever set to true; the loaded flag stops the version check from running
        // again.
        if (BuildVersionUtils.isQorLater()) {
            androidQ = true;
        }
        androidQLoaded = true;
        return androidQ;
    }

    public static boolean isMtk() {
        initSolution();
        return mtk;
    }

    public static boolean isRTL() {
        // Uses the default locale at call time, so the answer follows locale changes; an Arabic or
        // Hebrew locale gives true.
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    public static boolean isSamSung() {
        initSolution();
        return samsung;
    }

    public static void registerContentObserver(@NonNull Uri uri, @NonNull ContentObserver observer) {
        // notifyForDescendants is true, so changes under child URIs of uri also reach the
        // observer.
        BaseApplication.getAppContext().getContentResolver().registerContentObserver(uri, true, observer);
    }

    // 使用系统默认的关闭页面动画
    public static void setActivityCloseOverridePendingTransition(Activity activity) {
        try {
            // getIdentifier returns 0 when a name is not found, and overridePendingTransition with
            // 0 means no animation for that side; other exceptions are logged.
            int enterAnim = activity.getResources().getIdentifier("activity_close_enter", "anim", "android");
            int exitAnim = activity.getResources().getIdentifier("activity_close_exit", "anim", "android");
            activity.overridePendingTransition(enterAnim, exitAnim);
        } catch (Exception e) {
            Logit.e("AppUtils", "error is ", e);
        }
    }

    public static void unregisterContentObserver(@NonNull ContentObserver observer) {
        // Takes the observer off the same application-context resolver that
        // registerContentObserver used.
        BaseApplication.getAppContext().getContentResolver().unregisterContentObserver(observer);
    }
}
