/*
 * Keeps one avatar video session per process. The session runs over an authenticated WebSocket
 * plus a receive-only WebRTC peer connection, and it reports progress through WebrtcCallback
 * status codes. init must run first, because connectWebsocket uses the stored context and
 * callback. On the socket's first open the client sends an init message. A successful reply of
 * type 0 supplies the stream URL and session id, from which an HTTP server base is derived before
 * initWebRtc builds the peer connection. The offer is posted to that server on an IO thread, and
 * the answer, reordered by convertSdp, becomes the remote description. WebrtcPeerObserver then
 * attaches the incoming video track to the renderer, and the first rendered frame reports 1002 and
 * sends any queued user text. disconnected tears the session down, and destory also releases the
 * renderer and EGL.
 */
package com.vivo.accessibility.hear.util;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.vivo.accessibility.BaseApplication;
import com.vivo.accessibility.hear.MySurfaceViewRender;
import com.vivo.accessibility.hear.R;
import com.vivo.accessibility.hear.data.SRSRequestBean;
import com.vivo.accessibility.hear.data.SRSResponseBean;
import com.vivo.accessibility.hear.data.WebSocketMessage;
import com.vivo.accessibility.hear.net.AvatarServerAPI;
import com.vivo.accessibility.hear.net.NetParams;
import com.vivo.accessibility.lib.util.AppUtils;
import com.vivo.accessibility.lib.util.IdentifierUtil;
import com.vivo.accessibility.lib.util.Logit;
import com.vivo.accessibility.lib.util.NetworkClass;
import com.vivo.accessibility.lib.util.ThreadManager;

import java.io.IOException;
import java.net.ConnectException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.EglBase;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RendererCommon;
import org.webrtc.RtpTransceiver;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.VideoTrack;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class WebrtcUtil {

    private static final String TAG = "Dev-WebRtcUtil";

    /**
     * Created lazily by getInstance; the rest of the code, including sendUserText, goes through
     * this single object.
     */
    public static WebrtcUtil instance;

    /**
     * Receives the status codes used in this class: 1004 while connecting, 1001 when the socket
     * opens, 1002 once the first frame is rendered, and -1002 on every socket close.
     */
    public interface WebrtcCallback {
        void onStatusChange(int status);
    }

    public WebrtcCallback callback;

    /**
     * Text waiting for the session to come up; it is sent after the first frame and cleared by
     * every disconnected call.
     */
    public String userText;

    public Context context;

    public PeerConnection peerConnection;

    /**
     * Stream URL taken from the init reply's result.data; it goes into the offer request.
     */
    public String webrtcUrl = "";

    /**
     * HTTP base derived from webrtcUrl; it stays null when the reply's data is empty, and the
     * offer is then skipped.
     */
    public String srsServerUrl = "";

    /**
     * Session id from the init reply's sid field, sent along with the offer.
     */
    public String sessionId = "";

    public VideoTrack remoteVideoTrack;

    public MySurfaceViewRender surfaceViewRenderer;

    /**
     * Shared EGL context: the renderer is initialised with it, and initWebRtc passes it to the
     * encoder and decoder factories.
     */
    public EglBase.Context eglContext;

    private EglBase eglBase;

    private PeerConnectionFactory peerConnectionFactory;

    /**
     * Built once on the first connect and reused through reconnect() until destory sets it to
     * null.
     */
    public WebSocketClient webSocketClient;

    /**
     * Double-checked locking, so concurrent first callers share one instance.
     */
    public static WebrtcUtil getInstance() {
        if (instance == null) {
            synchronized (WebrtcUtil.class) {
                if (instance == null) {
                    instance = new WebrtcUtil();
                }
            }
        }
        return instance;
    }

    public void init(Context context, WebrtcCallback callback) {
        // Storing the application context keeps the long-lived singleton from holding on to
        // whatever context the caller passed.
        this.context = context.getApplicationContext();
        this.callback = callback;
    }

    /**
     * After this runs, the next connectWebsocket call takes the first-connect path again and
     * creates a new EGL base, renderer setup and socket client.
     */
    public void destory() {
        disconnected("client destory");
        webSocketClient = null;
        remoteVideoTrack = null;
        if (surfaceViewRenderer != null) {
            surfaceViewRenderer.release();
        }
        surfaceViewRenderer = null;
        if (eglBase != null) {
            eglBase.release();
            eglBase = null;
        }
    }

    public boolean isWebsocketConnect() {
        // A socket that is shutting down counts as not connected, so senders skip it and
        // connectWebsocket may start a new connection.
        return webSocketClient != null && webSocketClient.isOpen() && !webSocketClient.isClosing();
    }

    /**
     * 首次连接 websocket 时，传入 renderView，初始化webrtc
     */
    public void connectWebsocket(MySurfaceViewRender renderView) {
        // Does nothing without a view, while the socket is open, or while a connect is still in
        // progress (state NOT_YET_CONNECTED). Otherwise it either builds everything or reconnects
        // the existing client.
        Logit.d(TAG, "connectWebsocket");
        if (renderView == null) {
            Logit.e(TAG, "surfaceViewRenderer is null, return");
            return;
        }
        if (isWebsocketConnect()) {
            Logit.d(TAG, "mWebSocketClient is connected, return");
            return;
        } else if (webSocketClient != null && webSocketClient.getReadyState().equals(WebSocket.READYSTATE.NOT_YET_CONNECTED)) {
            Logit.d(TAG, "mWebSocketClient is connectting, return");
            return;
        }
        if (webSocketClient == null) {
            try {
                // The EGL base is created only on the first connect; reconnects keep the same
                // context and renderer.
                eglBase = EglBase.create();
                eglContext = eglBase.getEglBaseContext();
                surfaceViewRenderer = renderView;
                // 连接中
                callback.onStatusChange(1004);
                // The renderer's first-frame event, not the socket opening, is what marks the
                // session as connected.
                surfaceViewRenderer.init(eglContext, new RendererCommon.RendererEvents() {
                    @Override
                    public void onFirstFrameRendered() {
                        Logit.d(TAG, "onFirstFrameRendered");
                        // 首帧画面渲染完成时，上报状态
                        if (callback != null) {
                            // 首帧渲染完成才算连接成功
                            callback.onStatusChange(1002);
                            // Flushes the text that sendUserText queued while no connection was
                            // open.
                            sendUserText(userText);
                        }
                    }

                    @Override
                    public void onFrameResolutionChanged(int i, int i1, int i2) {
                        Logit.d(TAG, "onFrameResolutionChanged i: " + i + ", i1: " + i1 + ", i2: " + i2);
                    }
                });
                Logit.d(TAG, "init web socket client");
                // The authorization header is signed for the same synthesis URL that the socket
                // connects to.
                Map<String, String> header = NetParams.buildAuthorizationHeader(NetParams.getSynthesisUrl(),
                        NetParams.getAppId(context), NetParams.getAppKey(context));
                URI uri = new URI(NetParams.getSynthesisUrl());

                webSocketClient = new WebSocketClient(uri, header) {
                    @Override
                    public void onOpen(ServerHandshake handshakedata) {
                        Logit.d(TAG, "step 2, websocket onopen, send init msg");
                        if (callback != null) {
                            callback.onStatusChange(1001);
                        }
                        // 保证是连接状态
                        if (isWebsocketConnect()) {
                            // 发初始化ws消息
                            HashMap<String, String> appInfo = new HashMap<>();
                            appInfo.put("appId", NetParams.getAppId(context));
                            appInfo.put("pkgName", "com.vivo.accessibility.avatar");
                            appInfo.put("versionCode", String.valueOf(BaseApplication.getApplication().getVersionCode()));
                            appInfo.put("vaid", IdentifierUtil.getVaid());
                            appInfo.put("brand", Build.BRAND.toLowerCase());
                            // The device id entry is added only when ImeiUtils reports a debug
                            // app; the other fields go into every message.
                            if (ImeiUtils.isDebugAPP(context)) {
                                appInfo.put("emmcid", ImeiUtils.getEmmcId(context));
                            }
                            // Message type 0 is the init request, and it carries the avatar view's
                            // width and height from NetParams.
                            WebSocketMessage avatarMessage = new WebSocketMessage(appInfo, 0,
                                    "1001", NetParams.getAvatarViewWidth(), NetParams.getAvatarViewHeight());
                            String msg = new Gson().toJson(avatarMessage);
                            Logit.d(TAG, "createInitSendMessage: " + msg);
                            webSocketClient.send(msg);
                        }
                    }

                    @Override
                    public void onMessage(String message) {
                        Logit.d(TAG, "webrtc websocket onMessage: " + message);
                        try {
                            JSONObject json = new JSONObject(message);
                            // A missing code or message field throws JSONException, which is only
                            // printed below, so that reply is ignored.
                            String code = json.getString("code");
                            String msg = json.getString("message");
                            // Code "000000" or the message "success" is enough; among successful
                            // replies only type 0 is acted on here.
                            if ("000000".equals(code) || "success".equals(msg)) {
                                // 收到连接成功后的消息，type 为0，表示连接成功
                                int type = json.getInt("type");
                                if (type == 0) {
                                    String sid = json.getString("sid");
                                    JSONObject result = json.getJSONObject("result");
                                    String data = result.getString("data");
                                    Logit.d(TAG, "step 3, get init reply msg data: " + data + ", sid: " + sid);
                                    webrtcUrl = data;
                                    sessionId = sid;
                                    // Everything up to offer creation in initWebRtc runs on the
                                    // socket's callback thread.
                                    srsServerUrl = getSrsServerUrl(webrtcUrl);
                                    // webrtc服务器地址为空时，仍尝试连接
                                    initWebRtc();
                                }
                            } else if ("102008".equals(code)) {
                                // 会话数不足，提示并断开
                                ThreadManager.getInstance().executeOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(context, context.getString(R.string.hear_error_no_enough_session), Toast.LENGTH_SHORT).show();
                                        disconnected(code);
                                    }
                                });
                            } else if ("102009".equals(code)) {
                                // 102009 不处理
                            } else {
                                // 其他错误码断开连接
                                disconnected(code);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onClose(int i, String s, boolean b) {
                        Logit.d(TAG, "onClose code: " + i + ", reason: " + s + ", remote :" + b);
                        // 网络不可用时提示
                        if (!(NetworkClass.getConnectionType(BaseApplication.getAppContext()) != 0 && NetworkClass.isNetworkStatusValid())) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Toast.makeText(context, context.getString(R.string.hear_avatar_net_error_tip), Toast.LENGTH_SHORT).show();
                                    } catch (Exception e) {
                                        Logit.e(TAG, "error is ", e);
                                    }
                                }
                            });
                        }
                        // A socket closed from the far side (or by the network) also releases the
                        // peer connection and re-arms the first-frame report, so the reconnect
                        // reports 1002 again. A close by disconnected() itself is local.
                        if (b) {
                            disconnected("websocket closed");
                        }
                        if (callback != null) {
                            // 连接断开
                            callback.onStatusChange(-1002);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        Logit.d(TAG, "onError: " + e);
                        e.printStackTrace();
                        if (context != null) {
                            // Only connect failures and unknown-host errors produce a user-visible
                            // message; other errors are only logged.
                            if (e instanceof ConnectException || e instanceof UnknownHostException) {
                                ErrorHandleUtil.showError(context, false, context.getString(R.string.hear_avatar_websocket_timeout_error));
                            }
                        }
                    }
                };

            } catch (URISyntaxException e) {
                Logit.d(TAG, "URISyntaxException: " + e);
                e.printStackTrace();
            }
            Logit.d(TAG, "step 1, websocket connect");
            // The connection opens asynchronously, and onOpen continues the flow.
            webSocketClient.connect();
        } else {
            Logit.d(TAG, "step 1, websocket reconnect!!!");
            Logit.d(TAG, "surface: " + surfaceViewRenderer.getId());
            Logit.d(TAG, "surface activate: " + surfaceViewRenderer.isActivated());
            Logit.d(TAG, "surface enable: " + surfaceViewRenderer.isEnabled());
            // 连接中
            callback.onStatusChange(1004);
            webSocketClient.reconnect();
        }
    }

    /**
     * 关闭 websocket 和 释放 peerConnection 资源，停止画面渲染
     */
    public void disconnected(String reason) {
        // Tears down in order: pending text, socket, video sink, then the peer connection and
        // factory, and finally the first-frame flag on the renderer.
        Logit.d(TAG, "destroy webrtc and websocket, reason: " + reason);
        userText = null;

        if (isWebsocketConnect()) {
            // Closes with code -1 and the given reason, only while the socket is open.
            webSocketClient.closeConnection(-1, reason);
        }
        if (remoteVideoTrack != null) {
            remoteVideoTrack.removeSink(surfaceViewRenderer);
        }
        // The same lock guards the answer step in sdpObserver, so an answer that arrives late is
        // never set on a connection disposed here.
        synchronized (this) {
            if (peerConnection != null) {
                peerConnection.dispose();
                peerConnection = null;
            }
            if (peerConnectionFactory != null) {
                peerConnectionFactory.dispose();
                peerConnectionFactory = null;
            }
        }
        if (surfaceViewRenderer != null) {
            // Applied on every teardown, so each new session gets its own first-frame callback.
            surfaceViewRenderer.setFirstFrameRenderFeedback(true);
        }
    }

    /**
     * With an open socket, non-empty text goes out as a type 1 message, and empty text is ignored.
     * Otherwise the text is queued and a connect is started, but only once a renderer has been set
     * by an earlier connect.
     */
    public void sendUserText(String text) {
        if (isWebsocketConnect()) {
            if (!TextUtils.isEmpty(text)) {
                HashMap<String, String> appInfo = new HashMap<>();
                appInfo.put("appId", NetParams.getAppId(context));
                appInfo.put("pkgName", "com.vivo.accessibility.avatar");
                appInfo.put("versionCode", String.valueOf(BaseApplication.getApplication().getVersionCode()));
                appInfo.put("vaid", IdentifierUtil.getVaid());
                appInfo.put("brand", Build.BRAND.toLowerCase());
                if (ImeiUtils.isDebugAPP(context)) {
                    appInfo.put("emmcid", ImeiUtils.getEmmcId(context));
                }
                HashMap<String, String> data = new HashMap<>();
                data.put("data", text);
                WebSocketMessage avatarMessage = new WebSocketMessage(appInfo, 1,
                        "1001", NetParams.getAvatarViewWidth(), NetParams.getAvatarViewHeight(), data);
                String msg = new Gson().toJson(avatarMessage);
                Logit.d(TAG, "sendUserText: " + msg);
                webSocketClient.send(msg);
            }
        } else {
            // 如果尚未连接，先进行连接，展示等待，连接成功后进行用户文本的发送
            if (surfaceViewRenderer != null) {
                userText = text;
                getInstance().connectWebsocket(surfaceViewRenderer);
            }
        }
    }

    /**
     * Type -1 with empty data is the stop request; nothing is sent when the socket is not open.
     */
    public void sendStopActionMsg() {
        if (isWebsocketConnect()) {
            HashMap<String, String> appInfo = new HashMap<>();
            appInfo.put("appId", NetParams.getAppId(context));
            appInfo.put("pkgName", "com.vivo.accessibility.avatar");
            appInfo.put("versionCode", String.valueOf(BaseApplication.getApplication().getVersionCode()));
            appInfo.put("vaid", IdentifierUtil.getVaid());
            appInfo.put("brand", Build.BRAND.toLowerCase());
            if (ImeiUtils.isDebugAPP(context)) {
                appInfo.put("emmcid", ImeiUtils.getEmmcId(context));
            }
            HashMap<String, String> data = new HashMap<>();
            data.put("data", "");
            WebSocketMessage avatarMessage = new WebSocketMessage(appInfo, -1,
                    "1001", NetParams.getAvatarViewWidth(), NetParams.getAvatarViewHeight(), data);
            String msg = new Gson().toJson(avatarMessage);
            Logit.d(TAG, "sendStopActionMsg: " + msg);
            webSocketClient.send(msg);
        }
    }

    public String getSrsServerUrl(String srsIp) {
        String srsServerUrl = null;
        int index = 0;
        String webrtcUrl = new String(srsIp);
        if (!TextUtils.isEmpty(webrtcUrl)) {
            webrtcUrl = webrtcUrl.replace("webrtc", "http");
            index = webrtcUrl.lastIndexOf("/live");
            srsServerUrl = webrtcUrl.substring(0, index);
            Logit.d(TAG, "srsServerUrl: " + srsServerUrl + ", index: " + index);
        }
        return srsServerUrl;
    }

    public void initWebRtc() {
        Logit.d(TAG, "initWebRtc");

        // Global WebRTC setup runs on every initWebRtc call, before any factory is built.
        PeerConnectionFactory.initialize(
                PeerConnectionFactory.InitializationOptions.builder(context)
                        .createInitializationOptions()
        );

        PeerConnectionFactory.Options options = new PeerConnectionFactory.Options();
        // The encoder factory is built from the shared EGL context; the decoder is the
        // software-only factory.
        DefaultVideoEncoderFactory encoderFactory = new DefaultVideoEncoderFactory(eglContext,
                true, true);
        Logit.d(TAG, "codec platform info: " + AppUtils.getPlatformDetailInfo());
        OnlySoftwareVideoDecoderFactory decoderFactory = new OnlySoftwareVideoDecoderFactory(eglContext);

        peerConnectionFactory = PeerConnectionFactory.builder()
                .setOptions(options)
                .setVideoEncoderFactory(encoderFactory)
                .setVideoDecoderFactory(decoderFactory)
                .createPeerConnectionFactory();

        // Create a new RTCConfiguration object and specify the desired configuration options
        PeerConnection.RTCConfiguration rtcConfig = new PeerConnection.RTCConfiguration(new ArrayList<>());
        rtcConfig.sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN;

        // Create a new PeerConnection object using the specified configuration
        peerConnection = peerConnectionFactory.createPeerConnection(rtcConfig, new WebrtcPeerObserver(this));
        // The client only receives video, which matches the single video track that
        // WebrtcPeerObserver expects.
        peerConnection.addTransceiver(MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO,
                new RtpTransceiver.RtpTransceiverInit(RtpTransceiver.RtpTransceiverDirection.RECV_ONLY));

        // The created offer is delivered to sdpObserver.onCreateSuccess.
        peerConnection.createOffer(sdpObserver, new MediaConstraints());
    }

    /**
     * One observer serves createOffer, setLocalDescription and setRemoteDescription; only a
     * created OFFER triggers work, and set results are only logged.
     */
    public SdpObserver sdpObserver = new SdpObserver() {
        @Override
        public void onCreateSuccess(SessionDescription sessionDescription) {
            if (sessionDescription.type == SessionDescription.Type.OFFER) {
                Logit.d(TAG, "step 4, create and send sdp，set local description");
                peerConnection.setLocalDescription(sdpObserver, sessionDescription);
                // Remembered so the answer is applied only if this connection is still the current
                // one when the HTTP reply comes back.
                final PeerConnection offerConnection = peerConnection;
                // The offer is posted over blocking HTTP, so it runs on an IO thread instead of
                // the callback thread.
                ThreadManager.getInstance().executeOnIoThread(new Runnable() {
                    @Override
                    public void run() {
                        String sdp = sessionDescription.description;
                        try {
                            Logit.d(TAG, "step 5, send offer");
                            if (srsServerUrl == null) {
                                Logit.e(TAG, "srsServerUrl is null, skip offer");
                                return;
                            }
                            // A new Retrofit instance is built for each offer, using the current
                            // srsServerUrl as its base URL.
                            Retrofit retrofit = new Retrofit.Builder()
                                    .baseUrl(srsServerUrl)
                                    .addConverterFactory(GsonConverterFactory.create())
                                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                                    .build();
                            SRSRequestBean srsRequestBean = new SRSRequestBean(srsServerUrl,
                                    sessionId, webrtcUrl, null, sdp);
                            AvatarServerAPI avatarServerAPI = retrofit.create(AvatarServerAPI.class);
                            Call<SRSResponseBean> call = avatarServerAPI.sendOffer(srsRequestBean);
                            // A synchronous call; an IOException is printed and leaves the
                            // connection without a remote description.
                            Response<SRSResponseBean> response = call.execute();
                            SRSResponseBean srsResponseBean = response.body();

                            if (srsResponseBean != null) {
                                Logit.d(TAG, "step 6, receiver answer offer, convertSdp and set remote sdp");
                                // The server's answer is reordered to follow the client's m-line
                                // order before it is wrapped as an ANSWER.
                                String remoteSdp = convertSdp(sdp, srsResponseBean.getSdp());
                                SessionDescription sd = new SessionDescription(SessionDescription.Type.ANSWER, remoteSdp);
                                synchronized (WebrtcUtil.this) {
                                    if (offerConnection == peerConnection) {
                                        offerConnection.setRemoteDescription(sdpObserver, sd);
                                    }
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
        }

        @Override
        public void onCreateFailure(String s) {
            Logit.d(TAG, "onCreateFailure: " + s);
        }

        @Override
        public void onSetFailure(String s) {
            Logit.d(TAG, "onSetFailure: " + s);
        }

        @Override
        public void onSetSuccess() {
            Logit.d(TAG, "onSetSuccess");
        }
    };

    /**
     * 将server sdp 的音视频的 m 语句顺序和client保持一致
     */
    public final String convertSdp(String clientSdp, String serverSdp) {
        if (serverSdp == null) {
            return "";
        }
        int remoteVideoIndex = clientSdp.indexOf("m=video");
        int remoteAudioIndex = clientSdp.indexOf("m=audio");
        if (remoteVideoIndex != -1 && remoteAudioIndex != -1) {
            int localVideoIndex = serverSdp.indexOf("m=video");
            int localAudioIndex = serverSdp.indexOf("m=audio");
            if (localVideoIndex != -1 && localAudioIndex != -1) {
                boolean localVideoInFront = localVideoIndex < localAudioIndex;
                boolean remoteVideoInFront = remoteVideoIndex < remoteAudioIndex;
                if (localVideoInFront == remoteVideoInFront) {
                    return serverSdp;
                }
                // Trace: the client has video first, and the server has audio at 100 and video at
                // 300. The header is 0..100, videoSdp holds 100..300 (the audio section) and
                // audioSdp holds 300..end (the video section), so the result is the header, then
                // video, then audio.
                String videoSdp = serverSdp.substring(Math.min(localVideoIndex, localAudioIndex), Math.max(localVideoIndex, localAudioIndex));
                String audioSdp = serverSdp.substring(Math.max(localVideoIndex, localAudioIndex), serverSdp.length());
                String clientStartSdp = serverSdp.substring(0, Math.min(localVideoIndex, localAudioIndex));
                return clientStartSdp + audioSdp + videoSdp;

            }
        }
        return serverSdp;
    }

}
