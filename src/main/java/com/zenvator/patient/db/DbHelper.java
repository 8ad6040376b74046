/*
 * Creates and opens the SQLite file behind the app's three tables and builds the queries that
 * merge them into the home message list. onCreate makes the tables and their indexes, the insert
 * helpers write single rows, and the two raw queries read the merged list and its badge total. The
 * returned cursors belong to the caller, who must close them.
 */
package com.zenvator.patient.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's local database, opened by DBProvider and by storage.MessageStore.
 * <ul>
 * <li>bjxh_contact: doctors the patient chats with, keyed by their NIM account (im_id).</li>
 * <li>home_message: one row per chat conversation on the home list (msg_biz_type 0);
 * date is epoch millis as text, readcount the conversation's unread count.</li>
 * <li>msg: the server's business messages (storage.MessageStore); date is createTime in epoch
 * millis, is_new 1 until the type's list has been read.</li>
 * </ul>
 */
public class DbHelper extends SQLiteOpenHelper {
    public static final String DB_NAME = "patient.db";
    /**
     * Raising this runs onUpgrade, which drops all three tables, so every stored contact and
     * message is lost.
     */
    private static final int DB_VERSION = 1;

    public static final String TABLE_CONTACT = "bjxh_contact";
    public static final String TABLE_HOME_MESSAGE = "home_message";
    public static final String TABLE_MSG = "msg";

    /**
     * Home list: the chat rows of home_message with their contact's customer_id and img, plus one
     * row per business message type (its newest message, readcount = its new messages), newest
     * first. Business rows take negative _ids so they never clash with home_message rows.
     */
    private static final String HOME_MSG_LIST_SQL = "SELECT * FROM ("
            + "SELECT h._id AS _id, h.msg_id AS msg_id, h.msg_title AS msg_title, h.msg_desc AS msg_desc,"
            + " h.msg_biz_type AS msg_biz_type, h.date AS date, h.readcount AS readcount, h.im_id AS im_id,"
            + " h.sender AS sender, h.mime_type AS mime_type, c.customer_id AS customer_id, c.img AS img"
            + " FROM " + TABLE_HOME_MESSAGE + " h LEFT JOIN " + TABLE_CONTACT + " c ON c.im_id = h.im_id"
            + " UNION ALL "
            // with one max() in a grouped query, SQLite takes the other columns from that row
            + "SELECT -1 - msg_biz_type AS _id, msg_id, msg_title, msg_desc, msg_biz_type, MAX(date) AS date,"
            + " SUM(is_new) AS readcount, NULL AS im_id, create_by AS sender, NULL AS mime_type,"
            + " create_by AS customer_id, avatar AS img"
            + " FROM " + TABLE_MSG + " GROUP BY msg_biz_type"
            + ") ORDER BY CAST(date AS INTEGER) DESC";

    public DbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // bjxh_state starts at 0, the value NimManager documents as no consult.
        db.execSQL("CREATE TABLE " + TABLE_CONTACT + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "name TEXT,"
                + "customer_id TEXT,"
                + "im_id TEXT,"
                + "type TEXT,"
                + "img TEXT,"
                + "bjxh_state INTEGER DEFAULT 0,"
                + "isConsult INTEGER DEFAULT 0,"
                + "isConsultation INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE " + TABLE_HOME_MESSAGE + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "msg_id TEXT,"
                + "msg_title TEXT,"
                + "msg_desc TEXT,"
                + "msg_biz_type INTEGER DEFAULT 0,"
                + "date TEXT,"
                + "readcount INTEGER DEFAULT 0,"
                + "im_id TEXT,"
                + "sender TEXT,"
                + "mime_type TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_MSG + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "msg_id TEXT,"
                + "msg_biz_type INTEGER,"
                + "msg_code TEXT,"
                + "biz_id TEXT,"
                + "msg_title TEXT,"
                + "msg_desc TEXT,"
                + "msg_content TEXT,"
                + "create_by TEXT,"
                + "create_name TEXT,"
                + "create_time TEXT,"
                + "avatar TEXT,"
                + "status TEXT,"
                + "date INTEGER DEFAULT 0,"
                + "is_new INTEGER DEFAULT 0)");
        // Supports the lookups by im_id that NimManager and the home list's join make.
        db.execSQL("CREATE INDEX idx_contact_im_id ON " + TABLE_CONTACT + " (im_id)");
        // The index leads with msg_biz_type, the column the home list groups by.
        db.execSQL("CREATE INDEX idx_msg_type_biz ON " + TABLE_MSG + " (msg_biz_type, biz_id)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The tables are dropped without any migration, then onCreate rebuilds an empty schema.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTACT);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_HOME_MESSAGE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MSG);
        onCreate(db);
    }

    /** Adds a contact; keys: name, customer_id, im_id, type, img, bjxh_state, isConsult, isConsultation. */
    public long insertContact(ContentValues values) {
        // Returns the new row id, or -1 when the insert fails, for example when a key is not a
        // column.
        return getWritableDatabase().insert(TABLE_CONTACT, null, values);
    }

    /** Adds a home list chat row; keys: the home_message columns. */
    public long insertHomeMessage(ContentValues values) {
        // Returns -1 on failure, the same as insertContact.
        return getWritableDatabase().insert(TABLE_HOME_MESSAGE, null, values);
    }

    /**
     * Columns: _id, msg_id, msg_title, msg_desc, msg_biz_type, date, readcount, im_id, sender,
     * mime_type, customer_id, img.
     */
    public Cursor queryHomeMsgList() {
        // Each business type's row gets _id -1 - msg_biz_type: type 3 gives -4, while home_message
        // ids count up from 1. Dates sort as integers because home_message stores them as text,
        // where "999" would sort above "1000". The LEFT JOIN keeps chat rows that have no contact,
        // leaving customer_id and img null.
        return getReadableDatabase().rawQuery(HOME_MSG_LIST_SQL, null);
    }

    /**
     * One row: _id 0 and readcount, the unread total of the home list. Types 9 and 10 (consult
     * state notices, shown without a badge) are not counted.
     */
    public Cursor queryHomeMsgUnread() {
        // IFNULL gives 0 when the list is empty. Chat rows have type 0 and are counted: chat
        // readcounts 2 and 1 plus a type-9 group with 3 new messages total 3.
        return getReadableDatabase().rawQuery("SELECT 0 AS _id, IFNULL(SUM(readcount), 0) AS readcount FROM ("
                + HOME_MSG_LIST_SQL + ") WHERE msg_biz_type NOT IN (9, 10)", null);
    }
}
