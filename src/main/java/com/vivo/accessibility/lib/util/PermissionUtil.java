/*
 * Keeps a stored request state for each permission in SPUtils, under the permission name prefixed
 * with "Jovi_permission_", to tell when a user has kept refusing. handlePermissionResult moves the
 * state FIRST to DENIED to NEVER on successive denials and sets GRANTED on a grant. The other
 * methods check current grants and map permissions to display names.
 */
package com.vivo.accessibility.lib.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.IntDef;

import app.util.StringUtil;

import com.vivo.accessibility.BaseApplication;
import com.vivo.accessibility.lib.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PermissionUtil {
    @PermissionState
    public static int getPermissionState(String permission) {
        // Returns FIRST when nothing is stored yet. The cast assumes the stored value is an
        // Integer.
        return (Integer) SPUtils.get(StringUtil.concat("Jovi_permission_", permission), PermissionState.FIRST);
    }

    public static void setPermissionState(String permission, @PermissionState int state) {
        SPUtils.putApply(StringUtil.concat("Jovi_permission_", permission), state);
    }

    /**
     * @return 权限已被拒绝且不再提示时返回 true
     */
    @SuppressLint("WrongConstant")
    public static boolean handlePermissionResult(int requestCode, String permission, int grantResult) {
        // Trace of repeated denials: the first moves FIRST to DENIED and returns false, the second
        // moves DENIED to NEVER and returns false, and the third, with the state at NEVER, returns
        // true. A denial while the state is GRANTED matches no branch, so the state stays and the
        // result is false.
        boolean isGranted = (grantResult == PackageManager.PERMISSION_GRANTED);
        Logit.d("PermissionLog", StringUtil.newBuilder(permission).append(" : ").append(grantResult).toString());

        if (isGranted) {
            setPermissionState(permission, PermissionState.GRANTED);
        } else {
            // Each comparison reads the stored state again.
            if (getPermissionState(permission) == PermissionState.FIRST) {
                setPermissionState(permission, PermissionState.DENIED);
            } else if (getPermissionState(permission) == PermissionState.DENIED) {
                setPermissionState(permission, PermissionState.NEVER);
                return false;
            } else if (getPermissionState(permission) == PermissionState.NEVER) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasCameraPermission() {
        return BaseApplication.getAppContext().checkSelfPermission(Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasRecordingPermission() {
        return BaseApplication.getAppContext().checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasContactPermission() {
        final Context obj = BaseApplication.getAppContext();
        // True if either the read or the write contacts permission is granted.
        return obj.checkSelfPermission(Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED ||
                obj.checkSelfPermission(Manifest.permission.WRITE_CONTACTS)
                        == PackageManager.PERMISSION_GRANTED;
    }

    public static String getPermissionName(String permission) {
        String result = "";
        // Only the camera and record-audio permissions have names; any other permission gives "".
        // A null argument throws a NullPointerException in the switch.
        switch (permission) {
            case "android.permission.CAMERA":
                result = BaseApplication.getAppContext().getString(R.string.common_permission_camera);
                break;
            case "android.permission.RECORD_AUDIO":
                result = BaseApplication.getAppContext().getString(R.string.common_permission_audio);
                break;
            default:
                break;
        }
        return result.toString();
    }

    /**
     * SOURCE retention means the annotation only guides lint checks; the stored values are plain
     * ints.
     */
    @IntDef(value = { PermissionState.FIRST, PermissionState.GRANTED, PermissionState.DENIED, PermissionState.NEVER })
    @Retention(RetentionPolicy.SOURCE)
    public @interface PermissionState {
        int FIRST = 1;      // 第一次权限申请
        int GRANTED = 2;    // 授予权限,
        int DENIED = 3;     // 拒绝权限
        int NEVER = 4;      // 已经拒绝,不再提示
    }
}
