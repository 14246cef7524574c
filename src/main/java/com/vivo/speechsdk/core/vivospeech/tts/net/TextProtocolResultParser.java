/*
 * Parses one JSON server reply into a TtsResult and measures progress against the text given at
 * construction. Error replies become a result with code, message and sid but no data. For a
 * success reply, the nested data JSON gives the status. When audio is present it also gives the
 * decoded audio, slice, total and an offset shifted down by one. When audio is absent, the offset
 * is set to the full text length. Empty data or any exception gives null.
 */
package com.vivo.speechsdk.core.vivospeech.tts.net;

import android.text.TextUtils;
import android.util.Base64;

import com.vivo.speechsdk.base.utils.LogUtil;
import com.vivo.speechsdk.core.vivospeech.tts.net.ws.bean.TtsResult;

import org.json.JSONObject;

public final class TextProtocolResultParser implements ProtocolResultParser {

    /**
     * Length of the constructor's text, used as the offset when a reply carries no audio. The text
     * must not be null, or the constructor throws.
     */
    public int totalLength;
    public String parse;

    public TextProtocolResultParser(String text) {
        parse = text;
        totalLength = text.length();
    }

    @Override
    public final Object parse(String jsonString) {
        TtsResult ttsResult = null;
        try {
            JSONObject resultJson = new JSONObject(jsonString);

            int errorCode = resultJson.optInt("error_code");//错误码
            String errorMessage = resultJson.optString("error_msg");//错误信息
            String sid = resultJson.optString("sid");
            String dataString = resultJson.optString("data");
            if (errorCode != 0) {
                return new TtsResult(errorMessage, errorCode, sid, null);
            }

            //合成成功
            JSONObject dataJson = null;
            if (TextUtils.isEmpty(dataString)) {
                LogUtil.e("IfytekParser", "onMessage json data null");
            } else {
                dataJson = new JSONObject(dataString);
            }

            if (dataJson != null) {

                int status = dataJson.optInt("status");
                String  audioString = dataJson.optString("audio");
                TtsResult.TtsData ttsData = new TtsResult.TtsData();

                if (!TextUtils.isEmpty(audioString)) {
                    String progress = dataJson.optString("progress", "");
                    byte[]   audio = Base64.decode(audioString.replace("\\", ""), Base64.DEFAULT);
                    int slice = dataJson.optInt("slice");
                    String[] progressInfo = new String[2];
                    if (!TextUtils.isEmpty(progress)) {
                        progressInfo = progress.split("-");
                    }

                    int offset = Integer.parseInt(progressInfo[0]);
                    int total = Integer.valueOf(progressInfo[1]);
                    // The server offset is reduced by one: progress "5-20" gives offset 4 and
                    // total 20.
                    ttsData.offset = offset - 1;
                    ttsData.slice = slice;
                    ttsData.total = total;
                    if (audio != null) {
                        ttsData.audio = audio;
                        ttsData.audioLength = audio.length;
                    }
                } else {
                    // With no audio, offset jumps to the whole text length, e.g. 42 for a
                    // 42-character text, while slice, total and audio keep the values TtsData
                    // starts with.
                    ttsData.offset = totalLength;
                }
                ttsData.status = status;
                ttsResult = new TtsResult(errorMessage, errorCode, sid, ttsData);
            }
        } catch (Exception e) {
            LogUtil.e("IfytekParser", "prase(String jsonString)", e);
        }

        return ttsResult;
    }

}
