package com.vivo.accessibility.start;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.util.Size;
import android.view.Display;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.vivo.accessibility.hear.R;
import com.vivo.accessibility.hear.activity.AvatarPracticeActivity;
import com.vivo.accessibility.hear.net.NetParams;
import com.vivo.accessibility.hear.util.CameraUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.sign.SignRecognitionServer;
import standin.sign.SignSynthesisServer;
import speechserver.SpeechServers;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * The program's start on this machine, with Robolectric as the host: starts the Application from
 * the manifest, then the Activity that the MAIN/LAUNCHER intent resolves to (or -Dactivity=class,
 * with -Dextras=key=value,key=value as string extras), and runs -Dsteps, one at a time:
 * click:ID, press:ID (a long press), pull:ID (a finger drawn down), touch:ID, type:ID=text, wait:MS, back,
 * launch (the app's icon tapped again once it has closed), frames:FILE,FILE (JPEG files fed as camera frames to
 * sign recognition), offline, online (the network goes away, taking the open avatar socket with it, and
 * comes back); ID is a view id, or else a shown text, looked up in the Activity's dialogs and
 * popups first. The stand-in servers of stubs/ are started first, and the soft keyboard is
 * emulated; the front window has focus. After each step it prints the texts on screen (with its
 * dialogs and web pages), the toasts and a changed clipboard, and writes target/start/step-N.png.
 * Run by `mvn -Pstart test` (see README).
 * Speech: the stand-in speech servers run on 127.0.0.1 (-Dspeech.port, default a free one);
 * -Dmic=in.wav is what the microphone hears (at its real pace, then silence) and -Dspeaker=out.wav
 * receives what the app plays. Waits follow the real clock, which the speech timers need.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi", shadows = {Start.KeyboardDisplay.class, Start.PlayingVideoView.class, Start.PageWebView.class})
public class Start {

    private final File out = new File("target/start");
    private int step;
    private final ByteArrayOutputStream played = new ByteArrayOutputStream();
    private int playedRate = 24000;

    @Test
    public void start() throws Exception {
        out.mkdirs();
        startStandIns();
        // The person allows what the app asks for (microphone, camera, ...).
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
        speechDevices();
        frontCamera(app);
        softKeyboard();
        // The windows draw their frames as on a device, so view animations run as they are drawn.
        org.robolectric.shadows.ShadowView.setUseRealDrawTraversals(true);
        Activity activity = current(launch());
        focus(activity);
        show(activity, "started");
        String steps = System.getProperty("steps", "");
        for (String s : steps.isEmpty() ? new String[0] : steps.split(";")) {
            activity = current(activity);
            String[] kv = s.split(":", 2);
            switch (kv[0]) {
                case "click":
                    View target = view(activity, kv[1]);
                    touchOutside(activity, target.getRootView());
                    click(target);
                    break;
                case "press":
                    hit(view(activity, kv[1]), true).performLongClick();
                    break;
                case "pull":
                    pull(view(activity, kv[1]));
                    break;
                case "touch":
                    long now = android.os.SystemClock.uptimeMillis();
                    view(activity, kv[1]).dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
                    view(activity, kv[1]).dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
                    break;
                case "type":
                    String[] idText = kv[1].split("=", 2);
                    ((TextView) view(activity, idText[0])).setText(idText[1]);
                    break;
                case "wait":
                    idle(Long.parseLong(kv[1]));
                    break;
                case "frames":
                    // The practice screen sends through a CameraUtil of its own.
                    CameraUtil camera = activity instanceof AvatarPracticeActivity
                            ? ((AvatarPracticeActivity) activity).cameraUtil : CameraUtil.getInstance();
                    for (String file : kv[1].split(",")) {
                        camera.sendSocketMsg(Files.readAllBytes(new File(file).toPath()));
                    }
                    break;
                case "back":
                    activity.onBackPressed();
                    break;
                case "launch":
                    // The app's icon tapped again once its last screen has closed.
                    if (activity.isFinishing() && below.isEmpty()) {
                        controllers.remove(activity).pause().stop().destroy();
                        activity = launch();
                    }
                    break;
                case "offline":
                case "online":
                    network(kv[0].equals("online"));
                    break;
                default:
                    throw new IllegalArgumentException("unknown step " + s);
            }
            idle(300);
            activity = current(activity);
            focus(activity);
            if (keyboardLeaves(activity)) {
                idle(300);
            }
            show(activity, s);
        }
        String speaker = System.getProperty("speaker", "");
        if (!speaker.isEmpty()) {
            SpeechServers.writeWav(new File(speaker), played.toByteArray(), playedRate);
            System.out.println("== speaker: " + speaker + " (" + played.size() + " bytes)");
        }
    }

    /** A tap in a window reaches each window above it that watches outside touches (a popup that it closes) first. */
    private static void touchOutside(Activity activity, View window) {
        List<View> windows = windows(activity);
        for (View w : windows.subList(windows.indexOf(window) + 1, windows.size())) {
            if (w.getLayoutParams() instanceof android.view.WindowManager.LayoutParams
                    && (((android.view.WindowManager.LayoutParams) w.getLayoutParams()).flags
                    & android.view.WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH) != 0) {
                w.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
            }
        }
    }

    /** A tap on a view: the nearest clickable view at or above it takes it; on a list's row the list does. */
    private static void click(View v) {
        for (View row = v; row.getParent() instanceof View; row = (View) row.getParent()) {
            if (row.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) row.getParent();
                int position = list.getPositionForView(row);
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        hit(v, false).performClick();
    }

    /** What a finger on this view hits: the nearest view at or above it that takes a click (or a long press). */
    private static View hit(View v, boolean longPress) {
        for (View at = v; at != null; at = at.getParent() instanceof View ? (View) at.getParent() : null) {
            if (longPress ? at.isLongClickable() : at.isClickable()) {
                return at;
            }
        }
        return v;
    }

    /** A finger drawn down the view from an eighth of its height to seven eighths: down, ten moves 20 ms apart, up. */
    private void pull(View v) throws InterruptedException {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f;
        float y = at[1] + v.getHeight() / 8f;
        long down = android.os.SystemClock.uptimeMillis();
        v.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            idle(20);
            v.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(),
                    android.view.MotionEvent.ACTION_MOVE, x, y + v.getHeight() * 3 * i / 40f, 0));
        }
        v.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(),
                android.view.MotionEvent.ACTION_UP, x, y + v.getHeight() * 3 / 4f, 0));
    }

    private void speechDevices() throws Exception {
        SpeechServers.start(Integer.getInteger("speech.port", 0)).applySettings();
        String mic = System.getProperty("mic", "");
        if (!mic.isEmpty()) {
            com.vivo.accessibility.hear.HostSupport.mic(SpeechServers.readPcm(new File(mic), 16000));
        }
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            playedRate = format.getSampleRate();
            played.write(data, 0, data.length);
        });
    }

    /** The host's camera: a front camera "1", whose frames come from the frames: step. */
    private static void frontCamera(Application app) {
        CameraCharacteristics front = ShadowCameraCharacteristics.newCameraCharacteristics();
        ((ShadowCameraCharacteristics) Shadow.extract(front)).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                StreamConfigurationMapBuilder.newBuilder().addOutputSize(new Size(1920, 1440)).addOutputSize(new Size(2400, 1080)).build());
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("1", front);
    }

    /** Starts the Activity of launchIntent() and lets it come to the front. */
    private Activity launch() throws Exception {
        Intent intent = launchIntent();
        System.out.println("== start " + intent.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        controllers.put(controller.get(), controller);
        return controller.get();
    }

    private Intent launchIntent() {
        String named = System.getProperty("activity", "");
        Intent intent;
        if (!named.isEmpty()) {
            intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), named);
        } else {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
            if (found.isEmpty()) {
                throw new IllegalStateException("no MAIN/LAUNCHER activity in the manifest");
            }
            intent = main.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
        }
        for (String pair : System.getProperty("extras", "").split(",")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                intent.putExtra(kv[0], kv[1]);
            }
        }
        return intent;
    }

    /** The Activity now in front: the last one the app started, when it started one. */
    /** The Activities below the front one (which stop while it shows), and each one's controller. */
    private final java.util.ArrayDeque<Activity> below = new java.util.ArrayDeque<>();
    private final java.util.Map<Activity, ActivityController<? extends Activity>> controllers = new java.util.HashMap<>();

    private Activity current(Activity activity) throws Exception {
        Intent next = shadowOf(activity).peekNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            shadowOf(activity).getNextStartedActivity();
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            System.out.println("== opened " + cls.getName());
            if (!activity.isFinishing()) {
                below.push(activity);
            }
            controllers.get(activity).pause().stop();
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, next).setup();
            controllers.put(controller.get(), controller);
            return controller.get();
        }
        if (activity.isFinishing() && !below.isEmpty()) {
            // Back to the Activity below, with the result it asked for.
            controllers.remove(activity).pause().stop().destroy();
            Activity back = below.pop();
            System.out.println("== back to " + back.getClass().getName());
            shadowOf(back).receiveResult(activity.getIntent(), shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
            controllers.get(back).restart().resume();
            return back;
        }
        return activity;
    }

    /**
     * The view with this id (or else with this text, such as a title button's) in the front
     * windows: the Activity's dialogs and popups first, the topmost first, then the Activity.
     */
    private View view(Activity activity, String name) {
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        List<View> windows = windows(activity);
        for (int i = windows.size() - 1; i >= 0; i--) {
            View v = id != 0 ? windows.get(i).findViewById(id) : withText(windows.get(i), name);
            if (v != null) {
                return v;
            }
        }
        throw new IllegalArgumentException("no view with id or text " + name + " on " + activity.getClass().getSimpleName());
    }

    private static View withText(View v, String text) {
        if (!v.isShown()) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The Activity's window and the shown windows above it (its dialogs and popups, with those it
     * added before its own window, such as a dialog shown in onCreate), bottom to top.
     */
    private static List<View> windows(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        List<View> all = WindowManagerGlobal.getInstance().getWindowViews();
        List<View> shown = new ArrayList<>();
        shown.add(decor);
        for (int i = 0; i < all.size(); i++) {
            View w = all.get(i);
            if (w != decor && w.isShown() && (i > all.indexOf(decor) || owner(w.getContext()) == activity)) {
                shown.add(w);
            }
        }
        return shown;
    }

    private static Context owner(Context context) {
        while (context instanceof android.content.ContextWrapper && !(context instanceof Activity)) {
            context = ((android.content.ContextWrapper) context).getBaseContext();
        }
        return context;
    }

    /** The window with focus: the front focusable window (dialogs over their Activity), as the device's window manager gives it. */
    private View focused;

    private void focus(Activity activity) {
        View front = null;
        for (View w : windows(activity)) {
            if ((((WindowManager.LayoutParams) w.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
                front = w;
            }
        }
        if (front != focused && front != null && front.getViewRootImpl() != null) {
            if (focused != null && focused.getViewRootImpl() != null) {
                ((org.robolectric.shadows.ShadowViewRootImpl) Shadow.extract(focused.getViewRootImpl())).callWindowFocusChanged(false);
            }
            ((org.robolectric.shadows.ShadowViewRootImpl) Shadow.extract(front.getViewRootImpl())).callWindowFocusChanged(true);
            focused = front;
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * The host's soft keyboard: from the app's showSoftInput to its hide (or keyboardLeaves), it
     * covers the bottom 40% of the screen, which the visible display frame then leaves out (see
     * KeyboardDisplay), and each window that gives way to it (any soft input mode but
     * adjustNothing) lays out again, so its global layout listeners run.
     */
    static int keyboardHeight;

    private void softKeyboard() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE)).setSoftInputVisibilityHandler(shown -> {
            keyboardHeight = shown ? app.getResources().getDisplayMetrics().heightPixels * 2 / 5 : 0;
            System.out.println("  soft keyboard " + (shown ? "shown" : "hidden"));
            for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
                if ((((WindowManager.LayoutParams) root.getLayoutParams()).softInputMode
                        & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST) != WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING) {
                    root.requestLayout();
                }
            }
        });
    }

    /** The input method leaves when the front focusable window has no text editor in focus. */
    private boolean keyboardLeaves(Activity activity) {
        List<View> windows = windows(activity);
        for (int i = windows.size() - 1; keyboardHeight > 0 && i >= 0; i--) {
            View w = windows.get(i);
            if ((((WindowManager.LayoutParams) w.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
                View focus = w.findFocus();
                return (focus == null || !focus.onCheckIsTextEditor()) && ((InputMethodManager) activity
                        .getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(w.getWindowToken(), 0);
            }
        }
        return false;
    }

    /**
     * The display as it stands for each window's visible display frame (Robolectric's View takes
     * that from the display): its area less the soft keyboard while that shows.
     */
    @Implements(Display.class)
    public static class KeyboardDisplay extends ShadowDisplay {
        @RealObject
        private Display display;

        @Implementation
        protected void getRectSize(Rect outSize) {
            reflector(DisplayReflector.class, display).getRectSize(outSize);
            outSize.bottom -= keyboardHeight;
        }
    }

    @ForType(Display.class)
    interface DisplayReflector {
        @Direct
        void getRectSize(Rect outSize);
    }

    /** Lets ms pass on the main looper and in real time, for the stand-in servers' replies. */
    private void idle(long ms) throws InterruptedException {
        for (long done = 0; done < ms; done += 20) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private static SignSynthesisServer synthesis;
    private static standin.translate.TranslateServer translate;
    private android.net.NetworkInfo online;

    /** The host's part of a network change: the active network, its broadcast, and a lost network's sockets. */
    private void network(boolean up) {
        Application app = RuntimeEnvironment.getApplication();
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        if (online == null) {
            online = cm.getActiveNetworkInfo();
        }
        shadowOf(cm).setActiveNetworkInfo(up ? online : org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.DISCONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, false,
                android.net.NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        if (!up) {
            for (org.java_websocket.server.WebSocketServer server : new org.java_websocket.server.WebSocketServer[] {synthesis, translate}) {
                server.getConnections().forEach(c -> c.closeConnection(org.java_websocket.framing.CloseFrame.ABNORMAL_CLOSE, "network lost"));
            }
        }
    }

    /** The stand-in servers (stubs/standin) on 127.0.0.1, and the settings that point the app at them. */
    private static void startStandIns() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowSystemProperties.override(NetParams.SYS_PROP_SIGN_SYNTHESIS, (synthesis = new SignSynthesisServer(Integer.getInteger("sign.sessions", 4)).begin()).url());
        ShadowSystemProperties.override(NetParams.SYS_PROP_SIGN_RECOGNITION, new SignRecognitionServer(
                app.getString(R.string.hear_start_sign_language), app.getString(R.string.hear_end_sign_language),
                app.getString(R.string.hear_sign_language_expand_frame)).begin().url());
        ShadowSystemProperties.override(NetParams.SYS_PROP_SIGN_TRANSLATE, (translate = new standin.translate.TranslateServer().begin()).url());
    }

    private String clipboard;

    private void show(Activity activity, String what) throws Exception {
        step++;
        System.out.println("== step " + step + ": " + what + " (" + activity.getClass().getSimpleName() + ")");
        View root = activity.getWindow().getDecorView();
        // The Activity's window and its dialogs; a popup (a sub-window) in front prints below.
        for (View w : windows(activity)) {
            reportSurfaces(w);
            if (((WindowManager.LayoutParams) w.getLayoutParams()).type < WindowManager.LayoutParams.FIRST_SUB_WINDOW) {
                printTexts(w);
            }
        }
        // A popup in front (such as a result tip) and a toast with a view of its own print their texts too.
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing() && popup.getContentView().getWidth() > 0
                && windows(activity).contains(popup.getContentView().getRootView())) {
            System.out.println("  popup:");
            printTexts(popup.getContentView());
        }
        if (ShadowToast.shownToastCount() > 0) {
            android.widget.Toast toast = ShadowToast.getLatestToast();
            if (ShadowToast.getTextOfLatestToast() == null && toast.getView() != null) {
                System.out.println("  toast:");
                printTexts(toast.getView());
            } else {
                System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
            }
        }
        ShadowToast.reset();
        android.content.ClipData clip = ((android.content.ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
        String copied = clip == null ? null : String.valueOf(clip.getItemAt(0).getText());
        if (copied != null && !copied.equals(clipboard)) {
            System.out.println("  clipboard: " + copied);
        }
        clipboard = copied;
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            int[] at = new int[2];
            for (View w : windows(activity)) {
                w.getLocationOnScreen(at);
                canvas.save();
                canvas.translate(at[0], at[1]);
                w.draw(canvas);
                canvas.restore();
            }
            // The soft keyboard, a plain grey block where it covers the screen.
            android.graphics.Paint grey = new android.graphics.Paint();
            grey.setColor(0xFF9E9E9E);
            canvas.drawRect(0, root.getHeight() - keyboardHeight, root.getWidth(), root.getHeight(), grey);
            File png = new File(out, "step-" + step + ".png");
            try (FileOutputStream os = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            }
            System.out.println("  screen: " + png.getPath());
        }
    }

    /** The host's part: the system reports each SurfaceView's surface once it exists, and each TextureView's once it is drawn on screen. */
    private final java.util.Set<View> surfaces = new java.util.HashSet<>();
    private final java.util.Map<View, String> videos = new java.util.HashMap<>();

    private void reportSurfaces(View v) throws java.io.IOException {
        if (v instanceof TextureView && v.isShown() && v.getWidth() > 0 && surfaces.add(v)) {
            TextureView texture = (TextureView) v;
            texture.setSurfaceTexture(new SurfaceTexture(false));
            if (texture.getSurfaceTextureListener() != null) {
                texture.getSurfaceTextureListener().onSurfaceTextureAvailable(texture.getSurfaceTexture(), v.getWidth(), v.getHeight());
            }
        }
        if (v instanceof android.view.SurfaceView && surfaces.add(v)) {
            android.view.SurfaceView surface = (android.view.SurfaceView) v;
            for (android.view.SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
                callback.surfaceCreated(surface.getHolder());
            }
        }
        if (v instanceof android.widget.VideoView && shadowOf((android.widget.VideoView) v).getVideoURIString() != null
                && !shadowOf((android.widget.VideoView) v).getVideoURIString().equals(videos.put(v, shadowOf((android.widget.VideoView) v).getVideoURIString()))) {
            // The host's player prepares each clip set on a VideoView: its length from the MP4
            // header (mvhd), then the prepared call and its first frame.
            PlayingVideoView video = (PlayingVideoView) Shadow.extract(v);
            video.setDuration(mp4Millis(video.getVideoURIString()));
            if (video.getOnPreparedListener() != null) {
                video.getOnPreparedListener().onPrepared(video.player);
                shadowOf(video.player).invokeInfoListener(android.media.MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                reportSurfaces(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    /**
     * The host's video player: while it plays a prepared clip, its position follows the clock, and
     * at the clip's end it stops there and reports completion; a start from the end plays again.
     */
    @Implements(android.widget.VideoView.class)
    public static class PlayingVideoView extends org.robolectric.shadows.ShadowVideoView {
        final android.media.MediaPlayer player = new android.media.MediaPlayer() {
            android.media.PlaybackParams params = new android.media.PlaybackParams();
            @Override public android.media.PlaybackParams getPlaybackParams() { return params; }
            @Override public void setPlaybackParams(android.media.PlaybackParams p) { params = p; }
        };
        private final android.os.Handler main = new android.os.Handler(Looper.getMainLooper());
        private final Runnable end = this::complete;
        private int at;
        private long since;

        private void complete() {
            super.pause();
            from(getDuration());
            if (getOnCompletionListener() != null) {
                getOnCompletionListener().onCompletion(player);
            }
        }

        /** Goes on from this position: the clock runs from now, and the end is due when the rest has played. */
        private void from(int position) {
            at = position;
            since = android.os.SystemClock.uptimeMillis();
            main.removeCallbacks(end);
            if (super.isPlaying() && getDuration() > 0) {
                main.postDelayed(end, getDuration() - at);
            }
        }

        @Implementation
        protected int getCurrentPosition() {
            return super.isPlaying() && getDuration() > 0 ? (int) Math.min(getDuration(), at + android.os.SystemClock.uptimeMillis() - since) : at;
        }

        @Implementation
        protected void start() {
            int position = getCurrentPosition();
            super.start();
            from(getDuration() > 0 && position >= getDuration() ? 0 : position);
        }

        @Implementation
        protected void pause() {
            int position = getCurrentPosition();
            super.pause();
            from(position);
        }

        @Implementation
        protected void stopPlayback() {
            super.stopPlayback();
            from(0);
        }

        @Implementation
        protected void seekTo(int msec) {
            from(msec);
        }

        @Override
        public void setDuration(int duration) {
            int position = getCurrentPosition();
            super.setDuration(duration);
            from(position);
        }
    }

    /**
     * The host's web view: a load starts, reads the page (an app asset, or the address over the
     * network) on a thread of its own and finishes; a failed load reports its error first, as a
     * device does (ERROR_HOST_LOOKUP for a host that no name server knows). The page's text is
     * printed with the screen's.
     */
    @Implements(android.webkit.WebView.class)
    public static class PageWebView extends org.robolectric.shadows.ShadowWebView {
        @RealObject
        private android.webkit.WebView web;
        private String text;

        @Implementation
        protected void loadUrl(String url, java.util.Map<String, String> headers) {
            super.loadUrl(url, headers);
            load(url);
        }

        @Implementation
        protected void reload() {
            super.reload();
            load(getLastLoadedUrl());
        }

        private void load(String url) {
            android.os.Handler main = new android.os.Handler(Looper.getMainLooper());
            android.webkit.WebViewClient client = getWebViewClient() != null ? getWebViewClient() : new android.webkit.WebViewClient();
            main.post(() -> client.onPageStarted(web, url, null));
            new Thread(() -> {
                String asset = "file:///android_asset/";
                try (java.io.InputStream in = url.startsWith(asset) ? web.getContext().getAssets().open(url.substring(asset.length()))
                        : new java.net.URL(url).openStream()) {
                    String page = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
                    main.post(() -> loaded(client, url, page, 0, null));
                } catch (java.net.UnknownHostException e) {
                    main.post(() -> loaded(client, url, null, android.webkit.WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED"));
                } catch (java.io.IOException e) {
                    main.post(() -> loaded(client, url, null, android.webkit.WebViewClient.ERROR_UNKNOWN, e.toString()));
                }
            }).start();
        }

        /** The end of a load, on the main thread: the page's text, or else its error; then the finish. */
        private void loaded(android.webkit.WebViewClient client, String url, String page, int code, String description) {
            text = page == null ? null : page.replaceAll("(?s)<(head|script|style)\\b.*?</\\1>", " ")
                    .replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
            if (page == null) {
                client.onReceivedError(web, new android.webkit.WebResourceRequest() {
                    @Override public android.net.Uri getUrl() { return android.net.Uri.parse(url); }
                    @Override public boolean isForMainFrame() { return true; }
                    @Override public boolean isRedirect() { return false; }
                    @Override public boolean hasGesture() { return false; }
                    @Override public String getMethod() { return "GET"; }
                    @Override public java.util.Map<String, String> getRequestHeaders() { return new java.util.HashMap<>(); }
                }, new android.webkit.WebResourceError() {
                    @Override public int getErrorCode() { return code; }
                    @Override public CharSequence getDescription() { return description; }
                });
            }
            client.onPageFinished(web, url);
        }
    }

    private static int mp4Millis(String uri) throws java.io.IOException {
        byte[] b;
        try (java.io.InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(android.net.Uri.parse(uri))) {
            b = in.readAllBytes();
        }
        java.nio.ByteBuffer buf = java.nio.ByteBuffer.wrap(b);
        for (int i = 0; i + 32 < b.length; i++) {
            if (b[i] == 'm' && b[i + 1] == 'v' && b[i + 2] == 'h' && b[i + 3] == 'd') {
                boolean v1 = b[i + 4] == 1;
                long scale = buf.getInt(i + (v1 ? 24 : 16)) & 0xffffffffL;
                long units = v1 ? buf.getLong(i + 28) : buf.getInt(i + 20) & 0xffffffffL;
                return (int) (units * 1000 / scale);
            }
        }
        throw new java.io.IOException("no mvhd in " + uri);
    }

    private void printTexts(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            String name = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
            System.out.println("  text " + name + ": " + ((TextView) v).getText());
        }
        if (v instanceof android.webkit.WebView && ((PageWebView) Shadow.extract(v)).text != null) {
            System.out.println("  page: " + ((PageWebView) Shadow.extract(v)).text);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                printTexts(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
