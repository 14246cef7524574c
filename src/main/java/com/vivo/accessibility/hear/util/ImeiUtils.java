package com.vivo.accessibility.hear.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.vivo.accessibility.lib.util.Logit;

import java.io.BufferedReader;
import java.io.FileReader;

public class ImeiUtils {

    private static final String TAG = "ImeiUtils";
    private static final String EMMC_CID = "/sys/block/mmcblk0/device/cid";

    /**
     * True for a debuggable build of the app.
     */
    public static boolean isDebugAPP(Context context) {
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * The card id of the device's eMMC storage, or "" where it cannot be read.
     */
    public static String getEmmcId(Context context) {
        try (BufferedReader reader = new BufferedReader(new FileReader(EMMC_CID))) {
            String line = reader.readLine();
            return line == null ? "" : line.trim();
        } catch (Exception e) {
            Logit.d(TAG, "getEmmcId failed: " + e.getMessage());
            return "";
        }
    }
}
