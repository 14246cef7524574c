/*
 * Builds the JSON text of the start message from a Bundle keyed by AsrProtocolKeys, with the ASR
 * options nested under asr_info.
 */
package com.vivo.speechsdk.core.vivospeech.asr.d;

import android.os.Bundle;

import com.vivo.speechsdk.base.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public final class AsrWebSocketUtils {

    private final static String LOG_TAG = "AsrWebSocketUtils";

    /**
     * Mode defaults to MODE_ASR and a missing request id to 0, sent as the string "0"; org.json
     * drops a key put with a null value, so missing nlu_info or business_info are left out.
     * Example: mode 1 and id 42 give
     * {"type":"started","mode":1,"request_id":"42","asr_info":{...}}. A JSONException yields an
     * empty string.
     */
    public static String buildStartParams(Bundle params) {
        try {
            long requestId = params.getLong(AsrProtocolKeys.REQUEST_ID);
            int mode = params.getInt(AsrProtocolKeys.MODE, AsrProtocolKeys.MODE_ASR);
            String businessInfo = params.getString(AsrProtocolKeys.BUSINESS_INFO);
            String nlu_info = params.getString(AsrProtocolKeys.NLU_INFO);
            JSONObject startJsonObject = new JSONObject();
            startJsonObject.put(AsrProtocolKeys.TYPE, "started");
            startJsonObject.put(AsrProtocolKeys.MODE, mode);
            startJsonObject.put(AsrProtocolKeys.REQUEST_ID, String.valueOf(requestId));
            JSONObject asrInfo = buildAsrInfo(params);
            if (asrInfo != null) {
                startJsonObject.put(AsrProtocolKeys.ASR_INFO, asrInfo);
            }
            startJsonObject.put(AsrProtocolKeys.NLU_INFO, nlu_info);
            startJsonObject.put(AsrProtocolKeys.BUSINESS_INFO, businessInfo);
            LogUtil.v(LOG_TAG, "startAsrParams = " + startJsonObject.toString());
            return startJsonObject.toString();
        } catch (JSONException e) {
            LogUtil.e(LOG_TAG, "getStartAsrParams error e =" + e.toString());
        }
        return "";
    }

    /**
     * Booleans are sent as 1 or 0, eng_pgsnum and nbest appear only when above 0, missing vad
     * times are left out and missing strings take their defaults opus and cn. Example: a Bundle
     * holding only nbest=3 gives
     * {"audio_type":"opus","chinese2digital":0,"punctuation":0,"pinyin":0,"lang":"cn","nbest":3};
     * a JSONException returns null.
     */
    public static JSONObject buildAsrInfo(Bundle params) {
        JSONObject asrInfo = null;
        try {
            asrInfo = new JSONObject();
            asrInfo.put(AsrProtocolKeys.FRONT_VAD_TIME, params.getString(AsrProtocolKeys.FRONT_VAD_TIME));
            asrInfo.put(AsrProtocolKeys.END_VAD_TIME, params.getString(AsrProtocolKeys.END_VAD_TIME));
            asrInfo.put(AsrProtocolKeys.AUDIO_TYPE, params.getString(AsrProtocolKeys.AUDIO_TYPE, "opus"));
            asrInfo.put(AsrProtocolKeys.CHINESE_TO_DIGITAL, params.getBoolean(AsrProtocolKeys.CHINESE_TO_DIGITAL, false) ? 1 : 0);
            asrInfo.put(AsrProtocolKeys.PUNCTUATION, params.getInt(AsrProtocolKeys.PUNCTUATION));
            int engPgsnum = params.getInt(AsrProtocolKeys.ENG_PGSNUM, -1);
            if (engPgsnum > 0) {
                asrInfo.put(AsrProtocolKeys.ENG_PGSNUM, engPgsnum);
            }
            asrInfo.put(AsrProtocolKeys.PINYIN, params.getBoolean(AsrProtocolKeys.PINYIN, false) ? 1 : 0);
            asrInfo.put(AsrProtocolKeys.LANG, params.getString(AsrProtocolKeys.LANG, "cn"));
            int nbest = params.getInt(AsrProtocolKeys.NBEST, 0);
            if (nbest > 0) {
                asrInfo.put(AsrProtocolKeys.NBEST, nbest);
            }
            return asrInfo;
        } catch (JSONException e) {
            LogUtil.e(LOG_TAG, "getAsrInfo error e =" + e.toString());
        }
        return null;
    }
}
