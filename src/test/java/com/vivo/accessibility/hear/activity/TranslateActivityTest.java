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

        input.setText("你好\uD83D\uDE00");
        assertEquals("", input.getText().toString());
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
}
