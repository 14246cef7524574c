/*
 * Specializes the pooled WebSocket connection for ASR traffic: it watches incoming messages to
 * tell when a request has finished so the connection can go idle for reuse, and decides whether a
 * new request URL may reuse it. mode is set by the protocol parser and picks which final message
 * ends a request; an error with a nonzero code also ends it and marks the connection not reusable.
 */
package com.vivo.speechsdk.core.vivospeech.asr.d;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.vivo.speechsdk.base.utils.LogUtil;
import com.vivo.speechsdk.core.vivospeech.net.WebSocketConnection;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

import okhttp3.WebSocket;

import org.json.JSONException;
import org.json.JSONObject;

public final class AsrWebSocketConnection extends WebSocketConnection {

    private static final String LOG_TAG = "AsrWebSocketConnection";

    /**
     * Request mode from AsrProtocolKeys; its default 0 is MODE_LASR, for which no result message
     * idles the connection.
     */
    public int mode;

    public AsrWebSocketConnection(@Nullable String url, Map<String, String> headerMap) {
        super(url, headerMap);
    }

    @Override
    public final synchronized void handleMessageEvent(WebSocket webSocket, String messageText) {
        if (TextUtils.isEmpty(messageText)) return;
        try {
            JSONObject jsonObject = new JSONObject(messageText);
            String action = jsonObject.optString("action");
            String data = jsonObject.optString("data");
            String type = jsonObject.optString("type");
            int code = jsonObject.optInt("code");
            // data is read with optString, so an object payload arrives as its JSON text and is
            // parsed again here.
            if ("result".equals(action) && !TextUtils.isEmpty(data)) {
                JSONObject msgResult = new JSONObject(data);
                boolean isLast = msgResult.optBoolean("is_last");
                if (isLast && (mode == AsrProtocolKeys.MODE_ASR)) {
                    //asr结束的时候复用
                    LogUtil.i(LOG_TAG, "handleMessageEvent 1 last msg  = " + messageText);
                    setConnIntoIdle(System.currentTimeMillis());
                }
                // In NLU mode an asr message with is_last does not end the request; only the final
                // nlu message does.
                if (isLast && (mode == AsrProtocolKeys.MODE_NLU) && "nlu".equals(type)) {
                    //nlu结束的时候复用
                    LogUtil.i(LOG_TAG, "handleMessageEvent 2 last msg  = " + messageText);
                    setConnIntoIdle(System.currentTimeMillis());
                }
            } else if ("error".equals(action)) {
                LogUtil.i(LOG_TAG, "handleMessageEvent error = " + messageText);
                if (code != 0) {
                    setConnIntoIdle(System.currentTimeMillis());
                    // Example: an error message with code 5 idles the connection and blocks reuse,
                    // while code 0 or a missing code only logs.
                    reusable.set(false);
                }

            }
        } catch (JSONException e) {
            // 非 JSON 消息忽略
        }

    }

    private final static String CONN_ASR = "1";

    /**
     * 判断新旧链接是否可复用
     * 比较协议、域名、端口号、path 是否一致
     * 并要求新旧链接的 asr 参数均为 1
     */
    @Override
    public synchronized boolean isAvailable(String url) {
        boolean available = false;
        try {
            if (TextUtils.isEmpty(url)) {
                return available;
            }
            url = URLDecoder.decode(url, "utf-8");
            Uri mUri = Uri.parse(url);
            String prefixUrl = mUri.getScheme() + mUri.getAuthority() + mUri.getPath();
            String newAsr = mUri.getQueryParameter("asr");

            String oldDecodeUrl = URLDecoder.decode(this.url, "utf-8");
            Uri oldUri = Uri.parse(oldDecodeUrl);
            String oldPrefixUrl = oldUri.getScheme() + oldUri.getAuthority() + oldUri.getPath();
            String oldAsr = oldUri.getQueryParameter("asr");

            if (prefixUrl.equals(oldPrefixUrl) && CONN_ASR.equals(newAsr) && CONN_ASR.equals(oldAsr)) {
                available = true;
            } else {
                available = false;
            }

            LogUtil.d(LOG_TAG, "AsrWebSocketConnection newAsrBaseUrl =" + prefixUrl + " newAsr =" + newAsr);
            LogUtil.d(LOG_TAG, "AsrWebSocketConnection oldAsrBaseUrl =" + oldPrefixUrl + " oldAsr =" + oldAsr);
        } catch (UnsupportedEncodingException e) {
            LogUtil.e(LOG_TAG, "isAvailable error e =" + e.toString());
        } catch (Exception e) {
            LogUtil.e(LOG_TAG, "isAvailable error e =" + e.toString());
        }
        // Even a matching URL is refused unless the connection is still connected and has not been
        // marked unreusable.
        return connected.get() && reusable.get() && available;
    }
}
