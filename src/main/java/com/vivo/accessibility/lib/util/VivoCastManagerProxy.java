package com.vivo.accessibility.lib.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.view.Display;

import com.vivo.accessibility.BaseApplication;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Finds the activity in front on a display from the running tasks the system reports to this app.
 */
public class VivoCastManagerProxy {

    private static final String TAG = "VivoCastManagerProxy";
    private static final VivoCastManagerProxy INSTANCE = new VivoCastManagerProxy();

    public static VivoCastManagerProxy getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the top activity of the first running task on the display, or null when none is
     * known.
     */
    public ComponentName getForegroundAppForDisplay(int displayId) {
        try {
            ActivityManager am = (ActivityManager) BaseApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(Integer.MAX_VALUE);
            if (tasks == null) {
                return null;
            }
            for (ActivityManager.RunningTaskInfo task : tasks) {
                if (getDisplayId(task) == displayId) {
                    return task.topActivity;
                }
            }
        } catch (Exception e) {
            Logit.e(TAG, "getForegroundAppForDisplay error", e);
        }
        return null;
    }

    /**
     * The task's display id lives in a hidden field; tasks without it count as on the default
     * display.
     */
    private static int getDisplayId(ActivityManager.RunningTaskInfo task) {
        try {
            Field field = task.getClass().getField("displayId");
            return field.getInt(task);
        } catch (Exception e) {
            return Display.DEFAULT_DISPLAY;
        }
    }
}
