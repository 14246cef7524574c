/*
 * Builds the JSON text of a synthesis request and supplies the field names, audio formats and
 * defaults it uses. A caller fills a RequestParams, whose fields start at the defaults declared
 * below, and passes it with a nonce and a signature to buildRequest. buildRequest Base64-encodes
 * the text and adds system, product, model, app version and package values read from
 * VivoTtsSpeechCore. mimeForSampleRate turns a sample rate into the kind of format string the auf
 * field holds.
 */
package com.vivo.speechsdk.core.vivospeech.tts.net.protocol;

import android.util.Base64;

import com.vivo.speechsdk.base.utils.LogUtil;
import com.vivo.speechsdk.core.vivospeech.tts.VivoTtsSpeechCore;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public final class TtsProtocol {

    /**
     * Mutable per-request settings. text has no default and must be set before buildRequest. The
     * rest may stay at their defaults: the 16 kHz format, voice man, speed, volume and pitch of
     * 50, and language zh-CHS.
     */
    public static final class RequestParams {
        public String appId;
        public String deviceId;
        public String taskId = DEFAULT_APP_NAME;
        public int aue = 3;
        public String auf = MIME_16K;
        public String vcn = VOICE_MAN;
        public int speed = DEFAULT_SPEED;
        public int volume = DEFAULT_VOLUME;
        public int pitch = DEFAULT_PITCH;
        public String langType = LANG_ZH_CHS;
        public String text;
        public String encoding = "utf-8";
    }

    //json protocol
    public static final String SPEED_KEY = "speed";
    public static final String ENCODING_KEY = "encoding";
    public static final String APP_ID_KEY = "appId";
    public static final String PITCH_KEY = "pitch";
    public static final String TASK_ID_KEY = "taskid";
    public static final String VCN_KEY = "vcn";
    public static final String DEVICE_ID_KEY = "deviceid";
    public static final String VOLUME_KEY = "volume";
    public static final String NONCE_KEY = "nonce_str";
    public static final String TEXT_KEY = "text";
    public static final String LANG_TYPE_KEY = "langType";
    public static final String AUE_KEY = "aue";
    public static final String APP_KEY = "app";
    public static final String AUF_KEY = "auf";
    public static final String SIGN_KEY = "sign";

    public static final String SYS_VER_KEY = "sysVer";
    public static final String PRODUCT_KEY = "product";
    public static final String MODEL_KEY = "model";
    public static final String APP_VER_KEY = "appVer";

    public static final int SAMPLE_RATE_16K = 16000;
    public static final int SAMPLE_RATE_24K = 24000;
    public static final int SAMPLE_RATE_32K = 32000;
    public static final int SAMPLE_RATE_48K = 48000;

    public static final String MIME_8K = "audio/L16;rate=8000";
    public static final String MIME_16K = "audio/L16;rate=16000";
    public static final String MIME_24K = "audio/L16;rate=24000";
    public static final String MIME_32K = "audio/L16;rate=32000";
    public static final String MIME_48K = "audio/L16;rate=48000";


    public static final int FLAG_NONE = 0;
    public static final int FLAG_FIRST = 1;
    public static final int FLAG_SECOND = 2;
    public static final int FLAG_THIRD = 3;


    public static final String LANG_EN_US = "en-USA";
    public static final String LANG_ZH_CHS = "zh-CHS";
    public static final String LANG_FR = "fr";

    public static final String VOICE_MAN = "man";
    public static final String VOICE_WOMEN = "women";


    public static final String VIVO_HELPER_NAME = "vivoHelper";

    public static final int DEFAULT_SPEED = 50;
    public static final int DEFAULT_VOLUME = 50;
    public static final int DEFAULT_PITCH = 50;
    public static final String DEFAULT_APP_NAME = "app";

    /**
     * Writes every field into one JSON object and returns its string form, or null if a put throws
     * JSONException. Android's JSONObject removes a key whose value is null, so an unset appId or
     * deviceId is simply absent from the request.
     */
    public static String buildRequest(RequestParams params, final String nonce, final String sign) {
        JSONObject protocolJson = new JSONObject();

        try {
            protocolJson.put(APP_ID_KEY, params.appId);
            protocolJson.put(DEVICE_ID_KEY, params.deviceId);
            protocolJson.put(TASK_ID_KEY, params.taskId);

            protocolJson.put(NONCE_KEY, nonce);
            protocolJson.put(AUE_KEY, params.aue);
            protocolJson.put(AUF_KEY, params.auf);
            protocolJson.put(VCN_KEY, params.vcn);

            protocolJson.put(SPEED_KEY, params.speed);
            protocolJson.put(VOLUME_KEY, params.volume);
            protocolJson.put(PITCH_KEY, params.pitch);
            protocolJson.put(LANG_TYPE_KEY, params.langType);

            // A null text throws NullPointerException inside encodeBase64. The catch here only
            // handles JSONException, so that exception reaches the caller.
            protocolJson.put(TEXT_KEY, encodeBase64(params.text));
            protocolJson.put(ENCODING_KEY, params.encoding);

            protocolJson.put(SIGN_KEY, sign);

            protocolJson.put(SYS_VER_KEY, VivoTtsSpeechCore.getSysVer());
            protocolJson.put(PRODUCT_KEY, VivoTtsSpeechCore.getProduct());
            protocolJson.put(MODEL_KEY, VivoTtsSpeechCore.getModel());
            protocolJson.put(APP_VER_KEY, VivoTtsSpeechCore.getAppVer());
            protocolJson.put(APP_KEY, VivoTtsSpeechCore.getPkg());

        } catch (JSONException e) {
            LogUtil.d("Protocol", e.getMessage());
            return null;
        }
        return protocolJson.toString();
    }


    /**
     * Encodes the UTF-8 bytes of str as Base64 without line breaks, so the value stays on one line
     * inside the JSON; for example "hi" becomes "aGk=".
     */
    public static String encodeBase64(String str) {
        return Base64.encodeToString(str.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * Maps 16, 24, 32 and 48 kHz to their format strings and every other rate to the 16 kHz one,
     * so 8000 yields MIME_16K rather than MIME_8K.
     */
    public static String mimeForSampleRate(int sampleRate) {
        String mime;
        switch (sampleRate) {
            case SAMPLE_RATE_16K:
                mime = MIME_16K;
                break;
            case SAMPLE_RATE_24K:
                mime = MIME_24K;
                break;
            case SAMPLE_RATE_32K:
                mime = MIME_32K;
                break;
            case SAMPLE_RATE_48K:
                mime = MIME_48K;
                break;
            default:
                mime = MIME_16K;
        }
        return mime;
    }


}
