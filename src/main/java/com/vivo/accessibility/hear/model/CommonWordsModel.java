/*
 * Stores and loads the user's common phrases through a content provider URI, converting between
 * CommonWord objects and rows with the columns _id, msg_content, create_time and order_time. Add,
 * delete and update go through asynchronous helpers inherited from AbsModel. getCommonWords wraps
 * a query sorted by order_time, newest first. initCommonWord seeds built-in phrases once: it
 * checks an in-memory flag, then a shared-preferences flag, and parses a JSON asset into a list.
 * It converts that list on the ThreadPool.IO() scheduler, then inserts it on the main thread with
 * this class as the callback, which only logs.
 */
package com.vivo.accessibility.hear.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.text.TextUtils;

import app.util.StringUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vivo.accessibility.BaseApplication;
import com.vivo.accessibility.hear.entity.CommonWord;
import com.vivo.accessibility.hear.util.Constant;
import com.vivo.accessibility.lib.db.AbsModel;
import com.vivo.accessibility.lib.db.DataManager;
import com.vivo.accessibility.lib.util.CollectionUtils;
import com.vivo.accessibility.lib.util.Logit;
import com.vivo.accessibility.lib.util.SPUtils;
import com.vivo.accessibility.lib.util.ThreadPool;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CommonWordsModel extends AbsModel<CommonWord> implements DataManager.AddedCallBack {

    private static final String TAG = "CommonWordsModel";

    /**
     * In-memory guard for initCommonWord. It becomes true only when the seeding subscriber runs,
     * not when seeding starts, or when the preference already says seeding is done.
     */
    public boolean initialized;
    public Context context;
    public ContentResolver contentResolver;

    public CommonWordsModel() {
        initialized = false;
        context = BaseApplication.getAppContext();
        contentResolver = BaseApplication.getAppContext().getContentResolver();
    }

    /**
     * toContentValues writes only the text and the two timestamps, with no _id. A null word yields
     * null values.
     */
    public void addCommonWord(CommonWord word, DataManager.AddedCallBack callBack) {
        addSingleAsync(context, Constant.UriContent.CONTENT_URI_COMMON_WORDS, toContentValues(word), callBack);
    }

    public void deleteCommonWord(CommonWord word, DataManager.DeletedCallBack callBack) {
        // The row is matched by id alone, e.g. id 7 gives selection "_id = ?" with the argument
        // "7".
        deleteAsync(context, Constant.UriContent.CONTENT_URI_COMMON_WORDS, "_id = ?", new String[]{String.valueOf(word.getId())}, callBack);
    }

    public Observable<List<CommonWord>> getCommonWords() {
        // Wrapping the query in map on just(0) means it runs only when subscribed, on the
        // subscriber's thread. Sorting by order_time descending puts the most recently ordered
        // phrase first.
        return Observable.just(0).map(integer -> find(context, Constant.UriContent.CONTENT_URI_COMMON_WORDS, null, null, null, "order_time desc"));
    }

    public void initCommonWord() {
        Logit.d(TAG, StringUtil.newBuilder("1 is init ").append(initialized).toString());
        if (initialized) {
            return;
        }
        // The default false makes SPUtils return a Boolean when the key is absent, so the cast
        // holds on first run.
        initialized = (Boolean) SPUtils.get("sp_common_word_init", false);
        Logit.d(TAG, StringUtil.newBuilder("is init ").append(initialized).toString());
        if (!initialized) {
            ArrayList<CommonWord> list = new ArrayList<>();
            // 初始化内置常用语
            InputStream stream = null;
            try {
                // Any failure here, such as a missing asset or bad JSON, is logged only, and
                // seeding goes on with an empty list.
                stream = context.getResources().getAssets().open("hear_avatar_common_word.txt");
                String value = readStream(stream);
                if (!TextUtils.isEmpty(value)) {
                    Type type = new TypeToken<List<CommonWord>>() {
                    }.getType();
                    list.addAll(new Gson().fromJson(value, type));
                    Logit.d(TAG, "DefaultCommonWord size is:" + list.size());
                } else {
                    Logit.d(TAG, "DefaultCommonWord stream is null");
                }
            } catch (Exception e) {
                Logit.d(TAG, "initDefaultCommonWord :" + e);
            } finally {
                if (stream != null){
                    try {
                        stream.close();
                    } catch (Exception e) {
                        Logit.e(TAG, "close err ", e);
                    }
                }
            }
            // If the list is empty, toContentValuesArray returns null. RxJava 2 turns a null from
            // map into an error, so the error consumer runs, the flags stay false, and the next
            // call tries again.
            Single.just(list).map(this::toContentValuesArray).observeOn(AndroidSchedulers.mainThread()).subscribeOn(ThreadPool.IO()).subscribe((values) -> {
                // The flag is saved before the insert, and the insert result is only logged, so a
                // failed insert is not retried.
                SPUtils.putApply("sp_common_word_init", true);
                initialized = true;
                add(context, Constant.UriContent.CONTENT_URI_COMMON_WORDS, values, this);
            }, (e) -> {
                Logit.e(TAG, "error is ", e);
            });
        }
    }

    @Override
    public void onDataAddFail() {
        Logit.d(TAG, "on data add fail");
    }

    @Override
    public <T> void onDataAdded(T t) {
        Logit.d(TAG, "on data add success");
    }

    public void registerObserver(ContentObserver observer) {
        if (observer != null) {
            // With notifyForDescendants set to true, the observer also hears changes to URIs below
            // this one, such as a single row.
            contentResolver.registerContentObserver(Constant.UriContent.CONTENT_URI_COMMON_WORDS, true, observer);
        }
    }

    public void unRegisterObserver(ContentObserver observer) {
        if (observer != null) {
            contentResolver.unregisterContentObserver(observer);
        }
    }

    /**
     * Only order_time is written. Because getCommonWords sorts on that column, this changes a
     * phrase's position in the list and leaves its text untouched.
     */
    public void updateCommonWord(CommonWord word, DataManager.UpdatedCallBack callBack) {
        ContentValues values = new ContentValues();
        values.put("order_time", word.getOrderTime());
        update(context, Constant.UriContent.CONTENT_URI_COMMON_WORDS, values, "_id = ?", new String[]{String.valueOf(word.getId())}, callBack);
    }

    public final ContentValues toContentValues(CommonWord commonWord) {
        if (commonWord == null) {
            return null;
        }
        ContentValues values = new ContentValues();
        values.put("msg_content", commonWord.getCommonWord());
        values.put("create_time", commonWord.getCreateTime());
        values.put("order_time", commonWord.getOrderTime());
        return values;
    }

    /**
     * A null or empty list gives null. Otherwise the array keeps the list's length and order, and
     * a null entry becomes a null element.
     */
    public final ContentValues[] toContentValuesArray(ArrayList<CommonWord> list) {
        if (CollectionUtils.isEmpty(list)) {
            return null;
        }
        ContentValues[] values = new ContentValues[list.size()];
        int c = 0;
        for (CommonWord word : list) {
            values[c] = toContentValues(word);
            c += 1;
        }
        return values;
    }

    @Override
    public CommonWord extractData(Context context, Cursor cursor) {
        CommonWord commonWord = new CommonWord();
        commonWord.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        commonWord.setCommonWord(cursor.getString(cursor.getColumnIndex("msg_content")));
        commonWord.setCreateTime(cursor.getLong(cursor.getColumnIndex("create_time")));
        commonWord.setOrderTime(cursor.getLong(cursor.getColumnIndex("order_time")));
        return commonWord;
    }

    /**
     * Reads 512-char chunks with the platform default charset. A read error is printed, and
     * whatever text was read so far is returned instead of thrown. Closing the reader also closes
     * the caller's stream.
     */
    public static String readStream(InputStream mStream) throws IOException {
        StringBuilder sb = new StringBuilder();
        InputStreamReader inputStreamReader = null;
        try {
            inputStreamReader = new InputStreamReader(mStream);
            char[] buffer = new char[512];
            int len = -1;
            while((len = inputStreamReader.read(buffer)) != -1){
                sb.append(new String(buffer,0,len));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStreamReader != null){
                try {
                    inputStreamReader.close();
                } catch (Exception e) {
                    Logit.e(TAG, "error is ", e);
                }
            }
        }
        return sb.toString();
    }
}
