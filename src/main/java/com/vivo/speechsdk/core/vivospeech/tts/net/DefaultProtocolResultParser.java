/*
 * Turns one JSON server reply into a TtsResult. A non-zero error_code gives a result with the
 * message, code and sid but no data. Otherwise the data field, itself a JSON string, is parsed for
 * status, Base64 audio, an offset-total progress pair and a slice number, and the reply's ver is
 * attached. Empty data, or any exception while parsing, is logged and the method returns null.
 */
package com.vivo.speechsdk.core.vivospeech.tts.net;

import android.text.TextUtils;
import android.util.Base64;

import com.vivo.speechsdk.base.utils.LogUtil;
import com.vivo.speechsdk.core.vivospeech.tts.net.ws.bean.TtsResult;

import org.json.JSONObject;

public final class DefaultProtocolResultParser implements ProtocolResultParser {

    @Override
    public final Object parse(String jsonString) {
        try {
            JSONObject jsonObjectToPrase = new JSONObject(jsonString);
            int error_code = jsonObjectToPrase.optInt("error_code");
            String error_msg = jsonObjectToPrase.optString("error_msg");
            String sid = jsonObjectToPrase.optString("sid");
            String data = jsonObjectToPrase.optString("data");
            String ver = jsonObjectToPrase.optString("ver");
            if (error_code != 0) {
                return new TtsResult(error_msg, error_code, sid, null);
            }
            JSONObject dataJsonObject = null;
            if (TextUtils.isEmpty(data)) {
                LogUtil.e("VivoParser", "onMessage json data null");
            } else {
                dataJsonObject = new JSONObject(data);
            }
            if (dataJsonObject != null) {
                int status = dataJsonObject.optInt("status");
                // Unlike the opt calls, getString throws when audio is absent, so a data object
                // without audio ends in the catch and gives null. Backslashes are stripped before
                // decoding.
                byte[] audioData = Base64.decode(dataJsonObject.getString("audio").replace("\\", ""), Base64.DEFAULT);
                String progress = dataJsonObject.optString("progress", "");
                int slice = dataJsonObject.optInt("slice");
                TtsResult.TtsData ttsData = new TtsResult.TtsData();
                String[] progressInfo = new String[2];
                if (!TextUtils.isEmpty(progress)) {
                    progressInfo = progress.split("-");
                }
                // progress is expected as offset-total: "3-10" splits into offset 3 and total 10.
                // Anything that fails to split or parse this way ends in the catch.
                int offset = Integer.valueOf(progressInfo[0]);
                int total = Integer.valueOf(progressInfo[1]);
                ttsData.offset = offset;
                ttsData.total = total;
                ttsData.slice = slice;
                ttsData.status = status;
                if (audioData != null) {
                    ttsData.audio = audioData;
                    ttsData.audioLength = audioData.length;
                }
                TtsResult ttsResult = new TtsResult(error_msg, error_code, sid, ttsData);
                ttsResult.ver = ver;
                return ttsResult;
            }
        } catch (Exception e) {
            LogUtil.e("VivoParser", "VivoParser", e);
        }
        return null;
    }
}
