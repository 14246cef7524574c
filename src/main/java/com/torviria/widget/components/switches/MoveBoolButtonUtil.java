/*
 * Stateless static helpers for the switch widget: theme and locale lookups, a theme-bound animated
 * drawable, an accessibility check, debug-gated logging and a reflective night-mode call. No
 * method keeps state between calls. Each one reads only its arguments, the default locale or
 * system settings.
 */
package com.torviria.widget.components.switches;

import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;

import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import com.torviria.core.utils.VGlobalThemeUtils;
import com.torviria.core.utils.VLogUtils;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Locale;

public class MoveBoolButtonUtil {

    public static boolean getGlobalThemeStatus(Context mContext) {
        boolean isApply = VGlobalThemeUtils.isApplyGlobalTheme(mContext);
        return isApply;
    }

    public static String[] getMoveBoolButtonStatusTranslation() {
        // Index 0 holds the off text and index 1 the on text. zh-HK and zh-TW get the same pair,
        // other Chinese regions a second pair, and every other language the English pair. The
        // locale is read on each call.
        String[] moveBoolButtonStateDescription = new String[2];
        if ("zh".equals(Locale.getDefault().getLanguage()) ) {
            if ("HK".equals(Locale.getDefault().getCountry())) {
                moveBoolButtonStateDescription[0] = "已關閉";
                moveBoolButtonStateDescription[1] = "已開啟";
            } else if ("TW".equals(Locale.getDefault().getCountry())) {
                moveBoolButtonStateDescription[0] = "已關閉";
                moveBoolButtonStateDescription[1] = "已開啟";
            } else {
                moveBoolButtonStateDescription[0] = "已关闭";
                moveBoolButtonStateDescription[1] = "已开启";
            }
        }else {
            moveBoolButtonStateDescription[0] = "Turned off";
            moveBoolButtonStateDescription[1] = "Turned on";
        }
        return moveBoolButtonStateDescription;
    }

    public static AnimatedVectorDrawableCompat setAnimColorCompat(Context context, int theme, int used){
        // Wrapping the context in the given theme makes theme attributes used by the drawable
        // resource resolve against that theme. mutate() gives this drawable its own state, so
        // tinting it leaves other drawables from the same resource unchanged.
        Context themedContext = new ContextThemeWrapper(context, theme);
        AnimatedVectorDrawableCompat drawable = (AnimatedVectorDrawableCompat) AnimatedVectorDrawableCompat.create(themedContext, used).mutate();
        return drawable;
    }

    public static boolean readAccessibilityServicesStatus(final Context context)
    {
        // The setting is a colon-separated list of flattened component names. When it is null the
        // set stays empty and the result is false.
        String settingValue = Settings.Secure.getString(
                context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        HashSet<ComponentName> enabledServices = new HashSet<>();
        enabledServices.clear();
        if (settingValue != null) {
            TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
            splitter.setString(settingValue);
            while (splitter.hasNext()) {
                String componentNameString = splitter.next();
                // Empty entries, from a leading, trailing or doubled colon, are skipped. So are
                // entries ComponentName cannot parse, which come back null.
                if (componentNameString != null && componentNameString.length() > 0) {
                    ComponentName enabledService = ComponentName.unflattenFromString(componentNameString);
                    if (enabledService != null) {
                        enabledServices.add(enabledService);
                    }
                }
            }
        }
        // Only an exact package and class match for the TalkBack service counts. For example,
        // "com.example/.A:com.google.android.marvin.talkback/com.google.android.marvin.talkback.TalkBackService"
        // yields true, while other enabled services alone yield false.
        return enabledServices.contains(new ComponentName("com.google.android.marvin.talkback", "com.google.android.marvin.talkback.TalkBackService"));
    }

    public static void log(String tag, String msg){
        // Output is emitted only when the shared VLogUtils debug switch is on.
        if (VLogUtils.sIsDebugOn) {
            VLogUtils.d(tag, msg);
        }
    }

    // Calls setNightMode(int) on the target via reflection; failures are ignored.
    public static void setNightMode(String className, Object target, int mode) {
        Method method = null;
        try {
            // getMethod finds public methods only, inherited ones included. A missing class or
            // method leaves method null, and invoke is then skipped.
            method = Class.forName(className).getMethod("setNightMode", int.class);
        } catch (Exception e) {}
        if (method != null) {
            try {
                // target must be an instance of the named class or a subclass; otherwise invoke
                // throws and the exception is swallowed.
                method.invoke(target, mode);
            } catch (Exception e) {}
        }
    }
}
