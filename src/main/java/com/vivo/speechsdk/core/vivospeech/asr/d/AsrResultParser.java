/*
 * Turns the data payload of an ASR result message into a WsAsrResult.AsrData, through a static
 * method that the instance parse simply calls.
 */
package com.vivo.speechsdk.core.vivospeech.asr.d;

import com.vivo.speechsdk.base.utils.LogUtil;
import com.vivo.speechsdk.core.vivospeech.net.bean.WsAsrResult;

import org.json.JSONException;
import org.json.JSONObject;

public final class AsrResultParser implements ResultParser<WsAsrResult.AsrData> {

    @Override
    public WsAsrResult.AsrData parse(String dataJson) {
        return AsrResultParser.parseAsr(dataJson);
    }

    /**
     * 解析 asr 的数据
     */
    public static WsAsrResult.AsrData parseAsr(String dataJson) {
        // Missing fields come back as opt* defaults: empty strings, 0 and false; only malformed
        // JSON returns null, after logging, so callers must accept a null AsrData.
        try {
            JSONObject asr = new JSONObject(dataJson);

            String asrText = asr.optString("text");
            String lastpunc = asr.optString("lastpunct");
            int asrResultId = asr.optInt("result_id");
            int asrReformation = asr.optInt("reformation");
            String asrBusinessInfo = asr.optString(AsrProtocolKeys.BUSINESS_INFO);
            boolean asrIsLast = asr.optBoolean("is_last");
            String asrPinyin = asr.optString(AsrProtocolKeys.PINYIN);
            return new WsAsrResult.AsrData(asrText, asrResultId, asrReformation,
                    asrBusinessInfo, asrIsLast, asrPinyin, lastpunc);
        } catch (JSONException e) {
            LogUtil.e("AsrParser", "onMessage", e);
            return null;
        }
    }

}
