/*
 * Checks the sign-language features of AvatarActivity, which each test gets from
 * AvatarActivityTest.start: entering the camera modes with a video guide opened only on the first
 * entry, recognized signs shown as text and kept as a message card, and the synthesis avatar
 * connecting, signing final speech text, re-signing a tapped bubble and reconnecting after the
 * network returns. Each test stores its preference flags and sets any server property before
 * starting the activity. The synthesis tests start a SignSynthesisServer, point a system property
 * at its url and end it in finally; the server's received list records every message the activity
 * sent, in order.
 */
package com.vivo.accessibility.hear.activity;

import static com.vivo.accessibility.hear.HostSupport.await;
import static com.vivo.accessibility.hear.HostSupport.mic;
import static com.vivo.accessibility.hear.HostSupport.speechServers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Size;
import android.view.View;

import com.vivo.accessibility.hear.R;
import com.vivo.accessibility.hear.entity.HearMessage;
import com.vivo.accessibility.lib.util.SPUtils;

import org.java_websocket.framing.CloseFrame;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

/** The sign-language jobs on the conversation screen. */
@RunWith(RobolectricTestRunner.class)
public class AvatarSignLanguageTest {

    @BeforeClass
    public static void startServers() throws Exception {
        // Runs once before any test of the class, so all tests share the same speech servers.
        speechServers();
    }

    @After
    public void tearDown() {
        // The activity comes from AvatarActivityTest.start, so that class's teardown is reused.
        new AvatarActivityTest().tearDown();
    }

    @Test
    public void signButtonEntersCameraModesAndTheGuideOpensOnce() throws Exception {
        SPUtils.putApply("sp_fresh_guid", true);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.RECORD_AUDIO", "android.permission.CAMERA");
        // An empty byte array queues no audio, so any recording reads nothing.
        mic(new byte[0]);
        // The host's part: a front camera "1".
        CameraCharacteristics front = ShadowCameraCharacteristics.newCameraCharacteristics();
        ((ShadowCameraCharacteristics) Shadow.extract(front)).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                StreamConfigurationMapBuilder.newBuilder().addOutputSize(new Size(1920, 1440)).addOutputSize(new Size(2400, 1080)).build());
        // The camera offers two output sizes, 1920x1440 and 2400x1080, for the activity to pick
        // from.
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("1", front);
        AvatarActivity activity = AvatarActivityTest.start();
        // The splash must be gone before controls are used.
        await(() -> activity.splashView.getVisibility() == View.GONE);
        activity.cameraSurface.setSurfaceTexture(new android.graphics.SurfaceTexture(false));
        View root = activity.getWindow().getDecorView();
        // Decor measured and laid out at 1080x2000 and the preview at 1080x1436, so size-dependent
        // code sees non-zero sizes.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 2000);
        activity.cameraSurface.layout(0, 0, 1080, 1436);
        // Recording is tapped on before camera mode; the later isRecording check then shows it off
        // in fullscreen camera mode.
        AvatarActivityTest.tap(activity.recordIconView);
        activity.signLanguageBtn.performClick();
        // The guide starts asynchronously, so the test peeks until it appears and only then takes
        // it.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent guide = shadowOf(activity).getNextStartedActivity();
        assertEquals(AvatarVideoGuideActivity.class.getName(), guide.getComponent().getClassName());
        // Status trace: sign button gives 2 with the camera buttons shown, fullscreen gives 3 with
        // its own buttons, fullscreen exit gives 1 with the camera group gone.
        assertEquals(2, activity.lastStatus);
        assertEquals(View.VISIBLE, activity.cameraBtnGroup.getVisibility());
        activity.expandFullscreenBtn.performClick();
        assertEquals(3, activity.lastStatus);
        assertEquals(View.VISIBLE, activity.fullscreenCameraBtnGroup.getVisibility());
        assertFalse(activity.isRecording);
        activity.fullscreenExitCameraBtn.performClick();
        assertEquals(1, activity.lastStatus);
        assertEquals(View.GONE, activity.cameraGroup.getVisibility());
        activity.signLanguageBtn.performClick();
        // 500 ms of idling lets any delayed guide launch happen before the null check.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertEquals(2, activity.lastStatus);
        assertNull("the guide opens only on the first entry", shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void recognisedSignsShowAndAreSpokenAsACard() throws Exception {
        SPUtils.putApply("sp_fresh_guid", true);
        SPUtils.putApply("sp_avatar_show_video_guide", true);
        // Only the camera permission is granted here; the results are fed straight in, not
        // recognized from frames.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA");
        AvatarActivity activity = AvatarActivityTest.start();
        activity.signLanguageBtn.performClick();
        activity.hideHumanFrame();
        // With second argument 0 the text only shows in signLanguageText; with 1 the same text
        // also becomes a card at the end of the list.
        activity.onSignRecognizeResult("hello", 0);
        await(() -> activity.signLanguageText.getText().length() > 0);
        assertEquals("hello", activity.signLanguageText.getText().toString());
        activity.onSignRecognizeResult("hello world", 1);
        // Type 2 marks the card; its arrival is the sign the final result was handled.
        await(() -> activity.msgAdapter.messages.stream().anyMatch(m -> m.getMsgType() == 2));
        assertEquals("hello world", activity.signLanguageText.getText().toString());
        // The card is the last item, so its index is item count minus 1.
        HearMessage card = activity.msgAdapter.getMessage(activity.msgAdapter.getItemCount() - 1);
        assertEquals("hello world", card.getMsgContent());
        assertEquals(2, card.getMsgType());
        // The play-sound button is shown once the card exists.
        assertEquals(View.VISIBLE, activity.playSoundBtn.getVisibility());
    }

    @Test
    public void avatarConnectsAndSignsTheFinalSpeechText() throws Exception {
        SPUtils.putApply("sp_fresh_guid", true);
        // The property is set before start so the activity connects to this server.
        standin.sign.SignSynthesisServer synthesis = new standin.sign.SignSynthesisServer(1).begin();
        org.robolectric.shadows.ShadowSystemProperties.override("persist.vivo.avatar.synthesis", synthesis.url());
        try {
            AvatarActivity activity = AvatarActivityTest.start();
            // The loading ring shows while the avatar connects.
            await(() -> activity.progressBar.getVisibility() == View.VISIBLE);
            await(() -> activity.isAvatarActive);
            assertEquals(View.GONE, activity.progressBar.getVisibility());
            // The first message sent on connect is type 0 with avatarId "1001".
            com.google.gson.JsonObject init = com.google.gson.JsonParser.parseString(synthesis.received.get(0)).getAsJsonObject();
            assertEquals(0, init.get("type").getAsInt());
            assertEquals("1001", init.get("avatarId").getAsString());
            // A final result ("hello", true) passed in as if recognized makes the activity send a
            // type 1 message with the text under text.data.
            activity.handleRecognizeCallback(1, new com.vivo.accessibility.asr.recognize.AsrInformation(
                    new com.vivo.speechsdk.core.portinglayer.bean.AsrInfo("hello", true)));
            await(() -> synthesis.received.size() > 1);
            com.google.gson.JsonObject text = com.google.gson.JsonParser.parseString(synthesis.received.get(1)).getAsJsonObject();
            assertEquals(1, text.get("type").getAsInt());
            assertEquals("hello", text.getAsJsonObject("text").get("data").getAsString());

            // The heard bubble tapped is signed again: the avatar's action stops (-1), then the text.
            activity.msgRecycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            activity.msgRecycler.layout(0, 0, 1080, 2000);
            ((com.vivo.accessibility.hear.ui.VoiceMsgRecyclerAdapter.VoiceMsgViewHolder) activity.msgRecycler.findViewHolderForAdapterPosition(
                    activity.msgAdapter.getItemCount() - 1)).content2.performClick();
            // A tap sends two more messages: index 2 is the type -1 stop, index 3 repeats index 1
            // exactly.
            await(() -> synthesis.received.size() > 3);
            assertEquals(-1, com.google.gson.JsonParser.parseString(synthesis.received.get(2)).getAsJsonObject().get("type").getAsInt());
            assertEquals(synthesis.received.get(1), synthesis.received.get(3));
        } finally {
            // Ended in finally so a failing assertion does not leave the server running.
            synthesis.end();
        }
    }
    @Test
    public void networkLossDropsTheAvatarAndItsReturnReconnects() throws Exception {
        SPUtils.putApply("sp_fresh_guid", true);
        standin.sign.SignSynthesisServer synthesis = new standin.sign.SignSynthesisServer(1).begin();
        org.robolectric.shadows.ShadowSystemProperties.override("persist.vivo.avatar.synthesis", synthesis.url());
        try {
            AvatarActivity activity = AvatarActivityTest.start();
            await(() -> activity.isAvatarActive);
            Application app = RuntimeEnvironment.getApplication();
            ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            // The online network info is kept so it can be restored later.
            NetworkInfo online = connectivity.getActiveNetworkInfo();
            // An offline Wi-Fi state is set and the connectivity broadcast sent, as the system
            // would on losing the network.
            shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // The host's part: the lost network takes the open socket down with it.
            synthesis.getConnections().forEach(c -> c.closeConnection(CloseFrame.ABNORMAL_CLOSE, "network lost"));
            // Losing the socket drops the avatar: isAvatarActive false, default image shown and
            // the network error toast raised.
            await(() -> !activity.isAvatarActive);
            assertEquals(View.VISIBLE, activity.avatarDefaultImg.getVisibility());
            assertEquals(app.getString(R.string.hear_avatar_net_error_tip), ShadowToast.getTextOfLatestToast());
            // Restoring the saved info and broadcasting again brings the avatar back.
            shadowOf(connectivity).setActiveNetworkInfo(online);
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            await(() -> activity.isAvatarActive);
            // Exactly two type 0 messages, one per connection, show the reconnect sent its own
            // init; the substring match needs compact JSON with no space after the colon.
            assertEquals(2, synthesis.received.stream().filter(m -> m.contains("\"type\":0")).count());
            assertEquals(true, activity.isAvatarActive);
        } finally {
            synthesis.end();
        }
    }
}
