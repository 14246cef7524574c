/*
 * Base class for reading and writing a content provider table through the ContentResolver;
 * subclasses supply only extractData, which turns a cursor row into an item. The synchronous add
 * and find run on the calling thread. The callback versions of add, addSingleAsync, deleteAsync
 * and update make the resolver call on the IO thread through ThreadManager, then post the outcome
 * to the main thread. Each resolver call catches and logs exceptions, so a failure shows up as 0,
 * an empty list or a fail callback instead of a thrown error.
 */
package com.vivo.accessibility.lib.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.vivo.accessibility.lib.util.Logit;
import com.vivo.accessibility.lib.util.ThreadManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes rows of a content provider table through the ContentResolver. The *Async
 * methods and update run on the IO thread and call back on the main thread.
 */
public abstract class AbsModel<T> {

    private static final String TAG = "AbsModel";

    /**
     * Turns the cursor's current row into an item.
     */
    public abstract T extractData(Context context, Cursor cursor);

    /**
     * Inserts the rows now and returns how many were inserted.
     */
    public int add(Context context, Uri uri, ContentValues[] values) {
        try {
            // An exception is turned into 0. The callback version of add reports that as failure,
            // just as it reports bulkInsert returning 0 rows.
            return context.getContentResolver().bulkInsert(uri, values);
        } catch (Exception e) {
            Logit.e(TAG, "add error", e);
            return 0;
        }
    }

    public void add(Context context, Uri uri, ContentValues[] values, DataManager.AddedCallBack callBack) {
        ThreadManager.getInstance().executeOnIoThread(() -> {
            int count = add(context, uri, values);
            ThreadManager.getInstance().executeOnMainThread(() -> {
                if (callBack == null) {
                    return;
                }
                // Zero inserted rows, whether from an error or an empty values array, goes to
                // onDataAddFail.
                if (count > 0) {
                    callBack.onDataAdded(count);
                } else {
                    callBack.onDataAddFail();
                }
            });
        });
    }

    public void addSingleAsync(Context context, Uri uri, ContentValues values, DataManager.AddedCallBack callBack) {
        ThreadManager.getInstance().executeOnIoThread(() -> {
            // result stays null if insert throws; a provider that returns null is treated the same
            // way, as a failure.
            Uri result = null;
            try {
                result = context.getContentResolver().insert(uri, values);
            } catch (Exception e) {
                Logit.e(TAG, "addSingleAsync error", e);
            }
            // Copied into an effectively final local because the lambda posted to the main thread
            // cannot capture the reassigned result.
            final Uri added = result;
            ThreadManager.getInstance().executeOnMainThread(() -> {
                if (callBack == null) {
                    return;
                }
                if (added != null) {
                    callBack.onDataAdded(added);
                } else {
                    callBack.onDataAddFail();
                }
            });
        });
    }

    public void deleteAsync(Context context, Uri uri, String selection, String[] selectionArgs, DataManager.DeletedCallBack callBack) {
        ThreadManager.getInstance().executeOnIoThread(() -> {
            // A null count marks an exception. A successful delete of zero rows still calls
            // onDataDeleted with 0.
            Integer count = null;
            try {
                count = context.getContentResolver().delete(uri, selection, selectionArgs);
            } catch (Exception e) {
                Logit.e(TAG, "deleteAsync error", e);
            }
            final Integer deleted = count;
            ThreadManager.getInstance().executeOnMainThread(() -> {
                if (callBack == null) {
                    return;
                }
                if (deleted != null) {
                    callBack.onDataDeleted(deleted);
                } else {
                    callBack.onDataDeleteFail();
                }
            });
        });
    }

    public void update(Context context, Uri uri, ContentValues values, String selection, String[] selectionArgs, DataManager.UpdatedCallBack callBack) {
        ThreadManager.getInstance().executeOnIoThread(() -> {
            Integer count = null;
            try {
                count = context.getContentResolver().update(uri, values, selection, selectionArgs);
            } catch (Exception e) {
                Logit.e(TAG, "update error", e);
            }
            final Integer updated = count;
            ThreadManager.getInstance().executeOnMainThread(() -> {
                if (callBack == null) {
                    return;
                }
                if (updated != null) {
                    callBack.onDataUpdated(updated);
                } else {
                    // Failure always reports -1 as the code, because the caught exception is only
                    // logged.
                    callBack.onDataUpdateFail(-1);
                }
            });
        });
    }

    /**
     * Queries now; a failed query gives an empty list.
     */
    public List<T> find(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<T> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
            // A null cursor ends the loop at once, giving an empty list.
            while (cursor != null && cursor.moveToNext()) {
                list.add(extractData(context, cursor));
            }
        } catch (Exception e) {
            Logit.e(TAG, "find error", e);
        } finally {
            // Closing in finally keeps the cursor from staying open if extractData throws; items
            // added before the exception stay in the returned list.
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }
}
