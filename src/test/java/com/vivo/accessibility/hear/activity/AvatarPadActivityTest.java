/*
 * Drives the tablet conversation activity under Robolectric through consent, speech heard as
 * bubbles, typed replies played aloud, the phrase panel over the soft keyboard, and sign camera
 * mode. Each test gets its activity from open, which writes the consent flag and grants microphone
 * and camera permissions before setup, because setup runs creation. The speech servers start once
 * for the class. tearDown takes any opened activity to destroyed, ends any sign recognition server
 * a test began and clears the recording source, so no audio input or socket carries into the next
 * test.
 */
package com.vivo.accessibility.hear.activity;

import static com.vivo.accessibility.hear.HostSupport.await;
import static com.vivo.accessibility.hear.HostSupport.mic;
import static com.vivo.accessibility.hear.HostSupport.speech;
import static com.vivo.accessibility.hear.HostSupport.speechServers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.vivo.accessibility.hear.R;
import com.vivo.accessibility.hear.entity.HearMessage;
import com.vivo.accessibility.lib.util.SPUtils;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

import standin.sign.SignRecognitionServer;

/** The tablet conversation screen against the stand-in speech and sign servers. */
@RunWith(RobolectricTestRunner.class)
public class AvatarPadActivityTest {
    /**
     * Set by open and null until then; tearDown uses it to finish the activity's lifecycle.
     */
    ActivityController<AvatarPadActivity> controller;
    /**
     * Only the camera-mode test starts this server, so elsewhere it stays null and tearDown skips
     * it.
     */
    SignRecognitionServer recognition;

    @BeforeClass
    public static void startServers() throws Exception {
        // Runs once before any test of the class, so all tests share the same speech servers.
        speechServers();
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            // Pause, stop, destroy follows the lifecycle order from the resumed state that setup
            // leaves.
            controller.pause().stop().destroy();
        }
        if (recognition != null) {
            recognition.end();
        }
        // Resets the shadow recording source so audio queued for one test cannot be read in the
        // next.
        ShadowAudioRecord.clearSource();
    }

    /**
     * The flag must be stored before setup, since creation reads it; with agreed false the privacy
     * dialog is up once setup returns, as the first test checks.
     */
    AvatarPadActivity open(boolean agreed) {
        SPUtils.putApply("sp_privacy_dia", agreed);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        controller = Robolectric.buildActivity(AvatarPadActivity.class).setup();
        return controller.get();
    }

    /**
     * Scans the adapter's messages for one of the given type, marked last ASR, whose content
     * equals text; an empty list or a result not yet marked last gives false, so awaiting it waits
     * for the final result.
     */
    static boolean hasBubble(AvatarPadActivity activity, int type, String text) {
        for (HearMessage m : activity.msgAdapter.messages) {
            if (m.getMsgType() == type && m.isLastAsr() && text.equals(m.getMsgContent())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void opensWithPrivacyDialogAndKeepsConsent() {
        AvatarPadActivity activity = open(false);
        assertTrue(activity.privacyDialog.isShowing());
        activity.privacyDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The click's effects are posted to the main looper; idling runs them before the flag and
        // dialog are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(true, SPUtils.get("sp_privacy_dia", false));
        assertFalse(activity.privacyDialog.isShowing());
        // With consent stored, the check passes and does not bring the dialog back.
        assertTrue(activity.checkPrivacyDialog());
        assertFalse(activity.privacyDialog.isShowing());
    }

    @Test
    public void speechHeardBecomesBubbles() throws Exception {
        // Speech audio is queued before the activity opens, ahead of any recording.
        mic(speech("hello world"));
        AvatarPadActivity activity = open(true);
        // The host's part: the system reports the record button's surface once it exists.
        SurfaceView surface = activity.findViewById(R.id.record_surface_view);
        // Every callback the activity registered on the fake holder is called with the view's own
        // holder.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        View record = activity.findViewById(R.id.record_icon_view);
        // A down then an up at the same point make a tap; recognizing is already true after the
        // up, before any result.
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        assertTrue(activity.recognizing);
        // Type 1 is the type the heard speech bubble carries here.
        await(() -> hasBubble(activity, 1, "hello world"));
    }

    @Test
    public void typedReplyIsSpoken() throws Exception {
        ByteArrayOutputStream played = new ByteArrayOutputStream();
        // Each AudioTrack write is copied into played, giving a count of bytes sent to the
        // speaker.
        ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, data, format) -> played.write(data, 0, data.length);
        ShadowAudioTrack.addAudioDataListener(speaker);
        AvatarPadActivity activity = open(true);
        ((EditText) activity.findViewById(R.id.keyboard_edit)).setText("hello world");
        activity.findViewById(R.id.keyboard_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The typed text shows as a type 2 bubble as soon as the posted send work has run.
        assertTrue(hasBubble(activity, 2, "hello world"));
        // The bubble's playing state ends once the whole reply has been heard.
        await(() -> played.size() > 24000 && activity.msgAdapter.getPlayingMsgId() == -1);
        // Listeners are registered on the shadow class, so this one is removed to keep it out of
        // later tests.
        ShadowAudioTrack.removeAudioDataListener(speaker);
    }

    @Test
    public void phraseFromThePanelOverTheKeyboardIsSpoken() throws Exception {
        AvatarPadActivity activity = open(true);
        activity.findViewById(R.id.keyboard_btn).performClick();
        // The host's part: the soft keyboard comes up 900 px high, as the helper measures it.
        activity.keyboardHelper.keyboardHeight = 900;
        activity.keyboardHelper.listener.onShow(900);
        // 300 ms lets the height change on the animated spacer finish before it is measured.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(900, activity.keyboardAnimView.getLayoutParams().height);
        assertEquals(View.GONE, activity.bottomControllerGroup.getVisibility());
        // The keyboard icon switches from the soft keyboard to the phrase panel.
        activity.findViewById(R.id.ic_keyboard).performClick();
        // The panel takes the keyboard's place, and its dismissal leaves the panel up.
        activity.keyboardHelper.listener.onDismiss(900);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.common_words_recycler).getVisibility());
        // Row 1 of the panel is clicked while the expected text is commonWords entry 0; the bubble
        // check after sending depends on that offset.
        RecyclerView panel = AvatarActivityTest.phrasesPanel(activity.keyboardBar);
        String first = activity.keyboardBar.commonWordAdapter.commonWords.get(0).getCommonWord();
        AvatarActivityTest.row(panel, 1).performClick();
        activity.findViewById(R.id.keyboard_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(hasBubble(activity, 2, first));
        // Back to the keyboard, then the keyboard closes: the screen returns to rest.
        activity.findViewById(R.id.ic_keyboard).performClick();
        activity.keyboardHelper.listener.onDismiss(900);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(0, activity.keyboardAnimView.getLayoutParams().height);
        assertEquals(View.VISIBLE, activity.bottomControllerGroup.getVisibility());
    }

    @Test
    public void signButtonEntersCameraMode() throws Exception {
        recognition = new SignRecognitionServer("start", "end", "frame").begin();
        // The property is set before open so the activity finds the server's address from the
        // start.
        ShadowSystemProperties.override("persist.vivo.avatar.recognition", recognition.url());
        AvatarPadActivity activity = open(true);
        activity.findViewById(R.id.sign_language_btn).performClick();
        // Camera mode hides the message list and the bottom layout.
        assertEquals(View.VISIBLE, activity.cameraControllerGroup.getVisibility());
        assertEquals(View.GONE, activity.voiceMsgRecycler.getVisibility());
        assertEquals(View.GONE, activity.bottomLayout.getVisibility());
        // The websocket connects asynchronously, hence the wait.
        await(activity.cameraHelper::isWebsocketConnect);
        activity.findViewById(R.id.exit_camera_btn).performClick();
        assertEquals(View.VISIBLE, activity.voiceMsgRecycler.getVisibility());
        // Leaving camera mode closes the socket at once: this is asserted without waiting.
        assertFalse(activity.cameraHelper.isWebsocketConnect());
    }
}
