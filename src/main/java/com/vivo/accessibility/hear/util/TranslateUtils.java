/*
 * Keeps a single WebSocket connection to a translation service and turns its replies into
 * onTranslateListener callbacks. initialize must run first: it sets the context and listener and a
 * main-looper Handler whose message 1001 acts as a 20-second timeout. sendSocketMsg sends at once
 * when the socket is open; otherwise it stores the text in pendingMsg, sets needTranslate and
 * calls connectWebsocket, and onOpen then sends the text. A type 1 reply stores keywords, and a
 * later type 2 reply delivers them with its result string. Each final reply, error or close clears
 * the timeout and the translating flag.
 */
package com.vivo.accessibility.hear.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vivo.accessibility.BaseApplication;
import com.vivo.accessibility.hear.data.WebSocketMessage;
import com.vivo.accessibility.hear.entity.KeyWords;
import com.vivo.accessibility.hear.listener.onTranslateListener;
import com.vivo.accessibility.hear.net.NetParams;
import com.vivo.accessibility.hear.ui.webrtcplayer.TranslatePlayerMessageInterceptor;
import com.vivo.accessibility.lib.util.Logit;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class TranslateUtils {
    /**
     * Status values passed as the first argument of onTranslateResult by the socket callbacks and
     * the timeout handler.
     */
    public  static final int STATUS_TRANSLATE      = 0;
    public  static final int STATUS_TRANSLATE_SUCCESS = 1;//识别结果返回
    public  static final int STATUS_TRANSLATE_FAIL = 2;//识别失败
    public  static final int STATUS_OPEN           = 4;
    public  static final int STATUS_CLOSE          = 8;//连接断开
    public  static final int STATUS_SEVER_ERROR    = 16;//服务器出错

    @SuppressLint("StaticFieldLeak")
    public static volatile TranslateUtils instance = null;
    public Context appContext;
    public onTranslateListener listener;
    /**
     * Set by sendSocketMsg when the socket is not open. onOpen sends pendingMsg once and clears
     * the flag, so a second send before the open replaces the first pending text.
     */
    public boolean needTranslate = false;
    /**
     * True from a successful send until a type 2 reply, failure reply, error, close or parse
     * error. onClose reports STATUS_CLOSE only while it is true.
     */
    public boolean translating = false;//是否正在进行一次翻译

    public WebSocketMessage socketMessage;
    public String messageJson = "";

    public WebSocketClient webSocketClient;
    public String pendingMsg;
    /**
     * Holds the list parsed from a type 1 reply until a type 2 reply consumes it. A type 2 reply
     * that arrives while this is null is not passed to the listener.
     */
    public ArrayList<KeyWords> keyWords = null;
    public Handler timeoutHandler;

    public TranslateUtils() {

    }

    /**
     * Double-checked locking on the class. The volatile field lets other threads see a fully
     * constructed instance.
     */
    public static TranslateUtils getInstance() {
        if (instance == null) {
            synchronized (TranslateUtils.class) {
                if (instance == null) {
                    instance = new TranslateUtils();
                }
            }
        }
        return instance;
    }

    public void setTranslatePlayerInterceptor(TranslatePlayerMessageInterceptor translatePlayerInterceptor) {
    }

    /**
     * 连接翻译 websocket
     */
    public void connectWebsocket(){
        try {
            Logit.i("TranslateUtils","connectWebsocket");
            // Auth headers are built from the translate URL, app id and app key. Any existing
            // client is closed first with code -1, which onClose treats as a client-side close and
            // does not report.
            Map<String, String> authMap = NetParams.buildAuthorizationHeader(NetParams.getTranslateUrl(),
                    NetParams.getAppId(appContext),NetParams.getAppKey(appContext));
            if(webSocketClient != null){
                webSocketClient.closeConnection(-1, "client on reconnect");
            }
            webSocketClient = new WebSocketClient(new URI(NetParams.getTranslateUrl()), authMap) {
                //收到消息
                @Override
                public void onMessage(String message) {
                    Logit.i("TranslateUtils","Camera websocket onMessage: " + message);
                    try {
                        JSONObject jsonObject = new JSONObject(message);
                        String code = jsonObject.getString("code");
                        String message1 = jsonObject.getString("message");
                        // A reply is treated as successful if either the code is 000000 or the
                        // message is success. Otherwise code 202001 maps to STATUS_TRANSLATE_FAIL
                        // and any other code to STATUS_SEVER_ERROR, and the timeout, translating
                        // flag and stored keywords are all reset.
                        if(!("000000".equals(code) || "success".equals(message1))){
                            if("202001".equals(code)) {
                                if(listener != null)listener.onTranslateResult(STATUS_TRANSLATE_FAIL, null, null);
                            }else{
                                // 异常
                                if(listener != null)listener.onTranslateResult(STATUS_SEVER_ERROR, null, null);
                            }
                            timeoutHandler.removeMessages(1001);
                            translating = false;
                            keyWords = null;
                            return;
                        }
                        // A type 1 reply only stores keywords and leaves the timeout running, so
                        // the type 2 reply must still arrive within the 20 s window. Other types
                        // are ignored.
                        int type = jsonObject.getInt("type");
                        if(type == 1){
                            String keyWordsResult = jsonObject.getString("result");
                            if(!TextUtils.isEmpty(keyWordsResult))keyWords = new Gson().fromJson(keyWordsResult, new TypeToken<List<KeyWords>>(){}.getType());
                        }else if(type == 2){
                            String ttsUrl = jsonObject.getString("result");
                            // Example: a type 1 reply with a two-item list, then a type 2 reply
                            // with a non-empty result, gives one STATUS_TRANSLATE_SUCCESS call
                            // with both items, after which keyWords is null again.
                            if(listener != null && keyWords != null && !TextUtils.isEmpty(ttsUrl)){
                                listener.onTranslateResult(STATUS_TRANSLATE_SUCCESS, ttsUrl, keyWords);
                                keyWords = null;
                            }
                            translating = false;
                            timeoutHandler.removeMessages(1001);
                        }
                    }catch (JSONException e){
                        // Missing code, message, type or result fields also land here and are
                        // reported as STATUS_SEVER_ERROR.
                        timeoutHandler.removeMessages(1001);
                        if(listener != null){
                            listener.onTranslateResult(STATUS_SEVER_ERROR, null, null);
                            translating = false;
                        }
                        Logit.e("TranslateUtils", "onMessage e: " + e);
                    }

                }

                //建立连接
                @Override
                public void onOpen(ServerHandshake handshake) {
                    Logit.i("TranslateUtils","onOpen");
                    // Sends the text queued by sendSocketMsg. That call restarts the timeout, and
                    // the removeMessages call on the next line then clears it again.
                    if(needTranslate){
                        Logit.i("TranslateUtils","needTranslate");
                        sendSocketMsg(pendingMsg);
                        needTranslate = false;
                    }
                    timeoutHandler.removeMessages(1001);
                }

                //断开连接错误
                @Override
                public void onError(Exception ex) {
                    Logit.i("TranslateUtils","onError: "+ex);
                    if(listener != null)listener.onTranslateResult(STATUS_SEVER_ERROR, null, null);
                    translating = false;
                    timeoutHandler.removeMessages(1001);
                }

                //断开连接
                @Override
                public void onClose(int code, String reason, boolean remote) {
                    Logit.i("TranslateUtils","onClose: code = "+ code +"reason = "+ reason);
                    //-1为主动断开
                    if(code != -1){
                        if(translating && listener != null)listener.onTranslateResult(STATUS_CLOSE, null, null);
                    }
                    translating = false;
                    timeoutHandler.removeMessages(1001);
                }

            };
        } catch (URISyntaxException e) {
            Logit.i("TranslateUtils","URISyntaxException: "+ e);
        }
        // connect is asynchronous, so the 20 * 1000 ms timeout is restarted here. A handshake that
        // never completes then triggers message 1001.
        if(webSocketClient != null){
            webSocketClient.connect();
            timeoutHandler.removeMessages(1001);
            timeoutHandler.sendEmptyMessageDelayed(1001, 20 * 1000);
        }
    }

    /**
     * Closes the socket with code -1 so no STATUS_CLOSE is reported. It then drops the listener
     * and every queued Handler message, including the timeout.
     */
    public void destroy() {
        if(isWebsocketConnect()){
            webSocketClient.closeConnection(-1, "client on destroy");
        }
        listener = null;
        if(timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
        }
    }

    public void initialize(onTranslateListener listener){
        appContext = BaseApplication.getAppContext();
        this.listener = listener;
        // On message 1001 it reports status 16 (STATUS_SEVER_ERROR), closes the socket with code
        // -1 and nulls the client, so the next send reconnects. If the listener is null, nothing
        // is done.
        timeoutHandler = new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                Logit.i("TranslateUtils", "handleMessage: " + msg.what);
                if (msg.what == 1001) {
                    Logit.i("TranslateUtils", "sever timeout !");
                    if(TranslateUtils.this.listener != null) {
                        TranslateUtils.this.listener.onTranslateResult(16, null, null);
                        if(webSocketClient != null){
                            webSocketClient.closeConnection(-1, "client on destroy");
                        }
                        webSocketClient = null;
                    }
                }
            }
        };
    }

    public boolean isWebsocketConnect(){
        return webSocketClient != null && webSocketClient.isOpen();
    }

    /**
     * timeoutHandler is used without a null check, so initialize must have run before this is
     * called.
     */
    public void sendSocketMsg(String msg){
        Logit.i("TranslateUtils","sendSocketMsg = "+ msg);
        if(isWebsocketConnect()){
            Map<String,String> map = new HashMap<>();
            map.put("appId", NetParams.getAppId(appContext));
            Map<String,String> data = new HashMap<>();
            data.put("data",msg);
            // Wraps msg under a data key and passes the appId map, the constants 1 and "1001", the
            // avatar view height and width, and that data map to WebSocketMessage. The result is
            // then serialised with Gson.
            WebSocketMessage socketMessage = new WebSocketMessage(map,1,"1001",
                    NetParams.getAvatarViewNewHeightWithoutNavi(appContext),NetParams.getAvatarViewWidth(),data);
            String messageJson = new Gson().toJson(socketMessage);
            Logit.i("TranslateUtils","mMsg = "+messageJson);
            webSocketClient.send(messageJson);
            // Set only when the text is really sent. On the reconnect path it becomes true only
            // when onOpen calls this method again.
            translating = true;
        }else{
            Logit.i("TranslateUtils","connectWebsocket");
            needTranslate = true;
            pendingMsg = msg;
            connectWebsocket();
        }
        // The timeout is restarted on both branches, so every send or reconnect must get a reply
        // within 20 seconds.
        timeoutHandler.removeMessages(1001);
        timeoutHandler.sendEmptyMessageDelayed(1001, 20*1000);
    }

}
