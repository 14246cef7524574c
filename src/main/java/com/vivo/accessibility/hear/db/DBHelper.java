/*
 * Creates the app's SQLite database at version 1 with two tables, each keyed by an auto-increment
 * _id. The message table holds content, type, play progress, modify time, description, mark and a
 * success flag that defaults to 0. The common-word table holds content, a creation time and an
 * ordering time.
 */
package com.vivo.accessibility.hear.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database behind DatabaseProvider: the conversation's messages in msg_info and the user's
 * common words in common_word_table.
 */
public class DBHelper extends SQLiteOpenHelper {

    public static final String DB_NAME = "VivoAccessibility.db";
    public static final int DB_VERSION = 1;

    public static final String TABLE_MSG = "msg_info";
    public static final String TABLE_COMMON_WORD = "common_word_table";

    /**
     * IF NOT EXISTS lets onCreate run against a file that already has the tables without failing.
     */
    private static final String CREATE_MSG = "CREATE TABLE IF NOT EXISTS " + TABLE_MSG + " ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "msg_content TEXT, "
            + "msg_type INTEGER, "
            + "play_progress INTEGER, "
            + "modify_time INTEGER, "
            + "description TEXT, "
            + "mark TEXT, "
            + "success INTEGER DEFAULT 0)";

    private static final String CREATE_COMMON_WORD = "CREATE TABLE IF NOT EXISTS " + TABLE_COMMON_WORD + " ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "msg_content TEXT, "
            + "create_time INTEGER, "
            + "order_time INTEGER)";

    public DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_MSG);
        db.execSQL(CREATE_COMMON_WORD);
    }

    /**
     * Called only when DB_VERSION rises above the version stored in the file; at version 1 it is
     * never reached.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
