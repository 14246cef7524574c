/*
 * Turns an OkHttp call outcome into a simple success or failure callback delivered on the main
 * thread. Transport errors report 60008. A successful HTTP response is parsed as JSON: code 0
 * means success, any other code reports that code with its desc, and unparsable JSON reports
 * 60007. A non-successful HTTP response reports the HTTP status with the raw body text. Each
 * posted runnable checks listener again because the field is public and may be cleared before the
 * runnable runs.
 */
package com.vivo.speechsdk.core.vivospeech.asr;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.vivo.speechsdk.base.utils.LogUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * 用户数据上传结果监听，回调在主线程执行
 */
public class UserDataListener implements Callback {

    public UserDataSimpleListener listener;

    public interface UserDataSimpleListener {

        void onSuccess();

        void onFail(int code, String msg);
    }

    /**
     * This is a static handler on the main looper, shared by every instance, so all callbacks are
     * serialized on the UI thread.
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    public UserDataListener(UserDataSimpleListener listener) {
        this.listener = listener;
    }


    @Override
    public void onFailure(@NonNull Call call, @NonNull final IOException e) {
        // With no listener or handler the failure is dropped silently, and nothing is logged.
        if (listener == null || mainHandler == null) return;
        LogUtil.d("UserDataListener", new StringBuilder("uploadAudioFile onFailure ").append(e.getMessage()).toString());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFail(60008, "网络错误");
                }
            }
        });

    }

    @Override
    public void onResponse(@NonNull Call call, @NonNull final Response response) throws IOException {
        // The body is closed even when no one listens, so the underlying connection is released.
        if (listener == null || mainHandler == null) {
            if (response.body() != null) response.body().close();
            return;
        }
        LogUtil.d("UserDataListener", new StringBuilder("UserDataListener onResponse code ").append(response.code()).toString());
        ResponseBody body = response.body();
        if (response.isSuccessful() && body != null) {
            // ResponseBody.string reads the whole body and closes it. The body is read here on the
            // OkHttp thread, and only the resulting string crosses to the main thread.
            final String bodyStr = body.string();
            LogUtil.d("UserDataListener", "UserDataListener onResponse bodyStr=" + bodyStr);
            try {
                JSONObject jsonObject = new JSONObject(bodyStr);
                // A missing or non-numeric code becomes -1 and is reported as a failure. For
                // example, {"code":5,"desc":"busy"} gives onFail(5, "busy"), while {"code":0}
                // gives onSuccess.
                final int code = jsonObject.optInt("code", -1);
                final String desc = jsonObject.optString("desc");
                if (code == 0) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onSuccess();
                            }
                        }
                    });
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onFail(code, desc);
                            }
                        }
                    });
                }
            } catch (Exception e) {
                // This catch covers a body that is not valid JSON, and any other exception thrown
                // while parsing.
                LogUtil.e("UserDataListener", "UserDataListener onResponse", e);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onFail(60007, "Json解析异常，返回结果不是一个json");
                        }
                    }
                });
            }
        } else {
            // For a non-2xx status or a null body, the message is the raw body text, or null when
            // there is no body. The code is the HTTP status, for example onFail(500, body).
            String string = null;
            if (body != null) {
                string = body.string();
                LogUtil.d("UserDataListener", "UserDataListener onResponse bodyStr=" + string);
            }
            final String message = string;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onFail(response.code(), message);
                    }
                }
            });
        }
    }
}
