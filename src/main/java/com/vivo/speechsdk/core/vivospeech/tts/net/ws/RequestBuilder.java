package com.vivo.speechsdk.core.vivospeech.tts.net.ws;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Builds the query appended to the TTS socket address: the app id and the vendor protocol (mfr),
 * which also decide whether a pooled socket may be reused.
 */
public final class RequestBuilder {

    public static String build(String appId, String appKey, String mfr) {
        Uri.Builder builder = new Uri.Builder();
        if (!TextUtils.isEmpty(appId)) {
            builder.appendQueryParameter("appid", appId);
        }
        if (!TextUtils.isEmpty(mfr)) {
            builder.appendQueryParameter("mfr", mfr);
        }
        String query = builder.build().getEncodedQuery();
        return TextUtils.isEmpty(query) ? "" : "?" + query;
    }
}
