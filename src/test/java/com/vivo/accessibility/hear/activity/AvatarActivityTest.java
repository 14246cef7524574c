/*
 * Robolectric tests that drive AvatarActivity end to end: first-run routing, the consent dialog,
 * splash and example messages, paged history, typed and spoken replies, recognition bubbles,
 * recording conflicts and network loss, bubble actions and the phrases panel. The speech servers
 * start once for the class. Each test then builds the activity through start, which pre-sets the
 * consent and guide flags and reports the record surface as created. The shared controller field
 * lets tearDown pause, stop and destroy whatever activity a test left and clear the fake
 * microphone. Background and timed work is waited for with await, which moves the main looper in
 * step with real time.
 */
package com.vivo.accessibility.hear.activity;

import static com.vivo.accessibility.hear.HostSupport.await;
import static com.vivo.accessibility.hear.HostSupport.mic;
import static com.vivo.accessibility.hear.HostSupport.speech;
import static com.vivo.accessibility.hear.HostSupport.speechServers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.AudioRecordingConfiguration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vivo.accessibility.asr.recognize.AsrInformation;
import com.vivo.accessibility.hear.R;
import com.vivo.accessibility.hear.listener.ListenerVoiceController;
import com.vivo.accessibility.hear.ui.CommonWordAdapter;
import com.vivo.accessibility.hear.ui.VoiceMsgEditView;
import com.vivo.accessibility.hear.ui.VoiceMsgRecyclerAdapter;
import com.vivo.accessibility.hear.entity.HearMessage;
import com.vivo.accessibility.hear.model.MessageModel;
import com.vivo.accessibility.lib.util.SPUtils;
import com.vivo.speechsdk.core.portinglayer.bean.AsrInfo;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The conversation screen, the launcher, as the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class AvatarActivityTest {

    /**
     * Runs once before any test builds an activity; the returned server handle is not kept.
     */
    @BeforeClass
    public static void startServers() throws Exception {
        speechServers();
    }

    /**
     * Static so that the static start helpers can record the controller for tearDown; it is null
     * when no activity is live.
     */
    static ActivityController<AvatarActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
            controller = null;
        }
        // Removes the microphone source so that no test's recordings hear the previous test's
        // audio.
        ShadowAudioRecord.clearSource();
    }

    /**
     * The app's toasts use a custom view, so the text is read from its toast_text view and not
     * from the toast's own text.
     */
    static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }

    static AvatarActivity start() {
        return start(new Intent());
    }

    static AvatarActivity start(Intent intent) {
        // Setting the privacy-screen, first-guide and privacy-dialog flags first skips the routing
        // and consent steps that the first two tests exercise.
        SPUtils.putApply("sp_avatar_privacy_activity_shown", true);
        SPUtils.putApply("sp_avatar_first_guide_shown", true);
        SPUtils.putApply("sp_privacy_dia", true);
        AvatarActivity activity = (controller = Robolectric.buildActivity(AvatarActivity.class, intent).setup()).get();
        // The host's part: the system reports the record button's surface once it exists.
        SurfaceView surface = activity.findViewById(R.id.record_surface_view);
        // Each callback registered on the fake holder gets surfaceCreated with the view's own
        // holder, so code waiting for the surface can go on.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        return activity;
    }

    @Test
    public void firstRunRoutesToThePrivacyScreen() {
        // With none of start's flags set, the activity finishes during setup and starts the
        // privacy screen instead.
        AvatarActivity activity = Robolectric.buildActivity(AvatarActivity.class, new Intent()).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(AvatarPrivacyActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void consentDialogStoresOnlyTheTickGivenInIt() {
        // The privacy screen was left without agreeing, so a control asks again in a dialog.
        SPUtils.putApply("sp_avatar_privacy_activity_shown", true);
        SPUtils.putApply("sp_avatar_first_guide_shown", true);
        // sp_privacy_dia stays unset here, so tapping a control opens privacyDialog instead of
        // acting.
        AvatarActivity first = (controller = Robolectric.buildActivity(AvatarActivity.class, new Intent()).setup()).get();
        first.findViewById(R.id.keyboard_btn).performClick();
        assertTrue(first.privacyDialog.isShowing());
        ((CheckBox) first.privacyDialog.findViewById(R.id.user_experience_program_checkbox)).setChecked(true);
        first.privacyDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().stop().destroy();
        // A second activity shows the dialog afresh; agreeing with the box as it starts stores
        // consent together with a false improvement flag, which shows the earlier tick was
        // dropped.
        AvatarActivity second = (controller = Robolectric.buildActivity(AvatarActivity.class, new Intent()).setup()).get();
        second.findViewById(R.id.keyboard_btn).performClick();
        second.privacyDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(true, SPUtils.get("sp_privacy_dia", false));
        assertEquals(false, SPUtils.get("sp_improve_check", true));
    }

    @Test
    public void splashThenScreenWithTheExampleMessages() throws Exception {
        AvatarActivity activity = start();
        // Right after start the splash is showing; it hides and the examples load later, which is
        // why await follows.
        assertEquals(View.VISIBLE, activity.splashView.getVisibility());
        String[] examples = activity.getResources().getStringArray(R.array.hear_avatar_msg_example_list);
        await(() -> activity.splashView.getVisibility() == View.GONE && activity.msgAdapter.getItemCount() == examples.length);
        assertEquals(View.GONE, activity.splashView.getVisibility());
        assertEquals(examples[0], activity.msgAdapter.getMessage(0).getMsgContent());
        // Showing the examples sets sp_fresh_guid, the flag that the other tests pre-set to skip
        // this path.
        assertEquals(true, SPUtils.get("sp_fresh_guid", false));
    }

    @Test
    public void historyComesInPagesOf15NewestFirst() throws Exception {
        SPUtils.putApply("sp_fresh_guid", true);
        List<HearMessage> list = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            // Twenty messages with times 1000 to 1019, so m0 is the oldest and m19 the newest.
            list.add(new HearMessage("m" + i, 1, 0, 1000L + i, ""));
        }
        new MessageModel().add(list);
        AvatarActivity activity = start();
        // The first page is the 15 newest, m5 to m19, listed oldest first: position 0 holds m5 and
        // position 14 holds m19.
        await(() -> activity.msgAdapter.getItemCount() == 15);
        assertEquals("m5", activity.msgAdapter.getMessage(0).getMsgContent());
        assertEquals("m19", activity.msgAdapter.getMessage(14).getMsgContent());
        // Loading the next page adds the remaining five, m0 to m4, ahead of the rest, giving 20
        // items with m0 first.
        activity.refreshHistory(null, false);
        await(() -> activity.msgAdapter.getItemCount() == 20);
        assertEquals("m0", activity.msgAdapter.getMessage(0).getMsgContent());
    }

    @Test
    public void typedReplyIsStoredAndSpoken() throws Exception {
        SPUtils.putApply("sp_fresh_guid", true);
        ByteArrayOutputStream played = new ByteArrayOutputStream();
        // Every buffer written to any AudioTrack is appended here, so the byte count measures how
        // much speech was played.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.write(data, 0, data.length));
        AvatarActivity activity = start();
        activity.findViewById(R.id.keyboard_btn).performClick();
        assertEquals(View.VISIBLE, activity.voiceMsgEditView.getVisibility());
        EditText edit = activity.findViewById(R.id.keyboard_edit);
        // The input caps its text at 600 characters, so 700 characters are cut to 600.
        edit.setText("a".repeat(700));
        assertEquals(600, edit.getText().length());
        // A surrogate-pair character that sending refuses, reporting the
        // hear_none_support_character toast instead of sending.
        edit.setText("\uD83D\uDE00");
        activity.findViewById(R.id.keyboard_send).performClick();
        assertEquals(activity.getString(R.string.hear_none_support_character), toast());
        edit.setText("hello world");
        activity.findViewById(R.id.keyboard_send).performClick();
        // The card plays while it is spoken, and stops once the speech has completed.
        await(() -> activity.msgAdapter.getPlayingMsgId() != -1);
        HearMessage card = activity.msgAdapter.getMessage(activity.msgAdapter.getItemCount() - 1);
        assertEquals(card.getModifyTime(), activity.msgAdapter.getPlayingMsgId());
        // Waits until more than 24,000 bytes have been played and the playing id is back to -1.
        await(() -> played.size() > 24000 && activity.msgAdapter.getPlayingMsgId() == -1);
        assertEquals("hello world", card.getMsgContent());
        // Typed replies are stored with message type 2, while asrBubbles counts type 1.
        assertEquals(2, card.getMsgType());
        assertEquals("", edit.getText().toString());
        // The reply is also persisted: it is the first row returned when the newest 15 are read in
        // descending order.
        assertEquals("hello world", new MessageModel().getMessagesDesc(15, 0).blockingFirst().get(0).getMsgContent());
        assertTrue("played " + played.size(), played.size() > 24000);
    }

    @Test
    public void keyboardOpenedAsTheSloganHidesStaysOverTheButtons() {
        SPUtils.putApply("sp_fresh_guid", true);
        // The extra is the string "true" and not a boolean.
        AvatarActivity activity = start(new Intent().putExtra("hide_slogan", "true"));
        activity.findViewById(R.id.keyboard_btn).performClick();
        // Advancing 2.5 s of looper time lets the slogan finish hiding after the keyboard was
        // opened; the edit bar must stay visible and the bottom controls hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(View.GONE, activity.splashView.getVisibility());
        assertEquals(View.GONE, activity.bottomControllerGroup.getVisibility());
        assertEquals(View.VISIBLE, activity.voiceMsgEditView.getVisibility());
    }

    /**
     * A down and an up at (5,5) at the same instant, sent through dispatchTouchEvent so that the
     * view's touch handling runs and not only its click listener.
     */
    static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    static long asrBubbles(AvatarActivity activity) {
        // Counts the messages of type 1, the kind these tests expect recognition to produce.
        return activity.msgAdapter.messages.stream().filter(m -> m.getMsgType() == 1).count();
    }

    @Test
    public void speechHeardBecomesOneBubbleThenPunctuationMoves() throws Exception {
        SPUtils.putApply("sp_fresh_guid", true);
        // Recording needs the audio permission; mic then feeds the synthesised phrase, after half
        // a second of silence, at real pace.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.RECORD_AUDIO");
        mic(speech("hello world"));
        AvatarActivity activity = start();
        tap(activity.recordIconView);
        assertTrue(activity.isRecording);
        // What the recogniser hands the screen.
        List<AsrInformation> results = new CopyOnWriteArrayList<>();
        ListenerVoiceController.VoiceCallback screen = activity.voiceController.callback;
        // Wraps the activity's callback so that each type 1 value is captured before it is passed
        // on unchanged.
        activity.voiceController.callback = (type, value) -> {
            if (type == 1) {
                results.add((AsrInformation) value);
            }
            screen.onVoiceResult(type, value);
        };
        // This second tap comes within a second of the first, and recording must carry on.
        tap(activity.recordIconView);
        assertTrue("a second tap within a second is ignored", activity.isRecording);
        // Waits until some bubble is marked as holding the last result.
        await(() -> activity.msgAdapter.messages.stream().anyMatch(HearMessage::isLastAsr));
        // Partial results (empty ones too) come before the one final result.
        assertTrue(results.size() > 1 && results.get(results.size() - 1).isLast());
        assertTrue(results.subList(0, results.size() - 1).stream().noneMatch(AsrInformation::isLast));
        // The partial results update a single bubble instead of adding one each.
        assertEquals(1, asrBubbles(activity));
        assertEquals("hello world", activity.msgAdapter.getMessage(activity.msgAdapter.getItemCount() - 1).getMsgContent());
        // Saving happens in the background, so the store is polled until the row appears.
        await(() -> !new MessageModel().getMessagesDesc(15, 0).blockingFirst().isEmpty());
        assertEquals("hello world", new MessageModel().getMessagesDesc(15, 0).blockingFirst().get(0).getMsgContent());

        // A partial and then a final result are fed in directly: the final one opens a second
        // bubble, its first character is appended to the previous bubble, and the rest stays in
        // the new one.
        activity.handleRecognizeCallback(1, new AsrInformation(new AsrInfo("\uff0c\u518d\u89c1", false)));
        activity.handleRecognizeCallback(1, new AsrInformation(new AsrInfo("\uff0c\u518d\u89c1", true)));
        assertEquals(2, asrBubbles(activity));
        assertEquals("hello world\uff0c", activity.msgAdapter.getMessage(activity.msgAdapter.getItemCount() - 2).getMsgContent());
        assertEquals("\u518d\u89c1", activity.msgAdapter.getMessage(activity.msgAdapter.getItemCount() - 1).getMsgContent());
    }

    @Test
    public void networkLossAndAnotherAppRecordingAreNoticed() throws Exception {
        SPUtils.putApply("sp_fresh_guid", true);
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.RECORD_AUDIO");
        // An empty array means the microphone hears only silence.
        mic(new byte[0]);
        AvatarActivity activity = start();
        tap(activity.recordIconView);
        assertTrue(activity.isRecording);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // A second active recording from another package; its uid is mapped to that package name
        // so that the activity can tell it is another app.
        AudioRecordingConfiguration other = shadowOf(audio).createActiveRecordingConfiguration(1, 1, "other.app");
        shadowOf(app.getPackageManager()).setNameForUid(activity.getAppAudioManager().getClientUid(other), "other.app");
        // Reporting the change stops this screen's recording and shows the conflict toast naming
        // another app.
        shadowOf(audio).setActiveRecordingConfigurations(Collections.singletonList(other), true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(false, activity.isRecording);
        assertEquals(activity.getString(R.string.hear_record_conflict_tip, activity.getString(R.string.hear_other_record_tip)),
                ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved so it can be restored at the end.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        // The app's receiver handles the broadcast asynchronously, so await waits until the
        // controller reports offline.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> activity.voiceController.getOfflineFlag());
        assertTrue(activity.voiceController.getOfflineFlag());
        // Sending while offline is refused with the network error toast.
        activity.sendText("hello", false);
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.hear_net_error_tip), ShadowToast.getTextOfLatestToast());
        // Restoring the saved network and broadcasting again must clear the offline flag.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> !activity.voiceController.getOfflineFlag());
        assertEquals(false, activity.voiceController.getOfflineFlag());
    }

    @Test
    public void bubbleTapReplaysLongPressCopiesAndDeletesGearOpensSettings() throws Exception {
        SPUtils.putApply("sp_fresh_guid", true);
        new MessageModel().add(Collections.singletonList(new HearMessage("hello world", 2, 0, 1000L, "")));
        ByteArrayOutputStream played = new ByteArrayOutputStream();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.write(data, 0, data.length));
        AvatarActivity activity = start();
        await(() -> activity.msgAdapter.getItemCount() == 1);
        // The recycler is measured and laid out by hand so that a view holder exists for position
        // 0.
        activity.msgRecycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        activity.msgRecycler.layout(0, 0, 1080, 2000);
        TextView bubble = ((VoiceMsgRecyclerAdapter.BaseViewHolder) activity.msgRecycler.findViewHolderForAdapterPosition(0)).getContent();
        bubble.performClick();
        await(() -> played.size() > 24000 && activity.msgAdapter.getPlayingMsgId() == -1);
        assertTrue("played " + played.size(), played.size() > 24000);

        // A long press opens the message popup, and its copy item puts the message text on the
        // clipboard.
        bubble.performLongClick();
        activity.msgPopupController.popupWindow.popupWindow.getContentView().findViewById(R.id.copy_msg).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hello world", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        bubble.performLongClick();
        activity.msgPopupController.popupWindow.popupWindow.getContentView().findViewById(R.id.del_msg).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> activity.msgAdapter.getItemCount() == 0);
        assertEquals(0, activity.msgAdapter.getItemCount());
        assertTrue(new MessageModel().getMessagesDesc(15, 0).blockingFirst().isEmpty());

        // The gear icon starts the settings screen.
        activity.findViewById(R.id.settings_img).performClick();
        assertEquals(AccessibilitySettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** The phrases panel once its phrases have loaded, laid out so that its rows exist. */
    static RecyclerView phrasesPanel(VoiceMsgEditView bar) throws InterruptedException {
        // Phrases load in the background, so layout waits until the adapter holds at least one.
        await(() -> !bar.commonWordAdapter.commonWords.isEmpty());
        RecyclerView panel = bar.commonWordRecycler;
        // A 4000 px height lays out enough rows that positions 0 and 1 both have holders.
        panel.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        panel.layout(0, 0, 1080, 4000);
        return panel;
    }

    static View row(RecyclerView panel, int position) {
        // The cast holds only for a position that phrasesPanel has laid out; the row's root view
        // is what receives the click.
        return ((CommonWordAdapter.CommonWordViewHolder) panel.findViewHolderForAdapterPosition(position)).itemView;
    }

    @Test
    public void commonPhrasesPanelFillsTheInputAndLeadsToManagement() throws Exception {
        SPUtils.putApply("sp_fresh_guid", true);
        AvatarActivity activity = start();
        activity.findViewById(R.id.keyboard_btn).performClick();
        // The host's part: the soft keyboard is up (Robolectric shows no input method).
        activity.keyboardHelper.keyboardHeight = 900;
        activity.findViewById(R.id.ic_keyboard).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.common_words_recycler).getVisibility());
        RecyclerView panel = phrasesPanel(activity.voiceMsgEditView);
        String first = activity.voiceMsgEditView.commonWordAdapter.commonWords.get(0).getCommonWord();
        // Row 1 holds the first phrase, commonWords index 0, so rows sit one ahead of the list;
        // tapping it fills the input with that phrase.
        row(panel, 1).performClick();
        assertEquals(first, ((EditText) activity.findViewById(R.id.keyboard_edit)).getText().toString());
        // Row 0 is the management entry and starts CommonWordActivity.
        row(panel, 0).performClick();
        assertEquals(CommonWordActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
