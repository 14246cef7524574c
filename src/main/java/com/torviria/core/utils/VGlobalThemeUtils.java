/*
 * Decides whether the app takes part in the system-wide theme, and resolves theme resource names
 * to ids. Adaptation comes either from setAdaptedGlobalTheme or, on the first query, from a
 * boolean manifest meta-data entry, and is then kept in two static flags. isApplyGlobalTheme
 * additionally requires the system theme_style setting to equal "whole". The getGlobalIdentifier
 * overloads look up resource ids by name and cache positive results in a static map. They return
 * the caller's value unchanged when the lookup is off or finds nothing. The string constants are
 * resource names meant to be passed as name.
 */
package com.torviria.core.utils;


import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.HashMap;

public class VGlobalThemeUtils {

    public static final String THEME_STYLE = "theme_style";
    public static final String THEME_STYLE_WHOLE = "whole";
    /**
     * 主色调3级
     */
    public static final String GLOBAL_THEME_PRIMARY_3 = "title_btn_text_defualt_normal_light";
    /**
     * 副色调2级
     */
    @Deprecated
    public static final String GLOBAL_THEME_SECONDARY_2 = "vigour_fast_scroll_thumb_light";
    /**
     * 副色调3级
     */
    @Deprecated
    public static final String GLOBAL_THEME_SECONDARY_3 = "vigour_alert_dialog_btn_del";
    /**
     * 副色调4级
     */
    @Deprecated
    public static final String GLOBAL_THEME_SECONDARY_4 = "vigour_tmbsel_text_color_dark";
    /**
     * title分割线颜色
     */
    public static final String GLOBAL_THEME_SECONDARY_5 = "vigour_title_horizontal_line_color_light";
    /**
     * 副色调6级
     */
    public static final String GLOBAL_THEME_SECONDARY_6 = "vigour_tmbsel_text_color_light";
    /**
     * 副色调7级 搜索框颜色
     */
    public static final String GLOBAL_THEME_SECONDARY_7 = "vigour_searchview_search_line";
    /**
     * 副色调8级
     */
    @Deprecated
    public static final String GLOBAL_THEME_SECONDARY_8 = "vigour_divider_horizontal_light";
    /**
     * 副色调9级 状态栏颜色
     */
    public static final String GLOBAL_THEME_SECONDARY_9 = "vivo_window_statusbar_bg_color";
    /**
     * 副色调1级
     */
    public static final String GLOBAL_THEME_SECONDARY_1 = "text_menu_color";
    /**
     * Keyed by name, type and package joined without separators, and shared by all callers. Only
     * positive ids are stored, so a name that fails to resolve is looked up again on each call.
     */
    public static final HashMap<String, Integer> identifierCache = new HashMap<>();
    /**
     * Meaningful only once adaptedChecked is true. Before that it holds its default, false.
     */
    public static boolean adaptedGlobalTheme = false;
    /**
     * Set by the first isAdaptedGlobalTheme call even if reading the meta-data fails, and also by
     * setAdaptedGlobalTheme, so the meta-data is read at most once.
     */
    public static boolean adaptedChecked = false;

    public static int getGlobalIdentifier(Context packageContext, String name, String defType, String defPackage) {
        if (packageContext == null || TextUtils.isEmpty(name)) {
            return 0;
        }
        int identifier;
        StringBuilder q = new StringBuilder(name).append(defType).append(defPackage);
        if (identifierCache.containsKey(q.toString())) {
            identifier = identifierCache.get(q.toString()).intValue();
        } else {
            // getIdentifier returns 0 when the name is not found, and 0 is not cached.
            identifier = packageContext.getResources().getIdentifier(name, defType, defPackage);
            if(identifier > 0 ){ // 只缓存有效的资源 id
                identifierCache.put(q.toString(), identifier);
            }
        }
        q.setLength(0);
        return identifier;
    }

    /**
     * 是否配置全局适配
     *
     * @param context context
     * @return boolean
     */
    public static boolean isAdaptedGlobalTheme(Context context) {
        if (adaptedChecked) {
            return adaptedGlobalTheme;
        }
        // Set before the read, so a failed read is not retried.
        adaptedChecked = true;
        try {
            ApplicationInfo
                    applicationInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            Bundle metaData = applicationInfo.metaData;
            if (metaData != null) {
                Object torviriaGlobalThemeFromXml =
                        metaData.get("torviria.version.globaltheme");
                if (torviriaGlobalThemeFromXml != null) {
                    // A non-boolean value makes this cast throw. The catch below logs it and
                    // leaves the flag false.
                    boolean bAdaptedGlobalTheme = (Boolean) torviriaGlobalThemeFromXml;
                    // Only true is stored. A false or missing entry keeps the default false.
                    if (bAdaptedGlobalTheme) {
                        adaptedGlobalTheme = bAdaptedGlobalTheme;
                    }
                }
            }
        } catch (Exception e) {
            VLogUtils.e("VGlobalThemeUtils", "isAdaptedGlobalTheme error = ", e);
        }
        VLogUtils.i("init isAdaptedGlobalTheme : " + adaptedGlobalTheme + " , : vcore_4.1.0.4");
        return adaptedGlobalTheme;
    }

    /**
     * 是否应用全局主题
     *
     * @param context arg0
     * @return boolean
     */
    public static boolean isApplyGlobalTheme(Context context) {
        if (!isAdaptedGlobalTheme(context)) {
            return false;
        }
        // Read on every call, unlike the adaptation flag, so a change in the system theme style is
        // seen at once. An unset value gives false.
        String strVal = Settings.System.getString(context.getContentResolver(), VGlobalThemeUtils.THEME_STYLE);
        if (THEME_STYLE_WHOLE.equals(strVal)) {
            return true;
        }
        return false;
    }

    /**
     * 设置适配全局
     *
     * @param adaptedGlobalTheme arg0
     */
    public static void setAdaptedGlobalTheme(boolean adaptedGlobalTheme) {
        // Overrides any value read from meta-data, and marks the check done so the meta-data is
        // never read afterwards.
        VGlobalThemeUtils.adaptedGlobalTheme = adaptedGlobalTheme;
        VGlobalThemeUtils.adaptedChecked = true;
    }

    /**
     * 获取colorId，使用方式 VGlobalThemeUtils.getGlobalIdentifier(getContext(), defColor, adaptedOpen,
     * "vigour_fast_scroll_thumb_light", "color", "vivo")
     *
     * @param context         arg0
     * @param realColor       defColor
     * @param adaptedOpen     isGlobalTheme
     * @param name            name
     * @param identifierClazz clazz
     * @param packageName     package
     * @return id
     */
    public static int getGlobalIdentifier(Context context, int realColor, boolean adaptedOpen, String name, String identifierClazz, String packageName) {
        if (adaptedOpen) {
            int identifier = VGlobalThemeUtils.getGlobalIdentifier(context, name, identifierClazz, packageName);
            // A resource id found by name replaces the passed value, so callers get back either
            // their own value or an id. A name that is not found returns realColor unchanged.
            if (identifier > 0) {
                realColor = identifier;
            }
        }
        return realColor;
    }

    /**
     * 获取颜色，使用方式 VGlobalThemeUtils.getGlobalIdentifier(getContext(),
     * defColor, adaptedOpen, "vigour_fast_scroll_thumb_light")
     *
     * @param context     context
     * @param realColor   defColor
     * @param adaptedOpen isGlobalTheme
     * @param name        name
     * @return id
     */
    public static int getGlobalIdentifier(Context context, int realColor, boolean adaptedOpen, String name) {
        if (adaptedOpen) {
            // Same as the six-argument form, with type "color" and a fixed package name.
            int identifier = getGlobalIdentifier(context, name, "color", "vivo");
            if (identifier > 0) {
                realColor = identifier;
            }
        }
        return realColor;
    }

}
