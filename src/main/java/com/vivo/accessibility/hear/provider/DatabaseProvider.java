/*
 * Serves one SQLite database through a ContentProvider, with the first path segment of each URI
 * naming the table to use. The static UriMatcher accepts only the tables msg_info and
 * common_word_table under one authority. Each operation resolves the table through getTableName,
 * runs the call on the helper's database and then notifies observers. onCreate must run first,
 * because it creates the DBHelper that every operation uses. insert, delete and query catch their
 * exceptions, log them and return null or 0; update does not catch.
 */
package com.vivo.accessibility.hear.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util.StringUtil;

import com.vivo.accessibility.hear.db.DBHelper;
import com.vivo.accessibility.lib.util.ListUtils;
import com.vivo.accessibility.lib.util.Logit;

import java.io.File;
import java.util.List;

public class DatabaseProvider extends ContentProvider {

    private static final String TAG = "DatabaseProvider";
    public static final String TAG_DELETE = "delete";

    /**
     * Registers the authority with the paths msg_info (code 1) and common_word_table (code 2);
     * getTableName only checks that some code matched, not which one.
     */
    public static final UriMatcher uriMatcher;
    public DBHelper dbHelper;
    public Context context;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.vivo.accessibility.avatar.provider.DatabaseProvider",
                "msg_info", 1);
        uriMatcher.addURI("com.vivo.accessibility.avatar.provider.DatabaseProvider",
                "common_word_table", 2);
    }

    /**
     * Inserts every value inside one transaction and counts only rows whose insert returned a
     * positive row id, so a row that fails with -1 is not counted. If an exception is thrown,
     * setTransactionSuccessful is skipped and endTransaction rolls the whole batch back.
     */
    @Override
    public int bulkInsert(@NonNull Uri uri, @NonNull ContentValues[] values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String tableName = getTableName(uri);
        if (TextUtils.isEmpty(tableName)) {
            Logit.e(TAG, uri + " TABALE NAME IS EMPTY");
        }
        uriMatcher.match(uri);
        int count = 0;
        db.beginTransaction();
        try {
            for (ContentValues value : values) {
                long id = db.insert(tableName, null, value);
                if (id > 0) {
                    count++;
                }
            }
            //事务标识
            db.setTransactionSuccessful();
            //通知数据中心更新
            getContext().getContentResolver().notifyChange(uri, null);
        } catch (Exception e) {
            Logit.w(TAG, "bulkInsert WHITE_LIST, e = " + e.getMessage());
        } finally {
            db.endTransaction();
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int deletedRows = 0;
        try {
            String tableName = getTableName(uri);
            if (TextUtils.isEmpty(tableName)) {
                Logit.e(TAG, uri + " TABALE NAME IS EMPTY");
            }
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            uriMatcher.match(uri);
            deletedRows = db.delete(tableName, selection, selectionArgs);
            Uri deleteUri = Uri.parse(uri.toString()).buildUpon().appendPath(TAG_DELETE).build();
            getContext().getContentResolver().notifyChange(deleteUri, null);

        } catch (Exception e) {
            Logit.e(TAG, StringUtil.newBuilder("delete error!!!").append(e.getMessage()).toString());
        }
        return deletedRows;
    }

    public String getTableName(Uri uri) {
        List<String> segment = uri.getPathSegments();
        int count = ListUtils.INSTANCE.isListEmpty(segment) ? 0 : segment.size();
        if(count > 0) {
            String table = segment.get(0);
            Uri tableUri = uri.buildUpon().path(table).clearQuery().fragment(null).build();
            if (uriMatcher.match(tableUri) != UriMatcher.NO_MATCH) {
                return table;
            }
        }
        return "";
    }

    /**
     * No MIME type is reported for any URI.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * On a positive row id, appends that id to the URI (for example .../msg_info plus 12 gives
     * .../msg_info/12), notifies observers of that URI and returns it; otherwise returns null.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            String tableName = getTableName(uri);
            if (TextUtils.isEmpty(tableName)) {
                Logit.e(TAG, uri + " TABALE NAME IS EMPTY");
            }
            uriMatcher.match(uri);
            long rowId = db.insert(tableName, null, values);
            if (rowId > 0) {
                Uri uri1 = ContentUris.withAppendedId(uri, rowId);
                getContext().getContentResolver().notifyChange(uri1, null);
                return uri1;
            }
        } catch (Exception e) {
            Logit.e(TAG, StringUtil.newBuilder("insert Error!").append(e.getMessage()).toString());
        }
        return null;
    }


    /**
     * Stores the context and creates the DBHelper used by every other method; returning true
     * reports that the provider loaded.
     */
    @Override
    public boolean onCreate() {
        context = getContext();
        dbHelper = new DBHelper(context);
        File file = context.getDatabasePath("VivoAccessibility.db");
        if (!file.exists()) {
            dbHelper = new DBHelper(context);
        }
        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection,
                        @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // Strict mode makes the builder validate the selection before running it; if anything
            // fails, the caller gets a null cursor.
            queryBuilder.setStrict(true);
            String tableName = getTableName(uri);
            if (!TextUtils.isEmpty(tableName)) {
                queryBuilder.setTables(tableName);
            } else {
                Logit.e(TAG, uri + " TABALE NAME IS EMPTY");
            }
            cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        } catch (Exception e) {
            Logit.e(TAG, StringUtil.newBuilder("query Error!").append(e.getMessage()).toString());
        }
        return cursor;
    }

    /**
     * Unlike insert, delete and query, update has no try block, so database exceptions reach the
     * caller. It notifies the URI even when no row changed.
     */
    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection,
                      @Nullable String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String tableName = getTableName(uri);
        if (TextUtils.isEmpty(tableName)) {
            Logit.e(TAG, uri + " TABALE NAME IS EMPTY");
        }
        uriMatcher.match(uri);
        int count = db.update(tableName, values, selection,
                selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        Logit.i(TAG, "update:" + count + "  name:" + tableName);
        return count;
    }
}
