package com.vivo.speechsdk.core.vivospeech.asr;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Builds the query appended to the recognition socket address. asr=1 marks a recognition socket
 * (only such sockets are reused from the pool).
 */
public class BaseNetWorkUtils {

    public static String getBaseHandShakeParams(String appId, String appKey) {
        Uri.Builder builder = new Uri.Builder().appendQueryParameter("asr", "1");
        if (!TextUtils.isEmpty(appId)) {
            builder.appendQueryParameter("appid", appId);
        }
        builder.appendQueryParameter("sdk_ver", VivoAsrSpeechCore.getVersionName());
        return "?" + builder.build().getEncodedQuery();
    }
}
