/*
 * Turns the data payload of an nlu result message into a WsNluResult.NluData; parse calls the
 * static parseNlu.
 */
package com.vivo.speechsdk.core.vivospeech.asr.d;

import com.vivo.speechsdk.base.utils.LogUtil;
import com.vivo.speechsdk.core.vivospeech.net.bean.WsNluResult;

import org.json.JSONException;
import org.json.JSONObject;

public final class NluParser implements ResultParser<WsNluResult.NluData> {


    @Override
    public WsNluResult.NluData parse(String dataJson) {
        return NluParser.parseNlu(dataJson);
    }

    public static WsNluResult.NluData parseNlu(String dataJson) {
        // Missing result_id, is_last or nlu_info become 0, false or an empty string; malformed
        // JSON is logged under the AsrParser tag and returns null.
        try {
            JSONObject nlu = new JSONObject(dataJson);

            int nuluResultId = nlu.optInt("result_id");
            boolean nluIsLast = nlu.optBoolean("is_last");
            String nluInfo = nlu.optString(AsrProtocolKeys.NLU_INFO);
            return new WsNluResult.NluData(nuluResultId, nluInfo, nluIsLast);
        } catch (JSONException e) {
            LogUtil.e("AsrParser", "onMessage", e);
            return null;
        }
    }
}
