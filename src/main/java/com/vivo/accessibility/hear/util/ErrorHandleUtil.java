/*
 * Hands the message to StringUtil.logDebug along with a fixed prefix and tag.
 */
package com.vivo.accessibility.hear.util;

import android.content.Context;

import app.util.StringUtil;

public class ErrorHandleUtil {
    public static void showError(Context context, boolean finish, String message) {
        StringUtil.logDebug("error: ", message, "Devtester");
    }
}
