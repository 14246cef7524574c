package com.vivo.accessibility.hear.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Looper;


import com.vivo.accessibility.hear.entity.CommonWord;
import com.vivo.accessibility.hear.entity.HearMessage;
import com.vivo.accessibility.hear.util.Constant;
import com.vivo.accessibility.lib.db.DataManager;
import com.vivo.accessibility.lib.util.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The message store: messages and common words kept through DatabaseProvider by the app's models.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageStoreTest {

    private static HearMessage message(String text, long time) {
        HearMessage message = new HearMessage();
        message.setMsgContent(text);
        message.setMsgType(2);
        message.setModifyTime(time);
        return message;
    }

    /** Runs the main looper until the IO thread's callback has set the result. */
    private static <T> T await(AtomicReference<T> result) throws InterruptedException {
        for (int i = 0; i < 500 && result.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result.get();
    }

    private static DataManager.AddedCallBack added(AtomicReference<Object> result) {
        return new DataManager.AddedCallBack() {
            @Override
            public <T> void onDataAdded(T data) {
                result.set(data);
            }

            @Override
            public void onDataAddFail() {
                result.set("fail");
            }
        };
    }

    private static DataManager.DeletedCallBack deleted(AtomicReference<Object> result) {
        return new DataManager.DeletedCallBack() {
            @Override
            public <T> void onDataDeleted(T data) {
                result.set(data);
            }

            @Override
            public void onDataDeleteFail() {
                result.set("fail");
            }
        };
    }

    private static DataManager.UpdatedCallBack updated(AtomicReference<Object> result) {
        return new DataManager.UpdatedCallBack() {
            @Override
            public <T> void onDataUpdated(T data) {
                result.set(data);
            }

            @Override
            public void onDataUpdateFail(int code) {
                result.set("fail");
            }
        };
    }

    private static List<String> texts(List<? extends Object> items) {
        List<String> texts = new ArrayList<>();
        for (Object item : items) {
            texts.add(item instanceof CommonWord ? ((CommonWord) item).getCommonWord() : ((HearMessage) item).getMsgContent());
        }
        return texts;
    }

    @Test
    public void messagesAndCommonWordsAreKeptThroughTheProvider() throws Exception {
        List<Uri> changes = new ArrayList<>();
        RuntimeEnvironment.getApplication().getContentResolver().registerContentObserver(
                Constant.UriContent.CONTENT_URI_MSG, true, new ContentObserver(null) {
                    @Override
                    public void onChange(boolean selfChange, Uri uri) {
                        changes.add(uri);
                    }
                });
        MessageModel messages = new MessageModel();
        HearMessage hello = message("hello", 1000L);
        AtomicReference<Object> result = new AtomicReference<>();
        messages.addMsg(hello, added(result));
        Uri row = (Uri) await(result);
        assertEquals(Constant.UriContent.CONTENT_URI_MSG, Uri.parse(row.toString().replaceAll("/\\d+$", "")));
        List<HearMessage> list = new ArrayList<>();
        list.add(message("how are you", 2000L));
        assertEquals(1, messages.add(list));

        hello.setStatus(2);
        result.set(null);
        messages.updateTtsMessage(hello, updated(result));
        assertEquals(1, await(result));
        List<HearMessage> page = messages.getMessagesDesc(15, 0).blockingFirst();
        assertEquals(List.of("hello", "how are you"), texts(page));
        assertEquals(2, page.get(0).getStatus());

        result.set(null);
        messages.delMsg(hello, deleted(result));
        assertEquals(1, await(result));
        assertEquals(List.of("how are you"), texts(messages.getMessagesDesc(15, 0).blockingFirst()));
        assertTrue(changes.contains(Uri.withAppendedPath(Constant.UriContent.CONTENT_URI_MSG, "delete")));

        CommonWordsModel words = new CommonWordsModel();
        words.initCommonWord();
        for (int i = 0; i < 500 && words.getCommonWords().blockingFirst().size() < 8; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<CommonWord> seeded = words.getCommonWords().blockingFirst();
        assertEquals(8, seeded.size());
        assertEquals("你好", seeded.get(0).getCommonWord());
        assertEquals(true, SPUtils.get("sp_common_word_init", false));

        CommonWord word = new CommonWord();
        word.setCommonWord("请看屏幕");
        word.setCreateTime(100L);
        word.setOrderTime(100L);
        result.set(null);
        words.addCommonWord(word, added(result));
        await(result);
        List<CommonWord> all = words.getCommonWords().blockingFirst();
        assertEquals("请看屏幕", all.get(0).getCommonWord());

        result.set(null);
        words.deleteCommonWord(all.get(0), deleted(result));
        assertEquals(1, await(result));
        assertEquals(8, words.getCommonWords().blockingFirst().size());
    }

    @Test
    public void pagesComeNewestFirstEachInTimeOrder() {
        MessageModel messages = new MessageModel();
        List<HearMessage> list = new ArrayList<>();
        for (int i = 1; i <= 20; i++) {
            list.add(message("m" + i, i * 1000L));
        }
        assertEquals(20, messages.add(list));

        List<HearMessage> newest = messages.getMessagesDesc(15, 0).blockingFirst();
        assertEquals(15, newest.size());
        assertEquals("m6", newest.get(0).getMsgContent());
        assertEquals("m20", newest.get(14).getMsgContent());
        assertEquals(List.of("m1", "m2", "m3", "m4", "m5"), texts(messages.getMessagesDesc(15, 15).blockingFirst()));
        assertEquals(List.of("m1"), texts(messages.getMessages(1, 0).blockingFirst()));
    }

    @Test
    public void aWordMovedToTopComesFirst() throws Exception {
        CommonWordsModel words = new CommonWordsModel();
        ContentValues[] values = {
                words.toContentValues(word("a", 3L)), words.toContentValues(word("b", 2L)), words.toContentValues(word("c", 1L))};
        assertEquals(3, words.add(words.context, Constant.UriContent.CONTENT_URI_COMMON_WORDS, values));
        CommonWord last = words.getCommonWords().blockingFirst().get(2);
        assertEquals("c", last.getCommonWord());

        last.setOrderTime(10L);
        AtomicReference<Object> result = new AtomicReference<>();
        words.updateCommonWord(last, updated(result));
        assertEquals(1, await(result));
        assertEquals(List.of("c", "a", "b"), texts(words.getCommonWords().blockingFirst()));
    }

    private static CommonWord word(String text, long orderTime) {
        CommonWord word = new CommonWord();
        word.setCommonWord(text);
        word.setOrderTime(orderTime);
        return word;
    }

    @Test
    public void aTableTheProviderDoesNotServeIsRefused() {
        Uri unknown = Uri.parse("content://" + Constant.UriContent.AUTHORITY + "/other_table");
        ContentValues values = new ContentValues();
        values.put("msg_content", "x");
        assertNull(RuntimeEnvironment.getApplication().getContentResolver().insert(unknown, values));
        assertNull(RuntimeEnvironment.getApplication().getContentResolver().query(unknown, null, null, null, null));
    }

    @Test
    public void preferencesAnswerTheirTypedDefaultsUntilSet() {
        assertEquals(20, SPUtils.get("hear_font_size", 20));
        assertEquals(false, SPUtils.get("sp_privacy_dia", false));
        assertEquals("yige", SPUtils.get("speaker_key_name", "yige"));
        assertEquals("", SPUtils.get("product_info_file", "product_info_detail", ""));

        SPUtils.putApply("hear_font_size", 24);
        SPUtils.putCommit("sp_privacy_dia", true);
        SPUtils.putApply("product_info_file", "product_info_detail", "{}");
        assertEquals(24, SPUtils.get("hear_font_size", 20));
        assertEquals(true, SPUtils.get("sp_privacy_dia", false));
        assertEquals("{}", SPUtils.get("product_info_file", "product_info_detail", ""));
        assertTrue(SPUtils.contains("hear_font_size"));
        assertTrue(RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.vivo.accessibility_preferences", 0).contains("sp_privacy_dia"));
    }
}
