/*
 * Exercises the phrase management activity: adding a phrase through the create dialog, deleting
 * after confirmation, moving a phrase to the top, and the dialog's length, emoji and count limits.
 * Each test builds a fresh activity; results are checked both in the adapter and in storage read
 * through CommonWordsModel. Adds and moves reach storage asynchronously, so tests await the
 * adapter's contents before using rows.
 */
package com.vivo.accessibility.hear.activity;

import static com.vivo.accessibility.hear.HostSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.vivo.accessibility.hear.R;
import com.vivo.accessibility.hear.entity.CommonWord;
import com.vivo.accessibility.hear.model.CommonWordsModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommonWordActivityTest {
    private CommonWordActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(CommonWordActivity.class).setup().get();
        // A 20 ms idle lets work posted during startup run first.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
    }

    /**
     * Reads storage apart from the adapter; blockingFirst waits for the first list emitted.
     */
    private List<CommonWord> stored() {
        return new CommonWordsModel().getCommonWords().blockingFirst();
    }

    /**
     * editText and positiveButton belong to the dialog the create click opens, so that click comes
     * first.
     */
    private void add(String text) {
        activity.findViewById(R.id.common_word_create).performClick();
        activity.editText.setText(text);
        activity.positiveButton.performClick();
    }

    /**
     * Measuring at 1080x4000 and laying out makes the list bind view holders; the tall height
     * binds many rows at once.
     */
    private RecyclerView.ViewHolder row(int position) {
        RecyclerView list = activity.findViewById(R.id.common_words_activity_recycler);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position);
    }

    private String rowText(int position) {
        return ((TextView) row(position).itemView.findViewById(R.id.common_words)).getText().toString();
    }

    @Test
    public void addedPhraseIsOnTopOfTheList() throws Exception {
        add("今天几点开会");
        await(() -> activity.adapter.commonWords.size() > 0
                && "今天几点开会".equals(activity.adapter.commonWords.get(0).getCommonWord()));
        // The new phrase is first both on screen and in storage.
        assertEquals("今天几点开会", rowText(0));
        assertEquals("今天几点开会", stored().get(0).getCommonWord());
    }

    @Test
    public void deleteAfterConfirmation() throws Exception {
        add("请稍等");
        // The row must come back from the provider (with its _id), not be the one the dialog appended.
        await(() -> !activity.adapter.commonWords.isEmpty() && "请稍等".equals(activity.adapter.commonWords.get(0).getCommonWord())
                && activity.adapter.commonWords.get(0).getId() != 0);
        // The right button turns on manage state, which shows the delete and order controls.
        activity.rightButton.performClick();
        assertTrue(activity.adapter.isManageState());
        row(0).itemView.findViewById(R.id.common_word_delete).performClick();
        // The latest dialog is the confirmation the delete icon opened.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.delete_common_words_btn).performClick();
        // Storage is polled until the phrase is gone, then the dialog must be closed.
        await(() -> stored().stream().noneMatch(w -> "请稍等".equals(w.getCommonWord())));
        assertFalse(confirm.isShowing());
    }

    @Test
    public void moveToTop() throws Exception {
        add("第一句");
        // SystemClock.sleep advances the Robolectric clock, so the two adds and the move happen at
        // distinct clock times.
        SystemClock.sleep(10);
        add("第二句");
        await(() -> activity.adapter.commonWords.size() >= 2 && "第二句".equals(activity.adapter.commonWords.get(0).getCommonWord()));
        activity.rightButton.performClick();
        SystemClock.sleep(10);
        // The order control on row 1 brings the older phrase to the top.
        row(1).itemView.findViewById(R.id.common_word_order).performClick();
        await(() -> "第一句".equals(activity.adapter.commonWords.get(0).getCommonWord()));
        assertEquals("第一句", stored().get(0).getCommonWord());
    }

    @Test
    public void limitsAreRefused() {
        activity.findViewById(R.id.common_word_create).performClick();
        EditText edit = activity.editText;
        // With empty input the confirm button starts disabled.
        assertFalse(activity.positiveButton.isEnabled());
        StringBuilder longText = new StringBuilder();
        for (int i = 0; i < 60; i++) longText.append('字');
        edit.setText(longText);
        // 60 characters entered, 50 kept: the input is capped at 50.
        assertEquals(50, edit.getText().length());
        edit.setText("");
        // An emoji given as a surrogate pair is refused, leaving the field empty.
        edit.append("\uD83D\uDE00");
        assertEquals("", edit.getText().toString());
        activity.dialog.dismiss();

        int before = activity.adapter.getItemCount();
        // Pads the adapter to 50 items without storing them; if it already holds 50 or more the
        // loop adds nothing.
        for (int i = before; i < 50; i++) {
            CommonWord word = new CommonWord();
            word.setCommonWord("短语" + i);
            activity.adapter.addCommonWordForVCode(word);
        }
        ShadowToast.reset();
        activity.findViewById(R.id.common_word_create).performClick();
        // At the limit the create click shows a custom toast; its text is read from the toast's
        // own view.
        Toast toast = ShadowToast.getLatestToast();
        String text = ((TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString();
        assertEquals(activity.getString(R.string.hear_common_word_max_hint), text);
    }
}
