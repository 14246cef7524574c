/*
 * Runs the message and common-word models against the app's content provider under Robolectric.
 * Messages are added, updated, paged, deleted, and a change notification is checked; then common
 * words are seeded, added and deleted. DataManager callbacks arrive asynchronously, so each step
 * writes its callback value into one shared AtomicReference, which is cleared beforehand and then
 * polled with await. The second test checks that a URI under the provider's authority whose path
 * names no served table gives null on both insert and query.
 */
package com.vivo.accessibility.hear.model;

import static com.vivo.accessibility.hear.HostSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.ContentObserver;
import android.net.Uri;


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

    /**
     * Builds an unsaved message with a fixed type of 2. The two messages get different modify
     * times; the page order they should produce is asserted further down.
     */
    private static HearMessage message(String text, long time) {
        HearMessage message = new HearMessage();
        message.setMsgContent(text);
        message.setMsgType(2);
        message.setModifyTime(time);
        return message;
    }

    /** The result that the IO thread's callback sets. */
    private static Object resultOf(AtomicReference<Object> result) throws InterruptedException {
        // Polls until the reference is non-null. The caller must set it to null before each new
        // operation, or this returns the previous step's value at once.
        await(() -> result.get() != null);
        return result.get();
    }

    /**
     * On success this stores whatever the model hands back, which is the new row's Uri for
     * messages. On failure it stores "fail", so the wait still ends and the next assertion fails
     * on the mismatch.
     */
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

    /**
     * The failure code is ignored here; any update failure records only "fail".
     */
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

    /**
     * Reduces a page to its texts, so that both order and content can be compared with a single
     * list assertion.
     */
    private static List<String> texts(List<HearMessage> items) {
        List<String> texts = new ArrayList<>();
        for (HearMessage item : items) {
            texts.add(item.getMsgContent());
        }
        return texts;
    }

    @Test
    public void messagesAndCommonWordsAreKeptThroughTheProvider() throws Exception {
        // Registered with descendants included, so notifications on child paths such as
        // CONTENT_URI_MSG plus "/delete" are also collected.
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
        Uri row = (Uri) resultOf(result);
        // Drops a trailing "/digits" row id. For example, the base URI followed by "/7" becomes
        // the base URI, so the assertion does not depend on which id was assigned.
        assertEquals(Constant.UriContent.CONTENT_URI_MSG, Uri.parse(row.toString().replaceAll("/\\d+$", "")));
        List<HearMessage> list = new ArrayList<>();
        list.add(message("how are you", 2000L));
        // The bulk add should report one message written for a one-element list.
        assertEquals(1, messages.add(list));

        // Changes the status on the same object that was added, so the update targets that stored
        // row.
        hello.setStatus(2);
        result.set(null);
        messages.updateTtsMessage(hello, updated(result));
        // The update callback is expected to carry 1, the number of rows changed.
        assertEquals(1, resultOf(result));
        List<HearMessage> page = messages.getMessagesDesc(15, 0).blockingFirst();
        assertEquals(List.of("hello", "how are you"), texts(page));
        // The first entry on the page is "hello", so it must now show the updated status 2.
        assertEquals(2, page.get(0).getStatus());

        result.set(null);
        messages.delMsg(hello, deleted(result));
        assertEquals(1, resultOf(result));
        assertEquals(List.of("how are you"), texts(messages.getMessagesDesc(15, 0).blockingFirst()));
        // Deleting a message should notify the "delete" child of the message URI, which the
        // observer above records.
        assertTrue(changes.contains(Uri.withAppendedPath(Constant.UriContent.CONTENT_URI_MSG, "delete")));

        CommonWordsModel words = new CommonWordsModel();
        // Seeding runs in the background, so the test waits until at least eight words are visible
        // before asserting exactly eight.
        words.initCommonWord();
        await(() -> words.getCommonWords().blockingFirst().size() >= 8);
        List<CommonWord> seeded = words.getCommonWords().blockingFirst();
        assertEquals(8, seeded.size());
        assertEquals("你好", seeded.get(0).getCommonWord());
        // Seeding should also set the "sp_common_word_init" preference to true.
        assertEquals(true, SPUtils.get("sp_common_word_init", false));

        CommonWord word = new CommonWord();
        word.setCommonWord("请看屏幕");
        word.setCreateTime(100L);
        word.setOrderTime(100L);
        result.set(null);
        // Only the wait matters here; the value returned by the add callback is not checked.
        words.addCommonWord(word, added(result));
        resultOf(result);
        List<CommonWord> all = words.getCommonWords().blockingFirst();
        // The newly added word, with create and order time 100, is expected to come ahead of the
        // seeded words.
        assertEquals("请看屏幕", all.get(0).getCommonWord());

        result.set(null);
        words.deleteCommonWord(all.get(0), deleted(result));
        assertEquals(1, resultOf(result));
        // Removing the added word brings the count back to the eight seeded words.
        assertEquals(8, words.getCommonWords().blockingFirst().size());
    }

    @Test
    public void aTableTheProviderDoesNotServeIsRefused() {
        // Same authority as the provider, but a path the provider does not map to a table.
        Uri unknown = Uri.parse("content://" + Constant.UriContent.AUTHORITY + "/other_table");
        ContentValues values = new ContentValues();
        values.put("msg_content", "x");
        assertNull(RuntimeEnvironment.getApplication().getContentResolver().insert(unknown, values));
        assertNull(RuntimeEnvironment.getApplication().getContentResolver().query(unknown, null, null, null, null));
    }

}
