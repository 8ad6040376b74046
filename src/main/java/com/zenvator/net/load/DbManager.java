/*
 * Keeps a persistent SQLite queue of files to upload, one row per file, in upload_queue.db.
 * UploadTask adds rows with add, takes the oldest with next and deletes it with remove once it is
 * sent; queryCount counts matching rows. getInstance hands out one shared instance per application
 * context, and its sending flag, held only in memory, stops a second send loop from starting while
 * a request is in flight.
 */
package com.zenvator.net.load;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The queue of files waiting for upload (health record photos): one row per file with the
 * upload path, the record it belongs to, its upload key and local path. A row leaves the queue
 * once the server has the file.
 */
public class DbManager extends SQLiteOpenHelper {
    private static final String TABLE = "upload_queue";
    /**
     * The shared instance, rebuilt only when a different application context arrives.
     */
    private static DbManager instance;

    private final Context context;
    /** True while UploadTask is sending the queue. */
    boolean sending;

    private DbManager(Context context) {
        super(context, "upload_queue.db", null, 1);
        this.context = context;
    }

    public static synchronized DbManager getInstance(Context context) {
        // Keeping the application context means the static field never holds on to an activity.
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new DbManager(app);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, path TEXT,"
                + " healthRecordId TEXT, uploadKey TEXT, filePath TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void add(String path, String healthRecordId, String uploadKey, String filePath) {
        ContentValues values = new ContentValues();
        values.put("path", path);
        values.put("healthRecordId", healthRecordId);
        values.put("uploadKey", uploadKey);
        values.put("filePath", filePath);
        getWritableDatabase().insert(TABLE, null, values);
    }

    /** How many queued files have this value in this column (a column of the queue). */
    public int queryCount(String column, String value) {
        // Only the value is a bound argument; for example, queryCount("healthRecordId", "7")
        // counts the rows queued for record 7.
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE, column + " = ?", new String[]{value});
    }

    /** The oldest queued file, or null when the queue is empty. */
    public ContentValues next() {
        // Ordering by the autoincrement _id with limit 1 returns the row inserted first, so the
        // queue is sent first in, first out.
        try (Cursor cursor = getReadableDatabase().query(TABLE, null, null, null, null, null, "_id", "1")) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            ContentValues row = new ContentValues();
            DatabaseUtils.cursorRowToContentValues(cursor, row);
            return row;
        }
    }

    public void remove(long id) {
        getWritableDatabase().delete(TABLE, "_id = ?", new String[]{String.valueOf(id)});
    }
}
