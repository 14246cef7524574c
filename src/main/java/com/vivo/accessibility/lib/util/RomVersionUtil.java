/*
 * Reads the system OS version as a number and answers threshold questions about it, each also
 * requiring the isVivoPhone() check. Separately it detects the iqoo series from a display-id
 * property, caching the answer in static fields and under the "is_iqoo_series" key through
 * SPUtils, so the property is read at most once per process.
 */
package com.vivo.accessibility.lib.util;

import android.text.TextUtils;

/**
 * 判断手机Rom版本
 */
public class RomVersionUtil {

    public static boolean iqooSeriesChecked; //判断是否是iqoo机型
    public static boolean iqooSeries;

    /**
     * Strictly above 9.2: version 9.2 gives false, 9.3 gives true.
     */
    public static boolean isRom9Dot2(){
        Double romVersion = getVivoRomVersion();
        return romVersion.compareTo(9.2) > 0 && VivoUtil.isVivoPhone();
    }

    /**
     * Also strict, so exactly 10.0 gives false.
     */
    public static boolean isRom10Above(){
        Double romVersion = getVivoRomVersion();
        return romVersion.compareTo(10.0)>0 && VivoUtil.isVivoPhone();
    }

    public static boolean isRom11Dot5(){
        Double romVersion = getVivoRomVersion();
        return romVersion.compareTo(11.5) >= 0 && VivoUtil.isVivoPhone();
    }
    //判断是否是vivo11.5版本号
    public static boolean isRomversionEqual115() {
        return Double.compare(11.5, getVivoRomVersion()) == 0 && VivoUtil.isVivoPhone();
    }


    //判断是否是vivo 12 及以上的版本号
    public static boolean isRom12() {
        Double romVersion = getVivoRomVersion();
        return romVersion.compareTo(12.0) >= 0 && VivoUtil.isVivoPhone();
    }

    //判断是否是vivo 13 及以上的版本号
    public static boolean isRom13() {
        Double romVersion = getVivoRomVersion();
        return romVersion.compareTo(13.0) >= 0 && VivoUtil.isVivoPhone();
    }

    public static boolean isJoviOS(){
        Double romVersion = getVivoRomVersion();
        return romVersion.compareTo(11.0) >= 0 && VivoUtil.isVivoPhone();
    }

    public static boolean iqooSeriesByName; //根据名字判断是否是iqoo机型

    /**
     * 判断是否是iqoo机型
     */
    public static boolean isIqooSeries() {
        // Later calls reuse the cached flags and skip the isVivoPhone() check that the first call
        // applies.
        if (iqooSeriesChecked) {
            return iqooSeries && !rom11Dot5Value;
        }

        // On the first check, a stored value under the key is read back; otherwise the answer is
        // derived from the display id and written with SPUtils.putApply.
        if (!SPUtils.contains("is_iqoo_series")) {
            //是否为null
            iqooSeries = isIqooSeriesByName();
            SPUtils.putApply("is_iqoo_series", iqooSeries);
            Logit.d("RomVersionUtil", "is null");

        } else {
            iqooSeries = (boolean) SPUtils.get("is_iqoo_series", false);
        }
        rom11Dot5Value = isRom11Dot5();
        iqooSeriesChecked = true;
        return iqooSeries && !isRom11Dot5() && VivoUtil.isVivoPhone();
    }

    public static boolean iqooNameChecked;  //查看是否获取过了机型名字信息

    /**
     * True for versions from 9.1 up to but not including 11.0, e.g. 10.5.
     */
    public static boolean isRomVersion91(){
        Double romVersion = getVivoRomVersion();
        return romVersion.compareTo(9.1) >= 0 && romVersion.compareTo(11.0) < 0 && VivoUtil.isVivoPhone();
    }

    /**
     * Read again on each call: on R and later via ReflectionUtils.getOsVersion(), earlier from a
     * system property. An empty string yields 0.0, so every threshold check returns false; an
     * unparsable one yields 11.0, so isJoviOS returns true and isRom12 false.
     */
    public static Double getVivoRomVersion(){
            double vivoRomVersion = 0;
            String romVersionStr;


            if (BuildVersionUtils.isRorLater()) {
                romVersionStr = ReflectionUtils.getOsVersion();
            } else {
                romVersionStr = GetSystemProperites.getProperty("ro.vivo.os.version", "");
            }
            if (!TextUtils.isEmpty(romVersionStr)) {
                try {
                    vivoRomVersion = Double.parseDouble(romVersionStr);
                } catch (NumberFormatException e) {
                    vivoRomVersion = 11.0;
                }
            }

        return vivoRomVersion;
    }

    /**
     * The default "unknown" contains none of the tested substrings, so a missing property gives
     * false; the name match is cached but the isVivoPhone() check runs on each call.
     */
    public static boolean isIqooSeriesByName() {
            if (iqooNameChecked)
                return iqooSeriesByName;
            String displayId = GetSystemProperites.getProperty("ro.iqoo.os.build.display.id", "unknown");
            if(!TextUtils.isEmpty(displayId)) {
                iqooSeriesByName = displayId.contains("iqoo") || displayId.contains("Iqoo") || displayId.contains("iQoo")
                        || displayId.contains("iQOO") || displayId.contains("Monster") || displayId.contains("monster");
            }
            iqooNameChecked = true;
            return iqooSeriesByName && VivoUtil.isVivoPhone();
    }

    /**
     * 系统 11.5 版本判断
     */
    public static boolean rom11Dot5Value;
}
