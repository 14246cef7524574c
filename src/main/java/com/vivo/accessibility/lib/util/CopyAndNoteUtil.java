/*
 * Copies a string to the system clipboard as plain text through the application context's
 * ClipboardManager. If the service cannot be obtained, it logs an error and copies nothing.
 */
package com.vivo.accessibility.lib.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.vivo.accessibility.BaseApplication;

public class CopyAndNoteUtil {

    private static final String TAG = "CopyAndNoteUtil";

    /**
     * Puts the text on the system clipboard.
     */
    public static void copyToClipBoard(String text) {
        Context context = BaseApplication.getAppContext();
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (manager == null) {
            Logit.e(TAG, "no clipboard");
            return;
        }
        // The clip has a null label and carries only the text. It replaces whatever primary clip
        // was on the clipboard before.
        manager.setPrimaryClip(ClipData.newPlainText(null, text));
    }
}
