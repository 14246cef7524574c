/*
 * Turns the data payload of a LASR result message into a WsLasrResult.LasrData; parse just calls
 * the static parseLasr.
 */
package com.vivo.speechsdk.core.vivospeech.asr.d;

import com.vivo.speechsdk.base.utils.LogUtil;
import com.vivo.speechsdk.core.vivospeech.net.bean.WsLasrResult;

import org.json.JSONException;
import org.json.JSONObject;

public final class LasrParser implements ResultParser<WsLasrResult.LasrData> {

    @Override
    public WsLasrResult.LasrData parse(String dataJson) {
        return LasrParser.parseLasr(dataJson);
    }

    /**
     * 解析 lasr 的数据
     */
    public static WsLasrResult.LasrData parseLasr(String dataJson) {
        // Fields absent from the JSON become empty strings or 0 through opt*, so a partial payload
        // still yields an object; only malformed JSON returns null after logging.
        try {
            JSONObject asr = new JSONObject(dataJson);
            String onebest = asr.optString("onebest");
            String recvid = asr.optString("recvid");
            String var = asr.optString("var");
            int bg = asr.optInt("bg");
            int ed = asr.optInt("ed");
            int speaker = asr.optInt("speaker");
            WsLasrResult.LasrData dataBean = new WsLasrResult.LasrData();
            dataBean.setBg(bg);
            dataBean.setEd(ed);
            dataBean.setSpeaker(speaker);
            dataBean.setOneBest(onebest);
            dataBean.setRecvid(recvid);
            dataBean.setVar(var);
            return dataBean;
        } catch (JSONException e) {
            LogUtil.e("LasrParser", "onMessage", e);
            return null;
        }
    }
}
