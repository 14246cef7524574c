package com.vivo.accessibility.hear.activity;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import com.vivo.accessibility.hear.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TranslateActivityTest {
    private TranslateActivity activity;

    @Before
    public void setUp() {
        // Nothing listens there: the screen's own refusals need no server.
        ShadowSystemProperties.override("persist.vivo.avatar.translate", "ws://127.0.0.1:9/translate");
        activity = Robolectric.buildActivity(TranslateActivity.class).setup().get();
    }

    private String notice() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }

    @Test
    public void emptyOrEmojiTextIsRefused() {
        EditText input = activity.findViewById(R.id.translate_edit);
        activity.findViewById(R.id.translate_btn).performClick();
        assertEquals(activity.getString(R.string.hear_app_translate_no_support), notice());

        // Typed emoji stay in the field; sending refuses them.
        ShadowToast.reset();
        input.setText("你好\uD83D\uDE00");
        activity.findViewById(R.id.translate_btn).performClick();
        assertEquals(activity.getString(R.string.hear_app_translate_no_support), notice());
    }

    @Test
    public void overLongTextIsCut() {
        EditText input = activity.findViewById(R.id.translate_edit);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 60; i++) text.append('字');
        input.setText(text);
        assertEquals(TranslateActivity.MAX_INPUT_LENGTH, input.getText().length());
        assertEquals("0", ((TextView) activity.findViewById(R.id.translate_remain)).getText().toString());
    }

    @Test
    public void speedPopupSetsSpeedAndReplays() throws Exception {
        standin.translate.TranslateServer server = new standin.translate.TranslateServer().begin();
        ShadowSystemProperties.override("persist.vivo.avatar.translate", server.url());
        org.robolectric.android.controller.ActivityController<TranslateActivity> controller =
                Robolectric.buildActivity(TranslateActivity.class).setup();
        try {
            TranslateActivity screen = controller.get();
            ((EditText) screen.findViewById(R.id.translate_edit)).setText("你好");
            screen.findViewById(R.id.translate_btn).performClick();
            android.view.View speed = screen.findViewById(R.id.ivSpeed);
            // The speed button shows once the translation plays.
            waitUntil(speed::isShown);
            speed.performClick();
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            com.vivo.accessibility.hear.ui.SpeedPopupWindow popup = (com.vivo.accessibility.hear.ui.SpeedPopupWindow)
                    org.robolectric.Shadows.shadowOf(screen.getApplication()).getLatestListPopupWindow();
            org.junit.Assert.assertTrue(popup.isShowing());
            int sent = server.received.size();
            android.widget.ListView list = popup.getListView();
            list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));

            String slow = screen.getString(R.string.hear_speed_slow);
            assertEquals(slow, com.vivo.accessibility.hear.data.GlobalCache.INSTANCE.getSpeedText());
            assertEquals(slow, com.vivo.accessibility.lib.util.SPUtils.get("other_speed", ""));
            org.junit.Assert.assertFalse(popup.isShowing());
            // The replay (-1) is followed by the text again at the slow speed (7).
            waitUntil(() -> server.received.size() >= sent + 2);
            org.junit.Assert.assertTrue(server.received.get(sent), server.received.get(sent).contains("\"type\":-1"));
            org.junit.Assert.assertTrue(server.received.get(sent + 1), server.received.get(sent + 1).contains("\"speed\":7"));
        } finally {
            controller.pause().stop().destroy();
            server.end();
        }
    }

    @Test
    public void keywordButtonSignsThatKeyword() throws Exception {
        standin.translate.TranslateServer server = new standin.translate.TranslateServer().begin();
        ShadowSystemProperties.override("persist.vivo.avatar.translate", server.url());
        org.robolectric.android.controller.ActivityController<TranslateActivity> controller =
                Robolectric.buildActivity(TranslateActivity.class).setup();
        try {
            TranslateActivity screen = controller.get();
            ((EditText) screen.findViewById(R.id.translate_edit)).setText("你好");
            screen.findViewById(R.id.translate_btn).performClick();
            androidx.recyclerview.widget.RecyclerView words = screen.findViewById(R.id.translate_words);
            waitUntil(() -> words.getAdapter().getItemCount() == 2);
            int exactly = android.view.View.MeasureSpec.EXACTLY;
            words.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, exactly), android.view.View.MeasureSpec.makeMeasureSpec(2000, exactly));
            words.layout(0, 0, 1080, 2000);
            com.torviria.widget.button.VButton sign = words.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.details_bt);
            assertEquals(screen.getString(R.string.hear_translate_keyword_sign), sign.getText().toString());
            sign.performClick();
            waitUntil(() -> server.received.get(server.received.size() - 1).contains("\"data\":\"好\""));
        } finally {
            controller.pause().stop().destroy();
            server.end();
        }
    }

    private static void waitUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            org.junit.Assert.assertTrue("timed out", System.currentTimeMillis() < end);
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            Thread.sleep(20);
        }
    }
}
