/*
 * Runs the camera side of sign-language recognition as one shared instance. initialize stores the
 * context and tip strings, initCamera2 opens the camera and sends preview frames to both a
 * TextureView and an ImageReader, and connectWebsocket opens the recognition socket. Each kept
 * ImageReader frame runs on the executor: it is repacked to NV21, rotated, compressed to JPEG and
 * sent as JSON by sendSocketMsg. Replies from the socket are parsed into the two text builders,
 * session counters and listener callbacks, which reportData later reports and resets. Fields are
 * public and shared by the main, background, executor and socket threads without locking.
 */
package com.vivo.accessibility.hear.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.graphics.YuvImage;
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
import android.text.TextUtils;
import android.util.Size;
import android.view.Surface;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.vivo.accessibility.BaseApplication;
import com.vivo.accessibility.hear.R;
import com.vivo.accessibility.hear.data.WebSocketRecognizeMessage;
import com.vivo.accessibility.hear.listener.SignRecognizeListener;
import com.vivo.accessibility.hear.net.NetParams;
import com.vivo.accessibility.hear.ui.AutoFitTextureView;
import com.vivo.accessibility.hear.ui.WebsocketCallback;
import com.vivo.accessibility.lib.util.IdentifierUtil;
import com.vivo.accessibility.lib.util.Logit;
import com.vivo.accessibility.lib.util.NetworkClass;
import com.vivo.accessibility.lib.vcode.VCodeReportUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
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

/**
 * 获取手语识别所需的图片帧并通过webSocket发送
 */
public class CameraUtil
{
    private static final String TAG = "Rookieek-CameraUtil";
    /**
     * Tag used for JSON parse errors and for the surface-validity log when the capture session is
     * created.
     */
    private static final String KEY_TAG = "Rookieek";

    // 定时发送webSocket心跳的消息
    private static final int MSG_WEBSOCKET = 1001;

    /**
     * Shared instance that getInstance creates on first use.
     */
    public static CameraUtil instance = null;
    public YuvImage yuvImage;
    /**
     * Set only by chooseCameraOutputs. onOpened uses it as the TextureView buffer size and
     * configureTransform uses it for scaling; while it is null, configureTransform returns without
     * changing the view.
     */
    public Size previewSize;
    /**
     * Set in onOpened and cleared to null by disconnectCamera, onDisconnected and onError;
     * takePicture checks it before building a request.
     */
    public CameraDevice cameraDevice;
    public CameraCharacteristics cameraCharacteristics;
    public CameraCaptureSession captureSession;
    public Context context;
    public CameraManager cameraManager;
    /**
     * "1" selects the front camera and "0" the back camera, as set in initCamera2 and toggled by
     * converseCamera.
     */
    public String cameraId;
    public Surface previewSurface;
    public ImageReader imageReader;
    /**
     * Looper of the "Camera2" HandlerThread. ImageReader callbacks, capture-session callbacks and
     * repeating requests run here; destory and a new initCamera2 quit it.
     */
    public Handler backgroundHandler;
    /**
     * Bound to the main looper. It receives camera device callbacks from openCamera and runs the
     * ping heartbeat.
     */
    public Handler mainHandler;
    /**
     * Chooses the 270-degree rotation for the front camera and the 90-degree rotation for the back
     * camera, both in processImage and in JPEG_ORIENTATION.
     */
    public boolean frontCamera;
    public AutoFitTextureView textureView;

    /**
     * Incremented once per available frame. It drives the drop of every third frame and throttles
     * logging; each log path resets it to 0 when it is a multiple of 30, which keeps it small and
     * restarts the skip pattern at a multiple of 3.
     */
    public int frameCounter = 0;

    // 单帧数据扫描webSocket
    public WebSocketClient webSocketClient = null;

    // 后台线程发送webSocket
    public WebSocketRecognizeMessage recognizeMessage = null;
    public String recognizeJson = "";
    /**
     * Serializes each WebSocketRecognizeMessage into the JSON text sent by sendSocketMsg.
     */
    public Gson gson = new Gson();

    // 手语识别结果回调
    public SignRecognizeListener signListener = null;

    /**
     * Read and written only through getCameraBackStatus and setCameraBackStatus; nothing else in
     * this class reads it.
     */
    public int cameraBackStatus = 1;

    // 是否需要保存当前帧
    public volatile boolean saveEnabled = false;
    // 是否全屏预览
    public volatile boolean fullScreenPreview = false;
    // 识别的手语文本
    public StringBuilder signToMdText = new StringBuilder();
    /**
     * Collects type-0 results joined by "|" and closes each segment with "#" when a type-1 result
     * arrives. For example, type 0 "A", type 0 "B", type 1 "AB", type 0 "C" gives "A|B#C" here and
     * "AB" in signToMdText. reportData("A678|10037") clears both.
     */
    public StringBuilder signSingleString = new StringBuilder();
    // webSocket连接建立的时间戳
    public long connectTime;
    // 接收到的字符数
    public int receivedCharCount;
    // 接收到的句子数
    public int receivedSegmentCount;
    /**
     * Taken from "sid" of every successful reply and sent with every reported event.
     */
    public String sessionId;
    /**
     * startTip, endTip and tipType are loaded in initialize. The first two are matched against
     * 401001 messages, and tipType is reported with 401002.
     */
    public String startTip;
    public String endTip;
    public String tipType;
    // 识别模式（如练习模式"10001"），随帧发送
    public String mode;
    // 为false时暂停发送识别帧
    public volatile boolean needTranslate = true;
    // 相机断开次数，重新打开后清零
    public int disconnectCount;
    // 识别连接状态回调
    public WebsocketCallback websocketCallback;

    /**
     * The LinkedBlockingQueue has no bound, so the pool stays at its 5 core threads and extra
     * frames wait in the queue. The discard-oldest handler below only runs once the executor has
     * been shut down.
     */
    public ThreadPoolExecutor executor = new ThreadPoolExecutor(5, 10,
                                                                 60, TimeUnit.SECONDS,
                                                                 new LinkedBlockingQueue<Runnable>(),
                                                                 new ThreadFactory()
                                                                 {
                                                                     // Numbers the worker threads AVATAR-1, AVATAR-2 and
                                                                     // so on.
                                                                     private final AtomicInteger threadNumber = new AtomicInteger(1);

                                                                     @Override
                                                                     public Thread newThread(@NonNull Runnable paramRunnable)
                                                                     {
                                                                         Thread t = new Thread(paramRunnable, "AVATAR-" + threadNumber.getAndIncrement());
                                                                         // A new Thread inherits its creator's priority, so
                                                                         // each worker is set back to normal priority.
                                                                         if (t.getPriority() != Thread.NORM_PRIORITY)
                                                                         {
                                                                             t.setPriority(Thread.NORM_PRIORITY);
                                                                         }
                                                                         return t;
                                                                     }
                                                                 },
                                                                 new ThreadPoolExecutor.DiscardOldestPolicy()
                                                                 {
                                                                     @Override
                                                                     public void rejectedExecution(Runnable r, ThreadPoolExecutor e)
                                                                     {
                                                                         // The parent policy drops the oldest queued task and
                                                                         // retries r, unless the executor is shut down, in
                                                                         // which case r is dropped.
                                                                         super.rejectedExecution(r, e);
                                                                         Logit.d(TAG, "rejectedExecution");
                                                                     }
                                                                 });

    /**
     * Builds the instance on the first call, checking null again inside the class lock so that two
     * first callers racing here do not both construct one.
     */
    public static CameraUtil getInstance()
    {
        if (null == instance)
        {
            synchronized (CameraUtil.class)
            {
                if (null == instance)
                {
                    instance = new CameraUtil();
                }
            }
        }
        return instance;
    }

    /**
     * 将YUV_420_888图像转为NV21，旋转后压缩成JPEG并发送
     */
    public void processImage(Image image)
    {
        // Runs on an executor thread. The NV21 buffer is sized from NetParams for the current
        // preview mode, not from the Image: a width of 640 and a height of 480 give 640*480*3/2 =
        // 460800 bytes, which is 307200 bytes of Y followed by 153600 bytes of interleaved VU.
        String handleMsg = "handleImage: " + image;
        if (frameCounter % 30 == 0)
        {
            frameCounter = 0;
            Logit.d(TAG, handleMsg);
        }
        int cameraWidth = NetParams.getCameraWidth(fullScreenPreview);
        byte[] nv21 = new byte[NetParams.getCameraHeight(fullScreenPreview) * cameraWidth * 3 / 2];
        // Plane 0 holds luma and plane 2 holds V. When the chroma pixel stride is 2, the V plane's
        // bytes hold V and U interleaved, which is the NV21 chroma order, so plane 1 is never
        // read.
        ByteBuffer yBuffer = image.getPlanes()[0].getBuffer();
        ByteBuffer vuBuffer = image.getPlanes()[2].getBuffer();
        int ySize = yBuffer.remaining();
        int vuSize = vuBuffer.remaining();
        int yRowStride = image.getPlanes()[0].getRowStride();
        int vuRowStride = image.getPlanes()[2].getRowStride();
        int yPixelStride = image.getPlanes()[0].getPixelStride();
        int vuPixelStride = image.getPlanes()[2].getPixelStride();
        String info = "width: " + NetParams.getCameraWidth(fullScreenPreview)
                + ", height: " + NetParams.getCameraHeight(fullScreenPreview)
                + "\n\tysize: " + ySize + ", vusize: " + vuSize
                + "\n\tyRowStride: " + yRowStride + ", vuRowStride: " + vuRowStride
                + "\n\tyPixelStride: " + yPixelStride + ", vuPixelStride: " + vuPixelStride;
        if (frameCounter % 30 == 0)
        {
            frameCounter = 0;
            Logit.d(TAG, info);
        }
        // With no row padding, both planes are copied in bulk: Y at offset 0 and VU right after it
        // at ySize.
        if (NetParams.getCameraWidth(fullScreenPreview) == yRowStride)
        {
            yBuffer.get(nv21, 0, ySize);
            vuBuffer.get(nv21, ySize, vuSize);
        }
        else
        {
            // 行宽带有填充时逐行拷贝
            int srcPosition = 0;
            // Each Y row copies exactly width bytes and then skips to the next stride. With width
            // 640 and stride 704, the 64 padding bytes of every row are left out.
            int dstPosition = 0;
            for (int row = 0; row < NetParams.getCameraHeight(fullScreenPreview); row++)
            {
                ((Buffer) yBuffer).position(srcPosition);
                yBuffer.get(nv21, dstPosition, NetParams.getCameraWidth(fullScreenPreview));
                srcPosition += yRowStride;
                dstPosition += NetParams.getCameraWidth(fullScreenPreview);
            }
            int vuPosition = 0;
            // The chroma half has height/2 rows of width bytes each. dstPosition continues from
            // width*height, where the Y loop stopped.
            for (int row = 0; row < NetParams.getCameraHeight(fullScreenPreview) / 2; row++)
            {
                ((Buffer) vuBuffer).position(vuPosition);
                // 最后一行VU数据少一个字节
                if (row == NetParams.getCameraHeight(fullScreenPreview) / 2 - 1)
                {
                    // The V plane ends at its last V sample, so its last row holds width-1 bytes.
                    // Reading width bytes there would throw BufferUnderflowException, and the
                    // final NV21 byte stays 0.
                    vuBuffer.get(nv21, dstPosition, NetParams.getCameraWidth(fullScreenPreview) - 1);
                }
                else
                {
                    vuBuffer.get(nv21, dstPosition, NetParams.getCameraWidth(fullScreenPreview));
                }
                vuPosition += vuRowStride;
                dstPosition += NetParams.getCameraWidth(fullScreenPreview);
            }
        }
        // Rotating by 90 or 270 swaps the frame's sides. That is why the YuvImage and the crop
        // rect below give height as the width and width as the height.
        byte[] rotated = frontCamera
                ? YuvUtil.rotateYUV420SPDegree270(nv21, NetParams.getCameraWidth(fullScreenPreview),
                                                  NetParams.getCameraHeight(fullScreenPreview))
                : YuvUtil.rotateYUV420SPDegree90(nv21, NetParams.getCameraWidth(fullScreenPreview),
                                                 NetParams.getCameraHeight(fullScreenPreview));
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        YuvImage yuvImage = new YuvImage(rotated, ImageFormat.NV21, NetParams.getCameraHeight(fullScreenPreview),
                                NetParams.getCameraWidth(fullScreenPreview), null);
        // Compresses the whole rotated frame at JPEG quality 50.
        yuvImage.compressToJpeg(new Rect(0, 0, NetParams.getCameraHeight(fullScreenPreview),
                                         NetParams.getCameraWidth(fullScreenPreview)), 50, stream);
        // sendSocketMsg drops the frame without queueing it when the socket is not open or
        // needTranslate is false.
        sendSocketMsg(stream.toByteArray());
        try
        {
            stream.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Clears the local YuvImage only; the field of the same name is not touched here.
            yuvImage = null;
        }
    }

    /**
     * sendSocketMsg reads this for every frame to set the message's save flag to 1 or 0.
     */
    public boolean canSave()
    {
        return saveEnabled;
    }

    /**
     * 根据相机支持的输出尺寸选择合适的预览尺寸
     * 1.优先比当前屏显大，且宽、高比例差不多
     * 2.如果不存在，则从最后一项往前取第一个比例差不大于0.05的尺寸
     */
    public void chooseCameraOutputs(int width, int height)
    {
        // Writes only previewSize. If the map is null, or if any exception is thrown, for example
        // from Collections.min on an empty list, previewSize keeps its earlier value, which is
        // null before the first success.
        try
        {
            StreamConfigurationMap map = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            if (null == map)
            {
                return;
            }

            List<Size> candidateList = new ArrayList<>();
            Size[] choices = map.getOutputSizes(SurfaceTexture.class);
            float screenRatio = (float) width / height;
            // The screen ratio is width/height rounded to two places: 1080x1920 gives 0.5625, then
            // 56, then 0.56.
            float screenScale = (float) (Math.round(screenRatio * 100)) / 100;

            for (int i = 0; i < choices.length; i++)
            {
                Size s = choices[i];
                // Camera sizes are landscape, so height/width is compared with the portrait screen
                // ratio. A 1920x1080 size gives 0.5625 and rounds to 0.56, so it matches a
                // 1080x1920 screen exactly.
                float previewScale = (float) Math.round(((float) (s.getHeight()) / s.getWidth()) * 100) / 100;
                Logit.d(TAG, "camera preview support size: " + s + ", screenScale: " +
                        screenScale + ", previewScale: " + previewScale);

                // The sides are crossed because of the landscape/portrait swap. The size's height
                // must cover the screen width, and its width must cover the screen height.
                if (s.getHeight() >= width && s.getWidth() >= height)
                {
                    // 比例差距在0.05以内认为能匹配上
                    if (Math.abs(screenScale - previewScale) <= 0.05f)
                    {
                        Logit.d(TAG, "add big and scale enough size: " + s);
                        candidateList.add(s);
                    }
                }
            }

            if (candidateList.size() == 0)
            {
                // The second pass ignores size and compares unrounded ratios, so a ratio of 0.5625
                // against 0.46 fails here even though it is small.
                for (int i = choices.length - 1; i >= 0; i--)
                {
                    Size s = choices[i];
                    float previewScale = (float) (s.getHeight()) / s.getWidth();
                    // Only the first size within 0.05 of the screen ratio found from the end of
                    // the list is taken.
                    if (Math.abs(previewScale - screenRatio) <= 0.05f)
                    {
                        Logit.d(TAG, "no enough size, only add biggest scale enough size: " +
                                s.getWidth() + ", " + s.getHeight());
                        candidateList.add(s);
                        break;
                    }
                }
            }

            // Last resort: the size whose ratio is closest to the screen's, whatever its size. On
            // a tie the earlier entry is kept.
            if (candidateList.size() == 0 && choices.length > 0)
            {
                Size best = choices[0];
                for (int i = 1; i < choices.length; i++)
                {
                    Size s = choices[i];
                    if (Math.abs((float) s.getHeight() / s.getWidth() - screenRatio)
                            < Math.abs((float) best.getHeight() / best.getWidth() - screenRatio))
                    {
                        best = s;
                    }
                }
                candidateList.add(best);
            }

            // The smallest candidate by area that passed is used. If no size passed either test,
            // the size with the closest ratio is used instead.
            Size minPreviewSize = Collections.min(candidateList, new CompareSizesByArea());
            previewSize = minPreviewSize;

            Logit.d(TAG, "isfull: " + fullScreenPreview + ", finally choose camera preview size: "
                    + previewSize.getWidth() + ", " + previewSize.getHeight());
        }
        catch (Exception e)
        {
            Logit.e(TAG, "setUpCameraOutputs----------- " + e);
        }
    }

    /**
     * 根据屏幕旋转方向和视图大小对预览纹理进行矩阵变换
     */
    public void configureTransform(int viewWidth, int viewHeight)
    {
        // The context from initialize is cast to Activity here, so a context that is not an
        // Activity throws ClassCastException.
        Logit.d(TAG, "configureTransform viewWidth: " + viewWidth + ", viewHeight: " + viewHeight);
        Activity activity = (Activity) context;
        if (null == textureView || null == previewSize || null == activity)
        {
            return;
        }

        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        Matrix matrix = new Matrix();
        RectF viewRect = new RectF(0, 0, viewWidth, viewHeight);
        // The buffer rect swaps previewSize's sides so that it matches the view's portrait
        // orientation.
        RectF bufferRect = new RectF(0, 0, previewSize.getHeight(), previewSize.getWidth());
        float centerX = viewRect.centerX();
        float centerY = viewRect.centerY();

        // In landscape, the view is first mapped onto the centred buffer rect, then scaled to
        // cover the view, then rotated by 90*(rotation-2): ROTATION_90 (1) gives -90 degrees and
        // ROTATION_270 (3) gives 90 degrees.
        if (Surface.ROTATION_90 == rotation || Surface.ROTATION_270 == rotation)
        {
            bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY());
            matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL);

            // 将视图的宽度和高度裁切过后，需要对纹理进行缩放以填充视图。
            float scale = Math.max((float) viewHeight / previewSize.getHeight(),
                                   (float) viewWidth / previewSize.getWidth());
            matrix.postScale(scale, scale, centerX, centerY);
            matrix.postRotate(90 * (rotation - 2), centerX, centerY);
        }
        else if (Surface.ROTATION_180 == rotation)
        {
            matrix.postRotate(180, centerX, centerY);
        }
        // For ROTATION_0 the matrix stays the identity, which resets any earlier transform.
        textureView.setTransform(matrix);
    }

    /**
     * Builds a fresh client every time and replaces any earlier one, signing the headers with
     * NetParams for the recognition URL. connect() at the end starts the handshake without
     * waiting; readiness shows up in onOpen.
     */
    public void connectWebsocket()
    {
        try
        {
            Logit.d(TAG, "connectWebsocket");
            Map<String, String> headersMap = NetParams.buildAuthorizationHeader(NetParams.getRecognitionUrl(),
                                                                                NetParams.getAppId(context),
                                                                                NetParams.getAppKey(context));
            if (null != webSocketClient)
            {
                // Closes the previous client before the field is overwritten, so only one socket
                // sends frames at a time.
                webSocketClient.closeConnection(-1, "client on reconnect");
            }
            webSocketClient = new WebSocketClient(new URI(NetParams.getRecognitionUrl()), headersMap)
            {
                @Override
                public void onOpen(ServerHandshake handshakedata)
                {
                    Logit.d(TAG, "onOpen");

                    // Starts the ping loop and records the time used as the session duration by
                    // reportData.
                    mainHandler.sendEmptyMessage(MSG_WEBSOCKET);
                    connectTime = System.currentTimeMillis();
                }

                @Override
                public void onMessage(String message)
                {
                    Logit.d(TAG, "Camera websocket onMessage: " + message);
                    try
                    {
                        // A reply that is missing "code" or "message" throws JSONException. It is
                        // logged and the whole reply is ignored.
                        JSONObject jsonObject = new JSONObject(message);
                        String code = jsonObject.getString("code");
                        String msg = jsonObject.getString("message");

                        // Either a "000000" code or a "success" message counts as a recognition
                        // result.
                        if ("000000".equals(code) || "success".equals(msg))
                        {
                            // 识别成功的code是000000
                            JSONObject result = jsonObject.getJSONObject("result");
                            String signString = result.getString("data");
                            int rt = result.getInt("type");
                            sessionId = jsonObject.getString("sid");
                            // Type 1 is a finished result: it is added to the counters, joined
                            // into signToMdText with "#", and closes the current segment of
                            // signSingleString. Type 0 is an interim result.
                            if (rt == 1)
                            {
                                receivedCharCount += signString.length();
                                receivedSegmentCount++;

                                if (signToMdText != null)
                                {
                                    if (signToMdText.length() == 0)
                                    {
                                        signToMdText.append(signString);
                                    }
                                    else
                                    {
                                        signToMdText.append("#");
                                        signToMdText.append(signString);
                                    }
                                }
                                // A "#" is only added after existing text, so signSingleString
                                // never starts with "#".
                                if (!TextUtils.isEmpty(signSingleString))
                                {
                                    signSingleString.append("#");
                                }
                            }
                            else if (rt == 0)
                            {
                                if (signSingleString != null)
                                {
                                    if (signSingleString.length() == 0)
                                    {
                                        signSingleString.append(signString);
                                    }
                                    else
                                    {
                                        // Right after a "#", no "|" is added, so a new segment
                                        // starts without a separator: "A#" plus "C" gives "A#C".
                                        if (!signSingleString.toString().endsWith("#"))
                                        {
                                            signSingleString.append("|");
                                        }
                                        signSingleString.append(signString);
                                    }
                                }
                            }
                            Logit.d(TAG, "type:" + rt + ", data: " + signString + ", sid: " + sessionId);
                            // The listener receives every success reply with its type, including
                            // types other than 0 and 1.
                            if (signListener != null)
                            {
                                signListener.onSignRecognizeResult(signString, rt);
                            }
                        }
                        else if ("401001".equals(code) && signListener != null && !TextUtils.isEmpty(msg))
                        {
                            // A 401001 reaches the listener only when its text equals one of the
                            // two tip strings loaded in initialize; any other 401001 text is
                            // dropped.
                            if (msg.equals(startTip))
                            {
                                signListener.onStatusHint("start", msg);
                            }
                            else if (msg.equals(endTip))
                            {
                                signListener.onStatusHint("end", msg);
                            }
                        }
                        else if ("401002".equals(code))
                        {
                            // Shows the hint and reports an event carrying the session id and the
                            // tip type.
                            signListener.onStatusHint("401002", msg);
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("sl_id", String.valueOf(sessionId));
                            map.put("tip_type", tipType);
                            VCodeReportUtil.getInstance().reportTraceEvent(2,
                                                                           "A678|10039",
                                                                           map, FlavorUtil.isFlavorVivo());
                        }
                        else if ("401003".equals(code))
                        {
                            signListener.onStatusHint("401003", msg);
                        }
                        else if ("999999".equals(code))
                        {
                            // 999999 is only reported as an event carrying the session id and the
                            // code; nothing is shown to the user.
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("sl_id", String.valueOf(sessionId));
                            map.put("error_code", String.valueOf(code));
                            VCodeReportUtil.getInstance().reportTraceEvent(2,
                                                                           "A678|10038",
                                                                           map, FlavorUtil.isFlavorVivo());
                        }
                        else
                        {
                            // Any other code is shown to the user as an error using that code.
                            ErrorHandleUtil.showError(context, true, code);
                        }
                    }
                    catch (JSONException e)
                    {
                        Logit.e(KEY_TAG, "error: " + e.toString());
                        e.printStackTrace();
                    }
                }

                @Override
                public void onClose(int code, String reason, boolean remote)
                {
                    Logit.d(TAG, "onClose: " + reason);
                    // The network-error toast appears only when no connection type is present or
                    // the network status is not valid.
                    boolean send = (NetworkClass.getConnectionType(BaseApplication.getAppContext())
                            != 0) && NetworkClass.isNetworkStatusValid();
                    if (!send)
                    {
                        ToastUtils.showToast(context.getString(R.string.hear_avatar_net_error_tip),
                                             Toast.LENGTH_SHORT);
                    }
                    if (websocketCallback != null)
                    {
                        websocketCallback.onStatusChanged(WebsocketCallback.STATUS_CLOSED);
                    }
                    // 重置统计数据
                    receivedCharCount = 0;
                    receivedSegmentCount = 0;
                    connectTime = 0;
                }

                @Override
                public void onError(Exception ex)
                {
                    Logit.d(TAG, "onError: " + ex);
                    // Only connect and unknown-host failures are shown to the user; other errors
                    // are only logged.
                    if (ex instanceof ConnectException || ex instanceof UnknownHostException)
                    {
                        ErrorHandleUtil.showError(context, false, context.getString(R.string.hear_avatar_websocket_timeout_error));
                    }
                }
            };
        }
        catch (URISyntaxException e)
        {
            Logit.d(TAG, "URISyntaxException: " + e);
            e.printStackTrace();
        }

        if (null != webSocketClient)
        {
            webSocketClient.connect();
        }
    }

    @SuppressLint("MissingPermission")
    public void converseCamera()
    {
        // Switches between "1" and "0" and reopens the camera; onOpened then builds a new session.
        // previewSize and imageReader keep the values chosen in initCamera2 for camera "1".
        Logit.d(TAG, "converseCamera mIsFrontCamera: " + frontCamera);
        try
        {
            if (null != cameraDevice)
            {
                cameraDevice.close();
            }
            if (frontCamera)
            {
                frontCamera = false;
                cameraId = "0";
            }
            else
            {
                frontCamera = true;
                cameraId = "1";
            }
            cameraManager.openCamera(cameraId, cameraStateCallback, mainHandler);
        }
        catch (CameraAccessException e)
        {
            e.printStackTrace();
        }
    }

    public void destory()
    {
        // Teardown order: socket, then capture session and device, then the reader, then the
        // background looper. The executor is left running.
        if (isWebsocketConnect())
        {
            webSocketClient.closeConnection(-1, "client on destroy");
        }

        disconnectCamera();
        if (null != imageReader)
        {
            imageReader.close();
        }
        if (null != backgroundHandler)
        {
            backgroundHandler.getLooper().quit();
        }
    }

    public void destroy()
    {
        destory();
    }

    /**
     * Closes the session before the device. Only cameraDevice is set to null.
     */
    public void disconnectCamera()
    {
        if (null != captureSession)
        {
            captureSession.close();
        }
        if (null != cameraDevice)
        {
            cameraDevice.close();
            cameraDevice = null;
        }
    }

    /**
     * Counts onDisconnected calls since the last onOpened, which resets it to 0.
     */
    public int getDisconnectCount()
    {
        return disconnectCount;
    }

    public int getCameraBackStatus()
    {
        return cameraBackStatus;
    }

    /**
     * Returns the live builder itself, so later replies and reportData change what the caller
     * holds.
     */
    public StringBuilder getSignSingleString()
    {
        return signSingleString;
    }

    /**
     * Only reconnects a client that already exists and is closed or closing; it never makes the
     * first connection.
     */
    public void handleNetChange(boolean reset)
    {
        if (reset && null != webSocketClient &&
                (webSocketClient.isClosed() || webSocketClient.isClosing()))
        {
            Logit.d(TAG, "reconnect server");
            connectWebsocket();
        }
    }

    /**
     * initialize must be called first, because context is used here. Any earlier reader and
     * background thread are released before new ones are made, so calling this again replaces the
     * whole camera pipeline.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void initCamera2(@NonNull AutoFitTextureView view, SignRecognizeListener listener,
                            int width, int height)
    {
        textureView = view;

        Logit.d(TAG, "initCamera2 width: " + width + ", height: " + height);

        signListener = listener;

        if (null != imageReader)
        {
            imageReader.close();
        }
        if (null != backgroundHandler)
        {
            backgroundHandler.getLooper().quit();
        }
        // 为相机输出开启后台线程
        HandlerThread backgroundThread = new HandlerThread("Camera2");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());

        // Handles the heartbeat. A MSG_WEBSOCKET that arrives after the socket has closed is
        // dropped, which ends the loop until the next onOpen.
        mainHandler = new Handler(Looper.getMainLooper())
        {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                Logit.d(TAG, "handleMessage: " + msg.what);
                if (isWebsocketConnect() && MSG_WEBSOCKET == msg.what)
                {
                    webSocketClient.sendPing();
                    mainHandler.sendEmptyMessageDelayed(MSG_WEBSOCKET, 2000);
                }
            }
        };

        // 默认前置摄像头
        cameraId = "1";
        frontCamera = true;
        // Uses the application context, so the CameraManager does not hold the Activity.
        cameraManager = (CameraManager) context.getApplicationContext().getSystemService(Context.CAMERA_SERVICE);
        try
        {
            // Without camera permission this returns silently. The handlers are already replaced,
            // but no reader is made and no camera opens.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            {
                return;
            }
            cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId);
            chooseCameraOutputs(width, height);

            // 最多同时持有30帧图像
            imageReader = ImageReader.newInstance(NetParams.getCameraWidth(fullScreenPreview),
                                                  NetParams.getCameraHeight(fullScreenPreview),
                                                  ImageFormat.YUV_420_888, 30);
            imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener()
            {
                @Override
                public void onImageAvailable(ImageReader reader)
                {
                    // 每三帧跳过一帧
                    frameCounter++;
                    // Frames 3, 6, 9 and so on are not processed. acquireLatestImage closes older
                    // pending images, so skipped frames do not fill the 30-image limit.
                    if (frameCounter % 3 == 0)
                    {
                        return;
                    }
                    executor.execute(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            Image image = null;
                            try
                            {
                                // The result can be null when another worker has already taken the
                                // newest image; in that case nothing is sent.
                                if (null != (image = reader.acquireLatestImage()))
                                {
                                    processImage(image);
                                }
                            }
                            catch (Exception e)
                            {
                                String msg = "error: " + e;
                                if (frameCounter % 30 == 0)
                                {
                                    frameCounter = 0;
                                    Logit.d(TAG, msg);
                                }
                                e.printStackTrace();
                            }
                            finally
                            {
                                // Each acquired image is closed even when processing fails;
                                // otherwise the reader would reach its 30-image limit and further
                                // acquires would fail.
                                if (null != image)
                                {
                                    image.close();
                                }
                            }

                        }
                    });
                }
            }, backgroundHandler);
            cameraManager.openCamera(cameraId, cameraStateCallback, mainHandler);
        }
        catch (CameraAccessException e)
        {
            e.printStackTrace();
        }
    }

    public void initialize(Context context)
    {
        // Must run before initCamera2 and connectWebsocket. configureTransform also needs this
        // context to be an Activity.
        this.context = context;
        startTip = this.context.getString(R.string.hear_start_sign_language);
        endTip = this.context.getString(R.string.hear_end_sign_language);
        tipType = this.context.getString(R.string.hear_sign_language_expand_frame);
    }

    public boolean isFullScreenPreview()
    {
        return fullScreenPreview;
    }

    public boolean isWebsocketConnect()
    {
        return null != webSocketClient && webSocketClient.isOpen();
    }

    public void reportData(String eid)
    {
        // Reports the accumulated text and then clears both builders, so each report covers only
        // the text since the previous one.
        if ("A678|10037".equals(eid))
        {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("sl_content", signSingleString.toString());
            map.put("sl_to_md", signToMdText.toString());
            VCodeReportUtil.getInstance().reportTraceEvent(2,
                                                           "A678|10037",
                                                           map, FlavorUtil.isFlavorVivo());
            signSingleString.setLength(0);
            signToMdText.setLength(0);
        }
        else if ("A678|10036".equals(eid))
        {
            // Reports session length, character count and segment count, then resets them. Any
            // other event id is ignored.
            HashMap<String, String> map = new HashMap<String, String>();
            // If connectTime is 0, because the socket has not opened yet or the counters were
            // reset, this duration is reported as 0.
            map.put("duration", String.valueOf(connectTime == 0 ? 0 : System.currentTimeMillis() - connectTime));
            map.put("c_num", String.valueOf(receivedCharCount));
            map.put("s_num", String.valueOf(receivedSegmentCount));
            // fullScreenPreview set to true is reported as "oneway" and false as "bothway".
            map.put("sl_type", fullScreenPreview ? "oneway" : "bothway");
            map.put("sl_id", sessionId);
            VCodeReportUtil.getInstance().reportTraceEvent(2,
                                                           "A678|10036",
                                                           map, FlavorUtil.isFlavorVivo());
            receivedCharCount = 0;
            receivedSegmentCount = 0;
            connectTime = 0;
        }
    }

    public void sendSocketMsg(final byte[] bytes)
    {
        // Frames are only sent while the socket is open and translation is on; at other times they
        // are dropped, not queued.
        if (isWebsocketConnect() && needTranslate)
        {
            HashMap<String, String> params = new HashMap<>();
            params.put("appId", NetParams.getAppId(context));
            params.put("pkgName", "com.vivo.accessibility.avatar");
            params.put("versionCode", String.valueOf(BaseApplication.getApplication().getVersionCode()));
            params.put("vaid", IdentifierUtil.getVaid());
            params.put("brand", Build.BRAND.toLowerCase());
            // The emmcid field is added only when the app is a debug build.
            if (ImeiUtils.isDebugAPP(context))
            {
                params.put("emmcid", ImeiUtils.getEmmcId(context));
            }
            // When mode is null, the key is left out of the params entirely.
            if (mode != null)
            {
                params.put("mode", mode);
            }

            // Each frame is sent with its JPEG bytes, the format "jpeg", the value 30 and the
            // current time.
            WebSocketRecognizeMessage recognizeMessage = new WebSocketRecognizeMessage(params, "jpeg", 30, bytes,
                                                             System.currentTimeMillis());
            recognizeMessage.setSave(canSave() ? 1 : 0);

            String msg = "mWebSocketRecognizeMessage: " + recognizeMessage.getSave();
            if (frameCounter % 30 == 0)
            {
                frameCounter = 0;
                Logit.d(TAG, msg);
            }

            String recognizeJson = gson.toJson(recognizeMessage);

            String json = "send recognize msg: " + recognizeJson;
            // This throttle is separate from the 30-based ones. A counter of 30 is reset to 0 at
            // the check above, and 0 % 29 == 0, so the full JSON is logged then as well.
            if (frameCounter % 29 == 0)
            {
                Logit.d(TAG, json);
            }
            // The recognizeJson local still holds a strong reference until after send returns, so
            // get() cannot return null here.
            WeakReference<String> weak = new WeakReference<>(recognizeJson);
            webSocketClient.send(weak.get());
            recognizeMessage = null;
            recognizeJson = null;
        }
    }

    public void setCameraBackStatus(int status)
    {
        cameraBackStatus = status;
    }

    public void setCanSave(boolean enabled)
    {
        saveEnabled = enabled;
    }

    public void setMode(String mode)
    {
        this.mode = mode;
    }

    /**
     * Pauses or resumes sending while the camera keeps running and frames are still converted.
     */
    public void setNeedTranslate(boolean needTranslate)
    {
        this.needTranslate = needTranslate;
    }

    /**
     * Changes the NetParams sizes that processImage uses and the "sl_type" that is reported. The
     * ImageReader keeps the size it was given in initCamera2.
     */
    public void setFullScreenPreview(boolean useLarge)
    {
        fullScreenPreview = useLarge;
    }

    /**
     * The still-capture request replaces the repeating preview request and targets only the
     * ImageReader, so the TextureView stops receiving frames while recognition frames continue.
     * captureSession must already be configured.
     */
    public void takePicture()
    {
        if (null == cameraDevice)
        {
            return;
        }
        try
        {
            CaptureRequest.Builder captureBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            captureBuilder.addTarget(imageReader.getSurface());

            //自动对焦
            captureBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            //自动曝光
            captureBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
            // 设置JPEG方向
            captureBuilder.set(CaptureRequest.JPEG_ORIENTATION, frontCamera ? 270 : 90);
            CaptureRequest captureRequest = captureBuilder.build();
            captureSession.setRepeatingRequest(captureRequest, null, backgroundHandler);
        }
        catch (CameraAccessException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The 12 input bytes fit a 4x2 NV21 frame: 8 Y bytes plus 4 VU bytes = 4*2*3/2. The input is
     * ASCII digits, so the rotated order can be read in the log.
     */
    public void testRotate()
    {
        String s = "123456781122";
        byte[] data = s.getBytes();

        byte[] rotate = YuvUtil.rotateYUV420SPDegree90(data, 4, 2);

        String yuv = "s: " + s + ", rotate: " + new String(rotate);
        if (frameCounter % 30 == 0)
        {
            frameCounter = 0;
            Logit.d(TAG, yuv);
        }
    }

    /**
     * Device callbacks arrive on mainHandler, as passed to openCamera.
     */
    public CameraDevice.StateCallback cameraStateCallback =
            new CameraDevice.StateCallback()
            {
                @Override
                public void onDisconnected(CameraDevice paramCameraDevice)
                {
                    disconnectCount++;
                    if (null != cameraDevice)
                    {
                        cameraDevice.close();
                        cameraDevice = null;
                    }
                }

                @Override
                public void onError(CameraDevice paramCameraDevice, int paramInt)
                {
                    // Closes the device passed to the callback and the stored one, which may not
                    // be the same object.
                    paramCameraDevice.close();
                    Toast.makeText(context, "摄像头开启失败", Toast.LENGTH_SHORT).show();
                    if (null != cameraDevice)
                    {
                        cameraDevice.close();
                        cameraDevice = null;
                    }
                }

                @Override
                public void onOpened(CameraDevice cameraDevice)
                {
                    // The TextureView's SurfaceTexture and previewSize must already exist;
                    // otherwise this throws before any session is made. The preview request
                    // targets both the TextureView surface and the ImageReader surface.
                    CameraUtil.this.cameraDevice = cameraDevice;
                    disconnectCount = 0;
                    final CameraUtil util = CameraUtil.this;
                    try
                    {
                        final CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                        SurfaceTexture texture = util.textureView.getSurfaceTexture();
                        texture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
                        Logit.d(TAG, "setDefaultBufferSize width: " + previewSize.getWidth()
                                + ", height: " + previewSize.getHeight());
                        previewSurface = new Surface(texture);
                        builder.addTarget(previewSurface);
                        builder.addTarget(imageReader.getSurface());
                        builder.set(CaptureRequest.JPEG_ORIENTATION, frontCamera ? 270 : 90);
                        // A session is created only when both surfaces are valid; otherwise the
                        // camera stays open with no session.
                        if (null != util.cameraDevice &&
                                previewSurface.isValid() && imageReader.getSurface().isValid())
                        {
                            Logit.e(KEY_TAG, "mPreviewSurface: " + previewSurface.isValid()
                                    + ", mImageReader: " + imageReader.getSurface().isValid());
                            util.cameraDevice.createCaptureSession(Arrays.asList(previewSurface, imageReader.getSurface()),
                                                                   new CameraCaptureSession.StateCallback()
                                                                   {
                                                                       @Override
                                                                       public void onConfigureFailed(CameraCaptureSession paramCameraCaptureSession)
                                                                       {
                                                                           Toast.makeText(context, "相机配置失败", Toast.LENGTH_SHORT).show();
                                                                       }

                                                                       @Override
                                                                       public void onConfigured(CameraCaptureSession paramCameraCaptureSession)
                                                                       {
                                                                           // Runs on backgroundHandler. Auto-focus and
                                                                           // auto-exposure are set before the request is built,
                                                                           // and then the request repeats for every frame.
                                                                           util.captureSession = paramCameraCaptureSession;
                                                                           try
                                                                           {
                                                                               //自动对焦
                                                                               builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                                                                               //自动曝光
                                                                               builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
                                                                               //开始重复请求预览数据
                                                                               CaptureRequest request = builder.build();
                                                                               util.captureSession.setRepeatingRequest(request, null, util.backgroundHandler);
                                                                           }
                                                                           catch (CameraAccessException e)
                                                                           {
                                                                               e.printStackTrace();
                                                                           }
                                                                       }
                                                                   },
                                                                   util.backgroundHandler);
                        }
                    }
                    catch (CameraAccessException e)
                    {
                        Toast.makeText(context, "相机配置失败，请重试", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                }
            };

    /**
     * Orders sizes by pixel count. The products are taken as long so large sizes cannot overflow
     * int, and signum reduces the result to -1, 0 or 1. For example, 1920x1080 (2073600) against
     * 1280x720 (921600) gives 1.
     */
    public static class CompareSizesByArea implements Comparator<Size>
    {
        @Override
        public int compare(Size lhs, Size rhs)
        {
            return Long.signum(
                    (long) lhs.getWidth() * lhs.getHeight() - (long) rhs.getWidth() * rhs.getHeight());
        }
    }

}
