package com.vivo.accessibility.hear.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.vivo.accessibility.hear.R;
import com.vivo.accessibility.hear.entity.KeyWords;
import com.vivo.accessibility.hear.ui.KeyWordAdapter;
import com.vivo.accessibility.hear.viewmodel.TranslateViewModel;
import com.vivo.accessibility.hear.viewmodel.repo.TranslateRepository;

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
import java.util.function.BooleanSupplier;

import standin.translate.TranslateServer;

@RunWith(RobolectricTestRunner.class)
public class TranslateServerTest {
    private TranslateServer server;
    private ActivityController<TranslateActivity> controller;
    private TranslateActivity activity;

    @Before
    public void setUp() throws Exception {
        server = new TranslateServer().begin();
        ShadowSystemProperties.override("persist.vivo.avatar.translate", server.url());
        controller = Robolectric.buildActivity(TranslateActivity.class).setup();
        activity = controller.get();
        // The player's init (type 0) is sent once the socket opens.
        await(() -> server.received.size() == 1);
    }

    @After
    public void tearDown() throws Exception {
        controller.pause().stop().destroy();
        server.end();
    }

    private void translate(String text) {
        ((EditText) activity.findViewById(R.id.translate_edit)).setText(text);
        activity.findViewById(R.id.translate_btn).performClick();
    }

    @Test
    public void translatedTextShowsKeywordsAndStartsPlayer() throws Exception {
        await(() -> !server.offers.isEmpty());
        KeyWordAdapter adapter = (KeyWordAdapter) ((RecyclerView) activity.findViewById(R.id.translate_words)).getAdapter();
        translate("你好 TV");
        await(() -> adapter.keyWords.size() == 3);
        KeyWords first = adapter.keyWords.get(0);
        assertEquals("你", first.getWord());
        assertEquals("nǐ", first.getPinyin());
        assertEquals("hǎo", adapter.keyWords.get(1).getPinyin());
        assertEquals("TV", adapter.keyWords.get(2).getWord());
        assertTrue(server.offers.get(0).contains("m=video"));
    }

    @Test
    public void serverFailureShowsNotice() throws Exception {
        server.failCode = TranslateServer.FAIL;
        translate("你好");
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.hear_app_translate_no_support),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString());
    }

    private long inits() {
        return server.received.stream().filter(m -> m.contains("\"type\":0")).count();
    }

    private boolean showed(int text) {
        return ShadowToast.showedCustomToast(activity.getString(text), R.id.toast_text);
    }

    @Test
    public void replayButtonPlaysTheTranslationAgain() throws Exception {
        translate("你好");
        await(() -> server.received.size() == 2);
        await(() -> activity.findViewById(R.id.ivReplay).isShown());
        activity.findViewById(R.id.ivReplay).performClick();
        await(() -> server.received.size() == 4);
        assertTrue(server.received.get(2).contains("\"type\":-1"));
        assertEquals(server.received.get(1), server.received.get(3));
    }

    @Test
    public void lostNetworkShowsWeakNoticeAndReconnectsWhenBack() throws Exception {
        await(() -> !server.offers.isEmpty());
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // The state the host delivers on registration (the receiver skips it), then the loss.
        activity.sendBroadcast(change);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity.sendBroadcast(change);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(showed(R.string.hear_app_weak_net));
        // The socket dies with the network.
        TranslateRepository repo = new ViewModelProvider(activity).get(TranslateViewModel.class).getRepo();
        server.getConnections().forEach(c -> c.closeConnection(1006, "network lost"));
        await(() -> !repo.isConnected());
        shadowOf(connectivity).setActiveNetworkInfo(online);
        activity.sendBroadcast(change);
        await(() -> server.offers.size() == 2);
        assertEquals(2, inits());
    }

    @Test
    public void reconnectReplyOpensANewConnection() throws Exception {
        TranslateRepository repo = new ViewModelProvider(activity).get(TranslateViewModel.class).getRepo();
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
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            return showed(R.string.hear_app_weak_net);
        });
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
