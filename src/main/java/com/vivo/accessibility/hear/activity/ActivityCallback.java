/*
 * Passes two kinds of callbacks to the AvatarPracticeActivity it holds. Status values go through
 * unchanged, and a permission answer either finishes the activity or sends the user to the system
 * settings screen.
 */
package com.vivo.accessibility.hear.activity;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.vivo.accessibility.hear.ui.WebsocketCallback;
import com.vivo.accessibility.hear.util.PermissionUserFunctionCallback;

/**
 * 练习页的回调：识别连接的状态交给 onStatusChange；相机权限说明框里用户拒绝则关闭练习页，
 * 选择去设置则打开本应用的设置页，返回时由 onActivityResult(1100) 再检查权限
 */
public class ActivityCallback implements WebsocketCallback, PermissionUserFunctionCallback {
    public final AvatarPracticeActivity activity;

    public ActivityCallback(AvatarPracticeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStatusChanged(int status) {
        activity.onStatusChange(status);
    }

    @Override
    public void onPermissionResult(boolean denyByUser) {
        // true finishes the activity; false opens the settings page for this app.
        if (denyByUser) {
            activity.finish();
        } else {
            // A package: URI with the activity's own package name selects this app's details page.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null));
            // Started for a result so the activity gets request code 1100 when the user comes back
            // from settings.
            activity.startActivityForResult(intent, 1100);
        }
    }
}
