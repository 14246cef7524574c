/*
 * Manages one pinned launcher shortcut, with id voice_msg_id, that opens VoiceMsgActivity.
 * hasShortcut is the shared check. It first scans the launcher's favorites content provider for a
 * row whose intent text contains the id, then falls back to the ShortcutManager's pinned list.
 * addShortcut2Launcher requests a pin only when hasShortcut finds no match, and removeShortCut
 * broadcasts a removal only when it finds one.
 */
package com.vivo.accessibility.hear.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.text.TextUtils;

import com.vivo.accessibility.BaseApplication;
import com.vivo.accessibility.hear.R;
import com.vivo.accessibility.lib.util.Logit;

import java.lang.reflect.Field;
import java.util.List;

public class ShortCutUtil {
    /**
     * Only asks for the pin: requestPinShortcut with a null callback leaves the final add to the
     * launcher and the user. Any failure, such as a null ShortcutManager, is logged and swallowed.
     */
    public static void addShortcut2Launcher() {
        Context appContext = BaseApplication.getAppContext();
        if (hasShortcut()) {
            return;
        }
        try{
            ShortcutManager shortcutManager = (ShortcutManager) appContext.getSystemService(Context.SHORTCUT_SERVICE);
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setClassName("com.vivo.accessibility", "com.vivo.accessibility.hear.activity.VoiceMsgActivity");
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            Icon icon = Icon.createWithResource(appContext, R.drawable.hear_app_icon);
            ComponentName componentName = new ComponentName("com.vivo.accessibility", "com.vivo.accessibility.hear.activity.VoiceMsgActivity");
            // This id must match the string hasShortcut looks for, or the duplicate check never
            // sees this shortcut and repeated calls ask to pin it again.
            ShortcutInfo info = new ShortcutInfo.Builder(appContext, "voice_msg_id")
                    .setIcon(icon)
                    .setShortLabel(appContext.getString(R.string.hear_app_name))
                    .setActivity(componentName)
                    .setIntent(intent)
                    .build();
            Logit.d("ShortCutUtil", "add shortcut ");
            shortcutManager.requestPinShortcut(info,null);
        }catch (Exception e){
            Logit.e("ShortCutUtil","error is ",e);
        }

    }

    public static boolean hasShortcut() {
        Context appContext = BaseApplication.getAppContext();
        boolean result = false;
        Cursor c = null;
        Uri CONTENT_URI = Uri.parse("content://com.bbk.launcher2.settings/favorites?notify=true");
        try {
            // Only rows with a non-null intent column are returned, and column index 2 is read
            // below as that intent text, so the check depends on the provider's column order.
            c = appContext.getContentResolver().query(CONTENT_URI, null,
                    "intent is NOT NULL", null, null);
            // A missing provider gives a null cursor. The early return still runs the finally
            // block but skips the ShortcutManager fallback, so the result is false even if the
            // shortcut is pinned.
            if (c == null) {
                return false;
            }
            while (c.moveToNext()) {

                String intent = c.getString(2);
                if (TextUtils.isEmpty(intent)) {
                    continue;
                }
                // A substring test, so any stored intent whose text contains voice_msg_id anywhere
                // counts as a match and ends the scan.
                if (intent.contains("voice_msg_id")) {
                    //找到了快捷方式
                    result = true;
                    break;
                } else {
                    result = false;
                }
            }
        } catch (Exception e) {
            Logit.e("ShortCutUtil","error is ",e);
        } finally {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception e2) {
                    Logit.e("ShortCutUtil", "error is ",e2);
                }
            }
        }

        // Reached when the provider had no matching row or threw. Pinned ids are compared to the
        // same id, ignoring case.
        if(!result){
            ShortcutManager shortcutManager = (ShortcutManager) appContext.getSystemService(Context.SHORTCUT_SERVICE);
            List<ShortcutInfo> pinnedShortcutInfoList = shortcutManager.getPinnedShortcuts();
            for (ShortcutInfo pinedShortcutInfo:pinnedShortcutInfoList) {
                String shortcutId =pinedShortcutInfo.getId();
                if ("voice_msg_id".equalsIgnoreCase(shortcutId)){
                    Logit.e("ShortCutUtil","has shortcut already ");
                    return true;
                }
            }
        }

        return result;
    }

    public static void removeShortCut() {
        if (!hasShortcut()) {
            return;
        } else {
            //存在快捷方式,移除
            Context appContext = BaseApplication.getAppContext();
            // Removal goes through a launcher broadcast that names the shortcut by its label and
            // by an inner intent carrying the same component and a shortcut_id extra.
            Intent intent = new Intent("com.bbk.launcher2.SHORTCUT_REMOVE");
            intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, appContext.getString(R.string.hear_app_name));
            Intent intent2 = new Intent().setClassName("com.vivo.accessibility", "com.vivo.accessibility.hear.activity.VoiceMsgActivity");
            intent2.putExtra("shortcut_id", "voice_msg_id");
            intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent2);

            // The flag is looked up by reflection. If the field is missing, intValue stays 0, and
            // the finally block still sends the broadcast with no extra flag.
            String className = Intent.class.getCanonicalName();

            int intValue = 0;
            Class<?> clazz = null;
            try {
                clazz = Class.forName(className);
                Field field = clazz.getField("FLAG_RECEIVER_INCLUDE_BACKGROUND");
                intValue = (Integer) field.get(clazz);
            } catch (Exception e) {
                Logit.e("ShortCutUtil", "e: " + e);
            } finally {
                intent.addFlags(intValue);
                appContext.sendBroadcast(intent);
            }
        }
    }
}
