/*
 * Runs the avatar screen: an avatar view fed over WebRTC, a message list filled by speech
 * recognition, typed text and sign recognition, a camera mode for sign language, and
 * text-to-speech playback of recognized signs. Recognition and TTS share state: playTts and
 * msgBeforeSend stop a running recognition and set pausedForTts, and the TTS completion or error
 * path calls resumeRecordingAfterTts, which restarts it and sets recordAfterTts so the
 * recording-conflict callback ignores the restart once. Messages go into the adapter at once and
 * are stored through MessageModel in the background, with the stored row id written back later.
 * onCreate wires views and callbacks once, onStart loads the guide or history and registers
 * receivers, onStop unregisters them and stops recognition, and onDestroy releases every audio,
 * camera, keyboard and observer hook.
 */
package com.vivo.accessibility.hear.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.AudioPlaybackConfiguration;
import android.media.AudioRecordingConfiguration;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.vivo.accessibility.BaseApplication;
import com.vivo.accessibility.asr.recognize.AsrInformation;
import com.vivo.accessibility.asr.tts.SynthesiseSpeakAdapter;
import com.vivo.accessibility.hear.MySurfaceViewRender;
import com.vivo.accessibility.hear.R;
import com.vivo.accessibility.hear.entity.HearMessage;
import com.vivo.accessibility.hear.entity.ListenerExitEntity;
import com.vivo.accessibility.hear.listener.HearTtsPlayerController;
import com.vivo.accessibility.hear.listener.ListenerSendText;
import com.vivo.accessibility.hear.listener.ListenerVoiceController;
import com.vivo.accessibility.hear.listener.SignRecognizeListener;
import com.vivo.accessibility.hear.model.MessageModel;
import com.vivo.accessibility.hear.ui.AutoFitTextureView;
import com.vivo.accessibility.hear.ui.AvatarRecordIconView;
import com.vivo.accessibility.hear.ui.AvatarRecordView;
import com.vivo.accessibility.hear.ui.CircleProgress;
import com.vivo.accessibility.hear.ui.VoiceMsgEditView;
import com.vivo.accessibility.hear.ui.VoiceMsgRecyclerAdapter;
import com.vivo.accessibility.hear.ui.surface.SurfaceAnimView;
import com.vivo.accessibility.hear.util.CameraUtil;
import com.vivo.accessibility.hear.util.Constant;
import com.vivo.accessibility.hear.util.DialogUtils;
import com.vivo.accessibility.hear.util.FlavorUtil;
import com.vivo.accessibility.hear.util.ToastUtils;
import com.vivo.accessibility.hear.util.WebrtcUtil;
import com.vivo.accessibility.lib.crossBusiness.impl.CrossBusinessManager;
import com.vivo.accessibility.lib.db.DataManager;
import com.vivo.accessibility.lib.entity.BaseMessage;
import com.vivo.accessibility.lib.entity.TtsEndEntity;
import com.vivo.accessibility.lib.listener.ListenerTtsOnEnd;
import com.vivo.accessibility.lib.listener.TtsMsgControlListener;
import com.vivo.accessibility.lib.util.AppAudioManager;
import com.vivo.accessibility.lib.util.AppUtils;
import com.vivo.accessibility.lib.util.BuildVersionUtils;
import com.vivo.accessibility.lib.util.CollectionUtils;
import com.vivo.accessibility.lib.util.CopyAndNoteUtil;
import com.vivo.accessibility.lib.util.DensityUtils;
import com.vivo.accessibility.lib.util.KeyboardHelper;
import com.vivo.accessibility.lib.util.Logit;
import com.vivo.accessibility.lib.util.NetworkClass;
import com.vivo.accessibility.lib.util.NightModeUtil;
import com.vivo.accessibility.lib.util.PermissionUtil;
import com.vivo.accessibility.lib.util.SPUtils;
import com.vivo.accessibility.lib.util.ThreadManager;
import com.vivo.accessibility.lib.util.ThreadPool;
import com.vivo.accessibility.lib.util.VivoUtil;
import com.vivo.accessibility.lib.view.DividerItemDecoration;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 数字人主页
 */
public class AvatarPadActivity extends AppCompatActivity implements View.OnClickListener,
        ListenerSendText, VoiceMsgEditView.OnCommonWordsVisibilityListener, WebrtcUtil.WebrtcCallback, TtsMsgControlListener, SignRecognizeListener {

    /**
     * Request code for RECORD_AUDIO; onRequestPermissionsResult starts recognition when this
     * request comes back granted.
     */
    protected static final int REQ_RECORD_PERMISSION = 101;
    /**
     * Request code for CAMERA; a granted result opens sign language mode through showSignLanguage.
     */
    private static final int REQ_CAMERA_PERMISSION = 100;
    /**
     * 网络状态改变后更新
     */
    private static final int MSG_NETWORK_CHANGED = 1;
    /**
     * 语音识别异常
     */
    private static final int MSG_RECOGNIZE_ERROR = 2;
    /**
     * 消息删除后重新加载消息
     */
    private static final int MSG_LOAD_MESSAGE = 4;

    /**
     * Created on the first startVoiceRecognize and kept for the activity's life; other methods
     * treat a non-idle controller as a running recognition session.
     */
    public ListenerVoiceController voiceController = null;
    /**
     * 正在识别
     */
    public boolean recognizing = false;
    /**
     * 是否需要开始新的语音文本气泡
     */
    public boolean startNewMessage = true;
    /**
     * Bubble being filled by partial recognition results; created by the first partial after
     * startNewMessage was true and set back to null once the final result is handled.
     */
    public HearMessage currentAsrMessage = null;
    /**
     * Registered once in onCreate and unregistered and nulled in onDestroy.
     */
    public AudioManager.AudioRecordingCallback recordingCallback;
    /**
     * Created by the first playTts call that passes its checks, then reused; stopTts and the
     * recording callback do nothing with it while it is null.
     */
    public HearTtsPlayerController ttsPlayerController;
    /**
     * Listener handed to stopTts while speech was playing; ttsAdapter.onEnd calls it once and
     * clears it, and while it is set onPlayCompleted skips the resume and the success record.
     */
    public ListenerTtsOnEnd ttsEndListener;
    /**
     * Single mutable record of the latest TTS outcome, written by the TTS callbacks, playTts and
     * the recording-conflict check, handed out by getTtsEndEntity and cleared by reportTtsEnd.
     */
    public TtsEndEntity ttsEndEntity;
    /**
     * Main-looper handler created in onCreate; it also drives the content observer and is passed
     * to the message adapter and the voice controller.
     */
    public Handler handler;
    public RecyclerView voiceMsgRecycler;
    public VoiceMsgRecyclerAdapter msgAdapter;
    public RecyclerView.ItemDecoration itemDecoration;
    public LinearLayoutManager layoutManager;
    /**
     * 符号
     */
    public final Pattern punctuationPattern = Pattern.compile("[。？！、，. ,!?]");
    public ImageView signLanguageBtn;
    public View bottomLayout;
    public VoiceMsgEditView keyboardBar;
    public ImageView reverseCameraBtn;
    public ConstraintLayout rootView;
    public ImageView settingsImg;
    /**
     * Its height switches between the hear_avatar_height dimension in onManagerCommonWord and
     * screen height minus keyboard height after the keyboard spacer animation.
     */
    public MySurfaceViewRender avatarView;
    public TextView avatarText;
    public AvatarRecordView avatarRecordView;
    public LottieAnimationView playSoundBtn;
    public AutoFitTextureView cameraView;
    public AlertDialog deleteDialog;
    public Group cameraControllerGroup;
    public ImageView exitCameraBtn;
    /**
     * Null until checkPrivacyDialog first reads the stored preference; after that the cached value
     * is used and only the agree button sets it to true.
     */
    public Boolean privacyAgreed = null;
    public CircleProgress circleProgress;
    public TextView signLanguageText;
    public TextView signLanguageTextTemp;
    public ImageView textBg;
    public AlertDialog privacyDialog;
    public ProgressBar progressBar;
    /**
     * 手语识别任务是否结束
     */
    public boolean signFinalReceived = false;
    /**
     * 手语文本
     */
    public String signText;
    /**
     * Created and registered in onStart and unregistered and nulled in onStop, so each visible
     * period has its own registration.
     */
    public BroadcastReceiver closeDialogReceiver = null;
    /**
     * 播放 TTS 前暂停了语音识别，播放结束后需要恢复识别
     */
    public boolean pausedForTts = false;
    /**
     * TTS 结束后重新开始识别，忽略一次录音冲突检测
     */
    public boolean recordAfterTts;
    /**
     * Timestamp for debouncing recordingCallback; a callback within 300 ms of the previous one
     * only refreshes this value and returns.
     */
    public long lastAudioCallbackTime;
    /**
     * Registered when recognition reports type 0 and removed and nulled by
     * removePlaybackCallbacks, so it is rebuilt on the next start.
     */
    public AudioManager.AudioPlaybackCallback playbackCallback = null;
    /**
     * Filled lazily by getAudioManager; the recording callback also reassigns it through that same
     * getter.
     */
    public AppAudioManager appAudioManager;
    /**
     * Created lazily by whichever path first needs storage: reload, guide insert, history load,
     * save, update or delete.
     */
    public MessageModel messageModel = null;
    public AvatarRecordIconView recordIconView;
    public Group bottomControllerGroup;
    /**
     * Spacer whose height follows the soft keyboard through the keyboard listener, pushing the
     * content above it up; onManagerCommonWord sets it back to 0.
     */
    public Space keyboardAnimView;
    /**
     * 已开始加载历史消息
     */
    public boolean guideLoaded = false;
    /**
     * Removed from the handler by removePlaybackCallbacks, and removed and posted again 200 ms
     * later on each playback configuration change.
     */
    public Runnable playbackRunnable = null;
    /**
     * Created in onStart and unregistered in onStop; it only forwards each connectivity broadcast
     * to the handler as MSG_NETWORK_CHANGED.
     */
    public BroadcastReceiver connectivityReceiver = null;
    /**
     * Non-null while playTts holds audio focus; abandonAudioFocus releases it and sets it to null
     * so the next playback requests focus again.
     */
    public AudioFocusRequest audioFocusRequest;
    /**
     * Created once in onCreate with the spacer listener and also given to keyboardBar; onDestroy
     * unregisters, dismisses and destroys it.
     */
    public KeyboardHelper keyboardHelper;
    /**
     * 网络重试
     */
    public int retryCount = 0;
    /**
     * elapsedRealtime at playback start; 0 means no start is pending, so a duration is recorded at
     * most once. Example: begin at 10000 ms and complete at 12500 ms records 2500 ms.
     */
    public long ttsStartTime = 0L;
    /**
     * Time of the previous reverse-camera click, kept for the 800 ms debounce in onClick.
     */
    public long lastReverseClickTime;
    /**
     * Playback callbacks from the TTS player; they drive the bubble progress, the circle progress
     * in sign mode, the sound button animation and the fields of ttsEndEntity.
     */
    public final SynthesiseSpeakAdapter ttsAdapter = new SynthesiseSpeakAdapter() {

        @Override
        public void onPlayBegin(int sessionId, long msgId) {
            Logit.d("HearLog", "onPlayBegin");
            ttsStartTime = SystemClock.elapsedRealtime();
            if (msgAdapter != null) {
                // Progress of the bubble with this id starts at 0; sign replays pass id -1.
                msgAdapter.updateProgress(false, 0, msgId, false);
            }
            // The circle is only shown in sign language mode, so it restarts only when a
            // recognized sign is being spoken.
            if (circleProgress != null && circleProgress.getVisibility() == View.VISIBLE) {
                circleProgress.setProgress(0);
                circleProgress.startProgressAnimation();
            }

            if (playSoundBtn.getVisibility() == View.VISIBLE) {
                playSoundBtn.playAnimation();
            }
        }

        @Override
        public void onPlayCompleted(int sessionId, long msgId) {
            Logit.d("HearLog", "onPlayCompleted");
            // Focus is released on every completion, whether playback ran out or was stopped
            // through stopTts.
            releaseAudioFocus(AvatarPadActivity.this);
            // A pending stopTts listener means this completion came from a stop, so recognition is
            // not resumed and no success is recorded here; onEnd delivers the listener instead.
            if (!(ttsEndListener != null)) {
                resumeRecordingAfterTts(AvatarPadActivity.this);
                ttsEndEntity.setReason("0");
                ttsEndEntity.setErrorCode(0);
                ttsEndEntity.setResult("succ");
                ttsEndEntity.setInterruptType("auto");

                // Duration is only written when a start time was recorded, and the reset keeps a
                // later callback from writing it again.
                if (ttsStartTime > 0) {
                    ttsEndEntity.setDuration(SystemClock.elapsedRealtime() - ttsStartTime);
                    ttsStartTime = 0;
                }
            }
            if (msgAdapter != null) {
                msgAdapter.updateProgress(true, 100, msgId, false);
            }
            if (playSoundBtn.getVisibility() == View.VISIBLE) {
                playSoundBtn.cancelAnimation();
            }
        }

        @Override
        public void onPlayProgress(int sessionId, long msgId, int progress, int beginPos, int endPos) {
            Logit.d("HearLog", "onPlayProgress: " + progress);
            if (msgAdapter != null) {
                msgAdapter.updateProgress(false, progress, msgId, false);
            }
        }

        @Override
        public void onEnd(int sessionId) {

            // The listener from stopTts runs once and is cleared, so a later end event cannot call
            // it a second time.
            if (ttsEndListener != null) {
                ttsEndListener.ttsOnEnd();
                ttsEndListener = null;
            }
        }

        @Override
        public void onError(int sessionId, int errorCode, String errorMsg, long msgId) {
            // Clearing the start time means no duration is written for failed playback.
            ttsStartTime = 0;

            ttsEndEntity.setReason(errorMsg);
            ttsEndEntity.setErrorCode(errorCode);
            ttsEndEntity.setResult("fail");
            ttsEndEntity.setInterruptType("auto");
            if (msgAdapter != null) {
                msgAdapter.updateProgress(true, 0, msgId, true);
            }
            ToastUtils.showToast(getString(R.string.hear_service_error_tip), Toast.LENGTH_SHORT);
            // Releases focus, then restarts recognition if TTS had paused it; the order matches
            // onPlayCompleted.
            abandonAudioFocus();
            resumeRecordingAfterTts(AvatarPadActivity.this);
        }
    };
    /**
     * Label of the app found holding the microphone; reset on each conflict check and shown in the
     * conflict toast, with a generic text when empty.
     */
    public String otherAppName = "";
    /**
     * Holds the recognition start time set at type 0 and the duration computed in
     * resetRecordState.
     */
    public ListenerExitEntity exitEntity = null;
    /**
     * Target of the delete confirmation; the dialog deletes nothing while it or messageModel is
     * null.
     */
    public HearMessage selectedMessage = null;
    /**
     * Set when home or recents is pressed in common words mode; the next onStart scrolls to the
     * latest message and clears it.
     */
    public boolean scrollOnStart = false;
    /**
     * Watches the message content URI for deletions and schedules a reload through the handler.
     */
    public ContentObserver msgObserver = null;
    public final DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();
    /**
     * Opens the camera at the texture size once the preview surface exists, and reapplies the
     * transform when that size changes.
     */
    public final TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
            cameraHelper.initCamera2(cameraView, AvatarPadActivity.this, width, height);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
            cameraHelper.configureTransform(width, height);
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
            // Returning true lets the view release the surface texture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture texture) {

        }
    };
    /**
     * Subscription of the latest delete-triggered reload; the previous one is disposed first so
     * only the newest reload applies its result.
     */
    public Disposable messagesDisposable;
    /**
     * Shared camera helper; initialized in onCreate, destroyed when leaving camera mode and again
     * in onDestroy.
     */
    public CameraUtil cameraHelper;
    public long reverseClickTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Content is laid out behind a transparent status bar; the settings icon gets a top margin
        // equal to the status bar height so it stays below it.
        setContentView(R.layout.hear_activity_avatar_pad);

        // 强制应用且状态栏全透明
        Window window = getWindow();
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);

        View decorView = getWindow().getDecorView();
        int flag = decorView.getSystemUiVisibility();
        // The light status bar flag is added only when missing, giving dark status icons on the
        // transparent bar.
        if ((flag & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) {
            flag |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decorView.setSystemUiVisibility(flag);
        }

        View settings = findViewById(R.id.settings_img);
        // The cast expects the settings view to sit in a layout whose params carry margins.
        ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) settings.getLayoutParams();
        mp.topMargin = DensityUtils.getStatusHeight(this);
        settings.setLayoutParams(mp);

        cameraHelper = CameraUtil.getInstance();
        cameraHelper.initialize(this);
        // Registers this activity as the WebRTC callback, so status codes arrive in
        // onStatusChange.
        WebrtcUtil.getInstance().init(this, this);
        rootView = findViewById(R.id.root_view);
        settingsImg = findViewById(R.id.settings_img);
        settingsImg.setOnClickListener(this);
        avatarView = findViewById(R.id.avatar_view);
        avatarText = findViewById(R.id.avatar_text);
        avatarRecordView = findViewById(R.id.avatar_record_view);
        cameraControllerGroup = findViewById(R.id.camera_controller_group);
        exitCameraBtn = findViewById(R.id.exit_camera_btn);
        exitCameraBtn.setOnClickListener(this);
        reverseCameraBtn = findViewById(R.id.reverse_camera_btn);
        reverseCameraBtn.setOnClickListener(this);
        playSoundBtn = findViewById(R.id.play_sound_btn);
        playSoundBtn.setOnClickListener(this);

        circleProgress = findViewById(R.id.circle_progress_bar);
        signLanguageText = findViewById(R.id.sign_language_text);
        signLanguageTextTemp = findViewById(R.id.sign_language_text_temp);
        textBg = findViewById(R.id.text_bg);
        progressBar = findViewById(R.id.progress);
        cameraView = findViewById(R.id.camera_view);
        cameraView.setKeepScreenOn(true);
        cameraView.setSurfaceTextureListener(surfaceTextureListener);
        // Calls a setVigourStyle(boolean) method on the progress bar when its runtime class
        // declares one; getDeclaredMethod does not see inherited methods, and any failure leaves
        // the default style.
        try {
            Method method = progressBar.getClass().getDeclaredMethod("setVigourStyle", boolean.class);
            method.invoke(progressBar, true);
        } catch (Exception ignore) {
        }

        // The result is not used here; the dialog blocks use until agreed, and onResume checks
        // again.
        checkPrivacyDialog();

        // Handles two messages on the main thread: a delayed recognition error, and a reload after
        // rows were deleted from storage.
        handler = new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg != null) {
                    switch (msg.what) {
                        // Posted 1200 ms after recognition retries ran out; it marks recognition
                        // stopped, resets the record icon to state 1 and shows the network error
                        // toast.
                        case MSG_RECOGNIZE_ERROR:
                            recognizing = false;
                            if (recordIconView != null) {
                                recordIconView.setRecordState(1, false);
                            }
                            ToastUtils.showToast(getString(R.string.hear_net_error_tip),
                                    Toast.LENGTH_SHORT);
                            break;
                        // The only use of the query result is to clear the list when nothing is
                        // left, so deleting the last stored message empties the screen.
                        case MSG_LOAD_MESSAGE:
                            if (messageModel == null) {
                                messageModel = new MessageModel();
                            }
                            if (messagesDisposable != null) {
                                messagesDisposable.dispose();
                                messagesDisposable = null;
                            }
                            messagesDisposable = messageModel.getMessages(1, 0)
                                    .subscribeOn(ThreadPool.IO())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(
                                            messageList -> {
                                                clearIfEmpty(messageList);
                                            },
                                            throwable -> {
                                                onLoadError(throwable);
                                            }
                                    );
                            break;
                    }
                }
            }
        };

        voiceMsgRecycler = findViewById(R.id.voice_msg_recycler);
        // The adapter gets the same handler, so it can post work to the main thread.
        msgAdapter = new VoiceMsgRecyclerAdapter(this, handler);

        // Stored font size, 20 when none was saved.
        int fontSize = (int) SPUtils.get("hear_font_size", 20);
        msgAdapter.setFontSize(fontSize);

        layoutManager = new LinearLayoutManager(this);
        voiceMsgRecycler.setLayoutManager(layoutManager);
        if (itemDecoration == null) {
            // Each item gets 20 dp of spacing at its top.
            Rect decoration = new Rect();
            decoration.top = DensityUtils.dp2px(BaseApplication.getAppContext(), 20);
            itemDecoration = new DividerItemDecoration(decoration, 0);
        }
        voiceMsgRecycler.addItemDecoration(itemDecoration);
        voiceMsgRecycler.setAdapter(msgAdapter);
        // With no item animator, the frequent notifyItemChanged calls for partial results redraw
        // rows without change animations.
        voiceMsgRecycler.setItemAnimator(null);


        bottomLayout = findViewById(R.id.bottom_layout);
        bottomControllerGroup = findViewById(R.id.bottom_controller_group);

        signLanguageBtn = findViewById(R.id.sign_language_btn);
        signLanguageBtn.setOnClickListener(this);
        ImageView keyboardBtn = findViewById(R.id.keyboard_btn);
        keyboardBtn.setOnClickListener(this);
        ImageView hearBtn = findViewById(R.id.hear_btn);
        SurfaceAnimView surfaceAnimView = findViewById(R.id.record_surface_view);
        recordIconView = findViewById(R.id.record_icon_view);
        // Tapping the record icon asks for the microphone permission first, otherwise toggles
        // recognition on the recognizing flag; returning false leaves the view's own handling as
        // is.
        recordIconView.setRecordViewListener(new AvatarRecordIconView.OnRecordViewListener() {
            @Override
            public boolean onStateChanged() {
                if (!PermissionUtil.hasRecordingPermission()) {
                    requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, REQ_RECORD_PERMISSION);
                } else {
                    if (recognizing) {
                        stopVoiceRecognize();
                    } else {
                        startVoiceRecognize();
                    }
                }

                return false;
            }
        });

        // 键盘禁止跟随系统切换深色模式
        keyboardBar = findViewById(R.id.keyboard_bar);
        NightModeUtil.setForbidNightMode(keyboardBar);
        keyboardBar.setCommonWordsVisibilityListener(this);
        keyboardAnimView = findViewById(R.id.keyboard_anim_view);
        View commonWordsRecycler = findViewById(R.id.common_words_recycler);
        keyboardBar.initView(commonWordsRecycler, voiceMsgRecycler, this);
        keyboardBar.registerSendTextListener(this);
        // The helper watches bottomLayout; its listener grows the spacer on show and shrinks it on
        // dismiss, and keyboardBar gets the helper to drive it.
        if (keyboardHelper == null) {
            AvatarPadActivity$5 keyboardListener = new AvatarPadActivity$5();
            keyboardListener.activity = this;
            (keyboardHelper = new KeyboardHelper(this, bottomLayout, keyboardListener)).register();
            keyboardBar.setKeyBoardHelper(keyboardHelper);
        }

        if (recordingCallback == null) {
            // Reacts to other apps starting to record: TTS is interrupted and a running
            // recognition is stopped with a toast naming the other app.
            recordingCallback = new AudioManager.AudioRecordingCallback() {
                @Override
                public void onRecordingConfigChanged(List<AudioRecordingConfiguration> configs) {
                    super.onRecordingConfigChanged(configs);
                    // Debounce: callbacks at 0, 200 and 450 ms are handled, skipped and skipped,
                    // because each skipped call still moves the timestamp, so a burst only passes
                    // its first callback until a 300 ms gap.
                    if (System.currentTimeMillis() - lastAudioCallbackTime < 300) {
                        lastAudioCallbackTime = System.currentTimeMillis();
                        return;
                    }
                    lastAudioCallbackTime = System.currentTimeMillis();
                    // A non-empty list means at least one recording is active somewhere.
                    if (!CollectionUtils.isEmpty(configs)) {
                        Logit.d("HearLog-AvatarPadActivity", "other app is recording " + ("app is recording " + configs.size()));

                        // Speech playing during a recognition session is stopped and recorded as
                        // an automatic interrupt; with a null listener stopTts also marks the
                        // playing bubble as complete.
                        if (ttsPlayerController != null && ttsPlayerController.ttsIsSpeaking()) {
                            if (voiceController != null && !voiceController.isRecognizeIdle()) {
                                ttsEndEntity.setReason("1");
                                ttsEndEntity.setErrorCode(1);
                                ttsEndEntity.setResult("interrupt");
                                ttsEndEntity.setInterruptType("auto");
                                stopTts(null);
                            }
                        }
                        // Walks the active recordings and takes the first whose package differs
                        // from the one fixed name in the loop; a null first entry yields an empty
                        // name, which ends the loop and counts as no conflict.
                        if (voiceController != null && !voiceController.isRecognizeIdle()) {
                            otherAppName = "";
                            appAudioManager = getAudioManager();
                            List<AudioRecordingConfiguration> acls = appAudioManager.getActiveRecordingConfigurations();
                            int count = acls == null ? 0 : acls.size();
                            boolean isConflict = count > 0;
                            if (isConflict) {
                                PackageManager packageManager = getPackageManager();
                                String recordingPackage = "";
                                for (AudioRecordingConfiguration config : acls) {
                                    String packageName;
                                    if (config == null) {
                                        packageName = "";
                                    } else {
                                        if (packageManager == null) {
                                            packageManager = getPackageManager();
                                        }
                                        // Maps the recording client's uid to a package name
                                        // through PackageManager.
                                        packageName = packageManager.getNameForUid(getAudioManager().getClientUid(config));
                                    }
                                    if (!"com.vivo.accessibility.avatar".equals(packageName)) {
                                        recordingPackage = packageName;
                                        break;
                                    }
                                }
                                isConflict = !TextUtils.isEmpty(recordingPackage);
                                if (isConflict) {
                                    try {
                                        // If the package cannot be found, otherAppName stays empty
                                        // and the toast uses the generic other-app text.
                                        ApplicationInfo info = packageManager.getApplicationInfo(recordingPackage, PackageManager.GET_META_DATA);
                                        String activityName = packageManager.getApplicationLabel(info).toString();
                                        otherAppName = activityName;
                                    } catch (PackageManager.NameNotFoundException e) {
                                        Logit.e("HearLog-AvatarPadActivity", e.getMessage());
                                    }
                                }
                            }

                            // A conflict stops recognition and shows the toast unless it was
                            // caused by the restart after TTS; recordAfterTts is then cleared so
                            // only one callback is excused, and the return skips the count check
                            // below.
                            if (isConflict) {
                                if (!recordAfterTts) {
                                    stopVoiceRecognize();
                                    String appName = otherAppName;
                                    if (TextUtils.isEmpty(appName)) {
                                        appName = getString(R.string.hear_other_record_tip);
                                    }
                                    ToastUtils.showToast(getString(R.string.hear_record_conflict_tip, appName), Toast.LENGTH_SHORT);
                                }
                                recordAfterTts = false;
                                return;
                            }
                        }
                        // Second check: more than one active recording while recognizing counts as
                        // a conflict when the device check in this condition returns false.
                        if ((configs.size() > 1) && !VivoUtil.isVivoPhone()) {
                            if (voiceController != null && !voiceController.isRecognizeIdle()) {
                                if (!recordAfterTts) {
                                    stopVoiceRecognize();
                                    String appName = otherAppName;
                                    if (TextUtils.isEmpty(appName)) {
                                        appName = getString(R.string.hear_other_record_tip);
                                    }
                                    ToastUtils.showToast(getString(R.string.hear_record_conflict_tip, appName), Toast.LENGTH_SHORT);
                                }
                            }
                        }
                    }
                    // Every callback that passes the debounce clears the one-time excuse set by
                    // resumeRecordingAfterTts.
                    recordAfterTts = false;
                }
            };

            getAudioManager().registerAudioRecordingCallback(recordingCallback, null);
        }
        // Must exist before any TTS callback or recording conflict, since those write into it
        // without a null check.
        ttsEndEntity = new TtsEndEntity();
        exitEntity = new ListenerExitEntity();
        if (msgObserver == null) {
            // Runs on the handler; only URIs containing "delete" trigger a reload, and removing
            // the pending message first folds a burst into one load: three deletions within 300 ms
            // cause a single reload.
            msgObserver = new ContentObserver(handler) {
                @Override
                public void onChange(boolean selfChange, Uri uri) {
                    super.onChange(selfChange, uri);
                    String uriString = uri.toString();
                    if (TextUtils.isEmpty(uriString)) {
                        return;
                    }
                    if (uriString.contains("delete")) {
                        handler.removeMessages(MSG_LOAD_MESSAGE);
                        handler.sendEmptyMessageDelayed(MSG_LOAD_MESSAGE, 300);
                    }
                }
            };
            AppUtils.registerContentObserver(Constant.UriContent.CONTENT_URI_MSG, msgObserver);
        }
    }

    @Override
    public void msgBeforeSend() {
        // A running recognition is stopped before a typed message is sent, and pausedForTts makes
        // the TTS completion restart it.
        if (voiceController != null && !voiceController.isRecognizeIdle()) {
            pausedForTts = true;
            stopVoiceRecognize();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logit.d("HearLog-AvatarPadActivity", "on destroy");
        WebrtcUtil.getInstance().disconnected("client on destroy");
        cameraHelper.destroy();
        // Recognition stops before the controller releases its source and is destroyed.
        stopVoiceRecognize();
        if (voiceController != null) {
            voiceController.isRecognizeIdle();
            voiceController.releaseRecognizeSource();
            voiceController.onDestroy();
        }
        if (ttsPlayerController != null) {
            // Stopping with a null listener marks the playing bubble complete before the player is
            // destroyed.
            stopTts(null);
            ttsPlayerController.destroy();
        }
        if (handler != null) {
            // Drops pending delayed errors and reloads so none runs after destruction.
            handler.removeCallbacksAndMessages(null);
        }
        abandonAudioFocus();
        removePlaybackCallbacks();
        if (keyboardHelper != null) {
            keyboardHelper.unRegister();
            keyboardHelper.dismiss();
            keyboardHelper.destroy();
            keyboardHelper = null;
        }
        if (recordingCallback != null) {
            getAudioManager().unregisterAudioRecordingCallback(recordingCallback);
            recordingCallback = null;
        }
        if (msgObserver != null) {
            AppUtils.unregisterContentObserver(msgObserver);
            msgObserver = null;
        }
        // Clearing the fields means a later startVoiceRecognize would build a new controller, and
        // a later onStart a new receiver.
        voiceController = null;
        connectivityReceiver = null;
    }

    @Override
    public void onBackPressed() {
        // In common words mode Back only restores the normal layout; otherwise the activity
        // finishes as usual.
        if (keyboardBar.isCommonWordsMode()) {
            onManagerCommonWord();
        } else {
            super.onBackPressed();
        }
    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.settings_img) {
            Logit.d("HearLog-AvatarPadActivity", "on settings btn click");
            startActivity(new Intent(this, AccessibilitySettingsActivity.class));
        } else if (id == R.id.keyboard_btn) {
            Logit.d("HearLog-AvatarPadActivity", "on keyboard btn click");
            // Hides the bottom controls and opens the text input; if recognition is running its
            // animation is shown on the avatar.
            bottomControllerGroup.setVisibility(View.GONE);
            keyboardBar.enterVoiceMsgEditView();
            if (recognizing) {
                avatarRecordView.setVisibility(View.VISIBLE);
                avatarRecordView.startRecognizeAnimation();
            }
        } else if (id == R.id.hear_btn) {
            Logit.d("HearLog-AvatarPadActivity", "on hear btn click");
            // Same permission check and toggle as the record icon listener.
            if (!PermissionUtil.hasRecordingPermission()) {
                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, REQ_RECORD_PERMISSION);
            } else {
                if (recognizing) {
                    stopVoiceRecognize();
                } else {
                    startVoiceRecognize();
                }
            }
        } else if (id == R.id.sign_language_btn) {
            Logit.d("HearLog-AvatarPadActivity", "on sign btn click");
            // Camera permission is requested first; a grant reaches showSignLanguage through
            // onRequestPermissionsResult.
            if (!PermissionUtil.hasCameraPermission()) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, REQ_CAMERA_PERMISSION);
            } else {
                showSignLanguage();
            }
        } else if (id == R.id.exit_camera_btn) {
            // Restores the normal layout and releases the camera; the bottom controls come back
            // 500 ms later through ThreadManager, and sign text, caption, replay button and
            // progress are hidden.
            Logit.d("HearLog-AvatarPadActivity", "on exit camera btn click");
            settingsImg.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            cameraControllerGroup.setVisibility(View.GONE);
            ThreadManager.getInstance().executeOnMainThread(new Runnable() {
                @Override
                public void run() {
                    bottomControllerGroup.setVisibility(View.VISIBLE);
                }
            }, 500, TimeUnit.MILLISECONDS);
            voiceMsgRecycler.setVisibility(View.VISIBLE);
            avatarRecordView.setVisibility(View.GONE);
            signLanguageText.setVisibility(View.GONE);
            textBg.setVisibility(View.GONE);
            avatarText.setVisibility(View.GONE);
            if (playSoundBtn.isAnimating()) {
                playSoundBtn.cancelAnimation();
            }
            playSoundBtn.setVisibility(View.GONE);
            circleProgress.setVisibility(View.GONE);
            cameraHelper.destroy();
        } else if (id == R.id.reverse_camera_btn) {
            Logit.d("HearLog-AvatarPadActivity", "on reverse camera btn click");
            reverseClickTime = System.currentTimeMillis();
            // 800 ms debounce: clicks at 1000 and 1500 ms switch the camera only once, and since
            // the time is stored on every click, steady tapping faster than 800 ms never switches
            // again.
            if (Math.abs(reverseClickTime - lastReverseClickTime) > 800) {
                cameraHelper.converseCamera();
            }
            lastReverseClickTime = System.currentTimeMillis();
        } else if (id == R.id.play_sound_btn) {
            Logit.d("HearLog-AvatarPadActivity", "on play sound btn click");
            // Replays the last recognized sign text; id -1 ties the playback to no bubble.
            if (!TextUtils.isEmpty(signText)) {
                playTts(signText, -1);
                circleProgress.setProgress(0);
            }
        } else if (id == R.id.copy_msg) {
            // Clears the adapter's text selection helper before reading the selected content to
            // copy.
            if (msgAdapter != null) {
                msgAdapter.resetMsgTextHelper();
            }
            if (msgAdapter != null && !TextUtils.isEmpty(msgAdapter.getSelectContent())) {
                CopyAndNoteUtil.copyToClipBoard(msgAdapter.getSelectContent().toString());
                ToastUtils.showToast(getString(R.string.hear_msg_copy_success), Toast.LENGTH_SHORT);
            }
        } else if (id == R.id.del_msg) {
            if (msgAdapter != null) {
                msgAdapter.resetMsgTextHelper();
            }
            // The confirm dialog is built once and reused; a delete count above 0 removes the
            // bubble from the adapter, and the dialog closes either way.
            if (deleteDialog == null) {
                deleteDialog = DialogUtils.createNewConfirmDialog(AvatarPadActivity.this,
                        getString(R.string.hear_confirm_dialog_msg_hint),
                        "", 0, FlavorUtil.isFlavorVivo(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                if (selectedMessage != null && messageModel != null) {
                                    messageModel.delMsg(selectedMessage, new DataManager.DeletedCallBack() {
                                        @Override
                                        public <T> void onDataDeleted(T result) {
                                            if (msgAdapter != null) {
                                                int delMsgcount = (Integer) result;
                                                if (delMsgcount > 0) {
                                                    msgAdapter.notifyRemovedMsg(selectedMessage);
                                                }
                                            }
                                        }

                                        @Override
                                        public void onDataDeleteFail() {

                                        }
                                    });
                                }
                                deleteDialog.dismiss();
                            }
                        });
            }
            deleteDialog.show();
        }

    }

    /**
     * Reads the agreement once, then shows a non-cancellable dialog until the user agrees;
     * agreeing stores the flag, while the exit button or Back finishes the activity. Returns the
     * cached agreement.
     */
    public final boolean checkPrivacyDialog() {
        if (privacyAgreed == null) {
            privacyAgreed = (boolean) SPUtils.get("sp_privacy_dia", false);
        }
        Logit.i("VoiceMsgActivity", "setPrivacyDialog:" + privacyAgreed);
        // onStop dismisses the dialog, and onResume calls this again, so it reappears until
        // agreed.
        if (!privacyAgreed) {
            if (privacyDialog == null) {
                privacyDialog = DialogUtils.setPrivacyDialog(this, null, null,
                        new ClickableSpan() {
                            @Override
                            public void onClick(@NonNull View widget) {
                            }
                        }, FlavorUtil.isFlavorVivo()).setPositiveButton(getString(R.string.hear_user_privacy_policy_dialog_agree),
                        (dialog, which) -> {
                            SPUtils.putApply("sp_privacy_dia", true);
                            privacyAgreed = true;
                        }).setNegativeButton(getString(R.string.hear_user_privacy_policy_dialog_exit),
                        (dialog, which) -> {
                            finish();
                        }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                    finish();
                                }
                                return false;
                            }
                        }).create();
                privacyDialog.setCanceledOnTouchOutside(false);
                privacyDialog.setCancelable(false);
                // Styling depends on the build flavor: one path adjusts the window and text
                // colors, the other styles the positive button.
                if (!FlavorUtil.isFlavorVivo()) {
                    DialogUtils.changeDialogWindow(this, privacyDialog.getWindow());
                    DialogUtils.setStoreDialogTextColor(this, privacyDialog);
                } else {
                    DialogUtils.setPositiveBtnStyle(privacyDialog);
                }
                privacyDialog.show();
            } else {
                if (!privacyDialog.isShowing()) {
                    privacyDialog.show();
                }
            }
        } else {
            // Once agreed, any leftover dialog is cancelled.
            if (privacyDialog != null) {
                privacyDialog.cancel();
            }
        }
        return privacyAgreed;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 请求被取消时结果数组为空
        if (permissions.length == 0 || grantResults.length == 0) {
            return;
        }
        Logit.d("HearLog-AvatarPadActivity", "onRequestPermissionsResult" + " requestCode: " + requestCode + ", permissions: " + permissions[0] + ", grantResults: " + grantResults[0]);
        // Each request asks for one permission, so only the first entry is checked.
        if ((requestCode == REQ_CAMERA_PERMISSION)
                && Manifest.permission.CAMERA.equals(permissions[0])
                && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            showSignLanguage();
        } else if (requestCode == REQ_RECORD_PERMISSION
                && Manifest.permission.RECORD_AUDIO.equals(permissions[0])
                && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            startVoiceRecognize();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        checkPrivacyDialog();
    }

    /**
     * Switches to camera mode: hides the message list and bottom controls, shows the latest
     * recognized speech as a caption, resets the sign state and connects the sign websocket.
     */
    public final void showSignLanguage() {
        cameraControllerGroup.setVisibility(View.VISIBLE);
        bottomControllerGroup.setVisibility(View.GONE);
        voiceMsgRecycler.setVisibility(View.GONE);

        // getRecentMessage(1) returns the last item only when it is recognized speech, so the
        // caption stays unchanged after a typed or sign message.
        BaseMessage message = getRecentMessage(1);
        if (message != null) {
            Logit.d("HearLog", "getLastIndexAsrMessage: " + message);
            String text = message.getMsgContent();
            avatarText.setText(text);
            avatarText.setVisibility(View.VISIBLE);
        }
        if (recognizing) {
            avatarRecordView.setVisibility(View.VISIBLE);
            avatarRecordView.startRecognizeAnimation();
            avatarText.setVisibility(View.VISIBLE);
        }
        settingsImg.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        signLanguageText.setText(null);
        signLanguageText.setVisibility(View.VISIBLE);
        playSoundBtn.setVisibility(View.GONE);
        circleProgress.setVisibility(View.GONE);
        circleProgress.setProgress(0);
        cameraHelper.connectWebsocket();
        signText = null;
        signFinalReceived = false;
        // If the preview surface already exists, onSurfaceTextureAvailable will not fire again, so
        // the camera is opened here directly.
        if (cameraView.isAvailable()) {
            cameraHelper.initCamera2(cameraView, AvatarPadActivity.this, cameraView.getWidth(), cameraView.getHeight());
        }
    }


    /**
     * Typed text becomes a type 2 bubble, is stored and scrolled to; empty text is ignored.
     */
    @Override
    public void sendText(String text, boolean isNeedRespond) {
        if (!TextUtils.isEmpty(text)) {
            HearMessage newMessage = new HearMessage(text,
                    2, 0,
                    System.currentTimeMillis(), "");
            msgAdapter.addMsg(newMessage);
            saveMessage(newMessage);
            scrollToLatest();
        }
    }

    @Override
    public void onShowCommonWords(boolean show) {

    }

    /**
     * Returns the layout to rest: closes the text input, collapses the spacer, shows the bottom
     * controls and sets the avatar back to its dimension height.
     */
    @Override
    public void onManagerCommonWord() {
        keyboardBar.exitVoiceMsgEditView();
        ViewGroup.LayoutParams keyboardParams = keyboardAnimView.getLayoutParams();
        keyboardParams.height = 0;
        keyboardAnimView.setLayoutParams(keyboardParams);
        bottomControllerGroup.setVisibility(View.VISIBLE);
        final ViewGroup.LayoutParams avatarParams = avatarView.getLayoutParams();
        avatarParams.height = getResources().getDimensionPixelSize(R.dimen.hear_avatar_height);
        avatarView.setLayoutParams(avatarParams);
    }

    /**
     * Always runs on the main thread, through the controller callback in startVoiceRecognize. Type
     * 0 marks a start, -1 an error with a map, 1 a text result, and 2 resets the record state like
     * an error without a toast.
     */
    public final void onVoiceResult(int arg1, Object msg) {
        Logit.d("HearLog-AvatarPadActivity", "type: " + arg1 + ", value: " + msg);
        boolean isLast;
        String recogResult;
        switch (arg1) {
            // On start the icon goes to state 3, the session start time is stored and the playback
            // callback is registered.
            case 0:
                if (recordIconView != null
                        && recordIconView.getVisibility() == View.VISIBLE) {
                    recordIconView.setRecordState(3, false);
                }
                exitEntity.setStartTime(System.currentTimeMillis());
                // Built once and registered on each start; removePlaybackCallbacks nulls it, so it
                // is rebuilt next time.
                if (playbackCallback == null) {
                    playbackCallback = new AudioManager.AudioPlaybackCallback() {
                        @Override
                        public void onPlaybackConfigChanged(List<AudioPlaybackConfiguration> configs) {
                            if (handler != null) {
                                if (playbackRunnable != null) {
                                    handler.removeCallbacks(playbackRunnable);
                                }
                                handler.postDelayed(playbackRunnable, 200);
                            }
                        }
                    };
                }
                getAudioManager().registerAudioPlaybackCallback(playbackCallback, null);
                break;
            case -1:
                resetRecordState();
                // The map's "code" value is parsed as an integer and decides the handling; without
                // it the code stays 0 and a toast follows.
                if (msg instanceof Map) {
                    int errorCode = 0;
                    Map<String, String> map = (Map<String, String>) msg;
                    if (map.containsKey("code")) {
                        errorCode = Integer.valueOf(map.get("code"));
                    }
                    if (map.containsKey("msg")) {
                        String errMsg = map.get("msg");
                    }

                    // Code 15109 is retried while the network is up, at most three times: with
                    // retryCount at 0, 1 and 2 it restarts, and a fourth failure posts
                    // MSG_RECOGNIZE_ERROR after 1200 ms. Any non-empty text result resets the
                    // count.
                    if (errorCode == 15109) {
                        if (retryCount < 3 && isNetworkAvailable()) {
                            retryCount++;
                            startVoiceRecognize();
                        } else {
                            if (handler != null) {
                                handler.removeMessages(MSG_RECOGNIZE_ERROR);
                                handler.sendEmptyMessageDelayed(MSG_RECOGNIZE_ERROR, 1200);
                            }
                        }
                    } else if (errorCode != -15104) {
                        if (!voiceController.getOfflineFlag() && isNetworkAvailable()) {
                            ToastUtils.showToast(R.string.hear_service_error_tip,
                                    Toast.LENGTH_SHORT);
                        } else {
                            ToastUtils.showToast(R.string.hear_net_error_tip,
                                    Toast.LENGTH_SHORT);
                        }
                    }
                }
                break;
            case 1:
                AsrInformation asrInfo = (AsrInformation) msg;
                if (asrInfo == null) {
                    return;
                }
                // A result counts as final when flagged last or when its text type is 0.
                isLast = asrInfo.isLast() || asrInfo.getTextType() == 0;
                recogResult = asrInfo.getText();

                if (TextUtils.isEmpty(recogResult)) {
                    return;
                }
                retryCount = 0;
                Logit.d("HearLog-AvatarPadActivity", "msgContent: " + recogResult + ", isLast: " + isLast);
                // Partial results: the first creates a type 1 bubble, later ones overwrite its
                // text and refresh only that row.
                if (!isLast) {
                    if (startNewMessage) {
                        startNewMessage = false;
                        currentAsrMessage = new HearMessage(recogResult,
                                1, 0, System.currentTimeMillis(), "");
                        currentAsrMessage.setLastAsr(false);
                        msgAdapter.addMsg(currentAsrMessage);
                    } else {
                        if (currentAsrMessage != null) {
                            currentAsrMessage.setMsgContent(recogResult);
                            int msgPosition = msgAdapter.indexOf(currentAsrMessage);
                            if (msgPosition >= 0) {
                                msgAdapter.notifyItemChanged(msgPosition);
                            }
                        }
                    }

                    // Auto-scroll only when the user is near the bottom: with 10 items, last
                    // visible position 8 scrolls, position 5 does not.
                    boolean needScroll = layoutManager.findLastVisibleItemPosition() >=
                            msgAdapter.getItemCount() - 2;
                    if (needScroll) {
                        scrollToLatest();
                    }
                } else {
                    HearMessage tempHearMessage = null;
                    // A leading punctuation mark moves to the previous bubble: previous "你好" and
                    // final "，我在" become "你好，" and "我在". The text is known to be non-empty here.
                    String puncutation = recogResult.substring(0, 1);
                    Matcher matcher = punctuationPattern.matcher(puncutation);
                    if (matcher.matches()) {
                        recogResult = recogResult.substring(1);
                    } else {
                        puncutation = "";
                    }
                    scrollToLatest();
                    // The final text, without the moved mark, is sent to the avatar over WebRTC.
                    WebrtcUtil.getInstance().sendUserText(recogResult);
                    // Without a preceding partial, a new bubble is added unless the text was only
                    // punctuation; otherwise the open bubble gets the final text.
                    if (startNewMessage) {
                        if (!TextUtils.isEmpty(recogResult)) {
                            tempHearMessage = new HearMessage(recogResult, 1,
                                    0,
                                    System.currentTimeMillis(), "");
                            currentAsrMessage = tempHearMessage;
                            msgAdapter.addMsg(currentAsrMessage);
                        }
                    } else {
                        if (currentAsrMessage != null) {
                            tempHearMessage = currentAsrMessage;
                            tempHearMessage.setMsgContent(recogResult);
                            int msgPosition = msgAdapter.indexOf(currentAsrMessage);
                            if (msgPosition >= 0) {
                                msgAdapter.notifyItemChanged(msgPosition);
                            }
                        }
                    }
                    if (tempHearMessage != null) {
                        tempHearMessage.setLastAsr(true);
                    }
                    if (!TextUtils.isEmpty(puncutation)) {
                        HearMessage preMessage = getRecentMessage(2);
                        // Only recognized-speech bubbles that are not guide examples take the
                        // mark, and the change is written to storage as well.
                        if (preMessage != null && !preMessage.isExample()) {
                            preMessage.setMsgContent(preMessage.getMsgContent() + puncutation);
                            msgAdapter.notifyItemChanged(msgAdapter.getItemCount() - 2);
                            updateAsrMessage(preMessage);
                        }
                    }
                    // The next partial starts a new bubble; the final message is stored after the
                    // punctuation handling.
                    currentAsrMessage = null;
                    startNewMessage = true;
                    if (tempHearMessage != null) {
                        saveMessage(tempHearMessage);
                    }
                }
                // In camera mode the caption follows the latest recognized text.
                if (avatarText.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(recogResult)) {
                    avatarText.setText(recogResult);
                }
                break;
            case 2:
                resetRecordState();
                break;
        }
    }

    public final boolean isNetworkAvailable() {
        int availableNetworkType = NetworkClass.getConnectionType(BaseApplication.getAppContext());
        // Connection type 0 or an invalid network status means offline.
        if (availableNetworkType == 0 || !NetworkClass.isNetworkStatusValid()) {
            return false;
        }
        return true;
    }

    /**
     * Resets the icon to state 1, stores the session duration, releases focus and playback
     * callbacks. Example: start at 1000 ms and now 4000 ms stores 3000 ms; the start is then set
     * to 0 so the duration is not written twice.
     */
    public final void resetRecordState() {
        if (recordIconView != null) {
            recordIconView.setRecordState(1, false);
        }
        if (exitEntity.getStartTime() > 0L) {
            exitEntity.setDuration(System.currentTimeMillis() - exitEntity.getStartTime());
        }
        exitEntity.setStartTime(0L);
        abandonAudioFocus();
        removePlaybackCallbacks();
    }

    public final void scrollToLatest() {
        if (msgAdapter != null) {
            // Posted so it runs after the newly added item is laid out, with the offset computed
            // at that time.
            voiceMsgRecycler.post(() -> layoutManager.scrollToPositionWithOffset(msgAdapter.getItemCount() - 1,
                    voiceMsgRecycler.computeVerticalScrollOffset() - voiceMsgRecycler.computeVerticalScrollRange()));
        }
    }

    @Override
    public RecyclerView.ViewHolder getCurrentView(int position) {
        RecyclerView.ViewHolder viewHolder = null;
        // Any lookup failure is logged and null is returned.
        try {
            viewHolder = voiceMsgRecycler.findViewHolderForAdapterPosition(position);
        } catch (Exception e) {
            Logit.e("HearLog-AvatarPadActivity", "error is ", e);
        }
        return viewHolder;
    }

    /**
     * Sets recognizing first, builds the controller once with a callback that moves results onto
     * the main thread, stops Bluetooth SCO, starts recognition with "cn" and sets the icon to
     * state 3.
     */
    public final void startVoiceRecognize() {
        recognizing = true;
        if (voiceController == null) {
            voiceController = new ListenerVoiceController(BaseApplication.getAppContext(), handler, (type, value) -> {
                // 识别结果统一在主线程处理
                if (Looper.getMainLooper() == Looper.myLooper()) {
                    onVoiceResult(type, value);
                } else {
                    if (handler != null) {
                        handler.post(() -> {
                            onVoiceResult(type, value);
                        });
                    }
                }
            });
            voiceController.init();
        }
        if (voiceController != null) {
            voiceController.setOfflineFlag(false);
            getAudioManager().stopBluetoothSco();
            voiceController.startRecognize("cn");
            recordIconView.setRecordState(3, false);
        }
    }

    public final void stopVoiceRecognize() {
        // The flag is cleared even when no controller exists yet.
        recognizing = false;
        if (voiceController != null) {
            voiceController.stopRecoginze();
        }
    }

    public final void removePlaybackCallbacks() {
        // Drops the pending playback runnable and unregisters the callback, so playback changes no
        // longer reach the handler.
        if (handler != null && playbackRunnable != null) {
            handler.removeCallbacks(playbackRunnable);
        }
        if (playbackCallback != null) {
            getAudioManager().unregisterAudioPlaybackCallback(playbackCallback);
            playbackCallback = null;
        }
    }

    public final AppAudioManager getAudioManager() {
        // Built with the application context and reused for every audio call.
        if (appAudioManager == null) {
            appAudioManager = new AppAudioManager(BaseApplication.getAppContext());
        }
        return appAudioManager;
    }

    @Override
    public TtsEndEntity getTtsEndEntity() {
        return ttsEndEntity;
    }

    @Override
    public void reportTtsEnd() {
        ttsEndEntity.clear();
    }

    @Override
    public void resetStartTime() {
        ttsStartTime = 0;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (scrollOnStart) {
            scrollToLatest();
            scrollOnStart = false;
        }
        // Runs until the first load succeeds. On first run the example strings are stored first,
        // with times starting 3 s ago and 1 s apart: three examples get now-3000, now-2000 and
        // now-1000 ms.
        if (!guideLoaded) {
            boolean showGuide = (boolean) SPUtils.get("sp_fresh_guid", false);
            if (!showGuide) {
                String msgArry[] = getResources().getStringArray(R.array.hear_avatar_msg_example_list);
                int arryLen = msgArry == null ? 0 : msgArry.length;
                List<HearMessage> list = null;
                if (arryLen != 0) {
                    list = new ArrayList<>();
                    long beginTime = System.currentTimeMillis() - 3000;
                    for (int i = 0; i < arryLen; i++) {
                        HearMessage message = new HearMessage();
                        message.setMsgContent(msgArry[i]);
                        message.setModifyTime(beginTime + i * 1000);
                        list.add(message);
                    }
                }
                List<HearMessage> finalList = list;
                Single.just(finalList)
                        .map(new Function<List<HearMessage>, Object>() {
                            @Override
                            public Object apply(@io.reactivex.annotations.NonNull List<HearMessage> messages) throws Exception {
                                if (messageModel == null) {
                                    messageModel = new MessageModel();
                                }
                                // A count of 0 or less throws, so the guide flag stays unset,
                                // history is not loaded and the next onStart tries the insert
                                // again.
                                int result = messageModel.add(messages);
                                if (result > 0) {
                                    return result;
                                } else {
                                    throw new IllegalArgumentException();
                                }
                            }
                        })
                        .subscribeOn(ThreadPool.IO())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                (object) -> {
                                    SPUtils.putApply("sp_fresh_guid", true);
                                    // History is loaded only after the examples are stored, so
                                    // they appear in the first page.
                                    loadHistoryMessages(null);
                                },
                                error -> {
                                    Logit.e("HearLog-AvatarPadActivity", "error is ", error);
                                }
                        );
            } else {
                loadHistoryMessages(null);
            }
        }
        if (closeDialogReceiver == null) {
            // Home or recents pressed while in common words mode sets scrollOnStart for the next
            // onStart.
            closeDialogReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String reason = intent.getStringExtra("reason");
                    if (TextUtils.equals("android.intent.action.CLOSE_SYSTEM_DIALOGS", intent.getAction())
                            && ("homekey".equals(reason)
                            || "recentapps".equals(reason))) {
                        if (keyboardBar.isCommonWordsMode()) {
                            scrollOnStart = true;
                        }
                    }
                }
            };
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");
            // Registered with high priority for the close-system-dialogs broadcast.
            intentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
            registerReceiver(closeDialogReceiver, intentFilter);
        }
        if (connectivityReceiver == null) {
            // Any pending network message is removed first, so only the latest broadcast is
            // queued.
            connectivityReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (handler == null) {
                        return;
                    }
                    handler.removeMessages(MSG_NETWORK_CHANGED);
                    Message message = handler.obtainMessage();
                    message.what = MSG_NETWORK_CHANGED;
                    message.obj = intent;
                    handler.sendMessage(message);
                }
            };
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(connectivityReceiver, intentFilter);
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        // Clearing pausedForTts means speech finishing in the background does not restart
        // recognition.
        pausedForTts = false;
        if (privacyDialog != null && privacyDialog.isShowing()) {
            privacyDialog.dismiss();
        }
        if (closeDialogReceiver != null) {
            unregisterReceiver(closeDialogReceiver);
            closeDialogReceiver = null;
        }
        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
            connectivityReceiver = null;
        }
        // Recognition never keeps running while the activity is stopped.
        stopVoiceRecognize();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Logit.d("HearLog-AvatarPadActivity", "onWindowFocusChanged: " + hasFocus);
        // Every focus gain connects the avatar websocket with the avatar view.
        if (hasFocus) {
            WebrtcUtil.getInstance().connectWebsocket(avatarView);
            Logit.d("HearLog", "avatar width: " + avatarView.getWidth() + ", height: " + avatarView.getHeight());
        }
    }

    @Override
    public void onStatusChange(int status) {
        Logit.d("HearLog-AvatarPadActivity", "onStatusChange: " + status);
        // Status codes from WebrtcUtil: 1002 hides the progress bar and shows the avatar, -1002
        // does the reverse, 1003 shows a fixed toast, and 1001 posts an empty runnable.
        switch (status) {
            case 1001:
                ThreadManager.getInstance().executeOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
                break;
            case 1002:
                ThreadManager.getInstance().executeOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        avatarView.setVisibility(View.VISIBLE);
                    }
                });
                break;
            case 1003:
                ToastUtils.showToast("FRAME_START_SHOW", Toast.LENGTH_SHORT);
                break;
            case -1002:
                ThreadManager.getInstance().executeOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.VISIBLE);
                        avatarView.setVisibility(View.INVISIBLE);
                    }
                });
                break;
        }
    }

    @Override
    public void onSignRecognizeResult(String result, int resultStatus) {
        Logit.d("HearLog-AvatarPadActivity", "onSignRecognizeResult text: " + result + ", isFinalStatus: " + resultStatus);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(result) || cameraControllerGroup.getVisibility() != View.VISIBLE) {
                    return;
                }
                // A final result becomes a type 2 bubble, with a leading mark moved to the
                // previous bubble as in onVoiceResult; the bubble is stored and scrolled to.
                if (resultStatus == 1) {
                    signText = result;
                    signFinalReceived = true;
                    String punctuation = signText.substring(0, 1);
                    Matcher matcher = punctuationPattern.matcher(punctuation);
                    if (!matcher.matches()) {
                        punctuation = "";
                    }
                    String msgText = result.substring(punctuation.length());
                    HearMessage tempHearMessage = null;
                    if (!TextUtils.isEmpty(msgText)) {
                        tempHearMessage = new HearMessage(msgText, 2,
                                0,
                                System.currentTimeMillis(), "");
                        currentAsrMessage = tempHearMessage;
                        msgAdapter.addMsg(currentAsrMessage);
                    }
                    if (tempHearMessage != null) {
                        tempHearMessage.setLastAsr(true);
                        tempHearMessage.setForbiddenTTS(false);
                    }
                    if (!TextUtils.isEmpty(punctuation)) {
                        // The previous bubble is second from the end when a new one was added and
                        // the last one otherwise; getRecentMessage only returns recognized speech.
                        HearMessage preMessage = getRecentMessage(tempHearMessage != null ? 2 : 1);
                        if (preMessage != null) {
                            preMessage.setMsgContent(preMessage.getMsgContent() + punctuation);
                            msgAdapter.notifyItemChanged(msgAdapter.indexOf(preMessage));
                            updateAsrMessage(preMessage);
                        }
                    }
                    currentAsrMessage = null;
                    startNewMessage = true;
                    if (tempHearMessage != null) {
                        saveMessage(tempHearMessage);
                        scrollToLatest();
                    }

                }
                if (resultStatus == 1) {
                    signText = result;
                    signFinalReceived = true;
                    signLanguageText.setText(signText);
                    playSoundBtn.setVisibility(View.VISIBLE);
                    circleProgress.setVisibility(View.VISIBLE);
                    // Progress duration grows with text length: 5 characters give 190 * 4 + 940 =
                    // 1700 ms.
                    circleProgress.setDuration(190 * (result.length() - 1) + 940);
                    playTts(signText, -1);
                } else if (resultStatus == 2) {
                    signLanguageTextTemp.setText(result);
                } else {
                    // After a final result the next text replaces the sign text and clears the
                    // temporary line; otherwise it is appended. Either way the final flag is
                    // cleared.
                    if (signFinalReceived) {
                        signLanguageText.setText(result);
                        signLanguageTextTemp.setText(null);
                    } else {
                        String text = signLanguageText.getText().toString();
                        signLanguageText.setText(text + result);
                    }
                    signFinalReceived = false;
                }
            }
        });
    }

    /**
     * Loads 15 messages in descending order starting after the items already shown and puts them
     * at the front; a pull-to-refresh keeps the position, any other load scrolls to the latest.
     */
    public final void loadHistoryMessages(SwipeRefreshLayout swipeRefreshLayout) {
        if (messageModel == null) {
            messageModel = new MessageModel();
        }
        guideLoaded = true;
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(true);
        }
        messageModel.getMessagesDesc(15, msgAdapter.getItemCount())
                .subscribeOn(ThreadPool.IO())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        messageList -> {
                            if (!CollectionUtils.isEmpty(messageList)) {
                                msgAdapter.updateMsgToFront(messageList);
                            }
                            if (swipeRefreshLayout != null) {
                                swipeRefreshLayout.setRefreshing(false);
                            }
                            if (swipeRefreshLayout == null) {
                                scrollToLatest();
                            }
                        },
                        throwable -> {
                            if (swipeRefreshLayout != null) {
                                swipeRefreshLayout.setRefreshing(false);
                            }
                            Logit.e("HearLog-AvatarPadActivity", "error is ", throwable);
                        }
                );
    }

    public void onLoadError(Throwable throwable) throws Exception {
        Logit.e("HearLog-AvatarPadActivity", "error is ", throwable);
    }

    /**
     * Clears the adapter only when the reloaded list is empty.
     */
    public void clearIfEmpty(List list) throws Exception {
        if (CollectionUtils.isEmpty(list)) {
            msgAdapter.clearMsg();
        }
    }

    public final void abandonAudioFocus() {
        // Does nothing unless focus is held, so calling it twice is harmless.
        if (audioFocusRequest != null) {
            getAudioManager().abandonAudioFocus(audioFocusRequest);
            audioFocusRequest = null;
        }
    }

    /**
     * Stores the message in the background; on success the row id is parsed from the returned Uri
     * and set on the message, so a Uri ending in 42 gives id 42 for later updates.
     */
    public final void saveMessage(HearMessage hearMessage) {
        if (hearMessage == null) {
            return;
        }
        if (messageModel == null) {
            messageModel = new MessageModel();
        }
        messageModel.addMsg(hearMessage, new DataManager.AddedCallBack() {

            @Override
            public void onDataAddFail() {
                Logit.i("HearLog-AvatarPadActivity", "===onDataAddFail===:");
            }

            @Override
            public <T> void onDataAdded(T result) {
                Logit.i("HearLog-AvatarPadActivity", "===onDataAdded===");
                if (result != null && result instanceof Uri) {
                    int msgId = (int) ContentUris.parseId((Uri) result);
                    hearMessage.setMsgId(msgId);
                }
            }
        });

    }

    /**
     * Counts from the end: 1 is the last item, 2 the one before. Returns the message only when it
     * is recognized speech (type 1); any other type gives null. Example: 5 items and position 2
     * read index 3.
     */
    public final HearMessage getRecentMessage(int position) {
        if (msgAdapter == null) {
            return null;
        }
        HearMessage tempHearMessage = null;
        int count = msgAdapter.getItemCount();
        if (count > 0) {
            HearMessage msg = msgAdapter.getMessage(count - position);
            if (null == msg || 1 == msg.getMsgType()) {
                tempHearMessage = msg;
            }
        }
        return tempHearMessage;
    }

    @Override
    public void playTts(String text, long msgId) {
        // A running recognition is paused and resumed after playback through pausedForTts.
        if (voiceController != null && !voiceController.isRecognizeIdle()) {
            pausedForTts = true;
            stopVoiceRecognize();
        }
        Single.just(0)
                .map(new Function<Object, String>() {
                    @Override
                    public String apply(@io.reactivex.annotations.NonNull Object o) throws Exception {
                        Logit.d("HearLog", "playTts text: " + text + ", volume: " + getAudioManager().getMaxVolumeIndex());
                        int volume = getAudioManager().getVolumeIndex();
                        int maxVolume = getAudioManager().getMaxVolumeIndex();
                        // Devices reporting a maximum above 100 are scaled by 10: max 150 and
                        // volume 60 give 6, which is below 7 and triggers the low volume hint.
                        if (maxVolume > 100) {
                            volume = volume / 10;
                        }
                        boolean isCalling = CrossBusinessManager.getInstance().getAccessibilityPhoneState();
                        String toastString = "";
                        // Only the first match is reported: a call beats a network error, which
                        // beats low volume.
                        if (isCalling) { //正在打电话
                            toastString = getString(R.string.hear_dialing_tts_notify);
                        } else if (!isNetworkAvailable()) {
                            toastString = getString(R.string.hear_net_error_tip);
                        } else if (volume < 7) {
                            toastString = getString(R.string.hear_volume_lower_hint);
                        }
                        return toastString;
                    }
                })
                .subscribeOn(ThreadPool.IO())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(toastString -> {
                    // Any message except low volume blocks playback: it is shown, a network
                    // failure is recorded, the bubble is marked failed and recognition is resumed.
                    if (!TextUtils.isEmpty(toastString) && !TextUtils.equals(toastString, getString(R.string.hear_volume_lower_hint))) {
                        ToastUtils.showToast(toastString, Toast.LENGTH_SHORT);
                        if (TextUtils.equals(getString(R.string.hear_net_error_tip), toastString)) {
                            ttsEndEntity.setReason("not connect net");
                            ttsEndEntity.setErrorCode(1);
                            ttsStartTime = 0;
                            ttsEndEntity.setResult("fail");
                            ttsEndEntity.setInterruptType("auto");
                        }
                        if (msgAdapter != null) {
                            msgAdapter.updateProgress(true, 0, msgId, true);
                        }
                        resumeRecordingAfterTts(this);
                    } else {
                        if (ttsPlayerController == null) {
                            ttsPlayerController = new HearTtsPlayerController(this);
                        }
                        if (ttsPlayerController != null) {
                            // Transient focus that lets others duck is requested once per playback
                            // run; on P and later ducking is forced.
                            if (audioFocusRequest == null) {
                                if (BuildVersionUtils.isPorLater()) {
                                    audioFocusRequest = new AudioFocusRequest
                                            .Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK)
                                            .setForceDucking(true)
                                            .build();
                                } else {
                                    audioFocusRequest = new AudioFocusRequest
                                            .Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK).build();
                                }
                                getAudioManager().requestAudioFocus(audioFocusRequest);

                            }
                            // Low volume only warns; playback still starts.
                            if (!TextUtils.isEmpty(toastString)) {
                                ToastUtils.showToast(toastString, Toast.LENGTH_SHORT);
                            }
                            ttsPlayerController.playTts(text, msgId, ttsAdapter);
                        }
                    }
                }, throwable -> {
                    Logit.e("HearLog-AvatarPadActivity", "error is ", throwable);
                });

    }

    public final void updateAsrMessage(HearMessage msg) {
        if (msg == null) {
            return;
        }
        if (messageModel == null) {
            messageModel = new MessageModel();
        }
        messageModel.updateAsrMessageContent(msg, new DataManager.UpdatedCallBack() {

            @Override
            public void onDataUpdateFail(int errorCode) {
                Logit.i("HearLog-AvatarPadActivity", "======onAsrDataUpdateFail===:");
            }

            @Override
            public <T> void onDataUpdated(T result) {
                Logit.i("HearLog-AvatarPadActivity", "======onAsrDataUpdated===");
            }
        });
    }

    @Override
    public void updateMsgMark(BaseMessage message) {

    }

    @Override
    public void onLongClick(View view, Boolean state) {

    }

    @Override
    public void onStatusHint(String status, String hint) {

    }

    @Override
    public void updateTtsMsg(BaseMessage message) {
        if (message == null) {
            return;
        }
        if (messageModel == null) {
            messageModel = new MessageModel();
        }
        messageModel.updateTtsMessage((HearMessage) message, new DataManager.UpdatedCallBack() {

            @Override
            public <T> void onDataUpdated(T result) {
                Logit.i("HearLog-AvatarPadActivity", "onDataUpdated");
            }

            @Override
            public void onDataUpdateFail(int errorCode) {
                Logit.i("HearLog-AvatarPadActivity", "onDataUpdateFail");
            }
        });
    }

    @Override
    public void stopTts(ListenerTtsOnEnd listener) {
        if (ttsPlayerController != null) {
            if (ttsPlayerController.ttsIsSpeaking()) {
                ttsEndListener = listener;
                ttsPlayerController.stopTts();
            } else {
                if (listener != null) {
                    listener.ttsOnEnd();
                }
                Logit.d("HearLog-AvatarPadActivity", "tts is not speaking");
            }
            long msgId = msgAdapter.getPlayingMsgId();
            if (listener == null && msgAdapter != null && msgId != -1) {
                msgAdapter.updateProgress(true, 100, msgId, false);
            }
        } else if (listener != null) {
            listener.ttsOnEnd();
        }
    }

    public static void releaseAudioFocus(AvatarPadActivity activity) {
        activity.abandonAudioFocus();
    }

    /**
     * Restarts recognition only if TTS had paused it; recordAfterTts is set before the restart so
     * the recording callback it triggers is not treated as a conflict.
     */
    public static void resumeRecordingAfterTts(AvatarPadActivity avatarPadActivity) {
        if (avatarPadActivity.pausedForTts) {
            Logit.d("HearLog-AvatarPadActivity", "record after tts");
            avatarPadActivity.recordAfterTts = true;
            avatarPadActivity.startVoiceRecognize();
            avatarPadActivity.pausedForTts = false;
        }
    }

}
