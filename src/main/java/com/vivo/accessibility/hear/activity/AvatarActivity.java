/*
 * Drives a screen where a rendered avatar, speech recognition, text-to-speech and camera-based
 * sign recognition share one message list. The screen moves between three modes held in
 * lastStatus: 1 is the main list with a full-size avatar, 2 is a half-height camera preview with a
 * scaled avatar, and 3 is a full-screen preview. The enter* methods switch between them and report
 * the mode being left. Recognizer events reach handleRecognizeCallback on the main thread and
 * become ASR cards, while sign results reach onSignRecognizeResult and are spoken by playTts and
 * stored by sendText; MessageModel persists both. Speaking pauses recognition and
 * recordAfterTtsStatic resumes it, the lifecycle callbacks take and release audio focus, receivers
 * and observers, and most features wait for the consent that checkShowPrivacyDialog checks.
 */
package com.vivo.accessibility.hear.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Animatable2;
import android.graphics.drawable.Drawable;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.AudioPlaybackConfiguration;
import android.media.AudioRecordingConfiguration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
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
import com.vivo.accessibility.asr.tts.BaseTtsPlayerController;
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
import com.vivo.accessibility.hear.net.NetParams;
import com.vivo.accessibility.hear.ui.AutoFitTextureView;
import com.vivo.accessibility.hear.ui.AvatarFrameScaleEvaluator;
import com.vivo.accessibility.hear.ui.AvatarRecordIconView;
import com.vivo.accessibility.hear.ui.AvatarRecordView;
import com.vivo.accessibility.hear.ui.CircleProgress;
import com.vivo.accessibility.hear.ui.VoiceMsgEditView;
import com.vivo.accessibility.hear.ui.VoiceMsgRecyclerAdapter;
import com.vivo.accessibility.hear.ui.msg.MsgPopupController;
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
import com.vivo.accessibility.lib.util.ListUtils;
import com.vivo.accessibility.lib.util.Logit;
import com.vivo.accessibility.lib.util.NetworkClass;
import com.vivo.accessibility.lib.util.NightModeUtil;
import com.vivo.accessibility.lib.util.PermissionUtil;
import com.vivo.accessibility.lib.util.RomVersionUtil;
import com.vivo.accessibility.lib.util.SPUtils;
import com.vivo.accessibility.lib.util.ThreadManager;
import com.vivo.accessibility.lib.util.ThreadPool;
import com.vivo.accessibility.lib.vcode.VCodeReportUtil;
import com.vivo.accessibility.lib.view.DividerItemDecoration;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public class AvatarActivity extends AppCompatActivity implements View.OnClickListener, ListenerSendText, VoiceMsgEditView.OnCommonWordsVisibilityListener, WebrtcUtil.WebrtcCallback, TtsMsgControlListener, SignRecognizeListener {
    /**
     * Preference key for the privacy dialog's checkbox state, saved when the user agrees; onStart
     * reads it and passes it to CameraUtil.setCanSave.
     */
    private static final String SP_IMPROVE_CHECK = "sp_improve_check";
    /**
     * Preference key for privacy consent. checkShowPrivacyDialog reads it once into privacyAgreed
     * and writes true when the agree button is pressed.
     */
    private static final String SP_PRIVACY_DIA = "sp_privacy_dia";
    /**
     * Duration in milliseconds of the keyboard spacer animation in animateInputHeight.
     */
    private static final long INPUT_ANIM_DURATION = 285L;
    private static final String LOG_TAG = "Rookieek-AvatarActivity";
    /**
     * Request codes passed to requestPermissions. onRequestPermissionsResult matches them so a
     * granted camera request enters mode 2 and a granted recording request starts recognition.
     */
    private static final int PERMISSION_CAMERA_COMMUNICATION_CODE = 100;
    private static final int PERMISSION_RECORD_CODE = 101;
    /**
     * Package name left out when listing other apps that play or record audio, so this app's own
     * streams are never reported as foreign.
     */
    private static final String ROOKIEEK_AVATAR_AVATAR_ACTIVITY = "com.vivo.accessibility.avatar";

    public View fullscreenHumanFrame;
    public View humanCornerFrame;
    public View fullscreenHumanCornerFrame;
    public AudioManager.AudioRecordingCallback recordingCallback;
    public View humanFrameSuccessBg;
    public View fullscreenHumanFrameSuccessBg;
    public TextView humanFrameCheckText;
    public TextView fullscreenHumanFrameCheckText;
    public boolean isRecordAfterTts;
    public View cameraTextBg;
    public View signLanguageTips;
    public View fullscreenSignLanguageTips;
    public Group cameraControllerGroup;
    public Group cameraBtnGroup;
    public ValueAnimator humanFrameScaleAnimator;
    public Group fullscreenCameraBtnGroup;
    public ValueAnimator fullscreenFrameScaleAnimator;
    public View playSoundIdleBtn;
    /**
     * Times of the current and the previous reverse-camera tap, used by the one-second debounce in
     * onClick.
     */
    public long reverseClickTime;
    public LottieAnimationView playSoundBtn;
    public long lastReverseClickTime;
    public CircleProgress circleProgress;
    public long enterTime;
    public TextView signLanguageText;
    public long recognizeStartTime;
    public TextView signLanguageTempText;
    public View signLanguageDivider;
    /**
     * Scale and vertical shift applied to the avatar views in camera mode 2.
     * enterCommunicateStatus computes them, and enterMainStatus resets them to 1 and 0.
     */
    public float avatarScale;
    public ImageView exitCameraBtn;
    public float avatarTranslationY;
    public ImageView reverseCameraBtn;
    public ImageView expandFullscreenBtn;
    public ImageView videoGuideBtn;
    public ImageView fullscreenExitCameraBtn;
    public ImageView fullscreenReverseCameraBtn;
    public ImageView exitFullscreenBtn;
    public ConstraintLayout rootView;
    public ImageView fullscreenVideoGuideBtn;
    /**
     * Recognition report built by stopRecognizeWithReason. The next final ASR result adds the
     * character and sentence counts, sends it and sets it back to null.
     */
    public Map<String, String> recognizeReportMap;
    public View avatarViewArea;
    public Group cameraGroup;
    public MySurfaceViewRender avatarSurfaceView;
    public View splashView;
    public ImageView avatarDefaultImg;
    public View avatarAsrTextBg;
    public Handler mainHandler;
    public AlertDialog deleteConfirmDialog;
    public AvatarRecordView avatarRecordView;
    public TextView avatarText;
    public AppAudioManager appAudioManager;
    public TtsEndEntity ttsEndEntity;
    public ProgressBar progressBar;
    public AudioFocusRequest audioFocusRequest;
    public ImageView settingsImg;
    public Group avatarAreaGroup;
    public SwipeRefreshLayout refreshLayout;
    public RecyclerView msgRecycler;
    public Disposable disposable;
    public VoiceMsgRecyclerAdapter msgAdapter;
    public RecyclerView.ItemDecoration itemDecoration;
    public AlertDialog privacyDialog;
    public boolean stateFlag;
    public LinearLayoutManager layoutManager;
    public String signRecognizeText;
    public ImageView signLanguageBtn;
    public long lastActionTime;
    public ImageView keyboardBtn;
    public String tempSignRecognizeText;
    public AvatarRecordIconView recordIconView;
    public Group bottomControllerGroup;
    /**
     * Final status of the sign text held in the temporary line while speech plays. It is replayed
     * to onSignRecognizeResult when playback completes.
     */
    public volatile int tempSignFinalStatus;
    public KeyboardHelper keyboardHelper;
    public AlertDialog permissionDialog;
    public VoiceMsgEditView voiceMsgEditView;
    public HearTtsPlayerController ttsPlayerController;
    public AvatarRecordView inputRecordView;
    public Space keyboardAnimView;
    public Group msgControllerAreaGroup;
    public AutoFitTextureView cameraSurface;
    public View humanFrame;
    public ListenerTtsOnEnd ttsOnEndListener;
    /**
     * Current screen mode: 1 main, 2 half-height camera, 3 full-screen camera. Only the three
     * enter* methods write it; every mode-dependent view update reads it.
     */
    public volatile int lastStatus = 1;
    public ListenerVoiceController voiceController = null;
    public boolean isRecording = false;
    /**
     * True when the next ASR text starts a new card, false while partial results update
     * currentAsrMsg in place. A final result sets it back to true and clears currentAsrMsg.
     */
    public boolean isNewAsrMsg = true;
    public HearMessage currentAsrMsg = null;
    /**
     * Matches exactly one punctuation mark, ASCII or full-width; it is applied to the first
     * character of a final ASR text.
     */
    public final Pattern punctuationPattern = Pattern.compile("[\u3002\uff1f\uff01\u3001\uff0c. ,!?]");
    /**
     * Cached consent: null until checkShowPrivacyDialog first reads the preference, then kept in
     * memory and updated on agreement.
     */
    public Boolean privacyAgreed = null;
    /**
     * When true, the next partial sign result replaces the shown text instead of appending to it.
     * A final result sets it, and each partial clears it. The temp variant does the same for the
     * held-back line.
     */
    public volatile boolean signTextReplace = false;
    public volatile boolean tempSignTextReplace = false;
    public BroadcastReceiver systemDialogsReceiver = null;
    public BroadcastReceiver netChangeReceiver = null;
    /**
     * Set when recognition ends with error 15109 after the retries are used up.
     * handleNetChangeMessage restarts recognition once the network is valid and the recognizer is
     * idle. onStop clears it.
     */
    public boolean needRestartRecognize = false;
    /**
     * Set when recognition is stopped to make way for speech or a sent message. onStop clears it,
     * so nothing restarts while the screen is in the background.
     */
    public boolean recordAfterTtsPending = false;
    public AudioManager.AudioPlaybackCallback playbackCallback = null;
    public MessageModel messageModel = null;
    public Runnable pendingRunnable = null;
    /**
     * Consecutive restarts after error 15109. It is capped at 3 in handleRecognizeCallback and
     * reset to 0 whenever a recognition result arrives.
     */
    public int retryCount = 0;
    /**
     * Elapsed-realtime value when speech playback began, or 0 when no playback is being timed.
     * onPlayCompleted turns it into the reported duration.
     */
    public long ttsStartTime = 0L;
    /**
     * True from the start of the slogan fade-out until it ends or is cancelled, so hideSloganView
     * and checkHideSlogan do not start a second fade.
     */
    public volatile boolean isSloganHiding = false;
    public PathInterpolator pathInterpolator = new PathInterpolator(0.33F, 0.0F, 0.67F, 1.0F);
    public final DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();
    public final LinearInterpolator linearInterpolator = new LinearInterpolator();
    /**
     * True while this screen opens its own settings or guide screen. In that case onStop skips
     * stopping recognition and hiding the frame; onStart sets it back to false.
     */
    public volatile boolean isStartingOtherActivity = false;
    /**
     * Height of the avatar area in pixels: the dimension value in main mode, or the computed
     * remaining height in mode 2.
     */
    public volatile int avatarHeight = 0;
    /**
     * Whether the live avatar surface is shown instead of the default image.
     * showAvatarActiveStatus sets it and showAvatarIdleStatus clears it.
     */
    public volatile boolean isAvatarActive = false;
    /**
     * Counts of final ASR characters and sentences since the last recognition start;
     * startRecognize resets them and the recognition report carries them.
     */
    public int asrCharCount = 0;
    public int asrSentenceCount = 0;
    /**
     * Final ASR sentences of the current session joined with '#'; for example, 'hi' then 'ok'
     * gives 'hi#ok'. startRecognize replaces it with an empty builder.
     */
    public StringBuilder asrTextBuilder = new StringBuilder();
    public Toast hintToast = null;
    /**
     * Whether human-frame hint text may be shown. A successful frame check clears it; entering a
     * camera mode or reversing the camera sets it again.
     */
    public boolean canShowHumanFrameText;
    /**
     * Speech playback callbacks shared by every playTts call. They drive the progress of the
     * playing row, the sign-mode play button and the speech report.
     */
    public final SynthesiseSpeakAdapter speakAdapter;
    public String backRecordingAppName;
    public ListenerExitEntity listenerExitEntity;
    public HearMessage longClickMsg;
    public MsgPopupController msgPopupController;
    public boolean needScrollOnStart;
    /**
     * Observer on the message content URI, registered once in onCreate and unregistered in
     * onDestroy.
     */
    public ContentObserver msgObserver;
    public boolean isFirstFocus;
    public boolean isFirstStart;

    /**
     * Sets the initial field values and builds the speech callbacks. Those callbacks dereference
     * views that are bound in onCreate.
     */
    public AvatarActivity() {
        new String();
        canShowHumanFrameText = true;
        speakAdapter = new SynthesiseSpeakAdapter() {
            // Runs the listener stored by stopTts exactly once and clears it, so a later end event
            // does not call it again.
            @Override
            public void onEnd(int status) {
                ListenerTtsOnEnd listener = AvatarActivity.this.ttsOnEndListener;
                if (listener != null) {
                    listener.ttsOnEnd();
                    AvatarActivity.this.ttsOnEndListener = null;
                }
            }

            // On a playback error: resets the timer, returns the sign-mode button to idle, marks
            // the report as a failed automatic end, ends the row's progress, shows an error toast,
            // drops audio focus and restarts recognition if it was paused. ttsEndEntity is only
            // created in initializeAfterUserPrivacyConfirm, so speech must not start before that
            // runs.
            @Override
            public void onError(int errorCode, int errorReason, String message, long msgId) {
                AvatarActivity activity = AvatarActivity.this;
                activity.ttsStartTime = 0L;
                LottieAnimationView view = activity.playSoundBtn;
                if (view != null) {
                    view.cancelAnimation();
                    AvatarActivity.this.playSoundBtn.setVisibility(View.GONE);
                    AvatarActivity.this.circleProgress.setVisibility(View.GONE);
                    AvatarActivity.this.playSoundIdleBtn.setVisibility(View.VISIBLE);
                }
                AvatarActivity.this.ttsEndEntity.setReason(message);
                AvatarActivity.this.ttsEndEntity.setErrorCode(errorReason);
                AvatarActivity.this.ttsEndEntity.setResult("fail");
                AvatarActivity.this.ttsEndEntity.setInterruptType("auto");
                VoiceMsgRecyclerAdapter adapter = AvatarActivity.this.msgAdapter;
                if (adapter != null) {
                    adapter.updateProgress(true, 0, msgId, true);
                }
                Activity activity1 = AvatarActivity.this;
                Toast.makeText(activity1, activity1.getString(R.string.hear_service_error_tip), Toast.LENGTH_SHORT).show();
                AvatarActivity.this.abandonAudioFocus2();
                AvatarActivity.recordAfterTtsStatic(AvatarActivity.this);
            }

            // Starts timing and resets the row's progress to 0. The circular progress and the
            // animated button switch on only when circleProgress is already visible, which is the
            // sign-mode case prepared by onClick or onSignRecognizeResult.
            @Override
            public void onPlayBegin(int totalLength, long eid) {
                Logit.d(LOG_TAG, "onPlayBegin");
                AvatarActivity.this.ttsStartTime = SystemClock.elapsedRealtime();
                VoiceMsgRecyclerAdapter adapter = AvatarActivity.this.msgAdapter;
                if (adapter != null) {
                    adapter.updateProgress(false, 0, eid, false);
                }
                View view = AvatarActivity.this.circleProgress;
                if (view != null && view.getVisibility() == View.VISIBLE) {
                    AvatarActivity.this.circleProgress.setProgress(0.0F);
                    AvatarActivity.this.circleProgress.startProgressAnimation();
                    AvatarActivity.this.playSoundIdleBtn.setVisibility(View.GONE);
                    AvatarActivity.this.playSoundBtn.setVisibility(View.VISIBLE);
                }
                if (AvatarActivity.this.playSoundBtn.getVisibility() == View.VISIBLE) {
                    AvatarActivity.this.playSoundBtn.playAnimation();
                }
            }

            // Releases audio focus first. When stopTts stored no listener, this is a natural end:
            // recognition may restart and the report is filled as a success with its duration (a
            // begin at 10,000 ms and a completion at 12,500 ms give 2500). When a listener is
            // stored, only the UI is reset.
            @Override
            public void onPlayCompleted(int textCount, long eid) {
                Logit.d(LOG_TAG, "onPlayCompleted");
                AvatarActivity.releaseAudioFocusStatic(AvatarActivity.this);
                AvatarActivity activity = AvatarActivity.this;
                if (activity.ttsOnEndListener == null) {
                    AvatarActivity.recordAfterTtsStatic(activity);
                    AvatarActivity.this.ttsEndEntity.setReason("0");
                    AvatarActivity.this.ttsEndEntity.setErrorCode(0);
                    AvatarActivity.this.ttsEndEntity.setResult("succ");
                    AvatarActivity.this.ttsEndEntity.setInterruptType("auto");
                    AvatarActivity activity1 = AvatarActivity.this;
                    // The duration is written only if onPlayBegin recorded a start; a value of 0
                    // means there is no valid start to measure from.
                    if (activity1.ttsStartTime > 0L) {
                        activity1.ttsEndEntity.setDuration(SystemClock.elapsedRealtime() - AvatarActivity.this.ttsStartTime);
                        AvatarActivity.this.ttsStartTime = 0L;
                    }
                }
                VoiceMsgRecyclerAdapter adapter = AvatarActivity.this.msgAdapter;
                if (adapter != null) {
                    adapter.updateProgress(true, 100, eid, false);
                }
                if (AvatarActivity.this.playSoundBtn.getVisibility() == View.VISIBLE) {
                    AvatarActivity.this.playSoundBtn.cancelAnimation();
                    AvatarActivity.this.playSoundBtn.setVisibility(View.GONE);
                    AvatarActivity.this.circleProgress.setVisibility(View.GONE);
                    AvatarActivity.this.playSoundIdleBtn.setVisibility(View.VISIBLE);
                }
                // Show the sign text that was held back while the TTS was speaking
                AvatarActivity activity1 = AvatarActivity.this;
                Logit.d(LOG_TAG, "updateCameraText mTempSignRecognizeText: " + activity1.tempSignRecognizeText);
                if (activity1.signLanguageTempText.getVisibility() == View.VISIBLE) {
                    activity1.onSignRecognizeResult(activity1.signLanguageTempText.getText().toString(), activity1.tempSignFinalStatus);
                    activity1.signLanguageTempText.setText(null);
                    activity1.signLanguageTempText.setVisibility(View.GONE);
                    activity1.signLanguageDivider.setVisibility(View.GONE);
                    activity1.tempSignRecognizeText = null;
                    activity1.tempSignFinalStatus = 0;
                    activity1.tempSignTextReplace = false;
                }
            }

            // Forwards every progress value to the row that is currently playing.
            @Override
            public void onPlayProgress(int totalSaid, long msgId, int progress, int length, int leftTime) {
                Logit.d(LOG_TAG, "onPlayProgress: " + progress);
                VoiceMsgRecyclerAdapter adapter = AvatarActivity.this.msgAdapter;
                if (adapter != null) {
                    adapter.updateProgress(false, progress, msgId, false);
                }
            }
        };
        backRecordingAppName = "";
        listenerExitEntity = null;
        longClickMsg = null;
        msgPopupController = null;
        needScrollOnStart = false;
        msgObserver = null;
        isFirstFocus = true;
        isFirstStart = true;
    }

    public static void scrollAfterInputAnim(AvatarActivity activity) {
        activity.scrollToBottom();
    }

    public static void hideSloganViewStatic(AvatarActivity activity) {
        activity.hideSloganView();
    }

    public static void hideHumanFrameStatic(AvatarActivity activity) {
        activity.hideHumanFrame();
    }

    public static void resetMsgTextHelperStatic(AvatarActivity activity) {
        activity.resetMsgTextHelper();
    }

    public static void releaseAudioFocusStatic(AvatarActivity activity) {
        activity.abandonAudioFocus2();
    }

    /**
     * Switches to mode 2: a camera preview on top and the avatar shrunk into the remaining height.
     * It reports the mode being left, reopens the camera in non-fullscreen preview, connects the
     * socket, clears sign text and play buttons, and shows the human frame with its failure text
     * until a frame-check hint arrives.
     */
    public final void enterCommunicateStatus() {
        Logit.d(LOG_TAG, "enterCommunicateStatus, last status: " + lastStatus);
        // On first use this opens the video guide after 350 ms and stores mode 2 so that onStart
        // comes back here; the mode switch below runs either way.
        if (checkStartVideoGuideActivity(1)) {
            Logit.d(LOG_TAG, "first show video guide activity");
        }
        canShowHumanFrameText = true;
        // Leaving main mode reports one event. Leaving full-screen mode reports the pair that
        // every camera exit reports.
        if (lastStatus == 1) {
            VCodeReportUtil.getInstance().reportTraceEvent(2, "A678|10035", null, FlavorUtil.isFlavorVivo());
        } else if (lastStatus == 3) {
            CameraUtil.getInstance().reportData("A678|10036");
            CameraUtil.getInstance().reportData("A678|10037");
        }
        lastStatus = 2;
        // The camera is disconnected and set to non-fullscreen preview before it is opened again
        // below.
        CameraUtil.getInstance().disconnectCamera();
        CameraUtil.getInstance().setFullScreenPreview(false);
        CameraUtil.getInstance().connectWebsocket();
        Logit.d(LOG_TAG, "mCameraSurface: " + this.cameraSurface.isAvailable());
        // The camera is opened here only when the surface is available. The preview height is the
        // surface width times the preview ratio; for example, width 1080 and ratio 1.5 give 1620.
        if (this.cameraSurface.isAvailable()) {
            CameraUtil instance = CameraUtil.getInstance();
            AutoFitTextureView surface = this.cameraSurface;
            instance.initCamera2(surface, this, surface.getWidth(), (int) (this.cameraSurface.getWidth() * NetParams.CAMERA_PREVIEW_SURFACE_RATIO));
        }
        resetMsgTextHelper();
        Toast toast = hintToast;
        if (toast != null) {
            toast.cancel();
        }
        signRecognizeText = null;
        // A live avatar stays on the surface; otherwise the default image takes its place.
        if (isAvatarActive) {
            avatarSurfaceView.setVisibility(View.VISIBLE);
        } else {
            showAvatarIdleStatus();
        }
        msgControllerAreaGroup.setVisibility(View.GONE);
        this.cameraSurface.setVisibility(View.VISIBLE);
        Logit.d(LOG_TAG, "mCameraSurface width: " + this.cameraSurface.getWidth() + ", height: " + this.cameraSurface.getHeight());
        // Resizes the preview to width times ratio only after layout has given it a width, and
        // only when its height is not equal to its width.
        if (this.cameraSurface.getWidth() != 0 && this.cameraSurface.getHeight() != this.cameraSurface.getWidth()) {
            ViewGroup.LayoutParams layoutParams = this.cameraSurface.getLayoutParams();
            layoutParams.height = (int) (this.cameraSurface.getWidth() * NetParams.CAMERA_PREVIEW_SURFACE_RATIO);
            Logit.d(LOG_TAG, "new mCameraSurface width: " + this.cameraSurface.getWidth() + ", height: " + ((int) (this.cameraSurface.getWidth() * NetParams.CAMERA_PREVIEW_SURFACE_RATIO)));
            this.cameraSurface.setLayoutParams(layoutParams);
        }
        showHumanFrame(true);
        fullscreenHumanFrame.setVisibility(View.GONE);
        fullscreenSignLanguageTips.setVisibility(View.GONE);
        avatarAsrTextBg.setVisibility(View.GONE);
        // If recognition is running, the avatar-area record animation and the ASR caption stay
        // visible in camera mode.
        if (isRecording) {
            avatarRecordView.setVisibility(View.VISIBLE);
            avatarRecordView.startRecognizeAnimation();
            avatarText.setVisibility(View.VISIBLE);
            avatarAsrTextBg.setVisibility(View.VISIBLE);
        }
        cameraTextBg.setVisibility(View.GONE);
        signLanguageText.setText(null);
        signLanguageText.setVisibility(View.GONE);
        signLanguageTempText.setText(null);
        signLanguageTempText.setVisibility(View.GONE);
        signLanguageDivider.setVisibility(View.GONE);
        playSoundIdleBtn.setVisibility(View.GONE);
        playSoundBtn.setVisibility(View.GONE);
        circleProgress.setVisibility(View.GONE);
        circleProgress.setProgress(0.0F);
        cameraBtnGroup.setVisibility(View.VISIBLE);
        fullscreenCameraBtnGroup.setVisibility(View.GONE);
        // The camera-mode avatar height is what remains of the root after the preview. Example:
        // root 1080 x 2400 and ratio 1.5 give a 1620 preview and a height of 780; a raw height of
        // 600 gives scale 1.3 and translation (780 - 600) / 2 = 90, which keeps the centre-scaled
        // view inside the area.
        int rawHeight = getResources().getDimensionPixelSize(R.dimen.hear_avatar_height_new);
        int height = rootView.getHeight() - (int) (rootView.getWidth() * NetParams.CAMERA_PREVIEW_SURFACE_RATIO);
        // The divisor is the main-mode avatar height from the dimension value, and it must be
        // non-zero here.
        avatarScale = (float) height / rawHeight;
        avatarTranslationY = (height - rawHeight) / 2.0F;
        Logit.d(LOG_TAG, "avatarCameraModeHeight: " + height + ", rawAvatarHeight: " + rawHeight + ", scale: " + avatarScale + ", tranY: " + avatarTranslationY);
        Logit.d(LOG_TAG, "mAvatarSurfaceView: " + avatarSurfaceView.getVisibility() + ", mAvatarDefaultImg: " + avatarDefaultImg.getVisibility());
        // At scale 1 the avatar views are left unchanged.
        if (avatarScale != 1.0F) {
            if (isAvatarActive) {
                avatarSurfaceView.setScaleX(avatarScale);
                avatarSurfaceView.setScaleY(avatarScale);
                avatarSurfaceView.setTranslationY(avatarTranslationY);
                avatarSurfaceView.setVisibility(View.VISIBLE);
            } else {
                avatarDefaultImg.setScaleX(avatarScale);
                avatarDefaultImg.setScaleY(avatarScale);
                avatarDefaultImg.setTranslationY(avatarTranslationY);
                avatarDefaultImg.setVisibility(View.VISIBLE);
            }
        }
        Logit.d(LOG_TAG, "mAvatarSurfaceView scale" + avatarSurfaceView.getScaleX() + ", tran: " + avatarSurfaceView.getTranslationY());
        ViewGroup.LayoutParams layoutParams = avatarViewArea.getLayoutParams();
        layoutParams.height = height;
        // avatarHeight now holds the camera-mode height.
        avatarHeight = height;
        avatarViewArea.setLayoutParams(layoutParams);
    }

    /**
     * Switches to mode 3: the preview fills the root, the avatar and message areas are hidden, and
     * the full-screen buttons and frame are shown. A running recognition is stopped with auto-exit
     * code 6 and a long toast gives the reason. The toast is kept in hintToast so that later mode
     * changes can cancel it.
     */
    public final void enterFullScreenCameraMode() {
        Logit.d(LOG_TAG, "enterFullScreenCameraMode, last status: " + lastStatus);
        canShowHumanFrameText = true;
        if (lastStatus == 2) {
            CameraUtil.getInstance().reportData("A678|10036");
            CameraUtil.getInstance().reportData("A678|10037");
        }
        lastStatus = 3;
        CameraUtil.getInstance().disconnectCamera();
        CameraUtil.getInstance().setFullScreenPreview(true);
        // The camera is reopened at the root view's full width and height.
        CameraUtil.getInstance().initCamera2(cameraSurface, this, rootView.getWidth(), rootView.getHeight());
        ToastUtils.hideToast();
        hideHumanFrame();
        signLanguageTips.setVisibility(View.GONE);
        cameraSurface.setVisibility(View.VISIBLE);
        if (cameraSurface.getWidth() != 0) {
            ViewGroup.LayoutParams layoutParams = cameraSurface.getLayoutParams();
            // -1 is MATCH_PARENT, so once laid out the preview fills its parent.
            layoutParams.height = -1;
            cameraSurface.setLayoutParams(layoutParams);
        }
        // INVISIBLE rather than GONE keeps the avatar area's space in the layout.
        avatarAreaGroup.setVisibility(View.INVISIBLE);
        msgControllerAreaGroup.setVisibility(View.GONE);
        Logit.d(LOG_TAG, "mCameraSurface width: " + cameraSurface.getWidth() + ", height: " + cameraSurface.getHeight());
        Logit.d(LOG_TAG, "isRecording: " + isRecording);
        if (isRecording) {
            stopRecognizeWithReason("\u81ea\u52a8\u9000\u51fa", "6");
            hintToast = Toast.makeText(this, getString(R.string.hear_avatar_stop_recognize_due_to_fullscreen), Toast.LENGTH_LONG);
            hintToast.show();
            fullscreenHumanFrameCheckText.setVisibility(View.VISIBLE);
        } else {
            fullscreenHumanFrameCheckText.setVisibility(View.VISIBLE);
        }
        showHumanFrame(true);
        fullscreenCameraBtnGroup.setVisibility(View.VISIBLE);
        cameraBtnGroup.setVisibility(View.GONE);
    }

    /**
     * Returns to mode 1 from any mode, and also serves as the initial layout step from onCreate,
     * privacy init and first focus. It reports a camera exit when leaving mode 2 or 3, disconnects
     * the camera, cancels toasts and the play animation, restores the avatar to full size and the
     * dimension height, and brings back the message and bottom controls.
     */
    public final void enterMainStatus() {
        Logit.d(LOG_TAG, "enterMainStatus, last status: " + lastStatus);
        if (lastStatus == 2 || lastStatus == 3) {
            CameraUtil.getInstance().reportData("A678|10036");
            CameraUtil.getInstance().reportData("A678|10037");
        }
        lastStatus = 1;
        cameraGroup.setVisibility(View.GONE);
        CameraUtil.getInstance().disconnectCamera();
        if (playSoundBtn.isAnimating()) {
            playSoundBtn.cancelAnimation();
        }
        ToastUtils.hideToast();
        Toast toast = hintToast;
        if (toast != null) {
            toast.cancel();
        }
        avatarScale = 1.0F;
        avatarTranslationY = 0.0F;
        if (isAvatarActive) {
            avatarSurfaceView.setScaleX(1.0F);
            avatarSurfaceView.setScaleY(1.0F);
            avatarSurfaceView.setTranslationY(0.0F);
            avatarSurfaceView.setVisibility(View.VISIBLE);
        } else {
            showAvatarIdleStatus();
        }
        avatarViewArea.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams layoutParams = avatarViewArea.getLayoutParams();
        layoutParams.height = getResources().getDimensionPixelSize(R.dimen.hear_avatar_height_new);
        avatarHeight = getResources().getDimensionPixelSize(R.dimen.hear_avatar_height_new);
        avatarViewArea.setLayoutParams(layoutParams);
        avatarAsrTextBg.setVisibility(View.GONE);
        avatarText.setText(null);
        avatarText.setVisibility(View.GONE);
        avatarRecordView.stopRecognizeAnimation();
        avatarRecordView.setVisibility(View.GONE);
        settingsImg.setVisibility(View.VISIBLE);
        msgControllerAreaGroup.setVisibility(View.VISIBLE);
        bottomControllerGroup.setVisibility(View.VISIBLE);
        Logit.d(LOG_TAG, "getVisibility: " + recordIconView.getVisibility() + ", isRecording: " + isRecording);
        // Record-icon state 3 is the state startRecognize sets; it is restored here only for a
        // running session.
        if (recordIconView.getVisibility() == View.VISIBLE && isRecording) {
            recordIconView.setRecordState(3, false);
        }
    }

    /**
     * Looks up the holder at an adapter position. Any exception is logged and treated as no
     * holder, so callers get null in that case as well.
     */
    @Override
    public RecyclerView.ViewHolder getCurrentView(int position) {
        RecyclerView.ViewHolder holder;
        try {
            holder = msgRecycler.findViewHolderForAdapterPosition(position);
        } catch (Exception e) {
            Logit.e(LOG_TAG, "error is ", e);
            holder = null;
        }
        return holder;
    }

    /**
     * Report object filled by the speech callbacks; it is null until privacy initialization has
     * run.
     */
    @Override
    public TtsEndEntity getTtsEndEntity() {
        return ttsEndEntity;
    }

    /**
     * Cancels the repeating corner animation before hiding the frame, so it does not keep running
     * on a hidden view. showHumanFrame starts it again.
     */
    public final void hideHumanFrame() {
        Logit.d(LOG_TAG, "hideHumanFrame");
        if (humanFrame != null) {
            ValueAnimator animator = humanFrameScaleAnimator;
            if (animator != null && animator.isRunning()) {
                humanFrameScaleAnimator.cancel();
            }
            humanFrame.setVisibility(View.GONE);
        }
    }

    /**
     * Fades the splash out over 300 ms and hides it when the fade ends or is cancelled. Nothing
     * happens if the splash is already hidden or fading; isSloganHiding tracks the fade from its
     * start.
     */
    public final void hideSloganView() {
        Logit.d(LOG_TAG, "hideSloganView");
        View view = this.splashView;
        if (view != null && view.getVisibility() == View.VISIBLE && !isSloganHiding) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(this.splashView, "alpha", new float[]{1.0F, 0.0F});
            animator.setDuration(300L);
            animator.setInterpolator(pathInterpolator);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    AvatarActivity.this.isSloganHiding = false;
                    AvatarActivity.this.splashView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationEnd(Animator animation, boolean isReverse) {
                    super.onAnimationEnd(animation, isReverse);
                    AvatarActivity.this.isSloganHiding = false;
                    AvatarActivity.this.splashView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationStart(Animator animation, boolean isReverse) {
                    super.onAnimationStart(animation, isReverse);
                    AvatarActivity.this.isSloganHiding = true;
                }
            });
            animator.start();
        }
    }

    /**
     * Starts everything that needs consent: the socket, the camera, the recording callback and the
     * two report entities. It is called on agreement, and from onCreate and onNewIntent when
     * consent already exists. The recording callback is registered only once, but both entities
     * are replaced on every call.
     */
    public final void initializeAfterUserPrivacyConfirm() {
        Logit.d(LOG_TAG, "initializeAfterUserPrivacyConfirm");
        WebrtcUtil.getInstance().connectWebsocket(avatarSurfaceView);
        CameraUtil.getInstance().initialize(this);
        if (recordingCallback == null) {
            recordingCallback = new AvatarRecordingCallback(this);
            getAppAudioManager().registerAudioRecordingCallback(recordingCallback, null);
        }
        ttsEndEntity = new TtsEndEntity();
        listenerExitEntity = new ListenerExitEntity();
        enterMainStatus();
    }

    /**
     * The network counts as valid only if the connection type is not 0 and the status check also
     * passes.
     */
    public final boolean isNetValid() {
        return NetworkClass.getConnectionType(BaseApplication.getAppContext()) != 0 && NetworkClass.isNetworkStatusValid();
    }

    /**
     * Called before a typed message is sent. An active recognition is stopped with code 6 and
     * marked pending, so it can resume after that message's speech.
     */
    @Override
    public void msgBeforeSend() {
        ListenerVoiceController controller = this.voiceController;
        if (controller != null && !controller.isRecognizeIdle()) {
            recordAfterTtsPending = true;
            stopRecognizeWithReason("\u81ea\u52a8\u9000\u51fa", "6");
        }
    }

    /**
     * Common end of a session for both the end and the error events. It sets the icon to state 1
     * and computes the listening duration from the start time set by the start event: a start at
     * 1,000 and an end at 61,000 give 60,000 ms. It then clears the start time, releases focus and
     * removes the playback watch. A zero start time leaves the duration unchanged.
     */
    public final void finishRecognize() {
        AvatarRecordIconView iconView = this.recordIconView;
        if (iconView != null) {
            iconView.setRecordState(1, false);
        }
        if (listenerExitEntity.getStartTime() > 0L) {
            listenerExitEntity.setDuration(System.currentTimeMillis() - listenerExitEntity.getStartTime());
        }
        listenerExitEntity.setStartTime(0L);
        abandonAudioFocus2();
        clearPendingCallbacks();
    }

    /**
     * Back first closes common-words editing, then leaves camera mode 2 or 3 for main mode, and
     * only in main mode finishes the screen as usual.
     */
    @Override
    public void onBackPressed() {
        if (voiceMsgEditView.isCommonWordsMode()) {
            onManagerCommonWord();
            return;
        }
        if (lastStatus != 2 && lastStatus != 3) {
            super.onBackPressed();
            return;
        }
        enterMainStatus();
    }

    /**
     * Handles every button on the screen plus the copy and delete entries of the message popup.
     * Settings opens without consent. Every other click goes through checkShowPrivacyDialog, which
     * shows the dialog and returns false until consent is given; agreeing then replays the click.
     */
    @Override
    public void onClick(View view) {
        Logit.d(LOG_TAG, "onClick");
        int id = view.getId();
        if (id == R.id.settings_img) {
            Logit.d(LOG_TAG, "on settings btn click");
            isStartingOtherActivity = true;
            enterMainStatus();
            startActivity(new Intent(this, AccessibilitySettingsActivity.class));
        } else if (!checkShowPrivacyDialog(true, view)) {
            return;
        }
        // Keyboard mode hides the bottom controls and shows the input's own record animation only
        // while recognition runs.
        if (id == R.id.keyboard_btn) {
            Logit.d(LOG_TAG, "on keyboard btn click");
            KeyboardHelper helper = this.keyboardHelper;
            if (helper != null) {
                helper.resetIsShown();
            }
            bottomControllerGroup.setVisibility(View.GONE);
            voiceMsgEditView.enterVoiceMsgEditView();
            if (isRecording) {
                inputRecordView.setVisibility(View.VISIBLE);
                inputRecordView.startRecognizeAnimation();
            } else {
                inputRecordView.stopRecognizeAnimation();
                inputRecordView.setVisibility(View.GONE);
            }
            VCodeReportUtil.getInstance().reportTraceEvent(2, "A678|10040", null, FlavorUtil.isFlavorVivo());
        } else if (id == R.id.hear_btn) {
            Logit.d(LOG_TAG, "on hear btn click");
            if (!PermissionUtil.hasRecordingPermission()) {
                requestPermissions(new String[]{"android.permission.RECORD_AUDIO"}, PERMISSION_RECORD_CODE);
            } else if (isRecording) {
                stopRecognizeWithReason("\u624b\u52a8\u9000\u51fa", "");
            } else {
                startRecognize();
            }
        } else if (id == R.id.sign_language_btn) {
            Logit.d(LOG_TAG, "on sign btn click");
            if (!PermissionUtil.hasCameraPermission()) {
                requestPermissions(new String[]{"android.permission.CAMERA"}, PERMISSION_CAMERA_COMMUNICATION_CODE);
            } else {
                enterCommunicateStatus();
            }
        } else if (id == R.id.exit_fullscreen_btn_fullscreen) {
            Logit.d(LOG_TAG, "on exit full btn click");
            if (!PermissionUtil.hasCameraPermission()) {
                requestPermissions(new String[]{"android.permission.CAMERA"}, PERMISSION_CAMERA_COMMUNICATION_CODE);
            } else {
                enterCommunicateStatus();
            }
        } else if (id == R.id.exit_camera_btn || id == R.id.exit_camera_btn_fullscreen) {
            Logit.d(LOG_TAG, "on exit camera btn click");
            enterMainStatus();
        } else if (id == R.id.reverse_camera_btn || id == R.id.reverse_camera_btn_fullscreen) {
            Logit.d(LOG_TAG, "on reverse camera btn click");
            // Debounce: a tap takes effect only if more than 1000 ms passed since the previous
            // tap, and every tap updates that time. The first tap always acts because the previous
            // time starts at 0; taps at 0, 800 and 1600 ms act only on the first, since each later
            // gap is 800 ms.
            reverseClickTime = System.currentTimeMillis();
            if (Math.abs(reverseClickTime - lastReverseClickTime) > 1000L) {
                canShowHumanFrameText = true;
                showHumanFrame(false);
                CameraUtil.getInstance().converseCamera();
                ToastUtils.hideToast();
                Toast toast = hintToast;
                if (toast != null) {
                    toast.cancel();
                }
            }
            lastReverseClickTime = System.currentTimeMillis();
        } else if (id == R.id.video_guide_btn) {
            checkStartVideoGuideActivity(2);
        } else if (id == R.id.video_guide_btn_fullscreen) {
            checkStartVideoGuideActivity(3);
        } else if (id == R.id.expand_fullscreen_btn) {
            Logit.d(LOG_TAG, "on expand fullscreen btn click");
            enterFullScreenCameraMode();
        } else if (id == R.id.play_sound_btn || id == R.id.play_sound_idle_btn) {
            Logit.d(LOG_TAG, "on play sound btn click");
            if (!TextUtils.isEmpty(signRecognizeText)) {
                playSoundIdleBtn.setVisibility(View.GONE);
                playSoundBtn.setVisibility(View.VISIBLE);
                circleProgress.setVisibility(View.VISIBLE);
                playTts(signRecognizeText, -1L);
                circleProgress.setProgress(0.0F);
            }
        } else if (id == R.id.copy_msg) {
            resetMsgTextHelper();
            VoiceMsgRecyclerAdapter adapter = this.msgAdapter;
            if (adapter != null && !TextUtils.isEmpty(adapter.getSelectContent())) {
                CopyAndNoteUtil.copyToClipBoard(this.msgAdapter.getSelectContent().toString());
                Toast.makeText(this, getString(R.string.hear_msg_copy_success), Toast.LENGTH_SHORT).show();
            }
            HashMap<String, String> map = new HashMap<>();
            map.put("btn", "copy");
            VCodeReportUtil.getInstance().reportTraceEvent(2, "A678|10045", map, FlavorUtil.isFlavorVivo());
        } else if (id == R.id.del_msg) {
            resetMsgTextHelper();
            if (deleteConfirmDialog == null) {
                deleteConfirmDialog = DialogUtils.createNewConfirmDialog(this, getString(R.string.hear_confirm_dialog_msg_hint), "", 0, FlavorUtil.isFlavorVivo(), new DeleteMsgDialogListener(this));
            }
            deleteConfirmDialog.show();
            HashMap<String, String> map = new HashMap<>();
            map.put("btn", "delete");
            VCodeReportUtil.getInstance().reportTraceEvent(2, "A678|10045", map, FlavorUtil.isFlavorVivo());
        }
    }

    /**
     * Binds views and wires listeners, then puts the screen into main mode before any gate runs.
     * The consent chain afterwards short-circuits: a missing privacy-screen flag or first-guide
     * flag opens that screen and finishes this one. initializeAfterUserPrivacyConfirm runs here
     * only with both flags and stored consent.
     */
    @Override
    public void onCreate(Bundle bundle) {
        Logit.d(LOG_TAG, "onCreate");
        super.onCreate(bundle);
        setContentView(R.layout.hear_activity_avatar);
        WebrtcUtil.getInstance().init(this, this);
        Window window = getWindow();
        // Content is laid out behind a transparent status bar, so the settings icon is pushed down
        // by the status bar height to stay clear of it.
        window.getDecorView().setSystemUiVisibility(1280);
        window.addFlags(Integer.MIN_VALUE);
        window.setStatusBarColor(0);
        View decorView = getWindow().getDecorView();
        int systemUiVisibility = decorView.getSystemUiVisibility();
        // Adds the 0x2000 visibility bit only when it is not already set.
        if ((systemUiVisibility & 0x2000) != 8192) {
            decorView.setSystemUiVisibility(systemUiVisibility | 0x2000);
        }
        View settingsView = findViewById(R.id.settings_img);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) settingsView.getLayoutParams();
        layoutParams.topMargin = DensityUtils.getStatusHeight(this);
        settingsView.setLayoutParams(layoutParams);
        rootView = (ConstraintLayout) findViewById(R.id.root_view);
        splashView = findViewById(R.id.splash_view);
        avatarAreaGroup = (Group) findViewById(R.id.avatar_area_group);
        (settingsImg = (ImageView) findViewById(R.id.settings_img)).setOnClickListener(this);
        (avatarSurfaceView = (MySurfaceViewRender) findViewById(R.id.avatar_view)).setKeepScreenOn(true);
        avatarSurfaceView.setBackgroundColor(Color.argb(0, 0, 0, 0));
        avatarDefaultImg = (ImageView) findViewById(R.id.avatar_default_img);
        avatarViewArea = findViewById(R.id.avatar_view_area);
        (avatarText = (TextView) findViewById(R.id.avatar_text)).setMaxLines(2);
        this.avatarAsrTextBg = findViewById(R.id.avatar_asr_text_bg);
        avatarRecordView = (AvatarRecordView) findViewById(R.id.avatar_record_view);
        cameraControllerGroup = (Group) findViewById(R.id.camera_controller_group);
        cameraBtnGroup = (Group) findViewById(R.id.camera_btn_group);
        fullscreenCameraBtnGroup = (Group) findViewById(R.id.camera_fullscreen_btn_group);
        (exitCameraBtn = (ImageView) findViewById(R.id.exit_camera_btn)).setOnClickListener(this);
        (reverseCameraBtn = (ImageView) findViewById(R.id.reverse_camera_btn)).setOnClickListener(this);
        (expandFullscreenBtn = (ImageView) findViewById(R.id.expand_fullscreen_btn)).setOnClickListener(this);
        (fullscreenExitCameraBtn = (ImageView) findViewById(R.id.exit_camera_btn_fullscreen)).setOnClickListener(this);
        (fullscreenReverseCameraBtn = (ImageView) findViewById(R.id.reverse_camera_btn_fullscreen)).setOnClickListener(this);
        (videoGuideBtn = (ImageView) findViewById(R.id.video_guide_btn)).setOnClickListener(this);
        (fullscreenVideoGuideBtn = (ImageView) findViewById(R.id.video_guide_btn_fullscreen)).setOnClickListener(this);
        (exitFullscreenBtn = (ImageView) findViewById(R.id.exit_fullscreen_btn_fullscreen)).setOnClickListener(this);
        (playSoundIdleBtn = findViewById(R.id.play_sound_idle_btn)).setOnClickListener(this);
        (playSoundBtn = (LottieAnimationView) findViewById(R.id.play_sound_btn)).setOnClickListener(this);
        circleProgress = (CircleProgress) findViewById(R.id.circle_progress_bar);
        (signLanguageText = (TextView) findViewById(R.id.sign_language_text)).setMaxLines(2);
        cameraTextBg = findViewById(R.id.camera_text_bg);
        signLanguageTips = findViewById(R.id.sign_language_tips);
        fullscreenSignLanguageTips = findViewById(R.id.sign_language_tips_fullscreen);
        signLanguageDivider = findViewById(R.id.sign_language_divider);
        (signLanguageTempText = (TextView) findViewById(R.id.sign_language_text_temp)).setMaxLines(2);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        humanCornerFrame = (humanFrame = findViewById(R.id.camera_human_frame)).findViewById(R.id.human_corner_frame);
        humanFrameSuccessBg = humanFrame.findViewById(R.id.human_frame_success_background);
        humanFrameCheckText = (TextView) humanFrame.findViewById(R.id.human_frame_check_text);
        fullscreenHumanCornerFrame = (fullscreenHumanFrame = findViewById(R.id.camera_human_frame_fullscreen)).findViewById(R.id.human_corner_frame_fullscreen);
        fullscreenHumanFrameSuccessBg = fullscreenHumanFrame.findViewById(R.id.human_frame_success_background_fullscreen);
        fullscreenHumanFrameCheckText = (TextView) findViewById(R.id.human_frame_check_text_fullscreen);
        msgControllerAreaGroup = (Group) findViewById(R.id.msg_controller_area_group);
        cameraGroup = (Group) findViewById(R.id.camera_controller_group);
        CameraUtil.getInstance().initialize(this);
        (cameraSurface = (AutoFitTextureView) findViewById(R.id.camera_view)).setKeepScreenOn(true);
        cameraSurface.setSurfaceTextureListener(new CameraSurfaceTextureListener(this));
        // On ROM 13 a styling method is looked up by reflection and any failure is ignored; on
        // other ROMs an animated indeterminate drawable gets an animation callback.
        if (RomVersionUtil.isRom13()) {
            try {
                progressBar.getClass().getDeclaredMethod("setVigourStyle", boolean.class).invoke(progressBar, true);
            } catch (Exception e) {
            }
        } else {
            Drawable indeterminateDrawable = progressBar.getIndeterminateDrawable();
            if (indeterminateDrawable instanceof Animatable2) {
                Animatable2 animatable = (Animatable2) indeterminateDrawable;
                animatable.registerAnimationCallback(new ProgressAnimationCallback(this, animatable));
            }
        }
        Intent intent = getIntent();
        // A caller can skip the slogan by passing hide_slogan with the string value 'true'.
        if (intent != null && "true".equals(intent.getStringExtra("hide_slogan"))) {
            hideSloganView();
        }
        // The handler is created before the adapter and the content observer, because both are
        // given it.
        mainHandler = new AvatarMainHandler(this, getMainLooper());
        (refreshLayout = (SwipeRefreshLayout) findViewById(R.id.voice_msg_refresh_layout)).setColorSchemeResources(R.color.hear_arrow_color);
        refreshLayout.setOnRefreshListener(() -> refreshHistory(refreshLayout, false));
        this.msgRecycler = (RecyclerView) findViewById(R.id.voice_msg_recycler);
        msgAdapter = new VoiceMsgRecyclerAdapter(this, mainHandler);
        // Message font size from preferences, defaulting to 20.
        int intValue = (Integer) SPUtils.get("hear_font_size", Integer.valueOf(20));
        msgAdapter.setFontSize(intValue);
        LinearLayoutManager manager = this.layoutManager = new LinearLayoutManager(this);
        this.msgRecycler.setLayoutManager(manager);
        RecyclerView recycler = this.msgRecycler;
        if (itemDecoration == null) {
            Rect rect = new Rect();
            rect.top = DensityUtils.dp2px(BaseApplication.getAppContext(), 20.0F);
            itemDecoration = new DividerItemDecoration(rect, 0);
        }
        recycler.addItemDecoration(itemDecoration);
        this.msgRecycler.setAdapter(msgAdapter);
        // With no item animator, in-place updates of streaming ASR text redraw without change
        // animations.
        this.msgRecycler.setItemAnimator(null);
        this.msgRecycler.setOnTouchListener(new MsgRecyclerTouchListener(this));
        findViewById(R.id.bottom_layout);
        bottomControllerGroup = (Group) findViewById(R.id.bottom_controller_group);
        (signLanguageBtn = (ImageView) findViewById(R.id.sign_language_btn)).setOnClickListener(this);
        (keyboardBtn = (ImageView) findViewById(R.id.keyboard_btn)).setOnClickListener(this);
        ImageView hearBtn = (ImageView) findViewById(R.id.hear_btn);
        SurfaceAnimView recordSurfaceView = (SurfaceAnimView) findViewById(R.id.record_surface_view);
        (recordIconView = (AvatarRecordIconView) findViewById(R.id.record_icon_view)).setRecordViewListener(new RecordIconViewListener(this));
        NightModeUtil.setForbidNightMode(voiceMsgEditView = (VoiceMsgEditView) findViewById(R.id.keyboard_bar));
        voiceMsgEditView.setCommonWordsVisibilityListener(this);
        (inputRecordView = (AvatarRecordView) findViewById(R.id.input_record_view)).updateViewColor(getColor(R.color.hear_checkbox_part_checked));
        keyboardAnimView = (Space) findViewById(R.id.keyboard_anim_view);
        View commonWordsRecycler = findViewById(R.id.common_words_recycler);
        voiceMsgEditView.initView(commonWordsRecycler, this.msgRecycler, this);
        voiceMsgEditView.registerSendTextListener(this);
        // The keyboard helper is created and registered only once, and the edit view shares the
        // same instance.
        if (keyboardHelper == null) {
            (keyboardHelper = new KeyboardHelper(this, findViewById(R.id.bottom_background), new AvatarKeyboardListener(this))).register();
            voiceMsgEditView.setKeyBoardHelper(keyboardHelper);
        }
        // Main mode is applied before the 2000 ms slogan timer and before the consent gates run.
        enterMainStatus();
        checkHideSlogan(true);
        if (msgObserver == null) {
            MsgContentObserver observer = new MsgContentObserver(this, mainHandler);
            msgObserver = observer;
            AppUtils.registerContentObserver(Constant.UriContent.CONTENT_URI_MSG, observer);
        }
        if (checkStartPrivacyActivity(true) && checkStartFirstGuideActivity(true) && checkShowPrivacyDialog(false, null)) {
            initializeAfterUserPrivacyConfirm();
        }
        // onStart uses isFirstStart to scroll on the first history load, and onWindowFocusChanged
        // uses isFirstFocus to reapply main mode once.
        isFirstStart = true;
        isFirstFocus = true;
        HashMap<String, String> map = new HashMap<>();
        map.put("source", "1");
        VCodeReportUtil.getInstance().reportTraceEvent(2, "A678|10030", map, FlavorUtil.isFlavorVivo());
        // Entry time used for the visit duration that onDestroy reports.
        enterTime = System.currentTimeMillis();
    }

    /**
     * Tears down in this order: socket and camera, recognition with auto-exit code 3, the
     * recognizer, speech, queued handler work, audio focus and the playback watch, the keyboard
     * helper, the recording callback and the message observer. It then reports the time since
     * onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Logit.d(LOG_TAG, "on destroy");
        WebrtcUtil.getInstance().destory();
        CameraUtil.getInstance().destory();
        stopRecognizeWithReason("\u81ea\u52a8\u9000\u51fa", "3");
        ListenerVoiceController controller = this.voiceController;
        if (controller != null) {
            controller.isRecognizeIdle();
            this.voiceController.releaseRecognizeSource();
            this.voiceController.onDestroy();
        }
        // stopTts(null) marks the playing row as finished at 100 before the player is destroyed.
        if (ttsPlayerController != null) {
            stopTts(null);
            ttsPlayerController.destroy();
        }
        Handler handler = this.mainHandler;
        if (handler != null) {
            // removeCallbacksAndMessages(null) drops every pending message and runnable of this
            // handler.
            handler.removeCallbacksAndMessages(null);
        }
        abandonAudioFocus2();
        clearPendingCallbacks();
        KeyboardHelper helper = this.keyboardHelper;
        if (helper != null) {
            helper.unRegister();
            this.keyboardHelper.dismiss();
            this.keyboardHelper.destroy();
            this.keyboardHelper = null;
        }
        if (recordingCallback != null) {
            getAppAudioManager().unregisterAudioRecordingCallback(recordingCallback);
            recordingCallback = null;
        }
        ContentObserver observer = this.msgObserver;
        if (observer != null) {
            AppUtils.unregisterContentObserver(observer);
            this.msgObserver = null;
        }
        this.voiceController = null;
        netChangeReceiver = null;
        HashMap<String, String> map = new HashMap<>();
        map.put("duration", String.valueOf(System.currentTimeMillis() - enterTime));
        VCodeReportUtil.getInstance().reportTraceEvent(2, "A678|10031", map, FlavorUtil.isFlavorVivo());
    }

    /**
     * Shows the copy/delete popup for the pressed view, bounded by the refresh layout's window
     * position and size. It keeps the message from the view's tag for the popup actions; a view
     * without a tag leaves the previous longClickMsg in place.
     */
    @Override
    public void onLongClick(View view, Boolean flag) {
        if (msgPopupController == null) {
            (msgPopupController = new MsgPopupController(this)).setOnClick(this::onClick);
        }
        int[] location = new int[2];
        refreshLayout.getLocationInWindow(location);
        msgPopupController.setmOffsetY(location[1]);
        msgPopupController.setmHeight(refreshLayout.getHeight());
        msgPopupController.setmWidth(refreshLayout.getWidth());
        msgPopupController.showPopTop(view, false, false);
        if (view.getTag() != null) {
            longClickMsg = (HearMessage) view.getTag();
        }
        VCodeReportUtil.getInstance().reportTraceEvent(2, "A678|10044", null, FlavorUtil.isFlavorVivo());
    }

    /**
     * Leaves the edit view, collapses the keyboard spacer at once without animation, and restores
     * the bottom controls and, during a running session, the record icon.
     */
    @Override
    public void onManagerCommonWord() {
        voiceMsgEditView.exitVoiceMsgEditView();
        ViewGroup.LayoutParams layoutParams = keyboardAnimView.getLayoutParams();
        layoutParams.height = 0;
        keyboardAnimView.setLayoutParams(layoutParams);
        bottomControllerGroup.setVisibility(View.VISIBLE);
        Logit.d(LOG_TAG, "onManagerCommonWord visible: " + recordIconView.getVisibility() + ", isRecording: " + isRecording);
        if (recordIconView.getVisibility() == View.VISIBLE && isRecording) {
            recordIconView.setRecordState(3, true);
        }
    }

    /**
     * Without the first-guide flag nothing happens; with it and stored consent, initialization
     * runs again for the new intent.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logit.d(LOG_TAG, "onNewIntent");
        if (!checkStartFirstGuideActivity(false)) {
            return;
        }
        if (checkShowPrivacyDialog(false, null)) {
            initializeAfterUserPrivacyConfirm();
        }
    }

    /**
     * Returns the input to its resting layout: scrolls, animates the spacer from its current
     * height to 0, leaves edit mode and shows the bottom controls.
     */
    @Override
    public void onPause() {
        super.onPause();
        scrollToBottom();
        animateInputHeight(false, getKeyboardHeight());
        voiceMsgEditView.exitVoiceMsgEditView();
        bottomControllerGroup.setVisibility(View.VISIBLE);
    }

    /**
     * Reads only the first permission and result of each request. When
     * PermissionUtil.handlePermissionResult returns true, a dialog offers the app's system
     * settings page. Separately, a granted camera request enters mode 2 and a granted recording
     * request starts recognition.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissions != null && permissions.length > 0) {
            Logit.d(LOG_TAG, "onRequestPermissionsResult requestCode: " + requestCode + ", permissions: " + permissions[0] + ", grantResults: " + grantResults[0]);
            if (PermissionUtil.handlePermissionResult(requestCode, permissions[0], grantResults[0])) {
                String permission = permissions[0];
                Logit.d(LOG_TAG, "showUserConfirmDialog");
                String permissionName = PermissionUtil.getPermissionName(permission);
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.SlideDialogTheme);
                builder.setMessage(getString(R.string.permission_prohibit_dialog_text, permissionName))
                        .setNegativeButton(getString(R.string.public_cancel), (dialog, which) -> dialog.cancel())
                        .setPositiveButton(getString(R.string.long_press_settings), (dialog, which) -> {
                            Intent intent = new Intent();
                            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                            intent.setData(Uri.parse("package:" + getPackageName()));
                            intent.addFlags(268435456);
                            startActivity(intent);
                        }).setOnDismissListener(dialog -> {
                        });
                (permissionDialog = builder.create()).show();
            }
            // A result of 0 is PackageManager.PERMISSION_GRANTED.
            if (requestCode == PERMISSION_CAMERA_COMMUNICATION_CODE && "android.permission.CAMERA".equals(permissions[0]) && grantResults[0] == 0) {
                enterCommunicateStatus();
            } else if (requestCode == PERMISSION_RECORD_CODE && "android.permission.RECORD_AUDIO".equals(permissions[0]) && grantResults[0] == 0) {
                startRecognize();
            }
        }
    }

    /**
     * Accepts sign-recognition text on any thread and applies it on the UI thread. Empty text, a
     * hidden preview or a visible human frame drop the result. Otherwise there are three cases:
     * while speech plays, the text goes to the temporary line; a final result is shown, spoken and
     * stored as a sent card; a partial result updates the main line.
     */
    @Override
    public void onSignRecognizeResult(String text, int isFinalStatus) {
        Logit.d(LOG_TAG, "onSignRecognizeResult text: " + text + ", isFinalStatus: " + isFinalStatus);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(text) && AvatarActivity.this.cameraSurface.getVisibility() == View.VISIBLE) {
                    if (AvatarActivity.this.humanFrame.getVisibility() != View.VISIBLE && AvatarActivity.this.fullscreenHumanFrame.getVisibility() != View.VISIBLE) {
                        if (AvatarActivity.this.ttsPlayerController != null) {
                            Logit.d(LOG_TAG, "ttsIsSpeaking: " + AvatarActivity.this.ttsPlayerController.ttsIsSpeaking());
                        }
                        BaseTtsPlayerController ttsController = AvatarActivity.this.ttsPlayerController;
                        if (ttsController != null && ttsController.ttsIsSpeaking()) {
                            // While the TTS is speaking, keep the new text in the temporary line
                            AvatarActivity.this.tempSignFinalStatus = isFinalStatus;
                            AvatarActivity.this.signLanguageTempText.setVisibility(View.VISIBLE);
                            AvatarActivity.this.signLanguageDivider.setVisibility(View.VISIBLE);
                            // A final result in the held line is remembered and marked so the next
                            // partial replaces it. A partial replaces after a final and appends
                            // otherwise: final 'A', partial 'B', partial 'C' show 'A', then 'B',
                            // then 'BC'.
                            if (isFinalStatus == 1) {
                                AvatarActivity activity = AvatarActivity.this;
                                activity.tempSignRecognizeText = text;
                                activity.tempSignTextReplace = true;
                                AvatarActivity.this.signLanguageTempText.setText(text);
                            } else {
                                if (AvatarActivity.this.tempSignTextReplace) {
                                    AvatarActivity.this.signLanguageTempText.setText(text);
                                } else {
                                    String current = AvatarActivity.this.signLanguageTempText.getText().toString();
                                    AvatarActivity.this.signLanguageTempText.setText(current + text);
                                }
                                AvatarActivity.this.tempSignTextReplace = false;
                            }
                            AvatarActivity.this.signLanguageTempText.setVisibility(View.VISIBLE);
                            AvatarActivity.this.signLanguageDivider.setVisibility(View.VISIBLE);
                        } else if (isFinalStatus == 1) {
                            AvatarActivity activity = AvatarActivity.this;
                            activity.signRecognizeText = text;
                            activity.signTextReplace = true;
                            AvatarActivity.this.signLanguageText.setText(text);
                            AvatarActivity.this.signLanguageText.setVisibility(View.VISIBLE);
                            AvatarActivity.this.cameraTextBg.setVisibility(View.VISIBLE);
                            AvatarActivity.this.playSoundIdleBtn.setVisibility(View.GONE);
                            AvatarActivity.this.playSoundBtn.setVisibility(View.VISIBLE);
                            AvatarActivity.this.circleProgress.setVisibility(View.VISIBLE);
                            // The progress duration grows with text length as (length - 1) x 190 +
                            // 850 ms; for example, 5 characters give 4 x 190 + 850 = 1610 ms.
                            AvatarActivity.this.circleProgress.setDuration((text.length() - 1) * 190 + 850);
                            AvatarActivity.this.playTts(text, -1L);
                            // playTts runs its checks on the IO pool, so playback starts after
                            // these calls return. The previous speech report is sent and cleared
                            // here, before the new text is stored.
                            AvatarActivity.this.reportTtsEnd();
                            // Passing true sets the card's forbidden-once flag.
                            AvatarActivity.this.sendText(text, true);
                        } else {
                            AvatarActivity.this.signLanguageText.setVisibility(View.VISIBLE);
                            AvatarActivity.this.playSoundIdleBtn.setVisibility(View.GONE);
                            AvatarActivity.this.playSoundBtn.setVisibility(View.GONE);
                            AvatarActivity.this.circleProgress.setVisibility(View.GONE);
                            AvatarActivity.this.circleProgress.setProgress(0.0F);
                            // A partial main-line result replaces the text after a final result
                            // and otherwise appends to what is shown.
                            if (AvatarActivity.this.signTextReplace) {
                                AvatarActivity.this.signLanguageText.setText(text);
                            } else {
                                String current = AvatarActivity.this.signLanguageText.getText().toString();
                                AvatarActivity.this.signLanguageText.setText(current + text);
                            }
                            AvatarActivity.this.cameraTextBg.setVisibility(View.VISIBLE);
                            AvatarActivity.this.signTextReplace = false;
                        }
                        return;
                    }
                    Logit.d(LOG_TAG, "is human frame checking, skip show sign recognize result");
                }
            }
        });
    }

    /**
     * Stops at the privacy-screen and first-guide gates without doing anything. Otherwise it
     * cancels handler messages 9 and 10 and loads history, seeding example messages on the first
     * run. Once consent exists it also registers the system-dialog and network receivers and
     * restores any camera mode saved before a guide screen, then resets that saved mode to 1.
     */
    @Override
    public void onStart() {
        super.onStart();
        Logit.d(LOG_TAG, "onStart");
        Boolean falseValue = false;
        if (!checkStartPrivacyActivity(false)) {
            return;
        }
        if (!checkStartFirstGuideActivity(true)) {
            return;
        }
        Handler handler = this.mainHandler;
        if (handler != null) {
            // Message 9 is the one onStop queues 10 s after leaving; coming back within that time
            // removes it.
            handler.removeMessages(9);
            this.mainHandler.removeMessages(10);
        }
        if (needScrollOnStart) {
            scrollToBottom();
            needScrollOnStart = false;
        }
        // On the first run, examples are stamped one second apart, ending a second before now;
        // three examples get now - 3000, now - 2000 and now - 1000 ms. After
        // ExampleMessagesFunction runs on the IO pool, the flag is saved and history is reloaded.
        if (!(Boolean) SPUtils.get("sp_fresh_guid", falseValue)) {
            String[] stringArray = getResources().getStringArray(R.array.hear_avatar_msg_example_list);
            int length;
            if (stringArray != null) {
                length = stringArray.length;
            } else {
                length = 0;
            }
            ArrayList<HearMessage> list;
            if (length == 0) {
                list = null;
            } else {
                list = new ArrayList<>();
                long startTime = System.currentTimeMillis() - 3000L;
                for (int i = 0; i < length; i++) {
                    HearMessage message = new HearMessage();
                    message.setMsgContent(stringArray[i]);
                    message.setModifyTime(i * 1000 + startTime);
                    message.setExample(true);
                    list.add(message);
                }
            }
            Single.just(list).map(new ExampleMessagesFunction(this)).subscribeOn(ThreadPool.IO()).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
                SPUtils.putApply("sp_fresh_guid", Boolean.valueOf(true));
                refreshHistory(null, false);
            }, this::onExampleMessagesError);
        } else {
            // Later starts reload history and scroll to the bottom only on this instance's first
            // start.
            refreshHistory(null, isFirstStart);
            isFirstStart = false;
        }
        if (checkShowPrivacyDialog(false, null)) {
            if (systemDialogsReceiver == null) {
                systemDialogsReceiver = new SystemDialogsReceiver(this);
                IntentFilter filter = new IntentFilter();
                filter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");
                filter.setPriority(1000);
                registerReceiver(systemDialogsReceiver, filter);
            }
            if (netChangeReceiver == null) {
                netChangeReceiver = new NetworkChangeReceiver(this);
                IntentFilter filter = new IntentFilter();
                filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                registerReceiver(netChangeReceiver, filter);
            }
            // Reset to the main-mode height; a camera mode entered below computes its own height
            // again.
            avatarHeight = getResources().getDimensionPixelSize(R.dimen.hear_avatar_height_new);
            // checkStartVideoGuideActivity stores camera back status 2 or 3 before opening the
            // guide, so coming back restores that camera mode.
            if (CameraUtil.getInstance().getCameraBackStatus() == 2) {
                enterCommunicateStatus();
            } else if (CameraUtil.getInstance().getCameraBackStatus() == 3) {
                enterFullScreenCameraMode();
            }
        }
        // Reset to 1 so the restore above happens once per guide visit.
        CameraUtil.getInstance().setCameraBackStatus(1);
        // The stored privacy-checkbox choice is passed to CameraUtil.setCanSave.
        boolean canSave = (Boolean) SPUtils.get(SP_IMPROVE_CHECK, falseValue);
        CameraUtil.getInstance().setCanSave(canSave);
        isStartingOtherActivity = false;
    }

    /**
     * Maps status codes to handler messages. -1002 shows the idle avatar on the main thread; 1002
     * queues message 11 after 500 ms and restarts the 120 s message-10 timer; 1004 queues message
     * 12; other codes are only logged. Each send removes the pending copy first, so at most one of
     * each message is queued.
     */
    @Override
    public void onStatusChange(int status) {
        Logit.d(LOG_TAG, "onStatusChange: " + status);
        if (status != -1002) {
            if (status != 1002) {
                if (status == 1004) {
                    Handler handler = this.mainHandler;
                    if (handler != null) {
                        handler.removeMessages(12);
                        this.mainHandler.sendEmptyMessage(12);
                    }
                }
            } else {
                Handler handler = this.mainHandler;
                if (handler != null) {
                    handler.removeMessages(11);
                    this.mainHandler.sendEmptyMessageDelayed(11, 500L);
                    this.mainHandler.removeMessages(10);
                    this.mainHandler.sendEmptyMessageDelayed(10, 120000L);
                }
            }
        } else {
            ThreadManager.getInstance().executeOnMainThread(new Runnable() {
                @Override
                public void run() {
                    AvatarActivity.this.showAvatarIdleStatus();
                }
            });
        }
    }

    /**
     * Maps a hint name to a type, then does the UI work on the main thread. 'start' shows the sign
     * tips for the current camera mode unless a human frame is up, 'end' hides them, '401002'
     * updates and shows the human frame while hints are allowed, and '401003' plays the success
     * animation. Unknown names do nothing.
     */
    @Override
    public void onStatusHint(String status, String message) {
        Logit.d(LOG_TAG, "onStatusHint: " + status + ", message: " + message);
        int hintType;
        switch (status) {
            case "end":
                hintType = 1;
                break;
            case "start":
                hintType = 0;
                break;
            case "401002":
                hintType = 2;
                break;
            case "401003":
                hintType = 3;
                break;
            default:
                hintType = -1;
                break;
        }
        if (hintType != 0) {
            if (hintType != 1) {
                if (hintType != 2) {
                    if (hintType == 3) {
                        ThreadManager.getInstance().executeOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                AvatarActivity activity = AvatarActivity.this;
                                // After a success, later frame hints are ignored until a mode
                                // change or a camera reverse sets the flag again.
                                activity.canShowHumanFrameText = false;
                                Logit.d(LOG_TAG, "showHumanFrameSuccess mLastStatus: " + activity.lastStatus);
                                if (activity.lastStatus == 2) {
                                    if (activity.humanFrame.getVisibility() == View.VISIBLE) {
                                        activity.humanFrameSuccessBg.setVisibility(View.VISIBLE);
                                        activity.humanFrameSuccessBg.setAlpha(1.0F);
                                        // Success timing: the background fades in over 333 ms,
                                        // then at 833 ms the background and the frame fade out
                                        // over 400 ms, finishing at 1233 ms, after which
                                        // HumanFrameSuccessListener runs.
                                        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(activity.humanFrameSuccessBg, "alpha", new float[]{0.0F, 1.0F});
                                        fadeIn.setDuration(333L);
                                        fadeIn.setInterpolator(activity.pathInterpolator);
                                        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(activity.humanFrameSuccessBg, "alpha", new float[]{1.0F, 0.0F});
                                        fadeOut.setDuration(400L);
                                        fadeOut.setInterpolator(activity.pathInterpolator);
                                        fadeOut.setStartDelay(833L);
                                        ObjectAnimator frameFadeOut = ObjectAnimator.ofFloat(activity.humanFrame, "alpha", new float[]{1.0F, 0.0F});
                                        frameFadeOut.setDuration(400L);
                                        frameFadeOut.setInterpolator(activity.pathInterpolator);
                                        frameFadeOut.setStartDelay(833L);
                                        AnimatorSet set = new AnimatorSet();
                                        set.addListener(new HumanFrameSuccessListener(activity));
                                        set.playTogether(fadeIn, fadeOut, frameFadeOut);
                                        set.start();
                                    }
                                } else if (activity.lastStatus == 3 && activity.fullscreenHumanFrame.getVisibility() == View.VISIBLE) {
                                    activity.fullscreenHumanFrameSuccessBg.setVisibility(View.VISIBLE);
                                    activity.fullscreenHumanFrameSuccessBg.setAlpha(1.0F);
                                    ObjectAnimator fadeIn = ObjectAnimator.ofFloat(activity.fullscreenHumanFrameSuccessBg, "alpha", new float[]{0.0F, 1.0F});
                                    fadeIn.setDuration(333L);
                                    fadeIn.setInterpolator(activity.pathInterpolator);
                                    ObjectAnimator fadeOut = ObjectAnimator.ofFloat(activity.fullscreenHumanFrameSuccessBg, "alpha", new float[]{1.0F, 0.0F});
                                    fadeOut.setDuration(400L);
                                    fadeOut.setInterpolator(activity.pathInterpolator);
                                    fadeOut.setStartDelay(833L);
                                    ObjectAnimator frameFadeOut = ObjectAnimator.ofFloat(activity.fullscreenHumanFrame, "alpha", new float[]{1.0F, 0.0F});
                                    frameFadeOut.setDuration(400L);
                                    frameFadeOut.setInterpolator(activity.pathInterpolator);
                                    frameFadeOut.setStartDelay(833L);
                                    AnimatorSet set = new AnimatorSet();
                                    set.addListener(new FullscreenHumanFrameSuccessListener(activity));
                                    set.playTogether(fadeIn, fadeOut, frameFadeOut);
                                    set.start();
                                }
                            }
                        });
                    }
                } else {
                    ThreadManager.getInstance().executeOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            Logit.d(LOG_TAG, "canShow: " + AvatarActivity.this.canShowHumanFrameText);
                            if (AvatarActivity.this.canShowHumanFrameText) {
                                if (!TextUtils.isEmpty(message)) {
                                    AvatarActivity.this.updateHumanFrameText(message);
                                }
                                AvatarActivity.this.showHumanFrame(false);
                            }
                        }
                    });
                }
            } else {
                ThreadManager.getInstance().executeOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (AvatarActivity.this.lastStatus == 2) {
                            AvatarActivity.this.signLanguageTips.setVisibility(View.GONE);
                        } else if (AvatarActivity.this.lastStatus == 3) {
                            AvatarActivity.this.fullscreenSignLanguageTips.setVisibility(View.GONE);
                        }
                    }
                });
            }
        } else {
            ThreadManager.getInstance().executeOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (AvatarActivity.this.humanFrame.getVisibility() != View.VISIBLE && AvatarActivity.this.fullscreenHumanFrame.getVisibility() != View.VISIBLE) {
                        if (AvatarActivity.this.lastStatus == 2) {
                            AvatarActivity.this.signLanguageTips.setVisibility(View.VISIBLE);
                        } else if (AvatarActivity.this.lastStatus == 3) {
                            AvatarActivity.this.fullscreenSignLanguageTips.setVisibility(View.VISIBLE);
                        }
                        return;
                    }
                    Logit.d(LOG_TAG, "is human frame checking, skip show sign tips");
                }
            });
        }
    }

    /**
     * Without the privacy-screen flag, nothing is cleaned up. Otherwise it drops the restart
     * flags, dismisses dialogs, unregisters both receivers and hides the slogan. When leaving for
     * something other than this screen's own settings or guide, recognition stops with auto-exit
     * code 3 for screen off, 5 when finishing and 1 otherwise; message 6 is cancelled, message 9
     * is queued for 10 s and the human frame is hidden.
     */
    @Override
    public void onStop() {
        super.onStop();
        Logit.d(LOG_TAG, "onStop");
        boolean screenOff = false;
        if (!checkStartPrivacyActivity(false)) {
            return;
        }
        needRestartRecognize = false;
        recordAfterTtsPending = false;
        AlertDialog dialog = this.privacyDialog;
        if (dialog != null && dialog.isShowing()) {
            this.privacyDialog.dismiss();
        }
        AlertDialog dialog2 = this.permissionDialog;
        if (dialog2 != null && dialog2.isShowing()) {
            this.permissionDialog.dismiss();
        }
        BroadcastReceiver receiver = this.systemDialogsReceiver;
        if (receiver != null) {
            unregisterReceiver(receiver);
            this.systemDialogsReceiver = null;
        }
        BroadcastReceiver receiver2 = this.netChangeReceiver;
        if (receiver2 != null) {
            unregisterReceiver(receiver2);
            this.netChangeReceiver = null;
        }
        hideSloganView();
        Logit.d(LOG_TAG, "isfinishing: " + isFinishing());
        if (!isStartingOtherActivity) {
            // isInteractive returning false means the screen is off.
            PowerManager powerManager = (PowerManager) getSystemService("power");
            if (powerManager != null) {
                Logit.d(LOG_TAG, "the lockScreen status is " + powerManager.isInteractive());
            }
            if (powerManager != null && !powerManager.isInteractive()) {
                Logit.d(LOG_TAG, "screen off");
                screenOff = true;
            }
            if (screenOff) {
                stopRecognizeWithReason("\u81ea\u52a8\u9000\u51fa", "3");
            } else if (isFinishing()) {
                stopRecognizeWithReason("\u81ea\u52a8\u9000\u51fa", "5");
            } else {
                stopRecognizeWithReason("\u81ea\u52a8\u9000\u51fa", "1");
            }
            Handler handler = this.mainHandler;
            if (handler != null) {
                handler.removeMessages(6);
                this.mainHandler.removeMessages(9);
                this.mainHandler.sendEmptyMessageDelayed(9, 10000L);
            }
            hideHumanFrame();
        }
        ToastUtils.hideToast();
    }

    /**
     * Requires the first-guide flag. The first focus reapplies main mode once. Each gain of focus
     * with the privacy-screen flag connects the socket when consent exists and shows the idle
     * avatar otherwise.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Logit.d(LOG_TAG, "onWindowFocusChanged: " + hasFocus);
        if (!checkStartFirstGuideActivity(false)) {
            return;
        }
        if (isFirstFocus) {
            enterMainStatus();
            isFirstFocus = false;
        }
        if (hasFocus && checkStartPrivacyActivity(false)) {
            Logit.d(LOG_TAG, "isWebsocketConnect: " + WebrtcUtil.getInstance().isWebsocketConnect());
            if (checkShowPrivacyDialog(false, null)) {
                WebrtcUtil.getInstance().connectWebsocket(avatarSurfaceView);
            } else {
                showAvatarIdleStatus();
            }
        }
    }

    /**
     * Queues message 3 after 100 ms when content overflows by more than 0 but less than the
     * keyboard height. With overflow 450 and keyboard 800 it is queued; with 0 or 900 it is not.
     */
    public final void checkScrollToBottom() {
        int overflow = getScrollOverflow();
        if (overflow > 0 && overflow < getKeyboardHeight()) {
            mainHandler.removeMessages(3);
            mainHandler.sendEmptyMessageDelayed(3, 100L);
        }
    }

    /**
     * Speaks msg for row msgId, where -1 means text not tied to a row. On the IO pool it picks one
     * hint, checked in this order: an active phone call, no network, low volume, another app
     * recording. Any hint except low volume is toasted and playback is skipped. Low volume or no
     * hint leads to playback, with focus requested once and the low-volume hint toasted.
     */
    @Override
    public void playTts(String msg, long msgId) {
        ListenerVoiceController controller = this.voiceController;
        // Recognition is stopped before speaking and marked pending. recordAfterTtsStatic
        // restarts it when playback completes, fails or is cancelled by a hint.
        if (controller != null && isRecording && !controller.isRecognizeIdle()) {
            recordAfterTtsPending = true;
            stopRecognizeWithReason("\u81ea\u52a8\u9000\u51fa", "4");
        }
        Single.just(0).map(new Function<Object, String>() {
            @Override
            public String apply(@io.reactivex.annotations.NonNull Object o) throws Exception {
                Logit.d(LOG_TAG, "playTts text: " + msg + ", volume: " + AvatarActivity.this.getAppAudioManager().getMaxVolumeIndex());
                int volumeIndex = AvatarActivity.this.getAppAudioManager().getVolumeIndex();
                // The volume is scaled down by 10 when the max index exceeds 100. Max 150 and
                // index 65 give 6, which is under 7 and triggers the low-volume hint; max 15 and
                // index 8 give 8, so no hint.
                int volume = AvatarActivity.this.getAppAudioManager().getMaxVolumeIndex() > 100 ? volumeIndex / 10 : volumeIndex;
                return CrossBusinessManager.getInstance().getAccessibilityPhoneState()
                        ? AvatarActivity.this.getString(R.string.hear_dialing_tts_notify)
                        : !AvatarActivity.this.isNetValid()
                        ? AvatarActivity.this.getString(R.string.hear_net_error_tip)
                        : volume < 7
                        ? AvatarActivity.this.getString(R.string.hear_volume_lower_hint)
                        : AvatarActivity.isBackRecording(AvatarActivity.this)
                        ? AvatarActivity.this.getString(R.string.hear_background_record_hint)
                        : "";
            }
        }).subscribeOn(ThreadPool.IO()).observeOn(AndroidSchedulers.mainThread()).subscribe(hint -> {
            if (!TextUtils.isEmpty(hint) && !TextUtils.equals(hint, getString(R.string.hear_volume_lower_hint))) {
                Toast.makeText(this, hint, Toast.LENGTH_SHORT).show();
                // Only the network case fills the speech report as a failure; the other hints end
                // the row without a report entry.
                if (TextUtils.equals(getString(R.string.hear_net_error_tip), hint)) {
                    ttsEndEntity.setReason("not connect net");
                    ttsEndEntity.setErrorCode(1);
                    ttsStartTime = 0L;
                    ttsEndEntity.setResult("fail");
                    ttsEndEntity.setInterruptType("auto");
                }
                VoiceMsgRecyclerAdapter adapter = this.msgAdapter;
                if (adapter != null) {
                    adapter.updateProgress(true, 0, msgId, true);
                }
                AvatarActivity.recordAfterTtsStatic(this);
            } else {
                if (ttsPlayerController == null) {
                    ttsPlayerController = new HearTtsPlayerController(this);
                }
                if (ttsPlayerController != null) {
                    // Focus is requested only when none is held; releaseAudioFocus and
                    // abandonAudioFocus2 clear the field for the next request. Force ducking is
                    // set only on P and later.
                    if (audioFocusRequest == null) {
                        if (BuildVersionUtils.isPorLater()) {
                            audioFocusRequest = new AudioFocusRequest.Builder(2).setForceDucking(true).build();
                        } else {
                            audioFocusRequest = new AudioFocusRequest.Builder(2).build();
                        }
                        getAppAudioManager().requestAudioFocus(audioFocusRequest);
                    }
                    if (!TextUtils.isEmpty(hint)) {
                        Toast.makeText(this, hint, Toast.LENGTH_SHORT).show();
                    }
                    ttsPlayerController.playTts(msg, msgId, speakAdapter);
                }
            }
        }, this::onPlayTtsError);
    }

    public final void resetMsgTextHelper() {
        VoiceMsgRecyclerAdapter adapter = this.msgAdapter;
        if (adapter != null) {
            adapter.resetMsgTextHelper();
        }
    }

    /**
     * Posted so it runs after pending layout. It targets the last item with an offset of scroll
     * offset minus scroll range, which is 0 or negative; offset 300 and range 2000 give -1700.
     */
    public final void scrollToBottom() {
        if (msgAdapter != null) {
            msgRecycler.post(() -> layoutManager.scrollToPositionWithOffset(msgAdapter.getItemCount() - 1, msgRecycler.computeVerticalScrollOffset() - msgRecycler.computeVerticalScrollRange()));
        }
    }

    /**
     * Sends the speech report with two flags, whether the sign line shows text (a boolean) and
     * whether the temporary line does (0 or 1), then clears the entity for the next speech.
     */
    @Override
    public void reportTtsEnd() {
        TextView textView = signLanguageText;
        boolean hasSignText = textView != null && textView.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(signLanguageText.getText());
        TextView tempTextView = signLanguageTempText;
        int hasTempText = tempTextView == null || tempTextView.getVisibility() != View.VISIBLE || TextUtils.isEmpty(signLanguageTempText.getText()) ? 0 : 1;
        VCodeReportUtil.getInstance().reportTraceEvent(2, "A678|10042", ttsEndEntity.convert2Maps(hasSignText, hasTempText), FlavorUtil.isFlavorVivo());
        ttsEndEntity.clear();
    }

    @Override
    public void resetStartTime() {
        ttsStartTime = 0L;
    }

    /**
     * Marks recording before anything else, connects the socket and creates the recognizer once,
     * with a callback that always reaches handleRecognizeCallback on the main thread. It then
     * resets the counters, clears the offline flag, stops Bluetooth SCO, starts recognition with
     * 'cn', checks other playback and sets icon state 3. Callers are the hear button, permission
     * grants, retries, network recovery and recordAfterTtsStatic.
     */
    public final void startRecognize() {
        setRecordingState(true);
        WebrtcUtil.getInstance().connectWebsocket(avatarSurfaceView);
        ListenerVoiceController controller = this.voiceController;
        if (controller == null && controller == null) {
            (this.voiceController = new ListenerVoiceController(BaseApplication.getAppContext(), mainHandler, (type, value) -> {
                // Calls already on the main looper are handled at once; others are posted, and
                // dropped if the handler no longer exists.
                if (Looper.getMainLooper() == Looper.myLooper()) {
                    handleRecognizeCallback(type, value);
                } else {
                    Handler handler = this.mainHandler;
                    if (handler != null) {
                        handler.post(() -> handleRecognizeCallback(type, value));
                    }
                }
            })).init();
        }
        if (this.voiceController != null) {
            asrCharCount = 0;
            asrSentenceCount = 0;
            asrTextBuilder = new StringBuilder();
            this.voiceController.setOfflineFlag(false);
            getAppAudioManager().stopBluetoothSco();
            this.voiceController.startRecognize("cn");
            checkOtherPlayback();
            recordIconView.setRecordState(3, false);
        }
        recognizeStartTime = System.currentTimeMillis();
        VCodeReportUtil.getInstance().reportTraceEvent(2, "A678|10032", null, FlavorUtil.isFlavorVivo());
    }

    /**
     * Looks for other apps playing audio while recognizing: ducks them and names them in a toast.
     * Run at each recognition start and, 200 ms after a playback change, by pendingRunnable.
     */
    public final void checkOtherPlayback() {
            // Collect the other apps that are playing audio right now
            Single.just(0).map(integer -> {
                List<AudioPlaybackConfiguration> activePlaybackConfigurations = getAppAudioManager().getActivePlaybackConfigurations();
                HashMap map = new HashMap<>();
                if (!ListUtils.INSTANCE.isListEmpty(activePlaybackConfigurations)) {
                    appAudioManager = getAppAudioManager();
                    ArrayList list = new ArrayList<>();
                    BaseTtsPlayerController ttsController;
                    // With a single active stream while our own speech plays, that stream is taken
                    // as ours and no names are collected.
                    if (activePlaybackConfigurations.size() > 1 || (ttsController = this.ttsPlayerController) == null || !ttsController.ttsIsSpeaking()) {
                        for (AudioPlaybackConfiguration configuration : activePlaybackConfigurations) {
                            // Only players in state 2 are listed. Names are package names with
                            // this app's own package left out, and a missing or own name with uid
                            // -1 adds '-1' instead.
                            if (configuration != null && 2 == appAudioManager.getPlayerState(configuration)) {
                                int clientUid = appAudioManager.getClientUid(configuration);
                                String nameForUid = getPackageManager().getNameForUid(clientUid);
                                if (!TextUtils.isEmpty(nameForUid) && !ROOKIEEK_AVATAR_AVATAR_ACTIVITY.equals(nameForUid)) {
                                    list.add(nameForUid);
                                    continue;
                                }
                                if (clientUid == -1) {
                                    list.add("-1");
                                }
                            }
                        }
                    }
                    if (!ListUtils.INSTANCE.isListEmpty(list)) {
                        map.put("hasPlayBack", true);
                        map.put("names", list);
                    }
                }
                return map;
            }).subscribeOn(ThreadPool.IO()).observeOn(AndroidSchedulers.mainThread()).subscribe(map -> {
                // Acts only while recognition runs; in every other case focus is released.
                ListenerVoiceController currentController = this.voiceController;
                if (currentController != null && !currentController.isRecognizeIdle()) {
                    if (map != null && !map.isEmpty()) {
                        // Focus type 3 is requested only when no focus request is held.
                        if (audioFocusRequest == null) {
                            if (BuildVersionUtils.isPorLater()) {
                                audioFocusRequest = new AudioFocusRequest.Builder(3).setForceDucking(true).build();
                            } else {
                                audioFocusRequest = new AudioFocusRequest.Builder(3).build();
                            }
                            getAppAudioManager().requestAudioFocus(audioFocusRequest);
                        }
                        // The first name decides the toast. A 'pkg:process' name is cut at ':',
                        // and an unknown package or '-1' falls back to a generic label. Labels
                        // longer than 6 characters keep their first 5 and gain a suffix, so a
                        // 9-character label becomes 5 while a 6-character label stays whole.
                        List list = (List) map.get("names");
                        boolean empty = CollectionUtils.isEmpty(list);
                        String tooLongHint = "";
                        String packageName;
                        if (!empty) {
                            packageName = (String) list.get(0);
                        } else {
                            packageName = "";
                        }
                        String appName;
                        if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(packageName)) {
                            if (packageName.contains(":")) {
                                packageName = packageName.split(":")[0];
                            }
                            PackageManager packageManager = getPackageManager();
                            try {
                                appName = packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, 128)).toString();
                            } catch (PackageManager.NameNotFoundException e) {
                                appName = "";
                            }
                        } else {
                            appName = "";
                        }
                        if (TextUtils.isEmpty(appName)) {
                            appName = getString(R.string.hear_other_play_tip);
                        }
                        if (!TextUtils.isEmpty(appName) && appName.length() > 6) {
                            appName = appName.substring(0, 5);
                            tooLongHint = getString(R.string.hear_voice_notify_too_long);
                        }
                        Toast.makeText(this, getString(R.string.hear_avatar_other_recording_notify, appName, tooLongHint), Toast.LENGTH_SHORT).show();
                    } else {
                        releaseAudioFocus();
                    }
                } else {
                    releaseAudioFocus();
                }
            }, this::onPlaybackCheckError);
    }

    /**
     * Adds a type-2 card, unlike the type-1 ASR cards, to both the list and the database, then
     * scrolls; empty text adds nothing.
     */
    @Override
    public void sendText(String text, boolean forbiddenOnce) {
        if (!TextUtils.isEmpty(text)) {
            Logit.d(LOG_TAG, "add tts card: " + text);
            HearMessage message = new HearMessage(text, 2, 0, System.currentTimeMillis(), "");
            message.setForbiddenOnce(forbiddenOnce);
            msgAdapter.addMsg(message);
            addMessageToDb(message);
            scrollToBottom();
            checkScrollToBottom();
        }
    }

    /**
     * Shows the live avatar except in mode 3, with the mode's scale: 1 in main mode and the
     * computed camera values in mode 2.
     */
    public void showAvatarActiveStatus() {
        Logit.d(LOG_TAG, "showAvatarActiveStatus");
        if (lastStatus != 3) {
            isAvatarActive = true;
            avatarSurfaceView.setVisibility(View.VISIBLE);
            avatarDefaultImg.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.GONE);
            if (lastStatus == 1) {
                avatarSurfaceView.setScaleX(1.0F);
                avatarSurfaceView.setScaleY(1.0F);
                avatarSurfaceView.setTranslationY(0.0F);
            } else if (lastStatus == 2) {
                avatarSurfaceView.setScaleX(avatarScale);
                avatarSurfaceView.setScaleY(avatarScale);
                avatarSurfaceView.setTranslationY(avatarTranslationY);
            }
        }
    }

    /**
     * Shows the default image in every mode; in mode 2 it takes the camera scale only when that
     * scale is not 1.
     */
    public void showAvatarIdleStatus() {
        Logit.d(LOG_TAG, "showAvatarIdleStatus");
        isAvatarActive = false;
        avatarDefaultImg.setVisibility(View.VISIBLE);
        avatarSurfaceView.setVisibility(View.INVISIBLE);
        if (lastStatus == 1) {
            avatarDefaultImg.setScaleX(1.0F);
            avatarDefaultImg.setScaleY(1.0F);
            avatarDefaultImg.setTranslationY(0.0F);
        } else if (lastStatus == 2) {
            float scale = avatarScale;
            if (scale != 1.0F) {
                avatarDefaultImg.setScaleX(scale);
                avatarDefaultImg.setScaleY(avatarScale);
                avatarDefaultImg.setTranslationY(avatarTranslationY);
            }
        }
    }

    public void showRefreshAni(boolean show) {
        showRefreshAni(show, getScrollOverflow());
    }

    /**
     * If speech is playing, the listener is stored and runs from the speech callback's onEnd;
     * otherwise it runs right away. Without a listener, the playing row is marked finished at 100.
     * onPlayCompleted counts the end as a success only when no listener was stored.
     */
    @Override
    public void stopTts(ListenerTtsOnEnd listener) {
        BaseTtsPlayerController ttsController = this.ttsPlayerController;
        if (ttsController != null) {
            if (ttsController.ttsIsSpeaking()) {
                this.ttsOnEndListener = listener;
                this.ttsPlayerController.stopTts();
            } else {
                if (listener != null) {
                    listener.ttsOnEnd();
                }
                Logit.d(LOG_TAG, "tts is not speaking");
            }
            long playingMsgId = this.msgAdapter.getPlayingMsgId();
            if (listener == null) {
                VoiceMsgRecyclerAdapter adapter = this.msgAdapter;
                if (adapter != null && playingMsgId != -1L) {
                    adapter.updateProgress(true, 100, playingMsgId, false);
                }
            }
        } else if (listener != null) {
            listener.ttsOnEnd();
        }
    }

    /**
     * Removes the delayed playback check and unregisters the playback callback, dropping the
     * reference so the next start event registers a new one.
     */
    public final void clearPendingCallbacks() {
        Handler handler = this.mainHandler;
        if (handler != null) {
            Runnable runnable = pendingRunnable;
            if (runnable != null) {
                handler.removeCallbacks(runnable);
            }
        }
        if (playbackCallback != null) {
            getAppAudioManager().unregisterAudioPlaybackCallback(playbackCallback);
            playbackCallback = null;
        }
    }

    /**
     * Persists a changed message through MessageModel; null is ignored, and the outcome is only
     * logged.
     */
    @Override
    public void updateTtsMsg(BaseMessage msg) {
        if (msg == null) {
            return;
        }
        if (messageModel == null) {
            messageModel = new MessageModel();
        }
        messageModel.updateTtsMessage((HearMessage) msg, new DataManager.UpdatedCallBack() {
            @Override
            public void onDataUpdateFail(int state) {
                Logit.i(LOG_TAG, "onDataUpdateFail");
            }

            @Override
            public <T> void onDataUpdated(T o) {
                Logit.i(LOG_TAG, "onDataUpdated");
            }
        });
    }

    /**
     * Animates the spacer under the input from its current height to the keyboard height, or to 0
     * when not driven by the keyboard, over 285 ms, then scrolls to the bottom. Every frame sets
     * the spacer's layout height, so the views above move with it.
     */
    public final void animateInputHeight(boolean triggerByKeyboard, int keyboardHeight) {
        ValueAnimator animator = ValueAnimator.ofInt(keyboardAnimView.getHeight(), !triggerByKeyboard ? 0 : keyboardHeight);
        animator.setDuration(INPUT_ANIM_DURATION);
        animator.setInterpolator(decelerateInterpolator);
        animator.addUpdateListener(animation -> {
            int intValue = (Integer) animation.getAnimatedValue();
            ViewGroup.LayoutParams layoutParams = keyboardAnimView.getLayoutParams();
            layoutParams.height = intValue;
            keyboardAnimView.setLayoutParams(layoutParams);
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                AvatarActivity.scrollAfterInputAnim(AvatarActivity.this);
            }
        });
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(animator);
        animatorSet.start();
    }

    public final AppAudioManager getAppAudioManager() {
        if (appAudioManager == null) {
            appAudioManager = new AppAudioManager(BaseApplication.getAppContext());
        }
        return appAudioManager;
    }

    /**
     * Returns 0 when no helper exists, for example after onDestroy.
     */
    public final int getKeyboardHeight() {
        KeyboardHelper helper = this.keyboardHelper;
        return helper != null ? helper.getKeyBoardHeight() : 0;
    }

    /**
     * Shifts the list up by offset while shown and slides it back to 0 when hidden, over 100 ms;
     * an offset larger than the visible extent is ignored. For an offset of 450, hiding animates
     * from -450 to 0.
     */
    public void showRefreshAni(boolean show, int offset) {
        if (offset > this.msgRecycler.computeVerticalScrollExtent()) {
            return;
        }
        RecyclerView recycler = this.msgRecycler;
        float[] values = new float[2];
        float start = values[0] = -offset;
        values[1] = !show ? 0.0F : start;
        ObjectAnimator animator = ObjectAnimator.ofFloat(recycler, "translationY", values);
        animator.setDuration(100L);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
    }

    /**
     * Main-thread handler for recognizer events: -1 error, 0 started, 1 text, 2 ended. Text events
     * stream into a partial card that is updated in place until a final result closes it, stores
     * it and sends its text to the avatar socket. Each text event restarts the 120 s message-10
     * timer.
     */
    public final void handleRecognizeCallback(int type, Object value) {
        Logit.d(LOG_TAG, "type: " + type + ", value: " + value);
        boolean canScroll = true;
        if (type != -1) {
            if (type != 0) {
                if (type != 1) {
                    if (type == 2) {
                        finishRecognize();
                    }
                } else {
                    AsrInformation information = (AsrInformation) value;
                    if (information != null) {
                        retryCount = 0;
                        boolean isLast;
                        // A result counts as final when the recognizer marks it as last or its
                        // text type is 0.
                        if (!information.isLast() && information.getTextType() != 0) {
                            isLast = false;
                        } else {
                            isLast = true;
                        }
                        String text = information.getText();
                        if (!TextUtils.isEmpty(text)) {
                            Logit.d(LOG_TAG, "msgContent: " + text + ", isLast: " + isLast);
                            Handler handler = this.mainHandler;
                            if (handler != null) {
                                handler.removeMessages(10);
                                this.mainHandler.sendEmptyMessageDelayed(10, 120000L);
                            }
                            if (!isLast) {
                                if (isNewAsrMsg) {
                                    isNewAsrMsg = false;
                                    HearMessage message = new HearMessage(text, 1, 0, System.currentTimeMillis(), "");
                                    this.currentAsrMsg = message;
                                    message.setLastAsr(false);
                                    this.msgAdapter.addMsg(message);
                                    checkScrollToBottom();
                                } else {
                                    HearMessage current = this.currentAsrMsg;
                                    if (current != null) {
                                        current.setMsgContent(text);
                                        int indexOf = this.msgAdapter.indexOf(current);
                                        if (indexOf >= 0) {
                                            this.msgAdapter.notifyItemChanged(indexOf);
                                        }
                                    }
                                }
                                // Auto-scrolls only when the last visible row is at most two rows
                                // above the newest. With 10 items, a last visible row of 8 scrolls
                                // and 7 does not.
                                if (this.layoutManager.findLastVisibleItemPosition() < this.msgAdapter.getItemCount() - 2) {
                                    canScroll = false;
                                }
                                Logit.d(LOG_TAG, "recyclerScrollBottom canScroll: " + canScroll);
                                if (canScroll) {
                                    scrollToBottom();
                                }
                            } else {
                                asrSentenceCount++;
                                // The counts accumulate over the session; if a report is pending,
                                // it is sent once with them.
                                int charCount = asrCharCount = text.length() + asrCharCount;
                                Map<String, String> reportMap = this.recognizeReportMap;
                                if (reportMap != null) {
                                    reportMap.put("c_num", String.valueOf(charCount));
                                    this.recognizeReportMap.put("s_num", String.valueOf(asrSentenceCount));
                                    VCodeReportUtil.getInstance().reportTraceEvent(2, "A678|10033", this.recognizeReportMap, FlavorUtil.isFlavorVivo());
                                    this.recognizeReportMap = null;
                                }
                                // A leading punctuation mark belongs to the previous message
                                String punctuation = text.substring(0, 1);
                                // ',hello' becomes 'hello', and ',' is appended below to the
                                // previous ASR card. A final text that is only a mark leaves empty
                                // text, so no new card is created for it.
                                if (punctuationPattern.matcher(punctuation).matches()) {
                                    text = text.substring(1);
                                } else {
                                    punctuation = "";
                                }
                                scrollToBottom();
                                // The text, without the moved mark, goes to the avatar socket
                                // before the card is stored.
                                WebrtcUtil.getInstance().sendUserText(text);
                                HearMessage message;
                                if (isNewAsrMsg) {
                                    if (!TextUtils.isEmpty(text)) {
                                        message = new HearMessage(text, 1, 0, System.currentTimeMillis(), "");
                                        this.currentAsrMsg = message;
                                        this.msgAdapter.addMsg(message);
                                        checkScrollToBottom();
                                    } else {
                                        message = null;
                                    }
                                } else {
                                    message = this.currentAsrMsg;
                                    if (message != null) {
                                        message.setMsgContent(text);
                                        int indexOf = this.msgAdapter.indexOf(message);
                                        if (indexOf >= 0) {
                                            this.msgAdapter.notifyItemChanged(indexOf);
                                        }
                                    }
                                }
                                if (message != null) {
                                    message.setLastAsr(true);
                                }
                                if (!TextUtils.isEmpty(punctuation)) {
                                    VoiceMsgRecyclerAdapter adapter = this.msgAdapter;
                                    HearMessage previousMsg;
                                    if (adapter != null) {
                                        int itemCount = adapter.getItemCount();
                                        // The previous message is read one row above this
                                        // sentence's row, or at the newest row when none was
                                        // added. It is used only if it is an ASR
                                        // message (type 1) that is not an example, so the mark
                                        // never lands on a sent-text card.
                                        int prevIndex = itemCount - (message != null ? 2 : 1);
                                        if (prevIndex >= 0) {
                                            previousMsg = this.msgAdapter.getMessage(prevIndex);
                                            if (previousMsg != null && 1 != previousMsg.getMsgType()) {
                                                previousMsg = null;
                                            }
                                        } else {
                                            previousMsg = null;
                                        }
                                    } else {
                                        previousMsg = null;
                                    }
                                    if (previousMsg != null && !previousMsg.isExample()) {
                                        previousMsg.setMsgContent(previousMsg.getMsgContent() + punctuation);
                                        VoiceMsgRecyclerAdapter adapter1 = this.msgAdapter;
                                        adapter1.notifyItemChanged(adapter1.indexOf(previousMsg));
                                        if (messageModel == null) {
                                            messageModel = new MessageModel();
                                        }
                                        messageModel.updateAsrMessageContent(previousMsg, new AsrMessageUpdatedCallback(this));
                                    }
                                }
                                this.currentAsrMsg = null;
                                isNewAsrMsg = true;
                                if (message != null) {
                                    addMessageToDb(message);
                                }
                            }
                            // The avatar caption takes the latest text only when it is already
                            // visible, which enterCommunicateStatus arranges during a running
                            // session.
                            if (avatarText.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(text)) {
                                avatarText.setText(text);
                                avatarAsrTextBg.setVisibility(View.VISIBLE);
                            }
                            StringBuilder builder = asrTextBuilder;
                            if (builder != null && isLast) {
                                if (builder.length() == 0) {
                                    asrTextBuilder.append(text);
                                } else {
                                    asrTextBuilder.append("#");
                                    asrTextBuilder.append(text);
                                }
                            }
                        }
                    }
                }
            } else {
                FrameLayout iconView = this.recordIconView;
                if (iconView != null && iconView.getVisibility() == View.VISIBLE) {
                    this.recordIconView.setRecordState(3, false);
                }
                // Start event: the icon switches to the recording state, the session start time is
                // stored for the listening report, other apps' playback is watched, and the 120 s
                // message-10 timer starts.
                listenerExitEntity.setStartTime(System.currentTimeMillis());
                if (playbackCallback == null) {
                    playbackCallback = new AvatarPlaybackCallback(this);
                }
                // finishRecognize drops this callback at each session end, so each session
                // registers a new one.
                getAppAudioManager().registerAudioPlaybackCallback(playbackCallback, null);
                Handler handler = this.mainHandler;
                if (handler != null) {
                    handler.removeMessages(10);
                    this.mainHandler.sendEmptyMessageDelayed(10, 120000L);
                }
            }
        } else {
            finishRecognize();
            if (value instanceof Map) {
                Map map = (Map) value;
                int code;
                // Error codes arrive as strings in the map; a map without a code counts as 0.
                if (map.containsKey("code")) {
                    code = Integer.valueOf((String) map.get("code"));
                } else {
                    code = 0;
                }
                if (map.containsKey("msg")) {
                    String msg = (String) map.get("msg");
                }
                // Error 15109 restarts at once while the network is valid, up to three times in a
                // row. The fourth failure, or any failure without network, sets
                // needRestartRecognize and queues message 2 after 1200 ms. Other errors except
                // -15104 show the network toast when offline.
                if (code == 15109) {
                    if (retryCount < 3 && isNetValid()) {
                        retryCount++;
                        startRecognize();
                    } else {
                        needRestartRecognize = true;
                        Handler handler = this.mainHandler;
                        if (handler != null) {
                            handler.removeMessages(2);
                            this.mainHandler.sendEmptyMessageDelayed(2, 1200L);
                        }
                    }
                } else if (code != -15104 && (voiceController.getOfflineFlag() || !isNetValid())) {
                    Toast.makeText(this, getString(R.string.hear_net_error_tip), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Reports whether another app is recording and stores its label in backRecordingAppName, which
     * stays empty when there is none or the label is unknown. The first configuration whose client
     * name is not this app's package decides the result; an empty name there counts as not
     * recording.
     */
    public static boolean isBackRecording(AvatarActivity activity) {
        String packageName = "";
        activity.backRecordingAppName = "";
        List<AudioRecordingConfiguration> activeRecordingConfigurations = (activity.appAudioManager = activity.getAppAudioManager()).getActiveRecordingConfigurations();
        boolean isRecording = false;
        if ((activeRecordingConfigurations != null ? activeRecordingConfigurations.size() : 0) > 0) {
            isRecording = true;
        }
        if (isRecording) {
            PackageManager packageManager = activity.getPackageManager();
            for (AudioRecordingConfiguration configuration : activeRecordingConfigurations) {
                String nameForUid;
                if (configuration == null) {
                    nameForUid = "";
                } else {
                    nameForUid = (packageManager == null ? activity.getPackageManager() : packageManager).getNameForUid((activity.appAudioManager = activity.getAppAudioManager()).getClientUid(configuration));
                }
                if (!ROOKIEEK_AVATAR_AVATAR_ACTIVITY.equals(nameForUid)) {
                    packageName = nameForUid;
                    break;
                }
            }
            isRecording = !TextUtils.isEmpty(packageName);
            if (isRecording) {
                try {
                    // If the label lookup fails, the error is logged, the name stays empty and the
                    // method still returns true.
                    activity.backRecordingAppName = packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, 128)).toString();
                } catch (PackageManager.NameNotFoundException e) {
                    Logit.e(LOG_TAG, e.getMessage());
                }
            }
        }
        Logit.d(LOG_TAG, "isBackRecording: " + isRecording);
        return isRecording;
    }

    /**
     * Abandons the held focus request, if there is one, and clears it so the next speech or
     * playback check requests focus again.
     */
    public final void releaseAudioFocus() {
        if (audioFocusRequest != null) {
            getAppAudioManager().abandonAudioFocus(audioFocusRequest);
            audioFocusRequest = null;
        }
    }

    /**
     * Acts only when a stop set recordAfterTtsPending. It restarts recognition and clears the flag
     * afterwards, so each pause leads to at most one restart.
     */
    public static void recordAfterTtsStatic(AvatarActivity activity) {
        if (activity.recordAfterTtsPending) {
            Logit.d(LOG_TAG, "record after tts");
            activity.isRecordAfterTts = true;
            activity.startRecognize();
            activity.recordAfterTtsPending = false;
        }
    }

    /**
     * Queues message 6, at once or after 2000 ms, replacing any pending one, and only while the
     * slogan is visible.
     */
    public final void checkHideSlogan(boolean delay) {
        Logit.d(LOG_TAG, "checkHideSlogan delay: " + delay);
        if (mainHandler != null) {
            View view = this.splashView;
            // A slogan already fading out needs no later hide, whose enterMainStatus would bring
            // the bottom buttons back over an open keyboard.
            if (view != null && view.getVisibility() == View.VISIBLE && !isSloganHiding) {
                Logit.d(LOG_TAG, " mainHandle is not null");
                mainHandler.removeMessages(6);
                if (!delay) {
                    mainHandler.sendEmptyMessage(6);
                } else {
                    mainHandler.sendEmptyMessageDelayed(6, 2000L);
                }
            }
        }
    }

    public void onPlayTtsError(Throwable e) throws Exception {
        Logit.e(LOG_TAG, "error is ", e);
    }

    /**
     * Builds the recognition report and tells the socket to stop only for an active session; the
     * recording flag is always cleared and the recognizer always stopped. The report is sent
     * later, by the next final ASR result, which adds the counts. exitType is a label passed
     * through as given, and autoExit is the reason code as text.
     */
    public final void stopRecognizeWithReason(String exitType, String autoExit) {
        if (isRecording) {
            recognizeReportMap = new HashMap<>();
            long duration = System.currentTimeMillis() - recognizeStartTime;
            recognizeReportMap.put("duration", String.valueOf(duration));
            recognizeReportMap.put("type", exitType);
            recognizeReportMap.put("auto_exit", autoExit);
            recognizeReportMap.put("error_code", "0");
            recognizeReportMap.put("reason", "0");
            WebrtcUtil.getInstance().sendStopActionMsg();
        }
        setRecordingState(false);
        ListenerVoiceController controller = this.voiceController;
        if (controller != null) {
            controller.stopRecoginze();
            releaseAudioFocus();
        }
    }

    /**
     * Shows the frame for the current camera mode if it is not already visible, clearing the sign
     * text and play controls. With error true it shows the default failure text without a fade;
     * with false it fades in over 350 ms. The corner animator is built once with a 2000 ms cycle
     * that repeats indefinitely, and is restarted from scale 1 when stopped. Mode 1 does nothing.
     */
    public final void showHumanFrame(boolean error) {
        Logit.d(LOG_TAG, "showHumanFrame mLastStatus: " + lastStatus);
        if (lastStatus == 2) {
            if (this.humanFrame.getVisibility() != View.VISIBLE) {
                signLanguageTips.setVisibility(View.GONE);
                cameraTextBg.setVisibility(View.GONE);
                signLanguageText.setText(null);
                signLanguageText.setVisibility(View.GONE);
                signLanguageTempText.setText(null);
                signLanguageTempText.setVisibility(View.GONE);
                signLanguageDivider.setVisibility(View.GONE);
                playSoundIdleBtn.setVisibility(View.GONE);
                playSoundBtn.setVisibility(View.GONE);
                circleProgress.setVisibility(View.GONE);
                circleProgress.setProgress(0.0F);
                humanFrameSuccessBg.setVisibility(View.GONE);
                this.humanFrame.setAlpha(1.0F);
                this.humanFrame.setScaleX(1.0F);
                this.humanFrame.setScaleY(1.0F);
                this.humanFrame.setVisibility(View.VISIBLE);
                if (!error) {
                    ObjectAnimator animator = ObjectAnimator.ofFloat(this.humanFrame, "alpha", new float[]{0.0F, 1.0F});
                    animator.setDuration(350L);
                    animator.setInterpolator(pathInterpolator);
                    animator.start();
                } else {
                    updateHumanFrameText(getString(R.string.hear_avatar_human_frame_fail_default_text));
                }
                View view = humanCornerFrame;
                if (view != null && view.getVisibility() == View.VISIBLE) {
                    if (humanFrameScaleAnimator == null) {
                        (humanFrameScaleAnimator = ValueAnimator.ofObject(new AvatarFrameScaleEvaluator(), humanCornerFrame)).setInterpolator(linearInterpolator);
                        humanFrameScaleAnimator.setDuration(2000L);
                        humanFrameScaleAnimator.setRepeatMode(1);
                        humanFrameScaleAnimator.setRepeatCount(-1);
                        humanFrameScaleAnimator.addListener(new HumanFrameAnimListener(this));
                        humanFrameScaleAnimator.addUpdateListener(new HumanFrameScaleUpdateListener(this));
                    }
                    if (!humanFrameScaleAnimator.isRunning()) {
                        humanCornerFrame.setScaleX(1.0F);
                        humanCornerFrame.setScaleY(1.0F);
                        humanFrameScaleAnimator.start();
                    }
                }
            }
        } else if (lastStatus == 3 && fullscreenHumanFrame.getVisibility() != View.VISIBLE) {
            fullscreenSignLanguageTips.setVisibility(View.GONE);
            cameraTextBg.setVisibility(View.GONE);
            signLanguageText.setText(null);
            signLanguageText.setVisibility(View.GONE);
            signLanguageTempText.setText(null);
            signLanguageTempText.setVisibility(View.GONE);
            signLanguageDivider.setVisibility(View.GONE);
            playSoundIdleBtn.setVisibility(View.GONE);
            playSoundBtn.setVisibility(View.GONE);
            circleProgress.setVisibility(View.GONE);
            circleProgress.setProgress(0.0F);
            fullscreenHumanFrameSuccessBg.setVisibility(View.GONE);
            fullscreenHumanFrame.setAlpha(1.0F);
            fullscreenHumanFrame.setScaleX(1.0F);
            fullscreenHumanFrame.setScaleY(1.0F);
            fullscreenHumanFrame.setVisibility(View.VISIBLE);
            if (!error) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(fullscreenHumanFrame, "alpha", new float[]{0.0F, 1.0F});
                animator.setDuration(350L);
                animator.setInterpolator(pathInterpolator);
                animator.start();
            } else {
                updateHumanFrameText(getString(R.string.hear_avatar_human_frame_fail_default_text));
            }
            Logit.d(LOG_TAG, "startFullscreenFrameScaleAnim");
            View view = fullscreenHumanCornerFrame;
            if (view != null && view.getVisibility() == View.VISIBLE) {
                if (fullscreenFrameScaleAnimator == null) {
                    (fullscreenFrameScaleAnimator = ValueAnimator.ofObject(new AvatarFrameScaleEvaluator(), fullscreenHumanCornerFrame)).setInterpolator(linearInterpolator);
                    fullscreenFrameScaleAnimator.setDuration(2000L);
                    fullscreenFrameScaleAnimator.setRepeatMode(1);
                    fullscreenFrameScaleAnimator.setRepeatCount(-1);
                    fullscreenFrameScaleAnimator.addListener(new FullscreenHumanFrameAnimListener(this));
                    fullscreenFrameScaleAnimator.addUpdateListener(new FullscreenHumanFrameScaleUpdateListener(this));
                }
                if (!fullscreenFrameScaleAnimator.isRunning()) {
                    fullscreenHumanCornerFrame.setScaleX(1.0F);
                    fullscreenHumanCornerFrame.setScaleY(1.0F);
                    fullscreenFrameScaleAnimator.start();
                }
            }
        }
    }

    /**
     * Shows the default image, disconnects, shows a toast only if a session was running, stops
     * recognition with code 3 and hides the avatar-area record view.
     */
    public static void disconnectWebrtcAndStopRecognize(AvatarActivity activity) {
        Logit.d(LOG_TAG, "disconnectWebrtcAndStopRecognize");
        activity.avatarDefaultImg.setVisibility(View.VISIBLE);
        WebrtcUtil.getInstance().disconnected("client on disconnected");
        if (activity.isRecording) {
            Toast.makeText(activity, activity.getString(R.string.hear_avatar_disconnected_tips), Toast.LENGTH_LONG).show();
        }
        activity.stopRecognizeWithReason("\u81ea\u52a8\u9000\u51fa", "3");
        View view = activity.avatarRecordView;
        if (view != null && view.getVisibility() == View.VISIBLE) {
            activity.avatarRecordView.stopRecognizeAnimation();
            activity.avatarRecordView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Inserts the message asynchronously. On success, the id at the end of the returned content
     * Uri is read with ContentUris.parseId and copied into the message. Null messages are ignored.
     */
    public final void addMessageToDb(HearMessage message) {
        if (message == null) {
            return;
        }
        if (messageModel == null) {
            messageModel = new MessageModel();
        }
        messageModel.addMsg(message, new DataManager.AddedCallBack() {
            @Override
            public void onDataAddFail() {
                Logit.i(LOG_TAG, "===onDataAddFail===:");
            }

            @Override
            public <T> void onDataAdded(T o) {
                Logit.i(LOG_TAG, "===onDataAdded===");
                if (o != null && o instanceof Uri) {
                    message.setMsgId((int) ContentUris.parseId((Uri) o));
                }
            }
        });
    }

    /**
     * Writes to the frame of the current camera mode; in main mode nothing changes.
     */
    public final void updateHumanFrameText(String text) {
        Logit.d(LOG_TAG, "updateHumanFrameText: " + text);
        if (lastStatus == 2) {
            humanFrameCheckText.setText(text);
        } else if (lastStatus == 3) {
            fullscreenHumanFrameCheckText.setText(text);
        }
    }

    public void onPlaybackCheckError(Throwable e) throws Exception {
        Logit.e(LOG_TAG, "error is--- ", e);
    }

    /**
     * Same as hideHumanFrame, for the full-screen frame and its animator.
     */
    public static void hideFullScreenHumanFrame(AvatarActivity activity) {
        Logit.d(LOG_TAG, "hideFullScreenHumanFrame");
        if (activity.fullscreenHumanFrame != null) {
            ValueAnimator animator = activity.fullscreenFrameScaleAnimator;
            if (animator != null && animator.isRunning()) {
                activity.fullscreenFrameScaleAnimator.cancel();
            }
            activity.fullscreenHumanFrame.setVisibility(View.GONE);
        }
    }

    /**
     * Only the flag changes; the callers update the views.
     */
    public final void setRecordingState(boolean isRecording) {
        Logit.d(LOG_TAG, "changeRecordBtnState: " + isRecording);
        this.isRecording = isRecording;
    }

    /**
     * Handles a connectivity broadcast passed as the message's Intent. With a valid network it
     * reconnects the socket if needed, clears the offline flag and restarts recognition waiting on
     * needRestartRecognize, cancelling message 2. Without one it sets the offline flag, which
     * makes error events show the network toast. The camera is told in either case while its
     * controls are visible.
     */
    public static void handleNetChangeMessage(AvatarActivity activity, Message message) {
        if (message != null) {
            Intent intent = (Intent) message.obj;
            if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent != null ? intent.getAction() : "")) {
                Logit.i(LOG_TAG, "Net== isNetValid:" + activity.isNetValid());
                if (activity.isNetValid() && !WebrtcUtil.getInstance().isWebsocketConnect()) {
                    WebrtcUtil.getInstance().connectWebsocket(activity.avatarSurfaceView);
                }
                View view = activity.cameraControllerGroup;
                if (view != null && view.getVisibility() == View.VISIBLE) {
                    CameraUtil.getInstance().handleNetChange(activity.isNetValid());
                }
                if (activity.isNetValid()) {
                    ListenerVoiceController controller = activity.voiceController;
                    if (controller != null) {
                        controller.setOfflineFlag(false);
                        if (activity.needRestartRecognize && activity.voiceController.isRecognizeIdle()) {
                            Handler handler = activity.mainHandler;
                            if (handler != null) {
                                handler.removeMessages(2);
                            }
                            activity.needRestartRecognize = false;
                            activity.startRecognize();
                        }
                    }
                } else {
                    ListenerVoiceController controller = activity.voiceController;
                    if (controller != null) {
                        controller.setOfflineFlag(true);
                    }
                }
            }
        }
    }

    /**
     * Returns the stored flag. When the flag is false and startActivity is true, it hides the
     * slogan at once, opens the privacy screen without a transition and finishes this one.
     */
    public final boolean checkStartPrivacyActivity(boolean startActivity) {
        boolean booleanValue = (Boolean) SPUtils.get("sp_avatar_privacy_activity_shown", Boolean.valueOf(false));
        Logit.i(LOG_TAG, "checkStartPrivacyActivity:" + booleanValue);
        if (!booleanValue && startActivity) {
            checkHideSlogan(false);
            startActivity(new Intent(this, AvatarPrivacyActivity.class));
            finish();
            overridePendingTransition(0, 0);
            Logit.i(LOG_TAG, "checkStartPrivacyActivity start activity");
        }
        return booleanValue;
    }

    /**
     * Returns the stored flag. When the flag is false and startActivity is true, it hides the
     * slogan at once, opens the guide with type 'first_guide' and finishes this one.
     */
    public final boolean checkStartFirstGuideActivity(boolean startActivity) {
        boolean booleanValue = (Boolean) SPUtils.get("sp_avatar_first_guide_shown", Boolean.valueOf(false));
        Logit.i(LOG_TAG, "checkStartFirstGuideActivity:" + booleanValue);
        if (!booleanValue && startActivity) {
            checkHideSlogan(false);
            Intent intent = new Intent(this, AvatarGuideActivity.class);
            intent.putExtra("type", "first_guide");
            Logit.i(LOG_TAG, "checkStartFirstGuideActivity start activity");
            startActivity(intent);
            finish();
        }
        return booleanValue;
    }

    /**
     * Loads up to 15 older messages on the IO pool, starting after the ones already shown (with 20
     * shown, from 20), and puts them in front. With scrollToBottom it scrolls once loaded and also
     * queues message 5 after 200 ms. The pull indicator spins only when a layout is passed, and
     * stops on success or error.
     */
    public final void refreshHistory(SwipeRefreshLayout layout, boolean scrollToBottom) {
        Logit.d(LOG_TAG, "refreshHistory: " + layout + ", needScroll: " + scrollToBottom);
        if (messageModel == null) {
            messageModel = new MessageModel();
        }
        if (layout != null) {
            layout.setRefreshing(true);
        }
        messageModel.getMessagesDesc(15, msgAdapter.getItemCount()).subscribeOn(ThreadPool.IO()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    if (!CollectionUtils.isEmpty(list)) {
                        msgAdapter.updateMsgToFront(list);
                    }
                    if (layout != null) {
                        layout.setRefreshing(false);
                    }
                    if (scrollToBottom) {
                        scrollToBottom();
                    }
                }, error -> onRefreshHistoryError(layout, error));
        if (scrollToBottom) {
            mainHandler.sendEmptyMessageDelayed(5, 200L);
        }
    }

    public void logError(Throwable e) throws Exception {
        Logit.e(LOG_TAG, "error is ", e);
    }

    /**
     * How far the list content plus the keyboard and the input exceed the list height: range 1500,
     * keyboard 800, input 150 and list 2000 give 450. A negative value means everything fits.
     */
    public final int getScrollOverflow() {
        int computeVerticalScrollRange = msgRecycler.computeVerticalScrollRange();
        int contentHeight = getKeyboardHeight() + computeVerticalScrollRange;
        return voiceMsgEditView.getHeight() + contentHeight - msgRecycler.getHeight();
    }

    /**
     * Shows the default image and disconnects, leaving recognition as it is.
     */
    public static void disconnectWebrtc(AvatarActivity activity) {
        Logit.d(LOG_TAG, "disconnectWebrtc");
        activity.avatarDefaultImg.setVisibility(View.VISIBLE);
        WebrtcUtil.getInstance().disconnected("client on disconnected");
    }

    public void onRefreshHistoryError(SwipeRefreshLayout layout, Throwable e) throws Exception {
        if (layout != null) {
            layout.setRefreshing(false);
        }
        Logit.e(LOG_TAG, "error is ", e);
    }

    public final void abandonAudioFocus2() {
        if (audioFocusRequest != null) {
            getAppAudioManager().abandonAudioFocus(audioFocusRequest);
            audioFocusRequest = null;
        }
    }

    /**
     * Opens the video guide the first time with status 1, and always for status 2 and 3 from the
     * guide buttons; it returns whether the guide had already been shown before this call. It
     * hides the record icon, reports the type 'first', 'half' or 'all', saves the flag and stores
     * status as the camera back status for onStart. A first showing waits 350 ms.
     */
    public final boolean checkStartVideoGuideActivity(int status) {
        Logit.i(LOG_TAG, "setRecordState checkStartVideoGuideActivity");
        boolean booleanValue = (Boolean) SPUtils.get("sp_avatar_show_video_guide", Boolean.valueOf(false));
        Logit.i(LOG_TAG, "checkStartVideoGuideActivity:" + booleanValue + ", status: " + status);
        if (!booleanValue || status == 2 || status == 3) {
            recordIconView.setRecordState(1, false);
            recordIconView.setVisibility(View.GONE);
            String type;
            if (status == 1) {
                type = "first";
            } else if (status == 2) {
                type = "half";
            } else if (status == 3) {
                type = "all";
            } else {
                type = "";
            }
            HashMap<String, String> map = new HashMap<>();
            map.put("type", type);
            map.put("operation", "enter");
            VCodeReportUtil.getInstance().reportTraceEvent(2, "A678|10048", map, FlavorUtil.isFlavorVivo());
            SPUtils.putApply("sp_avatar_show_video_guide", Boolean.valueOf(true));
            isStartingOtherActivity = true;
            CameraUtil.getInstance().setCameraBackStatus(status);
            Intent intent = new Intent(this, AvatarVideoGuideActivity.class);
            Logit.i(LOG_TAG, "checkStartVideoGuideActivity start activity");
            intent.putExtra("type", type);
            if (!booleanValue) {
                ThreadManager.getInstance().executeOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        AvatarActivity.this.startActivity(intent);
                    }
                }, 350L, TimeUnit.MILLISECONDS);
            } else {
                startActivity(intent);
            }
        }
        return booleanValue;
    }

    /**
     * Returns the cached consent. If consent is missing and showDialog is true, it builds the
     * dialog once and shows it; otherwise it cancels any existing dialog. Agreeing saves consent
     * and the checkbox state, runs initialization and replays the click on view when one was
     * passed.
     */
    public final boolean checkShowPrivacyDialog(boolean showDialog, View view) {
        if (privacyAgreed == null) {
            privacyAgreed = ((Boolean) SPUtils.get(SP_PRIVACY_DIA, Boolean.valueOf(false))).booleanValue();
        }
        Logit.i(LOG_TAG, "checkShowPrivacyDialog setPrivacyDialog:" + privacyAgreed + ", showDialog: " + showDialog);
        if (!privacyAgreed && showDialog) {
            AlertDialog dialog = this.privacyDialog;
            if (dialog == null) {
                (this.privacyDialog = DialogUtils.setNewPrivacyDialog(this, null, null, new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                    }
                }, FlavorUtil.isFlavorVivo())
                        .setPositiveButton(getString(R.string.hear_user_privacy_policy_dialog_agree), (di, which) -> {
                            Boolean agreed = true;
                            SPUtils.putApply(SP_PRIVACY_DIA, agreed);
                            SPUtils.putApply(SP_IMPROVE_CHECK, Boolean.valueOf(DialogUtils.isIsDialogChecked()));
                            privacyAgreed = agreed;
                            initializeAfterUserPrivacyConfirm();
                            if (view != null) {
                                onClick(view);
                            }
                        }).setNegativeButton(getString(R.string.hear_user_privacy_policy_dialog_exit), (di, which) -> this.privacyDialog.dismiss())
                        .setOnKeyListener((di, keyCode, event) -> {
                            // The dialog is not cancelable, so this is how back dismisses it.
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                this.privacyDialog.dismiss();
                            }
                            return false;
                        }).create()).setCanceledOnTouchOutside(false);
                // Not cancelable and not closed by touches outside; only the exit button or the
                // back key dismisses it.
                this.privacyDialog.setCancelable(false);
                if (!FlavorUtil.isFlavorVivo()) {
                    DialogUtils.changeDialogWindow(this, this.privacyDialog.getWindow());
                    DialogUtils.setStoreDialogTextColor(this, this.privacyDialog);
                } else {
                    DialogUtils.setPositiveBtnStyle(this.privacyDialog);
                }
                this.privacyDialog.show();
            } else if (!dialog.isShowing()) {
                this.privacyDialog.show();
            }
        } else {
            AlertDialog dialog = this.privacyDialog;
            if (dialog != null) {
                dialog.cancel();
            }
        }
        return privacyAgreed;
    }

    public void onExampleMessagesError(Throwable e) throws Exception {
        Logit.e(LOG_TAG, "error is ", e);
    }

    /**
     * Clears the message list when the given list is empty.
     */
    public void clearMessagesIfEmpty(List list) throws Exception {
        if (CollectionUtils.isEmpty(list)) {
            msgAdapter.clearMsg();
        }
    }

    @Override
    public void onShowCommonWords(boolean show) {
    }

    @Override
    public void updateMsgMark(BaseMessage bean) {
    }
}
