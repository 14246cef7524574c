/*
 * Holds the constants for the avatar sign-language features: frame quality and rate, view sizes,
 * signal codes, server result codes and page keys. It also has helpers for service endpoints and
 * request signing. The three URL getters read a system property and fall back to a built-in
 * address when the property is empty or reads "null". buildAuthorizationHeader turns such a URL
 * into HTTP form, signs host, date and request line with HMAC-SHA256 using the secret, and returns
 * headers for the caller to attach. getAppId and getAppKey choose credentials by whether the app
 * is debuggable.
 */
package com.vivo.accessibility.hear.net;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import app.util.StringUtil;

import com.vivo.accessibility.lib.util.ProductUtils;
import com.vivo.accessibility.lib.util.ReflectionUtils;

import java.net.URL;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class NetParams {

    // app name
    public static final String PKG_NAME = "com.vivo.accessibility.avatar";

    // 上传图像质量必须是 50
    public static final int JPEG_QUALITY = 50;
    // 30帧
    public static final int FPS = 30;
    // 编码必须是 jpeg
    public static final String ENCODING_JPEG = "jpeg";
    // websocket连接超时时间
    public static final int WEBSOCKET_TIMEOUT = 10;

    /**
     * Unlike the constants above, these sizes are not final, so other code may reassign them at
     * runtime.
     */
    public static int CAMERA_PREVIEW_SURFACE_WIDTH_DEFAULT = 1920;
    public static int CAMERA_PREVIEW_SURFACE_HEIGHT_DEFAULT = 1920;
    public static int FULLSCREEN_CAMERA_PREVIEW_SURFACE_WIDTH_DEFAULT = 2560;
    public static int FULLSCREEN_CAMERA_PREVIEW_SURFACE_HEIGHT_DEFAULT = 1920;

    /**
     * 画面预览比例标准 4:3
     */
    public static float CAMERA_PREVIEW_SURFACE_RATIO = 1.33F;

    /**
     * 摄像头帧宽度、高度默认设置
     */
    public static int VIDEO_RESOLUTION_WIDTH = 640;
    public static int VIDEO_RESOLUTION_HEIGHT = 480;

    /**
     * Returns the current mutable static, so any reassignment shows here. The default, together
     * with getCameraHeight, is 640 by 480.
     */
    public static int getCameraWidth(boolean support) {
        return VIDEO_RESOLUTION_WIDTH;
    }

    public static int getCameraHeight(boolean support) {
        return VIDEO_RESOLUTION_HEIGHT;
    }

    // AvatarView尺寸，平板与手机不同
    public static int getAvatarViewWidth() {
        // Tablet views are 1280 by 1420, phone views 720 by 520. getAvatarViewHeight uses the same
        // check.
        return ProductUtils.isPad() ? 1280 : 720;
    }

    public static int getAvatarViewHeight() {
        return ProductUtils.isPad() ? 1420 : 520;
    }

    // WebSocket连接是否成功
    public static final int WEBSOCKET_CONNECT_SUCCESS_CODE = 1001;
    /**
     * Fail codes are the negated success codes: 1001 and -1001 here, 1002 and -1002 for WebRTC.
     */
    public static final int WEBSOCKET_CONNECT_FAIL_CODE = -1001;

    // WebSocket 开始连接
    public static final int WEBSOCKET_START_CONNECT = 1004;

    // 开始展示视频流信令
    public static final int FRAME_START_SHOW = 1003;

    // WebRTC请求是否成功
    public static final int WEBRTC_SUCCESS_CODE = 1002;
    public static final int WEBRTC_FAIL_CODE = -1002;

    // WebSocket连接参数
    // 普通手语识别、合成
    public static final String SYS_PROP_SIGN_RECOGNITION = "persist.vivo.avatar.recognition";
    /**
     * These property names are read through ReflectionUtils.getSystemProperties in the URL getters
     * below.
     */
    public static final String SYS_PROP_SIGN_SYNTHESIS = "persist.vivo.avatar.synthesis";
    public static final String SYS_PROP_SIGN_TRANSLATE = "persist.vivo.avatar.translate";

    // websocket返回码descripe
    public static final String WEBSOCEKT_SUCCESS_SERVER_CODE = "000000";
    public static final String WEBSOCEKT_NO_ENOUGH_SESSION_ERROR_CODE = "102008";
    public static final String WEBSOCKET_LOW_FRAME_RATE_ERROR_CODE = "102009";
    public static final String WEBSOCEKT_NOT_SHOW_ERROR_CODE = "999999";
    public static final String WEBSOCKET_START_OR_END_SIGN_LANGUAGE = "401001";
    public static final String WEBSOCKET_HUMAN_CHECK_FAIL_CODE = "401002";
    public static final String WEBSOCKET_HUMAN_CHECK_SUCCESS_CODE = "401003";
    /**
     * Hint values marking the start or end of signing, or a request to widen the capture area.
     */
    public static final String WEBSOCKET_HINT_START_SIGN = "start";
    public static final String WEBSOCKET_HINT_END_SIGN = "end";
    public static final String WEBSOCKET_HINT_EXPAND_AREA = "expand";

    public static final String VIDEO_TRACK_ID = "d89426db-1fc3-145b-2990-c63f5b73d22f";

    // 隐私政策、用户服务协议等页面入参
    public static final String PRIVACY_ACTIVITY_PAGE = "page";
    public static final String USER_SERVICE_PAGE_ACTIVITY = "user_service";
    public static final String PRIVACY_POLICY_PAGE_ACTIVITY = "privacy_policy";

    /**
     * Values passed to tell which entry point opened the avatar guide.
     */
    public static final String AVATAR_GUIDE_TYPE_FIRST = "first_guide";
    public static final String AVATAR_GUIDE_TYPE_SETTINGS = "settings";

    // 跳帧频率
    public static final int FRAME_SKIP_FREQUENCY = 3;

    public static String getRecognitionUrl() {
        String prop = ReflectionUtils.getSystemProperties(SYS_PROP_SIGN_RECOGNITION);
        // 默认调正式的url
        String defaultUrl = "wss://avatar-service.example/v1/sign_recognition";
        // Short-circuit order matters: a null or empty property never reaches toLowerCase. A
        // property of "NULL" in any case also falls back to the default.
        String result = TextUtils.isEmpty(prop) || "null".equals(prop.toLowerCase()) ? defaultUrl : prop;

        StringUtil.logDebug("Recognition prop Url: ", result, "AvatarDebug");
        return result;
    }

    /**
     * 文字转手语的 websocket 地址：系统属性 persist.vivo.avatar.translate 给出时用它，否则用正式地址
     */
    public static String getTranslateUrl() {
        String prop = ReflectionUtils.getSystemProperties(SYS_PROP_SIGN_TRANSLATE);
        String defaultUrl = "wss://avatar-service.example/v1/sign_translate";
        // Same fallback rule as the other getters, but without the debug log.
        return TextUtils.isEmpty(prop) || "null".equals(prop.toLowerCase()) ? defaultUrl : prop;
    }

    public static String getSynthesisUrl() {
        String prop = ReflectionUtils.getSystemProperties(SYS_PROP_SIGN_SYNTHESIS);
        // 默认调正式的url
        String defaultUrl = "wss://avatar-service.example/v1/sign_synthesis";
        // Same rule as the recognition getter: empty or "null" in any case selects the default.
        String result = TextUtils.isEmpty(prop) || "null".equals(prop.toLowerCase()) ? defaultUrl : prop;

        StringUtil.logDebug("Synthesis prop Url: ", result, "AvatarDebug");
        return result;
    }

    public static Map<String, String> buildAuthorizationHeader(String requestUrl, String ApiKey, String ApiSecret) {
        HashMap<String, String> headers = new HashMap<>();
        // java.net.URL has no handler for ws or wss and would throw, so the scheme is mapped to
        // http or https first.
        String httpRequestUrl = requestUrl.replace("ws://", "http://").replace("wss://", "https://");
        try {
            URL url = new URL(httpRequestUrl);

            // Locale.US keeps day and month names in English on any device. This exact string is
            // both signed and sent as the date header, so the two always match.
            SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyyHH:mm:ss z", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            String date = format.format(new Date());

            String host = url.getHost();
            String path = url.getPath();

            // The signed text has three newline-separated lines. getPath leaves out any query
            // string, so the request line carries only the path.
            String origin = "host: " + host + "\n" + "date: " + date + "\n" + "POST " + path + " HTTP/1.1";

            Charset charset = Charset.forName("UTF-8");
            Mac mac = Mac.getInstance("hmacsha256");
            SecretKeySpec spec = new SecretKeySpec(ApiSecret.getBytes(charset), "hmacsha256");
            mac.init(spec);

            // The 32-byte SHA-256 MAC is Base64-encoded as the signature, and then the whole
            // authorization string is Base64-encoded again.
            byte[] hexDigits = mac.doFinal(origin.getBytes(charset));

            String authorizationOrigin = String.format("algorithm=\"%s\", headers=\"%s\", signature=\"%s\"", "hmac-sha256", "host date request-line", Base64.getEncoder().encodeToString(hexDigits));
            String authorization = Base64.getEncoder().encodeToString(authorizationOrigin.getBytes(charset));

            // The key goes out as appId, while the secret is only used for signing and never
            // placed in a header.
            headers.put("host", host);
            headers.put("date", date);
            headers.put("appId", ApiKey);
            headers.put("authorization", authorization);
        } catch (Exception e) {
            // Any failure, such as a bad URL or an unknown algorithm, becomes an unchecked
            // exception, so callers never receive a partial header map.
            throw new RuntimeException(StringUtil.newBuilder("assemble requestUrl error:").append(e.getMessage()).toString());
        }
        return headers;
    }

    public static String getAppId(Context context) {
        // The FLAG_DEBUGGABLE bit picks the debug id for debuggable builds and the release id
        // otherwise.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 ? "test" : "YOUR_APP_ID";
    }

    public static String getAppKey(Context context) {
        // The key is chosen by the same debuggable-bit test as getAppId, so the id and the key
        // always come from the same build type.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 ? "YOUR_DEBUG_APP_KEY" : "YOUR_APP_KEY";
    }
}
