/*
 * Classifies the device as tablet, foldable, flip or ordinary phone, and reads screen sizes and
 * multi-window state. Each of the three type checks reflectively calls a hidden static
 * getDeviceType method on an android.util class and compares the returned string. They share one
 * static flag, so the first failed lookup in any of them makes all three return false for the rest
 * of the process. isCommonPhone combines them, and the screen helpers read the default display
 * through WindowManager.
 */
package com.torviria.core.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.lang.reflect.Method;

/**
 * 支持平板和折叠屏
 */
public class VDeviceUtils {

    public static String getBrand() {
        return Build.BRAND;
    }

    /**
     * Starts true and is only ever set to false, by a caught exception in isPad, isFlip or isFold.
     * It is public, so other code can also switch reflection off.
     */
    public static boolean reflectionAvailable = true;

    /**
     * 判断当前设备是不是vivo手机
     *
     * @return boolean
     */
    public static boolean isVivoPhone() {
        //默认判断品牌
        String strBrand = getBrand().toLowerCase();
        // The brand is lowercased first, so either accepted brand string matches in any casing.
        return "vivo".equals(strBrand) || "iqoo"
                .equals(strBrand);
    }

    /**
     * 判断当前设备是普通手机
     */
    public static boolean isCommonPhone() {
        // True only when none of the three type checks matches. Because those return false when
        // reflection fails, an unrecognised device counts as an ordinary phone.
        return !(isPad() || isFold() || isFlip());
    }

    /**
     * 判断当前设备是不是平板
     */
    public static boolean isPad() {
        try {
            if (!reflectionAvailable) return false;
            //使用反射调用系统接口
            Class ftDeviceInfo = Class.forName("android.util.FtDeviceInfo");
            Method ftDeviceInfoMethod = ftDeviceInfo.getDeclaredMethod("getDeviceType");
            ftDeviceInfoMethod.setAccessible(true);
            // Invoked with a null receiver, so the target must be a static method. A non-String
            // result fails the cast and is handled by the catch.
            String deviceType = (String) ftDeviceInfoMethod.invoke(null);
            return "tablet".equals(deviceType);
        } catch (Exception e) {
            // This turns off reflection for isFlip and isFold as well, not only for this check.
            reflectionAvailable = false;
            VLogUtils.e(e.getMessage());
            return false;
        }
    }

    /**
     * 判断当前设备是不是翻盖机
     */
    public static boolean isFlip() {
        try {
            if (!reflectionAvailable) return false;
            Class ftDeviceInfo = Class.forName("android.util.FtDeviceInfo");
            Method ftDeviceInfoMethod = ftDeviceInfo.getDeclaredMethod("getDeviceType");
            ftDeviceInfoMethod.setAccessible(true);
            String deviceType = (String) ftDeviceInfoMethod.invoke(null);
            return "flip".equals(deviceType);
        } catch (Exception e) {
            reflectionAvailable = false;
            VLogUtils.e(e.getMessage());
            return false;
        }
    }

    /**
     * 判断当前设备是翻盖机且默认显示屏的 displayId 为 1
     */
    public static boolean isFlipFold(Context context) {
        // Returns before touching the context, so non-flip devices never need a WindowManager.
        if (!isFlip()) return false;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Compares against display id 1, not the platform's default display id of 0.
        return wm.getDefaultDisplay().getDisplayId() == 1;
    }

    /**
     * 判断当前设备是不是折叠屏
     */
    public static boolean isFold() {
        try {
            if (!reflectionAvailable) return false;
            //进行反射获取接口
            Class ftDeviceInfo = Class.forName("android.util.FtDeviceInfo");
            Method ftDeviceInfoMethod = ftDeviceInfo.getDeclaredMethod("getDeviceType");
            ftDeviceInfoMethod.setAccessible(true);
            String deviceType = (String) ftDeviceInfoMethod.invoke(null);
            return "foldable".equals(deviceType);
        } catch (Exception e) {
            reflectionAvailable = false;
            VLogUtils.e(e.getMessage());
            return false;
        }
    }

    public static int getScreenWidth(Context mContext) {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // getMetrics reports the area available to the app, which can leave out system
        // decorations, unlike the getRealMetrics call in getScreenHeightReal.
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context mContext) {
        final WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    public static int getScreenHeightReal(Context mContext) {
        final WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics gives the full physical display height, including system bars.
        wm.getDefaultDisplay().getRealMetrics(metrics);
        return metrics.heightPixels;
    }

    /**
     * 是否为多窗口
     */
    public static boolean isInMultiWindowMode(Activity activity) {
        if (!isActivityValid(activity)) {
            //界面失效时，可以直接返回false
            return false;
        }
        return activity.isInMultiWindowMode();
    }

    /**
     * 是否为分屏或者自由窗口模式
     */
    public static boolean isActivityInMultiWindowMode(Activity activity) {
        if (!isActivityValid(activity)) {
            //界面失效时，可以直接返回false
            return false;
        }
        Configuration config = activity.getResources().getConfiguration();
        // Detection searches the Configuration's toString text for the marker "multi-landscape",
        // so it depends on how the platform formats that text.
        String strConf = "" + config;
        if (strConf.contains("multi-landscape")) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isActivityValid(Activity activity) {
        // Both multi-window methods call this first, so an activity that fails
        // VViewUtils.isActivityValid returns false without being queried.
        return VViewUtils.isActivityValid(activity);
    }

}
