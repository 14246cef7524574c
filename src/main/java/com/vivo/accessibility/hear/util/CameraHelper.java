/*
 * Streams camera frames to a WebSocket recognition service and hands the recognized text back
 * through a listener. initCamera2 creates the handlers and ImageReader and opens the camera, and
 * cameraStateCallback then starts a repeating preview request aimed at both the SurfaceView and
 * the reader. Each kept JPEG frame goes to the executor as an ImageSender, which Base64-encodes it
 * and calls sendSocketMsg to send it as pooled Gson JSON over the socket opened by
 * connectWebSocket. mainHandler, which initCamera2 creates, carries the heartbeat that onOpen
 * starts, so initCamera2 has to run before the socket opens, and destroy releases everything.
 */
package com.vivo.accessibility.hear.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.util.Size;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pools;

import app.util.StringUtil;

import com.google.gson.Gson;
import com.vivo.accessibility.hear.R;
import com.vivo.accessibility.hear.data.WebSocketRecognizeMessage;
import com.vivo.accessibility.hear.listener.SignRecognizeListener;
import com.vivo.accessibility.hear.net.NetParams;
import com.vivo.accessibility.lib.util.IdentifierUtil;
import com.vivo.accessibility.lib.util.Logit;

import java.io.IOException;
import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraHelper {
    private static final String TAG = "Rookieek-CameraHelper";
    /**
     * Message code that mainHandler treats as the heartbeat tick; onOpen posts it first, and
     * handleMessage re-posts it for as long as the socket stays open.
     */
    private static final int MSG_TYPE_HEARTBEAT = 1001;
    public final Context context;

    public WebSocketClient webSocketClient;
    public final Gson gson;
    public SignRecognizeListener recognizeListener;

    public final ThreadPoolExecutor executor;
    /**
     * Counts frames from the ImageReader so some can be skipped, and it also limits debug logging;
     * both the reader callback and sendSocketMsg reset it to zero once it reaches 30.
     */
    public int frameCounter = 0; //帧数

    public CameraManager cameraManager;
    public CameraDevice cameraDevice;
    public CameraCaptureSession captureSession;

    public boolean isFrontCamera; // 记录当前摄像头是否为 前置
    public String cameraId;

    public CameraCharacteristics cameraCharacteristics;
    public ImageReader imageReader;
    public Handler backgroundHandler;
    public SurfaceHolder surfaceHolder;

    /**
     * Recycles WebSocketRecognizeMessage objects between sends; it is created lazily in
     * sendSocketMsg and set back to null by destroyMessagePool.
     */
    public Pools.SimplePool<WebSocketRecognizeMessage> messagePool; // socket消息池

    public Handler mainHandler;

    public CameraHelper(Context context) {
        // Three core threads and an unbounded LinkedBlockingQueue, so extra frame tasks wait in
        // the queue instead of starting threads up to the maximum of ten. The discard-oldest
        // handler runs only when the executor refuses a task.
        executor = new ThreadPoolExecutor(3, 10, 60, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(), new ThreadFactory() {
            private final AtomicInteger threadNumber = new AtomicInteger(1);
            @Override
            public Thread newThread(@NonNull Runnable r) {
                Thread t = new Thread(r, StringUtil
                        .newBuilder("AVATAR-").append(threadNumber.getAndIncrement()).toString());
                // Threads inherit priority from the thread that creates them, so this sets every
                // worker to normal priority whatever the caller's priority was.
                if (t.getPriority() != Thread.NORM_PRIORITY) {
                    t.setPriority(Thread.NORM_PRIORITY);
                }
                return t;
            }
        }, new ThreadPoolExecutor.DiscardOldestPolicy() {
            @Override
            public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                super.rejectedExecution(r, executor);
                Logit.d(TAG, "rejectedExecution");
            }
        });
        this.context = context;
        gson = new Gson();
    }

    // 连接websocket
    public void connectWebSocket() {
        try {
            Logit.d(TAG, "connectWebsocket");
            // The auth header is built from the same recognition URL that the client connects to,
            // along with the app id and key.
            Map<String, String> header = NetParams.buildAuthorizationHeader(
                    NetParams.getRecognitionUrl(), NetParams.getAppId(context), NetParams.getAppKey(context));
            webSocketClient = new WebSocketClient(new URI(NetParams.getRecognitionUrl()), header) {
                @Override
                public void onOpen(ServerHandshake handshakedata) {
                    Logit.d(TAG, "onOpen");
                    // Starts the ping loop; mainHandler is created in initCamera2, so that method
                    // must have run first.
                    mainHandler.sendEmptyMessage(MSG_TYPE_HEARTBEAT);
                }

                @Override
                public void onMessage(String message) {
                    StringUtil.logDebug("Camera websocket onMessage: ", message, TAG);
                    try {
                        JSONObject response = new JSONObject(message);
                        String errorCode = response.getString("code");
                        String msg = response.getString("message");
                        // A reply counts as a success if either the code is "000000" or the
                        // message is "success"; a success reply must also carry sid and a result
                        // object with data and type, or a JSONException is thrown and logged
                        // below.
                        if ("000000".equals(errorCode) || "success".equals(msg)) {
                            String sid = response.getString("sid");//本次后台识别结果唯一标识号
                            JSONObject result_object = response.getJSONObject("result");
                            String result = result_object.getString("data");//解析出的结果文本
                            int type = result_object.getInt("type");
                            Logit.d(TAG, "type:" + type + ", data: " + result + ", sid: " + sid);
                            if (recognizeListener != null) {
                                recognizeListener.onSignRecognizeResult(result, type);
                            }
                        } else if ("401002".equals(errorCode)) {
                            ErrorHandleUtil.showError(context,false,  msg);
                        } else if (!"999999".equals(errorCode)){
                            ErrorHandleUtil.showError(context, true, errorCode);
                        }
                    } catch (JSONException e) {
                        Logit.e("Rookieek", StringUtil.newBuilder("error: ").append(e.toString()).toString());
                    }
                }

                @Override
                public void onError(Exception ex) {
                    Logit.d(TAG, "onError: " + ex);
                    // Only failures to connect or resolve the host are reported to the user; other
                    // socket errors are only logged.
                    if (ex instanceof ConnectException || ex instanceof UnknownHostException) {
                        ErrorHandleUtil.showError(context, false,
                                context.getString(R.string.hear_avatar_websocket_timeout_error));
                    }
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    StringUtil.logDebug("onClose: ", reason, TAG);
                }
            };
        } catch (URISyntaxException ex) {
            Logit.d(TAG, "URISyntaxException: " + ex);
        }

        if (webSocketClient != null) {
            // In the Java-WebSocket client this timeout is in seconds and controls how often it
            // checks for a lost connection.
            webSocketClient.setConnectionLostTimeout(10);
            webSocketClient.connect();
        }
    }

    @SuppressLint("MissingPermission")
    public void converseCamera() {
        Logit.d(TAG, StringUtil.newBuilder("converseCamera mIsFrontCamera: ").append(isFrontCamera).toString());
        try {
            // Assumes a camera was opened earlier; the device is closed before the other id is
            // opened so only one is held at a time.
            cameraDevice.close();
            if (isFrontCamera) {
                isFrontCamera = false;
                // The ids are swapped by hand: leaving the front state gives "0", entering it
                // gives "1".
                cameraId = "0";
            } else {
                isFrontCamera = true;
                cameraId = "1";
            }
            // The new device arrives in cameraStateCallback.onOpened, which builds a fresh capture
            // session, so the existing surfaces and reader are reused.
            cameraManager.openCamera(cameraId, cameraStateCallback, mainHandler);
        } catch (CameraAccessException e) {
            Logit.e(TAG, "converseCamera, exception: " + e);
        }
    }
    // 释放各个资源
    public void destroy() {
        if (webSocketClient != null && webSocketClient.isOpen()) {
            // closeConnection drops the socket at once; once the socket is closed, the heartbeat
            // handler stops re-posting because isOpen is false.
            webSocketClient.closeConnection(-1, "client on destroy");
        }
        if (captureSession != null) {
            captureSession.close();
        }
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
        if (imageReader != null) {
            imageReader.close();
        }

        if (backgroundHandler != null) {
            // quitSafely lets the camera thread finish messages already due before it stops, so
            // reader callbacks queued before this point can still run.
            backgroundHandler.getLooper().quitSafely();
        }
        // 回收websocket消息池
        destroyMessagePool();
        // shutdown lets queued ImageSender tasks finish; because the client is already closed,
        // their sendSocketMsg calls return early.
        executor.shutdown();
    }

    public void destroyMessagePool() {
        if (messagePool != null) {
            WebSocketRecognizeMessage tempMsg;
            // Takes every pooled message out until acquire returns null, leaving nothing
            // referenced before the pool is dropped.
            do {
                tempMsg = messagePool.acquire();
            } while (tempMsg != null);
            messagePool = null;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void initCamera2(@NonNull SurfaceView surface, SignRecognizeListener listener) {
        surfaceHolder = surface.getHolder();
        Logit.d(TAG, StringUtil.newBuilder("cameraSurface width: ")
                .append(surface.getWidth()).append(", height: ").append(surface.getHeight()).toString());

        recognizeListener = listener;
        HandlerThread handlerThread = new HandlerThread("Camera2");
        handlerThread.start();
        // Camera session callbacks, the repeating request and image callbacks all run on this
        // thread, away from the main thread.
        backgroundHandler = new Handler(handlerThread.getLooper());
        mainHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Logit.d(TAG, StringUtil.newBuilder("handleMessage: ").append(msg.what).toString());
                // Each tick sends a ping and schedules the next one 2000 ms later; after the
                // socket closes, the chain ends on the next tick.
                if (webSocketClient.isOpen() && MSG_TYPE_HEARTBEAT == msg.what) {
                    webSocketClient.sendPing();
                    mainHandler.sendEmptyMessageDelayed(MSG_TYPE_HEARTBEAT, 2000);
                }
            }
        };

        // This yields the same id string that converseCamera assigns when it switches into the
        // front-camera state, so the flag below is kept consistent with it.
        cameraId = String.valueOf(CameraCharacteristics.LENS_FACING_BACK);
        isFrontCamera = true;

        cameraManager = (CameraManager) context.getApplicationContext()
                .getSystemService(Context.CAMERA_SERVICE);
        try {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // 没有相机权限，跳过初始化
                return;
            }
            // The state callback is delivered through mainHandler. If initCamera2 runs on the main
            // thread, onOpened cannot run until this method returns, so imageReader is set by the
            // time onOpened uses it.
            cameraManager.openCamera(cameraId, cameraStateCallback, mainHandler);

            cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId);
            StreamConfigurationMap map = cameraCharacteristics.get(
                    CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            int[] formatList = map.getOutputFormats();
            for (int format : formatList) {
                Logit.d(TAG, "camera format: "+format);
            }
            Size[] sizeList = map.getOutputSizes(ImageReader.class);
            for (Size size : sizeList) {
                Logit.d(TAG, "camera size: "+size);
            }
            boolean getBestSize = false;
            // Takes the first listed size whose area is at most 518400 pixels. For example,
            // 1280x720 (921600) is skipped and 640x480 (307200) is chosen. If no size qualifies,
            // the NetParams values stay as they were.
            for (Size size : sizeList) {
                Logit.d(TAG, "camera size: "+size);
                // 取第一个不超过 720*720 像素的分辨率
                if(!getBestSize
                        && size.getWidth() * size.getHeight()  <= 720 * 720) {
                    NetParams.VIDEO_RESOLUTION_WIDTH = size.getWidth();
                    NetParams.VIDEO_RESOLUTION_HEIGHT = size.getHeight();
                    getBestSize = true;
                    Logit.d(TAG, "get best size: " + NetParams.VIDEO_RESOLUTION_WIDTH
                            + ", " + NetParams.VIDEO_RESOLUTION_HEIGHT);
                }
            }
            Logit.d(TAG, "final size: " + NetParams.VIDEO_RESOLUTION_WIDTH
                    + ", " + NetParams.VIDEO_RESOLUTION_HEIGHT);
            // The reader holds up to 30 JPEG images; each one must be closed before its slot can
            // be reused, and ImageSender does that in its finally block.
            imageReader = ImageReader.newInstance(NetParams.VIDEO_RESOLUTION_WIDTH, NetParams.VIDEO_RESOLUTION_HEIGHT,
                    ImageFormat.JPEG, 30);
            imageReader.setOnImageAvailableListener(reader -> {
                frameCounter++;
                // Every fifth frame is dropped without being acquired. Trace: counts 1 to 4 are
                // sent, 5 is skipped, 30 is skipped, and at 31 the counter resets to 0 and that
                // frame is still sent.
                if (frameCounter % 5 != 0) {
                    if (frameCounter >= 30) {
                        frameCounter = 0;
                        Logit.d(TAG, "onImageAvailable");
                    }
                    // acquireLatestImage can return null when no new image is ready; ImageSender
                    // checks for that before using it.
                    executor.execute(new ImageSender(reader.acquireLatestImage(), this));
                }
            }, backgroundHandler);
        } catch (CameraAccessException e) {
            Logit.e(TAG, "initCamera2, " + e);
        }
    }

    public final CameraDevice.StateCallback cameraStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            // Stored so that converseCamera, destroy and onConfigured can see which device is
            // current.
            cameraDevice = camera;
            try {
                final CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                builder.addTarget(surfaceHolder.getSurface());
                builder.addTarget(imageReader.getSurface());

                // Rotates the JPEG output 270 degrees when isFrontCamera is set and 90 degrees
                // otherwise, so the encoded frames come out upright.
                builder.set(CaptureRequest.JPEG_ORIENTATION, isFrontCamera ? 270 : 90);

                // The session's outputs must include every surface the request targets, so both
                // the preview surface and the reader surface are listed here.
                cameraDevice.createCaptureSession(Arrays.asList(surfaceHolder.getSurface(), imageReader.getSurface()), new CameraCaptureSession.StateCallback() {
                    @Override
                    public void onConfigured(CameraCaptureSession session) {
                        // The device may have been closed by destroy, onDisconnected or onError
                        // before configuration finished, and then there is no request to start.
                        if (cameraDevice == null) {
                            return;
                        }
                        captureSession = session;
                        try {
                            builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                            // 自动曝光
                            builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);

                            final CaptureRequest request = builder.build();
                            // The repeating request feeds preview frames and reader images
                            // continuously until the session is closed.
                            captureSession.setRepeatingRequest(request, null, backgroundHandler);
                        } catch (CameraAccessException e) {
                            Logit.e(TAG, "setRepeatingRequest exception: " + e);
                        }
                    }

                    @Override
                    public void onConfigureFailed(CameraCaptureSession session) {
                        Toast.makeText(context, "配置失败", Toast.LENGTH_SHORT).show();
                    }
                }, backgroundHandler);
            } catch (CameraAccessException e) {
                Logit.e(TAG, "takePreview exception:  " + e);
            }
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            if (cameraDevice != null) {
                cameraDevice.close();
                cameraDevice = null;
            }
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            // The device passed in is closed directly because cameraDevice may not have been set
            // yet when opening fails.
            camera.close();
            cameraDevice = null;
            Toast.makeText(context, "摄像头开启失败", Toast.LENGTH_SHORT).show();
        }
    };

    public static class ImageSaver implements Runnable {
        @Override
        public void run() {
            throw null;
        }

    }

    // ************************************************** 识别后处理

    public static class ImageSender implements Runnable {
        public final Image image;
        /**
         * A weak reference so that queued tasks do not keep the helper alive; once it has been
         * collected, the task logs an error and returns.
         */
        public final WeakReference<CameraHelper> helperRef;

        public ImageSender(Image image, CameraHelper helper) {
            this.image = image;
            helperRef = new WeakReference<>(helper);
        }

        @Override
        public void run() {
            CameraHelper helper = helperRef.get();
            if (helper == null) {
                Logit.e(TAG, "ImageSender run, helper is null");
                return;
            }

            if (image == null) {
                Logit.e(TAG, "ImageSender run, image is null");
                return;
            }
            try {
                // For JPEG images, the first plane holds the whole compressed frame, and remaining
                // gives its length.
                ByteBuffer buffer = image.getPlanes()[0].getBuffer();
                byte[] bytes = new byte[buffer.remaining()];
                buffer.get(bytes);

                final byte[] imageBase64 = Base64.encode(bytes, Base64.DEFAULT);
                helper.sendSocketMsg(imageBase64);
            } catch (Exception e) {
                Logit.e(TAG, "ImageSender run exception, " + e);
            } finally {
                // Closes the image even if encoding or sending fails, which gives its slot back to
                // the reader.
                image.close();
            }
        }
    }

    public void sendSocketMsg(byte[] imageBase64) {
        // Frames that arrive before the socket opens, or after it closes, are dropped here.
        if (!webSocketClient.isOpen()) {
            Logit.e(TAG, "WebSocketClient not open");
            return;
        }
        HashMap<String, String> params = new HashMap<>(2);

        params.put("appId", NetParams.getAppId(context));
        params.put("pkgName", "com.vivo.accessibility.avatar");
        String vaid = IdentifierUtil.getVaid();
        params.put("vaid", vaid);
        params.put("brand", Build.BRAND.toLowerCase());
        // The emmcid field is added only when ImeiUtils.isDebugAPP reports a debug app.
        if (ImeiUtils.isDebugAPP(context)) {
            params.put("emmcid", ImeiUtils.getEmmcId(context));
        }
        final String imageType = "jpeg";
        WebSocketRecognizeMessage message;
        if (messagePool == null) {
            // A synchronized pool because several executor threads call this method at once; the
            // first call finds no pool and creates a new message.
            messagePool = new Pools.SynchronizedPool<>(30);
            message = null;
        } else {
            message = messagePool.acquire();
        }
        if (message == null) {
            message = new WebSocketRecognizeMessage();
        }

        // Fills the message with the device params, the image type, the value 30 and the Base64
        // payload, and its return value is used from here on.
        message = message.init(params, imageType, 30, imageBase64);
        StringWriter stringWriter = new StringWriter();
        gson.toJson(message, WebSocketRecognizeMessage.class, stringWriter);
        String jsonMsg = stringWriter.toString();
        // 每 30 帧才打印一次发送内容
        final String sendMsg = StringUtil.concat("send recognize msg: ", jsonMsg);
        // Logs the whole payload only when the counter has reached 30, then resets it; this is the
        // same counter the reader callback uses to skip frames.
        if (frameCounter >= 30) {
            frameCounter = 0;
            Logit.d(TAG, sendMsg);
        }
        webSocketClient.send(jsonMsg);
        try {
            stringWriter.close();
        } catch (IOException e) {
            Logit.e(TAG, "gson stringWriter close exception: " + e);
        }
        // The message is cleared and returned to the pool after sending, so the next call can
        // reuse it instead of allocating a new one.
        message.release();
        messagePool.release(message);
    }
}
