/*
 * Reaches hidden or vendor platform APIs through reflection and the vendor build class: system
 * properties, clipboard dialog state, the storage chip id, ids from internal R classes, sensor
 * privacy state and codes, static fields, and switch colors. Most methods catch failures and
 * return a fallback (defValue, false, 0, -1 or null) instead of throwing. getObjectMethod is the
 * shared lookup and throws to its callers. The device-info getters choose FtBuild values or
 * standard Build values depending on VivoUtil.isVivoPhone.
 */
package com.vivo.accessibility.lib.util;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.FtBuild;
import android.text.TextUtils;
import android.widget.BbkMoveBoolButton;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectionUtils {
    /**
     * Returned by getSensorValue when no matching field is found or the lookup fails.
     */
    public static final int DEFAULT_SENSOR_CODE = -1;
    /**
     * A field name that getSensorValue looks up in the nested classes of SensorPrivacyManager.
     */
    public static final String SENSOR_MICROPHONE = "MICROPHONE";

    public static Method getObjectMethod(Class<?> classes, String methodName, Class<?> ...parameterTypes) throws Exception {
        Method m = null;
        // getDeclaredMethod finds only methods declared on that exact class, including non-public
        // ones but not inherited ones; setAccessible lets non-public ones be invoked.
        m = classes.getDeclaredMethod(methodName, parameterTypes);
        m.setAccessible(true);
        return m;
    }

    public static String getSystemProperties(String key) {
        return getSystemProperties(key, "");
    }

    public static String getSystemProperties(String key, String defValue) {
        String mValue = defValue;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method method = getObjectMethod(c, "get", String.class,String.class);
            // The target method is static, so the receiver is null. On any failure the caller's
            // defValue is returned.
            mValue = (String) method.invoke(null, key, defValue);
        } catch (Exception e) {
            Logit.w("ReflectionUnit", "getSystemProperties exception, e = " + e);
        }
        return mValue;
    }

    /**
     * 通过反射查询剪贴板弹窗是否正在显示
     */
    public static boolean getClipboardHasShown(Context context) {
        boolean isShowing = false;
        try {
            ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            Class<?> c = Class.forName("android.content.ClipboardManager");
            Method method = getObjectMethod(c, "isClipboardDialogShowing");
            // Invoked on the service instance with no arguments; a missing method, a null service
            // or any other failure gives false.
            isShowing = (boolean) method.invoke(clipboardManager);
        } catch (Exception e) {
            Logit.w("ReflectionUnit", "getSystemProperties exception, e = " + e);
        }
        return isShowing;
    }

    public static String getOsVersion() {
        // Devices where isVivoPhone is false get an empty string.
        return VivoUtil.isVivoPhone() ? FtBuild.getOsVersion() : "";
    }

    public static String getProductName() {
        return VivoUtil.isVivoPhone() ? FtBuild.getProductName() : Build.PRODUCT;
    }

    public static String getProductVersion() {
        return VivoUtil.isVivoPhone() ? FtBuild.getProductVersion() : Build.VERSION.RELEASE;
    }

    public static String getProperty() {
        // Returns "unknown" when the device is not a Vivo phone, and it is also the fallback
        // passed to the property read.
        return VivoUtil.isVivoPhone() ? GetSystemProperites.getProperty("ro.product.model", "unknown") : "unknown";
    }

    public static String getEmmcId() {
        try {
            Class<?> cls = Class.forName("android.util.FtDeviceInfo");
            Method method = cls.getDeclaredMethod("getUFSId");
            method.setAccessible(true);
            // Prefers the UFS id and falls back to the eMMC id when that is null or empty. Each
            // call creates a fresh instance through the no-argument constructor. Returns null
            // after any of the listed exceptions.
            String ufs = (String) method.invoke(cls.newInstance());
            if (TextUtils.isEmpty(ufs)) {
                method = cls.getDeclaredMethod("getEmmcId");
                method.setAccessible(true);
                return (String) method.invoke( cls.newInstance());
            }
            return ufs;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static int getField(String className, String resName) {
        int result = 0;
        try {
            Class<?> cls = Class.forName(className);
            // The class must have an accessible no-argument constructor, because it is
            // instantiated before the field is read. A result of 0 signals failure and is never a
            // valid resource id.
            Object object = cls.newInstance();
            result = cls.getField(resName).getInt(object);
        } catch (Exception e) {
            Logit.w("ReflectionUnit", "getField Error : className = " + className + "; resName = " + resName, e);
        }
        return result;
    }

    public static int getInternalAttrResId(String resName) {
        return getField("com.android.internal.R$attr", resName);
    }

    public static int getInternalAnimResId(String resName) {
        return getField("com.android.internal.R$anim", resName);
    }

    public static int getVivoInternalDimensResId(String resName) {
        return getField("com.vivo.internal.R$dimen", resName);
    }

    public static int getVivoInternalLayoutResId(String resName) {
        return getField("com.vivo.internal.R$layout", resName);
    }

    public static boolean isStealthModeSensorPrivacyEnabled(int sensor) {
        try {
            Class<?> cls = Class.forName("com.vivo.services.security.client.VivoPermissionManager");
            Method method = cls.getMethod("isStealthModeSensorPrivacyEnabled", int.class, String.class);
            // Passes the app's package name as the second argument. The false returned on failure
            // cannot be told apart from the feature being off.
            return (boolean) method.invoke(cls.newInstance(), sensor, "com.vivo.accessibility");
        } catch (Exception e) {
            Logit.e("ReflectionUnit", "error is ", e);
            return false;
        }
    }

    public static int getSensorValue(String sensor) {
        int result = DEFAULT_SENSOR_CODE;
        try {
            Class<?> loadClass = Class.forName("android.hardware.SensorPrivacyManager");
            // Scans every nested class for a field whose name equals sensor and parses its value
            // as an int. The break leaves only the inner loop, so a match in a later nested class
            // replaces an earlier one.
            for (Class<?> cls : loadClass.getDeclaredClasses()) {
                for (Field field : cls.getDeclaredFields()) {
                    try {
                        Object obj = field.get(cls);
                        if (TextUtils.equals(sensor, field.getName()) && obj != null) {
                            result = Integer.parseInt(obj.toString());
                            break;
                        }
                    } catch (IllegalAccessException e) {
                        Logit.e("ReflectionUnit", "error is ", e);
                    }
                }
            }
        } catch (Exception e2) {
            Logit.e("ReflectionUnit", "error is ", e2);
        }
        return result;
    }

    public static Object getStaticProperty(String className, String resName) {
        Object result = null;
        try {
            Class<?> cls = Class.forName(className);
            // getField finds public fields, inherited ones included. Reading with a null receiver
            // works only for static fields. The result is null on failure and also when the field
            // itself holds null.
            Field field = cls.getField(resName);
            result = field.get(null);
        } catch (Exception e) {
            Logit.w("ReflectionUnit", "getField Error : className = " + className + "; resName = " + resName, e);
        }
        return result;
    }

    /**
     * 通过反射调用 BbkMoveBoolButton.setSwitchColors 设置开关颜色
     */
    public static void setBoolButtonSwitchColors(BbkMoveBoolButton boolButton, ColorStateList thumbTintList,
                                          ColorStateList trackTintList, ColorStateList thumbOnColor,
                                          ColorStateList trackOnColor, ColorStateList thumbOffColor,
                                          ColorStateList trackOffColor) {
        try {
            Class<?> clz = Class.forName("android.widget.BbkMoveBoolButton");
            // The six lists are passed in this order: thumb tint, track tint, thumb on, track on,
            // thumb off, track off. On failure the error is logged and the button keeps its
            // colors.
            Method changeColorMethod = clz.getDeclaredMethod("setSwitchColors",
                    ColorStateList.class, ColorStateList.class, ColorStateList.class,
                    ColorStateList.class, ColorStateList.class, ColorStateList.class);
            changeColorMethod.invoke(boolButton, thumbTintList, trackTintList, thumbOnColor,
                    trackOnColor, thumbOffColor, trackOffColor);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException
                | InvocationTargetException e) {
            Logit.e("ReflectionUnit", "setBoolButtonSwitchColors : ", e);
        }
    }
}
