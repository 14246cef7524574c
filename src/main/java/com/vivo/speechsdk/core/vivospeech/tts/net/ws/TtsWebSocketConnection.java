/*
 * A pooled WebSocketConnection for synthesis. Incoming text frames are scanned for a final result,
 * which returns the connection to idle so it can serve a later request. isAvailable decides on
 * that reuse by checking the idle and healthy flags and by comparing the endpoint, appid and mfr
 * of a requested URL with this connection's URL. destroy tears the connection down and removes it
 * from its pool. All overridden methods are synchronized on the connection, so they do not
 * interleave.
 */
package com.vivo.speechsdk.core.vivospeech.tts.net.ws;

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

public final class TtsWebSocketConnection extends WebSocketConnection {

    public TtsWebSocketConnection(@Nullable String url, Map<String, String> headers) {
        super(url, headers);
    }

    /**
     * String类型消息解析，处理tts结果
     *
     * @param webSocket webSocket
     * @param text      text
     */
    @Override
    public final synchronized void handleMessage(WebSocket webSocket, String text) {
        // Empty frames, frames that are not JSON, and frames whose data is not JSON are skipped
        // without effect.
        if (TextUtils.isEmpty(text)) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(text);

            String action = jsonObject.optString("action");
            String data = jsonObject.optString("data");

            if ("result".equals(action) && !TextUtils.isEmpty(data)) {
                JSONObject dataObj;
                dataObj = new JSONObject(data);
                boolean isLast = dataObj.optBoolean("is_last");
                if (isLast) {
                    LogUtil.i("TtsWebSocketConnection", "TtsWebSocketConnection handleMessage is_last true");
                    // Only a result frame whose non-empty data has is_last true marks the
                    // connection idle, stamped with the current time. Every other frame leaves its
                    // state unchanged.
                    setConnIntoIdle(System.currentTimeMillis());
                }
            }
        } catch (JSONException e) {
            //ignore
        }
    }


    @Override
    public final synchronized void destroy() {
        LogUtil.i("TtsWebSocketConnection", "destroy state = " + getReadyState());
        // Only from this state is a close frame sent, with the normal closure code 1000. Both
        // branches then set state 3, clear the calls, leave the pool and drop the socket and
        // listener.
        if (1 == getReadyState()) { //链接是打开可用状态
            setReadyState(3);
            if (webSocket != null) {
                LogUtil.i("TtsWebSocketConnection", "send ws close cmd");
                webSocket.close(1000, "user close");
            }
            webSocket = null;
            webSocketCalls.clear();
            if (connPool != null) {
                connPool.removeConnection(this);
            }
            connPool = null;
            listener = null;

        } else if ((2 == getReadyState() ||
                getReadyState() == 0)) {
            setReadyState(3);
            webSocket = null;
            webSocketCalls.clear();
            if (connPool != null) {
                connPool.removeConnection(this);
            }
            connPool = null;
            listener = null;
        }

    }

    @Override
    public final synchronized boolean isAvailable(String newUrl) {
        // The URL flags start false, so an empty newUrl, or any exception while decoding or
        // parsing, yields false.
        boolean isIdle = idle.get();
        boolean isHealthy = healthy.get();
        boolean isSameUrl = false;
        boolean isSameMfr = false;
        try {
            if (TextUtils.isEmpty(newUrl)) {
                return false;
            }
            Uri newUri = Uri.parse(URLDecoder.decode(newUrl, "utf-8"));
            Uri oldUri = Uri.parse(URLDecoder.decode(url, "utf-8"));
            {//url path对比
                String newLongPath = newUri.getScheme() + newUri.getAuthority() + newUri.getPath();
                String oldLongPath = oldUri.getScheme() + oldUri.getAuthority() + oldUri.getPath();
                String newAppId = newUri.getQueryParameter("appid");
                String oldAppId = oldUri.getQueryParameter("appid");

                boolean isSameAppId;
                // An absent appid matches only an absent appid: new "a" against old "a" matches,
                // but new empty against old "a" does not. mfr below follows the same rule.
                if (!TextUtils.isEmpty(newAppId)) {
                    isSameAppId = newAppId.equals(oldAppId);
                } else {
                    isSameAppId = TextUtils.isEmpty(oldAppId);
                }
                isSameUrl = newLongPath.equals(oldLongPath) && isSameAppId;
            }

            {//Mfr对比
                String newMfr = newUri.getQueryParameter("mfr");
                String oldMfr = oldUri.getQueryParameter("mfr");
                if (TextUtils.isEmpty(newMfr)) {
                    isSameMfr = TextUtils.isEmpty(oldMfr);
                } else {
                    isSameMfr = newMfr.equals(oldMfr);
                }
            }

            LogUtil.d("TtsWebSocketConnection", "TtsWebSocketConnection newUrl =" + newUri.getScheme()
                    + newUri.getAuthority() + newUri.getPath() + " oldUrl = " + oldUri.getScheme()
                    + oldUri.getAuthority() + oldUri.getPath() + " idle = " + isIdle
                    + " healthy = " + isHealthy);

        } catch (UnsupportedEncodingException e) {
            LogUtil.e("TtsWebSocketConnection", "isAvailable error e =" + e.toString());
        } catch (Exception e) {
            LogUtil.e("TtsWebSocketConnection", "isAvailable error e =" + e.toString());
        }

        return isIdle && isHealthy && isSameUrl && isSameMfr;
    }


    @Override
    public final synchronized boolean isSameUrl(String newUrl) {
        boolean isSameUrl = false;
        try {
            if (TextUtils.isEmpty(newUrl)) {
                return false;
            }
            Uri newUri = Uri.parse(URLDecoder.decode(newUrl, "utf-8"));
            Uri oldUri = Uri.parse(URLDecoder.decode(url, "utf-8"));
            String newLongPath = newUri.getScheme() + newUri.getAuthority() + newUri.getPath();
            String oldLongPath = oldUri.getScheme() + oldUri.getAuthority() + oldUri.getPath();
            isSameUrl = newLongPath.equals(oldLongPath);
        } catch (UnsupportedEncodingException e) {
            LogUtil.e("TtsWebSocketConnection", "isSameUrl error e =" + e.toString());
        } catch (Exception e) {
            LogUtil.e("TtsWebSocketConnection", "isSameUrl error e =" + e.toString());
        }
        return isSameUrl;
    }
}
