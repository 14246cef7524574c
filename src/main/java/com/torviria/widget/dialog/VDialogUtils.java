/*
 * Keeps process-wide dialog settings in static fields and offers stateless helpers. The helpers
 * read system settings, search a view tree for text editors, call optional view methods by
 * reflection, detect fold and flip display states, and choose a corner radius. The setters only
 * store values for later readers. isApplyGlobalTheme and isSpecialModel compute once and cache the
 * answer behind a paired checked flag, and resetApplyGlobalTheme clears the global-theme cache.
 */
package com.torviria.widget.dialog;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.provider.Settings;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;

import com.torviria.core.utils.VDeviceUtils;
import com.torviria.core.utils.VGlobalThemeUtils;
import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.core.utils.VSystemPropertiesUtils;
import com.torviria.core.utils.VThemeIconUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class VDialogUtils {
    /**
     * Within this class only setFullScreenDialogStyle writes it, and only to true.
     */
    public static boolean fullScreenDialogStyle;
    /**
     * 是否强制关闭夜间模式
     */
    public static boolean forceDarkAllowed = true;
    /**
     * 是否设置了forceDarkAllowed属性
     */
    public static boolean forceDarkAllowedSet;
    /**
     * 文本选择显示样式
     */
    public static int selectionType = -1;
    /**
     * 弹窗夜间模式配置
     */
    public static int dialogNightMode = -1;

    /**
     * Cached answer of the global-theme check, valid while globalThemeChecked is true.
     */
    public static boolean applyGlobalTheme;
    public static boolean globalThemeChecked;

    /**
     * Cached result of isSpecialModel, valid while specialModelChecked is true.
     */
    public static boolean specialModel;
    public static boolean specialModelChecked;

    /**
     * 自定义方式更新夜间模式
     */
    public static boolean autoUpdateNightMode;

    /**
     * Returns -1 when the global setting is absent or cannot be read.
     */
    public static int getDockSide(Context context) {
        int dockSide = -1;
        try {
            dockSide = Settings.Global.getInt(context.getContentResolver(),
                    "multiwindow_dock_side", -1);
        } catch (Exception e) {
            dockSide = -1;
        }
        return dockSide;
    }

    /**
     * Returns true only when the system setting equals 1; a missing setting or a failed read gives
     * false.
     */
    public static boolean isInFreeFormMode(Context context) {
        boolean isFreeFormMode = false;
        try {
            int mode = Settings.System.getInt(context.getContentResolver(),
                    "smartmultiwindow_freeform", 0);
            if (mode == 1) {
                isFreeFormMode = true;
            }
        } catch (Exception e) {
        }
        return isFreeFormMode;
    }

    /**
     * A depth-first search that stops at the first view reporting itself as a text editor.
     * Children are visited from last to first, and a null view counts as having none.
     */
    public static boolean hasInputView(View view) {
        if (view == null) {
            return false;
        }
        if (view.onCheckIsTextEditor()) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int childCount = viewGroup.getChildCount();
            while (childCount > 0) {
                if (hasInputView(viewGroup.getChildAt(--childCount))) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 判断当前弹窗的是否全屏弹窗显示效果
     */
    public static boolean isFullScreenDialogStyle() {
        return fullScreenDialogStyle;
    }

    /**
     * 设置是否全屏弹窗显示效果
     */
    public static void setFullScreenDialogStyle() {
        fullScreenDialogStyle = true;
    }

    /**
     * 获取当前是否强制关闭夜间模式属性
     * 
     * @return forceDarkAllowed
     */
    public static boolean getForceDarkAllowed() {
        return forceDarkAllowed;
    }

    /**
     * 设置是否强制关闭夜间模式方法
     */
    public static void setForceDarkAllowed(boolean tempForceDarkAllowed) {
        // Recording that a value was set lets callers tell an explicit choice apart from the
        // default of true.
        forceDarkAllowedSet = true;
        forceDarkAllowed = tempForceDarkAllowed;
    }

    /**
     * 是否设置了forceDarkAllowed属性
     */
    public static boolean isForceDarkAllowedSet() {
        return forceDarkAllowedSet;
    }

    /**
     * 获取当前文本选择显示样式
     * 
     * @return selectionType
     */
    public static int getSelectionType() {
        return selectionType;
    }

    /**
     * 设置文本选择显示样式
     */
    public static void setSelectionType(int tempSelectionType) {
        selectionType = tempSelectionType;
    }

    /**
     * 获取弹窗夜间模式设置
     */
    public static int getDialogNightMode() {
        return dialogNightMode;
    }

    /**
     * 设置弹窗夜间模式配置
     */
    public static void setDialogNightMode(int tempDialogNightMode) {
        dialogNightMode = tempDialogNightMode;
    }

    /**
     * The first call queries the theme utility and caches the answer. Later calls return the
     * cache, whatever context they pass, until resetApplyGlobalTheme is called.
     */
    public static boolean isApplyGlobalTheme(Context context) {
        if (!globalThemeChecked) {
            applyGlobalTheme = VGlobalThemeUtils.isApplyGlobalTheme(context);
            globalThemeChecked = true;
        }
        return applyGlobalTheme;
    }

    public static void resetApplyGlobalTheme() {
        globalThemeChecked = false;
    }

    /**
     * True only when accessibility is on and touch exploration is enabled, the mode that screen
     * readers turn on.
     */
    public static boolean isTalkBackOpen(Context context) {
        AccessibilityManager accessibilityManager = (AccessibilityManager) context
                .getSystemService(Context.ACCESSIBILITY_SERVICE);
        return accessibilityManager != null && accessibilityManager.isEnabled() &&
                accessibilityManager.isTouchExplorationEnabled();
    }

    // 反射设置边缘效果
    public static void setViewEdgeEffect(View view, boolean enable) {
        // Looks up a public setEdgeEffect(boolean) on the view's runtime class; a view without one
        // only produces a debug log.
        try {
            Method setEdgeEffect = view.getClass().getMethod("setEdgeEffect", boolean.class);
            setEdgeEffect.invoke(view, enable);
        } catch (Exception e) {
            VLogUtils.d("VDialogUtils " + "reflect error: " + e.getMessage());
        }

    }

    // 设置回弹效果
    public static void setViewSpringEffect(View view, boolean enable) {
        // Same lookup for setSpringEffect(boolean); any failure is logged and ignored.
        try {
            Method setSpringEffect = view.getClass().getMethod("setSpringEffect", boolean.class);
            setSpringEffect.invoke(view, enable);
        } catch (Exception e) {
            VLogUtils.d("VDialogUtils " + "reflect error: " + e.getMessage());
        }
    }

    public static boolean isAutoUpdateNightMode() {
        return autoUpdateNightMode;
    }

    public static void setAutoUpdateNightMode(boolean autoUpdateNightMode) {
        VDialogUtils.autoUpdateNightMode = autoUpdateNightMode;
    }

    /**
     * 判断是不是折叠屏分屏窗口
     *
     * @return 主屏 uniqueId 不是 local:secondary 时返回 true
     */
    public static boolean isFoldSecondaryScreen(Context context) {
        // Reads the hidden uniqueId of display 0 by reflection. A non-fold device or any failure
        // yields false; on a fold device, any id other than local:secondary yields true.
        try {
            // check if it is fold device
            if (!VDeviceUtils.isFold()) {
                return false;
            }
            DisplayManager displayService = (DisplayManager) context
                    .getSystemService(Context.DISPLAY_SERVICE);
            Display primary = displayService.getDisplay(0);
            Field fd = primary.getClass().getDeclaredField("mDisplayInfo");
            fd.setAccessible(true);
            Object displayInfo = fd.get(primary);
            Field fields = Class.forName("android.view.DisplayInfo").getDeclaredField("uniqueId");
            fields.setAccessible(true);
            String uniqueId = (String) fields.get(displayInfo);
            return !"local:secondary".equals(uniqueId);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 判断是不是小折外屏
     *
     * @return boolean true 小折外屏，false 其他
     */
    public static boolean isFlipOutsideScreen(Context context) {
        // Below API R, or on any exception, the answer is false. Otherwise it is true only on a
        // flip device whose first listed display has id 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                DisplayManager mDisplayMgr = (DisplayManager) context
                        .getSystemService(Context.DISPLAY_SERVICE);
                if (VDeviceUtils.isFlip() && mDisplayMgr.getDisplays(null)[0].getDisplayId() == 1) {
                    return true;
                }
            } catch (Exception e) {
            }
        }
        return false;
    }

    /**
     * 根据圆角等级返回具体的弧度值，等级超过maxLevel时按maxLevel处理
     */
    public static int getCornerRadiusForLevel(Context context, int level, int maxLevel) {
        // Levels outside 0 to 3 keep this default size.
        int radius = context.getResources().getDimensionPixelSize(R.dimen.torviria_dialog_corner_radius_level_2_rom14_0);
        switch (level) {
            case 1:
                radius = context.getResources().getDimensionPixelSize(R.dimen.torviria_dialog_corner_radius_level_2_rom14_0);
                // A level above maxLevel steps down one at a time until it is no longer above it.
                // Example: level 3 with maxLevel 1 recurses to 2 and then to 1, which stops and
                // returns the level_2_rom14_0 size; level 0 never steps down.
                if (level > maxLevel) {
                    radius = getCornerRadiusForLevel(context, level - 1, maxLevel);
                }
                break;
            case 2:
                radius = context.getResources().getDimensionPixelSize(R.dimen.torviria_dialog_corner_radius_level_3_rom14_0);
                if (level > maxLevel) {
                    radius = getCornerRadiusForLevel(context, level - 1, maxLevel);
                }
                break;
            case 3:
                radius = context.getResources().getDimensionPixelSize(R.dimen.torviria_dialog_corner_radius_level_4_rom14_0);
                if (level > maxLevel) {
                    radius = getCornerRadiusForLevel(context, level - 1, maxLevel);
                }
                break;
            case 0:
                radius = context.getResources().getDimensionPixelSize(R.dimen.torviria_dialog_corner_radius_level_1_rom14_0);
                break;

        }

        return radius;
    }

    /**
     * 获取跟随默认的圆角弧度
     *
     * @param dialogType 圆角等级上限
     */
    public static int getDialogCornerRadius(Context context, int dialogType) {
        // Used unchanged when the dialog does not follow the system fillet or the merged ROM
        // version is below 13.
        int radius = context.getResources().getDimensionPixelSize(R.dimen.torviria_dialog_corner_radius_rom13_5);
        if (VThemeIconUtils.getFollowSystemFillet()) {
            //获取系统圆角等级
            if (VRomVersionUtils.getMergedRomVersion(context) >= 14) {
                // On version 14 and above, -1 means no level is available and the level_2_rom14_0
                // size is used; any other level is capped at dialogType.
                int level = VThemeIconUtils.getSystemFilletLevel();
                if (level != -1) {
                    //通过等级获取默认的圆角大小
                    radius = getCornerRadiusForLevel(context, level, dialogType);
                } else {
                    radius = context.getResources()
                            .getDimensionPixelSize(R.dimen.torviria_dialog_corner_radius_level_2_rom14_0);
                }

            } else if (VRomVersionUtils.getMergedRomVersion(context) >= 13) {
                // On 13.x, only level 0 uses the raw system fillet value, and it falls back to the
                // default when that value is -1.
                if (VThemeIconUtils.getSystemFilletLevel() != 0) {
                    radius = context.getResources().getDimensionPixelSize(R.dimen.torviria_dialog_corner_radius_rom13_5);
                } else {
                    radius = VThemeIconUtils.getSystemFillet();
                    //部分情况下拿不到圆角值，需要判断一下
                    if (radius == -1) {
                        return context.getResources().getDimensionPixelSize(R.dimen.torviria_dialog_corner_radius_rom13_5);
                    }
                }
            }
        }
        return radius;
    }

    public static boolean isSpecialModel() {
        // Splits the product version property on underscores and checks whether its first part
        // contains a fixed token. The result is cached only on success; if the read throws, false
        // is returned and the next call tries again.
        if (!specialModelChecked) {
            try {
                String product = VSystemPropertiesUtils.get("ro.vivo.product.version", "");
                String[] splite = product.split("_");
                specialModel = splite[0].contains("2236");
                specialModelChecked = true;
            } catch (Exception e) {
                return false;
            }
        }
        return specialModel;
    }
}
