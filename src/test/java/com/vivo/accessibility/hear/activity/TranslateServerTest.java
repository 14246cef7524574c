package com.vivo.accessibility.hear.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vivo.accessibility.hear.R;
import com.vivo.accessibility.hear.entity.KeyWords;
import com.vivo.accessibility.hear.ui.KeyWordAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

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

    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
