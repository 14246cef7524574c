/*
 * Tests the text-to-sign translation screen against a local TranslateServer WebSocket endpoint,
 * whose URL is put into a system-property override before the activity is built. Every test gets a
 * fresh server and activity and waits for the player's init message, so server.received holds that
 * init at index 0 and each later message the app sends is appended in order. The tests count these
 * messages and compare them. Notices are read from custom toasts that carry R.id.toast_text. The
 * main looper is advanced by hand to get past debounce, retry and stall timers, and network
 * changes are simulated through the ConnectivityManager shadow and CONNECTIVITY_ACTION broadcasts.
 */
package com.vivo.accessibility.hear.activity;

import static com.vivo.accessibility.hear.HostSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.torviria.widget.button.VButton;
import com.vivo.accessibility.hear.R;
import com.vivo.accessibility.hear.data.GlobalCache;
import com.vivo.accessibility.hear.ui.SpeedPopupWindow;
import com.vivo.accessibility.hear.viewmodel.TranslateViewModel;
import com.vivo.accessibility.hear.viewmodel.repo.TranslateRepository;
import com.vivo.accessibility.lib.util.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.translate.TranslateServer;

/** The text-to-sign translation screen against the stand-in translation server. */
@RunWith(RobolectricTestRunner.class)
public class TranslateActivityTest {
    /**
     * A new server per test, so received messages, offers and failCode never carry over between
     * tests.
     */
    private TranslateServer server;
    private ActivityController<TranslateActivity> controller;
    private TranslateActivity activity;

    @Before
    public void setUp() throws Exception {
        server = new TranslateServer().begin();
        // The override must be in place before buildActivity, because the first connection is
        // opened during setup.
        ShadowSystemProperties.override("persist.vivo.avatar.translate", server.url());
        controller = Robolectric.buildActivity(TranslateActivity.class).setup();
        activity = controller.get();
        // The player's init (type 0) is sent once the socket opens.
        await(() -> server.received.size() == 1);
    }

    @After
    public void tearDown() throws Exception {
        // Takes the activity through pause, stop and destroy, then ends the server, so the next
        // test starts with neither.
        controller.pause().stop().destroy();
        server.end();
    }

    /**
     * Fills the input and clicks send. The send handler either refuses the text with a toast or
     * sends it as the next server message.
     */
    private void translate(String text) {
        ((EditText) activity.findViewById(R.id.translate_edit)).setText(text);
        activity.findViewById(R.id.translate_btn).performClick();
    }

    /**
     * Reads the text of the latest toast. getLatestToast returns null when no toast was shown
     * since the last reset, so this fails in that case.
     */
    private String notice() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }

    /**
     * Unlike notice(), this looks at every custom toast shown so far, so a notice is still found
     * when a later toast followed it.
     */
    private boolean showed(int text) {
        return ShadowToast.showedCustomToast(activity.getString(text), R.id.toast_text);
    }

    /**
     * Counts messages whose JSON has "type":0. Each new connection sends one init, so a count of 2
     * means the app connected a second time.
     */
    private long inits() {
        return server.received.stream().filter(m -> m.contains("\"type\":0")).count();
    }

    @Test
    public void emptyOrEmojiTextIsRefused() throws Exception {
        EditText input = activity.findViewById(R.id.translate_edit);
        // An empty field gets the same no-support notice as emoji.
        activity.findViewById(R.id.translate_btn).performClick();
        assertEquals(activity.getString(R.string.hear_app_translate_no_support), notice());

        // Typed emoji stay in the field; sending refuses them.
        ShadowToast.reset();
        input.setText("你好\uD83D\uDE00");
        activity.findViewById(R.id.translate_btn).performClick();
        assertEquals(activity.getString(R.string.hear_app_translate_no_support), notice());

        // Curly quotes and the ellipsis of Chinese text are no emoji: the text is sent.
        translate("“你好”…");
        // Two messages means the init plus the accepted text.
        await(() -> server.received.size() == 2);
    }

    @Test
    public void overLongTextIsCut() {
        EditText input = activity.findViewById(R.id.translate_edit);
        StringBuilder text = new StringBuilder();
        // Sixty characters exceed MAX_INPUT_LENGTH, so the field cuts the text to the limit and
        // the remaining-count view reads "0".
        for (int i = 0; i < 60; i++) text.append('字');
        input.setText(text);
        assertEquals(TranslateActivity.MAX_INPUT_LENGTH, input.getText().length());
        assertEquals("0", ((TextView) activity.findViewById(R.id.translate_remain)).getText().toString());
    }

    @Test
    public void serverFailureShowsNotice() throws Exception {
        // With failCode FAIL the server answers the text with a failure, which the app reports
        // asynchronously, so the test awaits the toast.
        server.failCode = TranslateServer.FAIL;
        translate("你好");
        await(() -> showed(R.string.hear_app_translate_no_support));
    }

    @Test
    public void speedPopupSetsSpeedAndReplays() throws Exception {
        translate("你好");
        View speed = activity.findViewById(R.id.ivSpeed);
        // Replay and speed show once the translation plays.
        await(speed::isShown);
        // Index 0 is the init and index 1 is the translated text.
        await(() -> server.received.size() == 2);
        // The replay button: the playing action stops (-1), then the same text again.
        activity.findViewById(R.id.ivReplay).performClick();
        await(() -> server.received.size() == 4);
        // After the replay, index 2 is the stop (-1) and index 3 repeats index 1 exactly.
        assertTrue(server.received.get(2).contains("\"type\":-1"));
        assertEquals(server.received.get(1), server.received.get(3));

        // The two buttons share a debounce of 500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        speed.performClick();
        // The extra 100 ms lets the popup appear before the shadow is asked for the latest list
        // popup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        SpeedPopupWindow popup = (SpeedPopupWindow) shadowOf(activity.getApplication()).getLatestListPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = popup.getListView();
        // Position 0 is slow. Choosing it stores the label both in GlobalCache and under
        // "other_speed", closes the popup and replays, which adds messages 4 and 5.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));

        String slow = activity.getString(R.string.hear_speed_slow);
        assertEquals(slow, GlobalCache.INSTANCE.getSpeedText());
        assertEquals(slow, SPUtils.get("other_speed", ""));
        assertFalse(popup.isShowing());
        // The replay (-1) is followed by the text again at the slow speed (7).
        await(() -> server.received.size() >= 6);
        assertTrue(server.received.get(4), server.received.get(4).contains("\"type\":-1"));
        assertTrue(server.received.get(5), server.received.get(5).contains("\"speed\":7"));
    }

    @Test
    public void keywordButtonSignsThatKeyword() throws Exception {
        translate("你好");
        RecyclerView words = activity.findViewById(R.id.translate_words);
        await(() -> words.getAdapter().getItemCount() == 2);
        int exactly = View.MeasureSpec.EXACTLY;
        // The list is measured and laid out at a fixed size so that adapter position 1 has a view
        // holder to click.
        words.measure(View.MeasureSpec.makeMeasureSpec(1080, exactly), View.MeasureSpec.makeMeasureSpec(2000, exactly));
        words.layout(0, 0, 1080, 2000);
        VButton sign = words.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.details_bt);
        assertEquals(activity.getString(R.string.hear_translate_keyword_sign), sign.buttonHelper.getButtonTextView().getText().toString());
        sign.performClick();
        // Clicking sign on the second keyword row sends only that keyword, "好", as the data of the
        // latest message.
        await(() -> server.received.get(server.received.size() - 1).contains("\"data\":\"好\""));
    }

    @Test
    public void lostNetworkShowsWeakNoticeAndReconnectsWhenBack() throws Exception {
        // Waits for the first entry in server.offers; after reconnecting, the test expects a
        // second one.
        await(() -> !server.offers.isEmpty());
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // The state the host delivers on registration (the receiver skips it), then the loss.
        activity.sendBroadcast(change);
        ShadowToast.reset();
        // A null active network makes the next broadcast read as offline, and idling the looper
        // lets the receiver post the weak-network notice.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity.sendBroadcast(change);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(showed(R.string.hear_app_weak_net));
        // The socket dies with the network.
        TranslateRepository repo = new ViewModelProvider(activity).get(TranslateViewModel.class).getRepo();
        // 1006 is the WebSocket close code for an abnormal closure without a close frame.
        server.getConnections().forEach(c -> c.closeConnection(1006, "network lost"));
        await(() -> !repo.isConnected());
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // With the network back, the broadcast makes the app open a new connection, which brings a
        // second offer and a second init.
        activity.sendBroadcast(change);
        await(() -> server.offers.size() == 2);
        assertEquals(2, inits());
    }

    @Test
    public void reconnectReplyOpensANewConnection() throws Exception {
        TranslateRepository repo = new ViewModelProvider(activity).get(TranslateViewModel.class).getRepo();
        // With failCode RECONNECT the server's reply drops the connection.
        server.failCode = TranslateServer.RECONNECT;
        translate("你好");
        await(() -> !repo.isConnected());
        // The retry the reply schedules a second on.
        server.failCode = null;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> inits() == 2);
    }

    @Test
    public void stalledFramesShowWeakNotice() throws Exception {
        await(() -> !server.offers.isEmpty());
        // No frame within the window of the fake clock: the stream stalled.
        await(() -> {
            // Each pass of await moves the fake clock 600 ms forward and then checks whether the
            // weak-network toast has been shown.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            return showed(R.string.hear_app_weak_net);
        });
    }
}
