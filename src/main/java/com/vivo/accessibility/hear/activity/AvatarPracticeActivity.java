/*
 * Runs a sign-language practice screen where the user signs in front of the camera while an avatar
 * view plays. Frames go out through CameraUtil and its websocket, and recognition results come
 * back through SignRecognizeListener, are posted to the UI thread and shown with the target word
 * enlarged. Status callbacks and connectivity broadcasts are turned into messages on a main-looper
 * Handler or posted with ThreadManager, so views are changed on the main thread. onCreate binds
 * the views, then init builds the handler, camera, view model, TTS and recognition helpers once
 * camera permission is held. The canShowHumanFrame flag controls the human-frame overlay, which
 * hides the recognition text while the user's framing is checked.
 */
package com.vivo.accessibility.hear.activity;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.animation.PathInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.airbnb.lottie.LottieAnimationView;
import com.torviria.core.utils.VLogUtils;
import com.vivo.accessibility.BaseApplication;
import com.vivo.accessibility.asr.tts.SynthesiseSpeakAdapter;
import com.vivo.accessibility.hear.R;
import com.vivo.accessibility.hear.listener.SignRecognizeListener;
import com.vivo.accessibility.hear.net.NetParams;
import com.vivo.accessibility.hear.networkstate.NetworkStateUtil;
import com.vivo.accessibility.hear.ui.AutoFitTextureView;
import com.vivo.accessibility.hear.ui.AvatarVideoView;
import com.vivo.accessibility.hear.ui.CircleProgress;
import com.vivo.accessibility.hear.ui.EllipsizedTextView;
import com.vivo.accessibility.hear.util.CameraUtil;
import com.vivo.accessibility.hear.util.HumanAnimHelper;
import com.vivo.accessibility.hear.util.PermissionUtilExt;
import com.vivo.accessibility.hear.util.PracticeDataHelper;
import com.vivo.accessibility.hear.util.PracticeRecognizeHelper;
import com.vivo.accessibility.hear.util.StringUtil;
import com.vivo.accessibility.hear.util.TTsHelper;
import com.vivo.accessibility.hear.util.ToastUtils;
import com.vivo.accessibility.hear.util.WebrtcUtil;
import com.vivo.accessibility.hear.util.tracker.VocabularyTracker;
import com.vivo.accessibility.hear.viewmodel.AvatarPracticeViewModel;
import com.vivo.accessibility.lib.entity.TtsEndEntity;
import com.vivo.accessibility.lib.util.Logit;
import com.vivo.accessibility.lib.util.NetworkClass;
import com.vivo.accessibility.lib.util.PermissionUtil;
import com.vivo.accessibility.lib.util.SPUtils;
import com.vivo.accessibility.lib.util.ThreadManager;

import java.util.HashMap;
import java.util.List;


/**
 * 数字人跟随练习界面
 */
public class AvatarPracticeActivity extends AppCompatActivity implements View.OnClickListener,
        SignRecognizeListener, WebrtcUtil.WebrtcCallback {
    private static final String TAG = "AvatarPracticeActivity";
    /**
     * 识别信息每次新增一个手语单词的展示时间
     */
    private static final int SINGLE_WORD_SHOW_TIME = 190;
    /**
     * 识别信息默认的基础展示时间
     */
    private static final int BASE_SHOW_TIME = 850;
    /**
     * 切换相机按钮点击防抖间隔
     */
    private static final int REVERSE_INTERVAL = 1000;
    public static final int defaultMessageId = 0;

    /**
     * Codes for the handler messages. Where a message is sent, any pending message with the same
     * code is removed first, so at most one of each waits in the queue.
     */
    private static final int NETWORK_CHANGED = 1;
    private static final int DISMISS_SIGN_TIPS = 7;
    private static final int WEBRTC_RECONNECT = 10;
    private static final int AVATAR_VIDEO_SHOW = 11;
    private static final int REPEAT_REQUEST_AVATAR_VIDEO = 12;
    private static final int REQUEST_AVATAR_TIMEOUT = 14;
    /**
     * Intent extra key read in onCreate; its value is reported as second_page in the stay-duration
     * event sent from onPause.
     */
    private static final String KEY_VOCABULARY_CATEGORY = "key_vocabulary_category";

    public ImageView backButton;
    public CameraUtil cameraUtil;
    public ImageView reverseCameraButton;
    public ImageView videoGuideButton;
    public EllipsizedTextView signText;
    public TextView signTextTemp;
    public View signDivider;
    public View cameraTextBackground;
    public View humanFrameView;
    public View mHumanCornerFrame;
    public AvatarVideoView avatarView;
    public AutoFitTextureView cameraView;
    public View signTipsView;
    public LottieAnimationView playSoundButton;
    public CircleProgress circleProgress;
    public View humanFrameSuccessBackground;
    public TextView humanFrameCheckText;
    /**
     * Created in init; supplies the word to highlight in showRecognizedText and the result handed
     * back before finish.
     */
    public AvatarPracticeViewModel practiceViewModel;
    public PracticeRecognizeHelper recognizeHelper;
    public TTsHelper ttsHelper;
    public Handler handler;
    /**
     * Set true when AVATAR_VIDEO_SHOW is handled and false in showAvatarIdleStatus; volatile so a
     * read on any thread sees the latest write.
     */
    public volatile boolean avatarShown = false;
    /**
     * Decides whether a "401002" hint may reopen the human frame. The "401003" hint clears it, and
     * a camera switch sets it again.
     */
    public boolean canShowHumanFrame = true;
    /**
     * Wall-clock time of the last accepted camera switch; starting at 0 lets the first click
     * through the 1000 ms debounce.
     */
    public long lastReverseTime;
    public BroadcastReceiver connectivityReceiver = null;
    /**
     * Filled in the TTS onError callback with the reason, error code, result "fail" and interrupt
     * type "auto".
     */
    public TtsEndEntity ttsEndEntity;
    /**
     * elapsedRealtime at the last onResume; onPause subtracts it to get the stay duration, which
     * is unaffected by wall-clock changes.
     */
    public long resumeTimeMillis;
    public String vocabularyCategory;

    /**
     * Cubic Bezier easing with control points (0.33, 0) and (0.67, 1), used for the 350 ms fade-in
     * of the human frame.
     */
    public final PathInterpolator frameInterpolator = new PathInterpolator(0.33f, 0f, 0.67f, 1f);

    public final HumanAnimHelper humanAnimHelper = new HumanAnimHelper();

    /**
     * Set at the end of init. The first "401003" hint reports the time since then, once, guarded
     * by guideTimeTracked.
     */
    public long startTimeMillis = 0;
    public boolean guideTimeTracked = false;

    /**
     * Binds views and click listeners, then either asks for the camera permission with request
     * code 100, answered in onRequestPermissionsResult, or calls init at once when it is already
     * held. Camera, network and recognition setup all wait for init.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hear_activity_practice);
        Intent intent = getIntent();
        if (intent != null) {
            // Reading extras can throw on a malformed bundle; the catch leaves vocabularyCategory
            // null.
            try {
                vocabularyCategory = intent.getStringExtra(KEY_VOCABULARY_CATEGORY);
            } catch (Exception ignore) {
            }
        }
        // 设置状态栏透明
        Window window = getWindow();
        // Stable and fullscreen layout flags let the content draw under the now transparent status
        // bar.
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);

        // The flags are read back so the light-status-bar bit is ORed in without clearing the
        // layout flags just set, giving dark status icons.
        int vis = getWindow().getDecorView().getSystemUiVisibility();
        if ((vis & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) {
            getWindow().getDecorView().setSystemUiVisibility(vis | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        signTipsView = findViewById(R.id.sign_language_tips);
        humanFrameView = findViewById(R.id.camera_human_frame);
        humanFrameCheckText = humanFrameView.findViewById(R.id.human_frame_check_text);
        humanFrameSuccessBackground = humanFrameView.findViewById(R.id.human_frame_success_background);
        mHumanCornerFrame = humanFrameView.findViewById(R.id.human_corner_frame);
        cameraTextBackground = findViewById(R.id.camera_text_bg);
        playSoundButton = findViewById(R.id.play_sound_btn);
        playSoundButton.setOnClickListener(this);
        circleProgress = findViewById(R.id.circle_progress_bar);
        signText = findViewById(R.id.sign_language_text);
        // Two lines at most; showRecognizedText sets the text with setTextForceEllipsized.
        signText.setMaxLines(2);
        signTextTemp = findViewById(R.id.sign_language_text_temp);
        signDivider = findViewById(R.id.sign_language_divider);
        avatarView = findViewById(R.id.avatar_view);
        backButton = findViewById(R.id.back);
        reverseCameraButton = findViewById(R.id.reverse_camera_btn);
        videoGuideButton = findViewById(R.id.video_guide_btn);
        backButton.setOnClickListener(this);
        videoGuideButton.setOnClickListener(this);
        reverseCameraButton.setOnClickListener(this);

        avatarView.showSubtitle();
        avatarView.setAdjustVideoSize(true);

        if (!PermissionUtil.hasCameraPermission()) {
            PermissionUtilExt.checkAndRequestPermissions(this,
                    Manifest.permission.CAMERA, 100, permissionCallback);
        } else {
            init();
        }
    }

    /**
     * Builds everything that needs the camera permission. The handler comes first because the
     * receiver and the status callbacks post to it. Next come the camera and its websocket, then
     * the view model, TTS and recognition helpers and their LiveData observers, then the
     * connectivity receiver, and last the human-frame check and the start timestamp.
     */
    public final void init() {
        // Bound to the main looper, so handleMessage runs on the UI thread and may touch views.
        handler = new Handler(this.getMainLooper()) {
            public void handleMessage(Message msg) {
                if (msg != null) {
                    Logit.d(TAG, "handleMessage: " + msg.what);
                    switch (msg.what) {
                        case NETWORK_CHANGED:
                            // A connection type of 0 counts as invalid; otherwise NetworkClass
                            // must also report a valid status before the camera helper is told the
                            // network is usable.
                            int type = NetworkClass.getConnectionType(BaseApplication.getAppContext());
                            boolean isNetValid = type != 0 && NetworkClass.isNetworkStatusValid();
                            cameraUtil.handleNetChange(isNetValid);
                            break;
                        case WEBRTC_RECONNECT:
                            disconnectWebrtcAndStopRecognize();
                            break;
                        case DISMISS_SIGN_TIPS:
                            humanAnimHelper.hideHumanFrame(humanFrameView);
                            break;
                        case AVATAR_VIDEO_SHOW:
                            showAvatarViewWhenReconnect();
                            break;
                        case REQUEST_AVATAR_TIMEOUT:
                        case REPEAT_REQUEST_AVATAR_VIDEO:
                        default:
                            break;
                    }
                }
            }
        };

        cameraView = findViewById(R.id.camera_view);
        cameraView.setKeepScreenOn(true);
        // Opens the camera when the surface becomes available. The preview height is the width
        // times CAMERA_PREVIEW_SURFACE_RATIO, truncated to int; for example, a ratio of 1.5 and a
        // width of 1080 give 1620.
        cameraView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                cameraUtil.initCamera2(cameraView, AvatarPracticeActivity.this,
                        cameraView.getWidth(), (int) (cameraView.getWidth() * NetParams.CAMERA_PREVIEW_SURFACE_RATIO));
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Returning true lets the TextureView release the SurfaceTexture itself.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });

        cameraUtil = new CameraUtil();
        cameraUtil.setMode("10001");
        cameraUtil.websocketCallback = new ActivityCallback(this);

        if (handler != null) {
            handler.removeMessages(9);
            handler.removeMessages(WEBRTC_RECONNECT);
        }
        // The stored "sp_improve_check" preference, default false, decides whether the camera
        // helper may save.
        boolean checked = (Boolean) SPUtils.get("sp_improve_check", false);
        cameraUtil.setCanSave(checked);

        // Needs cameraUtil to exist, since the method returns early when it is null.
        initializeAfterUserPrivacyConfirm();

        // The listener only fires when a surface becomes available later, so a surface that is
        // already available is handled here directly.
        if (cameraView.isAvailable()) {
            cameraUtil.initCamera2(cameraView, AvatarPracticeActivity.this,
                    cameraView.getWidth(), (int) (cameraView.getWidth() * NetParams.CAMERA_PREVIEW_SURFACE_RATIO));
        }
        ttsEndEntity = new TtsEndEntity();
        Intent intent = getIntent();
        if (intent != null) {
            // ViewModelProvider scopes the view model to this activity; initData fills it from the
            // launch intent.
            practiceViewModel = new ViewModelProvider(this).get(AvatarPracticeViewModel.class);
            practiceViewModel.initData(intent);
        }
        // ttsCallback is a field initializer, so it already exists when init passes it here.
        ttsHelper = new TTsHelper(this, ttsCallback);
        recognizeHelper = new PracticeRecognizeHelper(practiceViewModel, this, ttsHelper, new PracticeDataHelper(practiceViewModel));
        // Observed with this activity as LifecycleOwner, so values arrive only while it is started
        // and observation ends on destroy. Each observer gets an index of 0, 1 or 2 for its
        // stream.
        practiceViewModel.getOnDataChanged().observe(this, new LiveDataObserver(this, 0));
        practiceViewModel.getAllFinished().observe(this, new LiveDataObserver(this, 1));
        practiceViewModel.getReplayVideo().observe(this, new LiveDataObserver(this, 2));

        // The null check keeps a second call to init from registering another receiver; onDestroy
        // unregisters it and sets it back to null.
        if (connectivityReceiver == null) {
            connectivityReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (handler == null) {
                        return;
                    }
                    // Dropping a pending NETWORK_CHANGED turns a burst of broadcasts into one
                    // check. The handler reads the live network state, not the attached intent.
                    handler.removeMessages(NETWORK_CHANGED);
                    Message msg = handler.obtainMessage();
                    msg.what = NETWORK_CHANGED;
                    msg.obj = intent;
                    handler.sendMessage(msg);
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(connectivityReceiver, filter);
        }

        showHumanFrame();
        startTimeMillis = System.currentTimeMillis();
    }

    private void disconnectWebrtcAndStopRecognize() {
        Logit.d(TAG, "disconnectWebrtcAndStopRecognize");
    }

    private void showAvatarViewWhenReconnect() {
        Logit.d(TAG, "showAvatarViewWhenReconnect");
        if (!avatarShown) {
            avatarShown = true;
        }
    }

    /**
     * Disconnects the camera before initialize, so a repeat call starts from a closed camera, then
     * turns off fullscreen preview and opens the websocket.
     */
    private void initializeAfterUserPrivacyConfirm() {
        Logit.d(TAG, "initializeAfterUserPrivacyConfirm");
        if (cameraUtil == null) {
            return;
        }
        cameraUtil.disconnectCamera();
        cameraUtil.initialize(this);
        cameraUtil.setFullScreenPreview(false);
        cameraUtil.connectWebsocket();
    }

    /**
     * Field initializer, so it exists when onCreate and onRequestPermissionsResult pass it to the
     * permission helpers.
     */
    public final ActivityCallback permissionCallback = new ActivityCallback(this);

    /**
     * Handles the camera-switch, video-guide and back buttons.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.reverse_camera_btn) {
            Logit.d(TAG, "on reverse camera btn click");
            // Debounce: with an accepted switch at t=5000, a click at 5800 (gap 800) is ignored
            // and one at 6100 (gap 1100) is accepted. Math.abs also lets a click through if the
            // clock went backwards.
            if (Math.abs(System.currentTimeMillis() - lastReverseTime) > REVERSE_INTERVAL) {
                // Turns the framing check back on and shows the frame again for the switched
                // camera.
                canShowHumanFrame = true;
                showHumanFrame();
                cameraUtil.converseCamera();
                lastReverseTime = System.currentTimeMillis();
                ToastUtils.hideToast();
            }
        } else if (id == R.id.video_guide_btn) {
            Intent intent = new Intent(this, AvatarVideoGuideActivity.class);
            intent.putExtra("formPractice", true);
            startActivity(intent);
        } else if (id == R.id.back) {
            onBackPressed();
        }
    }

    /**
     * The result must be set before finish to reach the caller; super is not called, so finish is
     * the only exit path.
     */
    @Override
    public void onBackPressed() {
        if (practiceViewModel != null) {
            practiceViewModel.setResult(this);
        }
        finish();
    }

    /**
     * Turns translation on only when the recognition helper is not practicing. It reopens the
     * camera at the current view width if the helper has counted a disconnect, and records the
     * time used by onPause.
     */
    @Override
    public final void onResume() {
        super.onResume();
        if (cameraUtil != null && recognizeHelper != null) {
            cameraUtil.setNeedTranslate(!recognizeHelper.isPracticing());
        }
        if (avatarView != null) {
            avatarView.onResume();
        }
        if (cameraUtil != null && cameraUtil.getDisconnectCount() > 0) {
            cameraUtil.initCamera2(cameraView, this, cameraView.getWidth(),
                    (int) (cameraView.getWidth() * NetParams.CAMERA_PREVIEW_SURFACE_RATIO));
        }
        resumeTimeMillis = SystemClock.elapsedRealtime();
    }

    /**
     * Only the first permission is checked. Request code 100 with CAMERA granted runs init; any
     * other non-empty result shows the explanation dialog for the camera. An empty array, as on a
     * cancelled request, does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissions.length > 0) {
            if (requestCode == 100 && Manifest.permission.CAMERA.equals(permissions[0]) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                init();
            } else {
                PermissionUtilExt.showExplanationDialog(this, "相机", permissionCallback);
            }
        }
    }

    /**
     * On request code 1100 the camera permission is checked again: without it the screen closes,
     * with it init runs.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1100) {
            if (!PermissionUtil.hasCameraPermission()) {
                finish();
            } else {
                init();
            }
        }
    }

    /**
     * Stops translation, pauses the avatar and reports the stay time since onResume; for example,
     * a resume at 10000 and a pause at 25500 send "15500".
     */
    @Override
    public final void onPause() {
        super.onPause();
        if (cameraUtil != null) {
            cameraUtil.setNeedTranslate(false);
        }
        if (avatarView != null) {
            avatarView.onPause();
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("func_type", getString(R.string.hear_app_track_vocabulary));
        params.put("third_page", getString(R.string.hear_app_track_practice));
        params.put("second_page", vocabularyCategory);
        params.put("duration", String.valueOf(SystemClock.elapsedRealtime() - resumeTimeMillis));
        VocabularyTracker.trackPageStayDuration(params);
    }

    /**
     * Releases the camera first and clears every handler message, so a pending 120-second
     * WEBRTC_RECONNECT cannot run after destruction. The receiver is unregistered only if one was
     * registered, because unregistering an unknown receiver throws. super.onDestroy runs last.
     */
    @Override
    public final void onDestroy() {
        if (cameraUtil != null) {
            cameraUtil.destroy();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (avatarView != null) {
            avatarView.release();
        }
        if (humanAnimHelper != null) {
            humanAnimHelper.release();
        }
        if (recognizeHelper != null) {
            recognizeHelper.release();
        }
        if (ttsHelper != null) {
            ttsHelper.release();
        }
        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
            connectivityReceiver = null;
        }
        super.onDestroy();
    }

    /**
     * The cases that change state go to the main thread through the handler or ThreadManager.
     */
    @Override
    public void onStatusChange(int status) {
        Logit.d(TAG, "onStatusChange: " + status);
        switch (status) {
            // Queues AVATAR_VIDEO_SHOW now, REQUEST_AVATAR_TIMEOUT after 100 ms and
            // WEBRTC_RECONNECT after 120000 ms. Each is removed first, so a repeated status
            // restarts the two-minute timer instead of stacking timers.
            case 1002:
                if (handler != null) {
                    handler.removeMessages(AVATAR_VIDEO_SHOW);
                    handler.sendEmptyMessage(AVATAR_VIDEO_SHOW);
                    handler.removeMessages(REQUEST_AVATAR_TIMEOUT);
                    handler.sendEmptyMessageDelayed(REQUEST_AVATAR_TIMEOUT,
                            100);
                    handler.removeMessages(WEBRTC_RECONNECT);
                    handler.sendEmptyMessageDelayed(WEBRTC_RECONNECT, 120_000L);
                }
                break;
            case -1002:
                ThreadManager.getInstance().executeOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        showAvatarIdleStatus();
                    }
                });
                break;
            case 1004:
                if (handler != null) {
                    handler.removeMessages(REPEAT_REQUEST_AVATAR_VIDEO);
                    handler.sendEmptyMessage(REPEAT_REQUEST_AVATAR_VIDEO);
                }
                break;
            default:
                break;
        }

    }

    private void showAvatarIdleStatus() {
        Logit.d(TAG, "showAvatarIdleStatus");
        avatarShown = false;
    }

    /**
     * Routes each hint string to a UI action. "start" and "end" show and hide the sign tips,
     * "401002" and "401003" drive the framing check, and "401004" shows a toast with the content.
     */
    @Override
    public void onStatusHint(String hint, String content) {
        Logit.d(TAG, "onStatusHint: " + hint + ", message: " + content);
        switch (hint) {
            case "start":
                ThreadManager.getInstance().executeOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The tips are not shown while the human frame is visible, so they do not
                        // cover the framing check.
                        if (humanFrameView.getVisibility() == View.VISIBLE) {
                            Logit.d(TAG, "is human frame checking, skip show sign tips");
                            return;
                        }
                        signTipsView.setVisibility(View.VISIBLE);
                    }
                });
                break;
            case "end":
                ThreadManager.getInstance().executeOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        signTipsView.setVisibility(View.GONE);
                    }
                });
                break;
            case "401002":
                ThreadManager.getInstance().executeOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        Logit.d(TAG, "canShow: " + canShowHumanFrame);
                        if (canShowHumanFrame) {
                            // Empty content keeps the text already shown. showHumanFrame does
                            // nothing if the frame is already visible, so repeated hints only
                            // update the text.
                            if (!TextUtils.isEmpty(content)) {
                                Logit.d(TAG, "updateHumanFrameText: " + content);
                                humanFrameCheckText.setText(content);
                            }
                            showHumanFrame();
                        }
                    }
                });
                break;
            case "401003":
                ThreadManager.getInstance().executeOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Framing passed: further "401002" hints are ignored until a camera switch
                        // sets the flag again.
                        canShowHumanFrame = false;
                        humanAnimHelper.showHumanFrameSuccess(AvatarPracticeActivity.this, humanFrameView, humanFrameSuccessBackground);
                        if (!guideTimeTracked) {
                            guideTimeTracked = true;
                            // For example, init at 1000000 and the first pass at 1012500 report
                            // 12500 ms.
                            long guideTimeMillis = System.currentTimeMillis() - startTimeMillis;
                            VocabularyTracker.INSTANCE.trackPracticeGuideTime(guideTimeMillis);
                        }
                    }
                });
                break;
            case "401004":
                Logit.d(TAG, "showToast!");
                ToastUtils.showToast(content, Toast.LENGTH_SHORT);
                break;
            default:
                break;
        }
    }

    /**
     * 本轮练习结束：交回结果（有已识记的词汇为 RESULT_OK）并关闭练习页
     */
    public void dismissPracticeFragment() {
        practiceViewModel.setResult(this);
        finish();
    }

    /**
     * 下一个词汇开始识别：清掉上一个词汇的识别文字和播报按钮
     */
    public void startRecognizeIng() {
        // Clears the previous result and resets the ring to 0, then turns translation on so the
        // next signs are recognized.
        signText.setText(null);
        signText.setVisibility(View.GONE);
        cameraTextBackground.setVisibility(View.GONE);
        playSoundButton.setVisibility(View.GONE);
        circleProgress.setVisibility(View.GONE);
        circleProgress.setProgress(0);
        if (cameraUtil != null) {
            cameraUtil.setNeedTranslate(true);
        }
    }

    /**
     * Shows a partial result at 0.8 alpha, without the play button or progress ring.
     */
    public void onRecognizeIng(String text) {
        VLogUtils.i(TAG, "onRecognizeIng = " + text);
        showRecognizedText(text);
        signText.setAlpha(0.8f);
        signText.setVisibility(View.VISIBLE);
        cameraTextBackground.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the final result at full alpha with the play button and the ring. Whitespace-only text
     * returns early and leaves the earlier display as it was.
     */
    public void onRecognizeFinish(String text) {
        Logit.d(TAG, "onRecognizeFinish text: " + text);
        if (text.trim().isEmpty()) {
            return;
        }

        signText.setAlpha(1f);
        showRecognizedText(text);
        signText.setVisibility(View.VISIBLE);
        cameraTextBackground.setVisibility(View.VISIBLE);
        playSoundButton.setVisibility(View.VISIBLE);
        circleProgress.setVisibility(View.VISIBLE);
        // The ring lasts 850 ms plus 190 ms for each character after the first; 4 characters give
        // 3 × 190 + 850 = 1420 ms, and 1 character gives 850 ms.
        circleProgress.setDuration((text.length() - 1) * SINGLE_WORD_SHOW_TIME + BASE_SHOW_TIME);
    }

    /**
     * Keeps the text area visible but hides and resets the play button and ring.
     */
    public void onRecognizeNoFinish() {
        signText.setVisibility(View.VISIBLE);
        playSoundButton.setVisibility(View.GONE);
        circleProgress.setVisibility(View.GONE);
        circleProgress.setProgress(0);
        cameraTextBackground.setVisibility(View.VISIBLE);
    }

    /**
     * May be called off the UI thread; runOnUiThread runs the runnable at once when already on it.
     */
    @Override
    public void onSignRecognizeResult(String text, int isFinalStatus) {
        Logit.d(TAG, "onSignRecognizeResult text: " + text + ", isFinalStatus: " + isFinalStatus);
        runOnUiThread(new SignResultRunnable(this, text, isFinalStatus));
    }

    /**
     * Enlarges every occurrence of the current match word to 28 dp with an absolute size span. For
     * example, text "abcab" with word "ab" gives indices 0 and 3, so spans cover [0,2) and [3,5).
     * Without a match the plain text is shown.
     */
    public final void showRecognizedText(String text) {
        List<Integer> indices = StringUtil.INSTANCE.indexOfAll(text, practiceViewModel.getCurrentForMatchWord());
        if (indices.isEmpty()) {
            signText.setTextForceEllipsized(text);
        } else {
            SpannableString ss = new SpannableString(text);
            for (int start : indices) {
                int end = start + practiceViewModel.getCurrentForMatchWord().length();
                ss.setSpan(new AbsoluteSizeSpan(28, true), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            signText.setTextForceEllipsized(ss);
        }
    }

    /**
     * Works only when the frame is hidden, so repeated calls do not restart the animation. It
     * clears and hides all recognition UI, sets alpha and scale back to 1, then fades in over 350
     * ms and starts the corner-frame scale animation.
     */
    public final void showHumanFrame() {
        if (humanFrameView.getVisibility() != View.VISIBLE) {
            signTipsView.setVisibility(View.GONE);
            cameraTextBackground.setVisibility(View.GONE);
            signText.setText(null);
            signText.setVisibility(View.GONE);
            signTextTemp.setText(null);
            signTextTemp.setVisibility(View.GONE);
            signDivider.setVisibility(View.GONE);
            playSoundButton.setVisibility(View.GONE);
            circleProgress.setVisibility(View.GONE);
            circleProgress.setProgress(0);
            humanFrameSuccessBackground.setVisibility(View.GONE);
            humanFrameView.setAlpha(1f);
            humanFrameView.setScaleX(1f);
            humanFrameView.setScaleY(1f);
            humanFrameView.setVisibility(View.VISIBLE);

            ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(humanFrameView, "alpha", 0f, 1f);
            alphaAnim.setDuration(350);
            alphaAnim.setInterpolator(frameInterpolator);
            alphaAnim.start();
            humanAnimHelper.startFrameScaleAnim(mHumanCornerFrame);
        }
    }

    /**
     * Keeps the play button and ring in step with TTS playback, and on error records the failure
     * and shows a service-error toast.
     */
    public final SynthesiseSpeakAdapter ttsCallback = new SynthesiseSpeakAdapter() {
        @Override
        public void onEnd(int tts_id) {
        }

        @Override
        public void onError(int tts_id, int errorCode, String errMsg, long nUserData) {
            if (playSoundButton != null && playSoundButton.getVisibility() == View.VISIBLE) {
                playSoundButton.cancelAnimation();
                playSoundButton.setVisibility(View.GONE);
                circleProgress.setVisibility(View.GONE);
            }
            ttsEndEntity.setReason(errMsg);
            ttsEndEntity.setErrorCode(errorCode);
            ttsEndEntity.setResult("fail");
            ttsEndEntity.setInterruptType("auto");
            Toast.makeText(getApplicationContext(),
                    getString(R.string.hear_service_error_tip), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onPlayBegin(int tts_id, long nUserData) {
            Logit.d(TAG, "onPlayBegin");
            // The ring restarts only if onRecognizeFinish left it visible; the play button is then
            // shown so its animation can start.
            if (circleProgress != null && circleProgress.getVisibility() == View.VISIBLE) {
                circleProgress.setProgress(0);
                circleProgress.startProgressAnimation();
                playSoundButton.setVisibility(View.VISIBLE);
            }
            if (playSoundButton.getVisibility() == View.VISIBLE) {
                playSoundButton.playAnimation();
            }
        }

        @Override
        public void onPlayCompleted(int tts_id, long nUserData) {
            Logit.d(TAG, "onPlayCompleted");
            if (playSoundButton.getVisibility() == View.VISIBLE) {
                playSoundButton.cancelAnimation();
                playSoundButton.setVisibility(View.GONE);
                circleProgress.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPlayProgress(int tts_id, long nUserData, int progress, int total, int text_begin) {
            Logit.d(TAG, "onPlayProgress: " + progress);
        }

    };

    /**
     * Shows the network-error toast when no network is available, otherwise the server-error
     * toast.
     */
    static class FailureToastRunnable implements Runnable {

        public final AvatarPracticeActivity activity;

        public FailureToastRunnable(AvatarPracticeActivity activity) {
            this.activity = activity;
        }

        public void run() {
            if (!NetworkStateUtil.INSTANCE.isNetworkAvailable(this.activity)) {
                Logit.d("CameraUtil", "net error");
                Toast.makeText(this.activity.getApplicationContext(),
                        this.activity.getString(R.string.hear_avatar_net_error_tip), Toast.LENGTH_SHORT).show();
            }
            else {
                Logit.d("CameraUtil", "server error");
                Toast.makeText(this.activity.getApplicationContext(),
                        this.activity.getString(R.string.hear_sever_error), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
