/*
 * Keeps the app's local tables in step with the IM SDK. One instance, made by init, holds the
 * application's ContentResolver and registers a message observer in its constructor, so
 * NIMClient.init has to run first. Each message the observer gets upserts its session's
 * home_message row, titled from the contact table. The chat screen uses getContactName and
 * clearUnread, and updateConsultState writes a doctor's consult state. getInstance returns null
 * until init has run.
 */
package com.zenvator.nim;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.zenvator.patient.db.DBProvider;

/**
 * Joins the IM sessions to the app's tables: each stored chat message updates its session's row
 * of the home message list (home_message, biz type 0), and the consult state of a doctor is kept
 * on its contact (bjxh_contact, keyed by the doctor's IM account). The Application calls
 * {@link #init(Context)}.
 */
public class NimManager {
    private static NimManager instance;

    private final ContentResolver resolver;
    /**
     * A field initialiser, so the observer already exists when the constructor registers it.
     */
    private final Observer<IMMessage> messageObserver = this::updateHomeRow;

    private NimManager(Context context) {
        resolver = context.getContentResolver();
        NIMClient.getService(MsgService.class).observeMessage(messageObserver, true);
    }

    public static void init(Context context) {
        // The application context is used, so the held resolver is not tied to whichever activity
        // calls init.
        instance = new NimManager(context.getApplicationContext());
    }

    public static NimManager getInstance() {
        return instance;
    }

    /**
     * The consult state of the doctor with this IM account: 0 none, 1 private consult, 3
     * consultation, 5 consult time over.
     */
    public void updateConsultState(String imId, int state) {
        ContentValues values = new ContentValues();
        values.put("bjxh_state", state);
        // This only updates: with no contact row for imId, nothing changes and the 0 row count is
        // ignored.
        resolver.update(DBProvider.bjxhContactUri, values, "im_id = ?", new String[] { imId });
    }

    /** The chat with this account has been read: its unread count and badge go to 0. */
    public void clearUnread(String account) {
        NIMClient.getService(MsgService.class).clearUnreadCount(account, SessionTypeEnum.P2P);
    }

    /** The session's home row shows its last message, its time and its unread count. */
    private void updateHomeRow(IMMessage message) {
        String account = message.getSessionId();
        ContentValues values = new ContentValues();
        values.put("msg_id", message.getUuid());
        values.put("msg_title", getContactName(account));
        values.put("msg_desc", message.getContent());
        values.put("msg_biz_type", 0);
        values.put("date", String.valueOf(message.getTime()));
        // This is the SDK's unread count at the moment the message arrives.
        values.put("readcount", NIMClient.getService(MsgService.class).getUnreadCount(account, SessionTypeEnum.P2P));
        values.put("im_id", account);
        values.put("sender", message.getFromAccount());
        values.put("mime_type", message.getMsgType().name());
        String[] args = { account };
        // This is an upsert by session. The first message of an account updates 0 rows and inserts
        // one; later ones overwrite that row, so each account keeps a single home row.
        if (resolver.update(DBProvider.homeMessageUri, values, "im_id = ?", args) == 0) {
            resolver.insert(DBProvider.homeMessageUri, values);
        }
    }

    /** The contact's name, or the account when the doctor is not a contact yet. */
    public String getContactName(String account) {
        try (Cursor c = resolver.query(DBProvider.bjxhContactUri, new String[] { "name" }, "im_id = ?",
                new String[] { account }, null)) {
            // A missing row, a null name and an empty name all fall through to returning the
            // account.
            if (c != null && c.moveToFirst() && c.getString(0) != null && !c.getString(0).isEmpty()) {
                return c.getString(0);
            }
        }
        return account;
    }
}
