/*
 * Exposes the app's local contact and home-message tables through content URIs under one
 * authority, mapping each URI to a code with a UriMatcher and routing queries, inserts, updates
 * and deletes to the helper's database. The two table URIs accept the caller's projection,
 * selection and sort order. The message-list and unread URIs are read-only, and their cursors come
 * from helper queries. Every write notifies the written URI and also the list and unread URIs, so
 * cursors registered on those views are told to requery. The helper and resolver are set in
 * onCreate, and every other method uses them.
 */
package com.zenvator.patient.db;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;

public class DBProvider extends ContentProvider {
    /**
     * Public URIs that clients pass to the resolver; each is built from the same authority and
     * path strings registered with the matcher below.
     */
    public static final Uri bjxhContactUri;
    public static final Uri homeMessageUri;
    public static final Uri homeMsgUnreadUri;
    public static final Uri homeMsgListUri;

    private static final int TYPE_BJXH_CONTACT = 1;
    private static final int TYPE_HOME_MESSAGE = 2;
    private static final int TYPE_HOME_MSG_LIST = 4;
    private static final int TYPE_HOME_MSG_UNREAD = 5;

    /**
     * Maps a URI to one of the TYPE codes; an unregistered path gives NO_MATCH, which query,
     * insert, update and delete reject with IllegalArgumentException and getType answers with
     * null.
     */
    private static final UriMatcher uriMatcher;

    static {
        final String BASE_PATH = "com.zenvator.patient.provider";
        final String PATH_BJXH_CONTACT = "bjxh_contact";
        final String PATH_HOME_MESSAGE = "home_message";
        final String PATH_HOME_MSG_LIST = "home_msg_list";
        final String PATH_HOME_MSG_UNREAD = "home_msg_unread";
        bjxhContactUri = Uri.parse("content://" + BASE_PATH + "/" + PATH_BJXH_CONTACT);
        homeMessageUri = Uri.parse("content://" + BASE_PATH + "/" + PATH_HOME_MESSAGE);
        homeMsgListUri = Uri.parse("content://" + BASE_PATH + "/" + PATH_HOME_MSG_LIST);
        homeMsgUnreadUri = Uri.parse("content://" + BASE_PATH + "/" + PATH_HOME_MSG_UNREAD);

        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(BASE_PATH, PATH_BJXH_CONTACT, TYPE_BJXH_CONTACT);
        uriMatcher.addURI(BASE_PATH, PATH_HOME_MESSAGE, TYPE_HOME_MESSAGE);
        uriMatcher.addURI(BASE_PATH, PATH_HOME_MSG_LIST, TYPE_HOME_MSG_LIST);
        uriMatcher.addURI(BASE_PATH, PATH_HOME_MSG_UNREAD, TYPE_HOME_MSG_UNREAD);
    }

    private DbHelper dbHelper;
    private ContentResolver resolver;

    /**
     * Contact writes also notify the list and unread URIs, so any cursor registered on those URIs
     * is told to requery.
     */
    private void notifyContactChanged() {
        resolver.notifyChange(bjxhContactUri, null);
        resolver.notifyChange(homeMsgListUri, null);
        resolver.notifyChange(homeMsgUnreadUri, null);
    }

    private void notifyMessageChanged() {
        resolver.notifyChange(homeMessageUri, null);
        resolver.notifyChange(homeMsgListUri, null);
        resolver.notifyChange(homeMsgUnreadUri, null);
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // This custom method lets a client close the helper's database; any other method name
        // falls through to the default ContentProvider behaviour.
        if ("close_db".equals(method)) {
            dbHelper.close();
            return null;
        }
        return super.call(method, arg, extras);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count;
        switch (uriMatcher.match(uri)) {
            case TYPE_BJXH_CONTACT:
                count = db.delete("bjxh_contact", selection, selectionArgs);
                notifyContactChanged();
                break;
            case TYPE_HOME_MESSAGE:
                count = db.delete("home_message", selection, selectionArgs);
                notifyMessageChanged();
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // The matched URI itself is notified after the related URIs; the returned count is the
        // number of rows the selection removed, zero if none matched.
        resolver.notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case TYPE_BJXH_CONTACT:
                return "vnd.android.cursor.dir/bjxh_contact";
            case TYPE_HOME_MESSAGE:
                return "vnd.android.cursor.dir/home_message";
            case TYPE_HOME_MSG_LIST:
                return "vnd.android.cursor.dir/home_msg_list";
            case TYPE_HOME_MSG_UNREAD:
                return "vnd.android.cursor.dir/home_msg_unread";
        }
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        switch (uriMatcher.match(uri)) {
            case TYPE_BJXH_CONTACT:
                // Rows are inserted through helper methods rather than db.insert, and the method
                // hands back null rather than a row URI.
                dbHelper.insertContact(values);
                notifyContactChanged();
                break;
            case TYPE_HOME_MESSAGE:
                dbHelper.insertHomeMessage(values);
                notifyMessageChanged();
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        resolver.notifyChange(uri, null);
        return null;
    }

    @Override
    public boolean onCreate() {
        // Stores the helper and resolver that every other method relies on.
        dbHelper = new DbHelper(getContext());
        resolver = getContext().getContentResolver();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        switch (uriMatcher.match(uri)) {
            case TYPE_BJXH_CONTACT:
                queryBuilder.setTables("bjxh_contact");
                break;
            case TYPE_HOME_MESSAGE:
                queryBuilder.setTables("home_message");
                break;
            case TYPE_HOME_MSG_LIST:
                // The list and unread URIs ignore projection, selection, selection arguments and
                // sort order; the helper's own query decides the columns and rows.
                cursor = dbHelper.queryHomeMsgList();
                break;
            case TYPE_HOME_MSG_UNREAD:
                cursor = dbHelper.queryHomeMsgUnread();
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Only the two table URIs reach the query builder, with no grouping or having clause.
        if (cursor == null)
            cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        // Registering the cursor on the requested URI ties it to the notifications sent by insert,
        // update and delete, so a cursor on the unread URI is told to requery after a message
        // write.
        cursor.setNotificationUri(resolver, uri);
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count;
        switch (uriMatcher.match(uri)) {
            case TYPE_BJXH_CONTACT:
                // Returns the number of updated rows and follows the same notification pattern as
                // delete.
                count = db.update("bjxh_contact", values, selection, selectionArgs);
                notifyContactChanged();
                break;
            case TYPE_HOME_MESSAGE:
                count = db.update("home_message", values, selection, selectionArgs);
                notifyMessageChanged();
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        resolver.notifyChange(uri, null);
        return count;
    }

}
