/*
 * Builds the JSON request bodies for long audio recognition: audio slice details, an audio id, and
 * a task id, each paired with a session id under the key "x-sessionId". Each builder puts the
 * fields into a JSONObject and returns its string form. The two entity-based builders return null
 * for a null entity, and all three log a JSONException and return null.
 */
package com.vivo.speechsdk.core.vivospeech.lasr.util;

import com.vivo.speechsdk.base.utils.LogUtil;
import com.vivo.speechsdk.core.vivospeech.lasr.bean.LasrSqlEntity;

import org.json.JSONException;
import org.json.JSONObject;

public final class LasrProtocol {
    private static final String TAG = "Protocol";

    /**
     * create json include audio slice information
     */
    public static String buildSliceJson(LasrSqlEntity item) {
        // The caller must treat null as "no request body", both here and when JSON building fails.
        if (item == null) {
            return null;
        }

        String json = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("x-sessionId", item.getUuid());
            jsonObject.put("slice_num", item.getSliceNum());
            jsonObject.put("audio_type", item.getAudioType());
            json = jsonObject.toString();

        } catch (JSONException e) {
            LogUtil.d(TAG, e.getMessage());
        }
        return json;
    }

    /**
     * Sends only the audio id and session id, with no slice details.
     */
    public static String buildAudioJson(LasrSqlEntity item) {
        if (item == null) {
            return null;
        }

        String json = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("audio_id", item.getAudioId());
            jsonObject.put("x-sessionId", item.getUuid());
            json = jsonObject.toString();

        } catch (JSONException e) {
            LogUtil.d(TAG, e.getMessage());
        }
        return json;
    }

    /**
     * For example, ("t1", "u1") gives an object with task_id "t1" and x-sessionId "u1"; with
     * org.json, a null argument leaves that key out.
     */
    public static String buildTaskJson(String taskId, String uuid) {
        String json = null;
        try {
            JSONObject params = new JSONObject();
            params.put("task_id", taskId);
            params.put("x-sessionId", uuid);
            json = params.toString();

        } catch (JSONException e) {
            LogUtil.e(TAG, "makeTaskRequestJson", e);
        }
        return json;
    }

}
