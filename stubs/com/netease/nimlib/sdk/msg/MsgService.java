// Stand-in for the NetEase IM SDK (not served by any registry): the messages of every session,
// kept on this device.
package com.netease.nimlib.sdk.msg;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Stores messages per session in the table msg of "nim.db". There is no IM server here: a sent
 * message is stored as sent (or failed when the account is signed out). Observers hear of every
 * stored message and of cleared unread counts (with the session's last message).
 */
public class MsgService {
    private final SQLiteOpenHelper db;
    private final AuthService auth;
    private final List<Observer<IMMessage>> observers = new ArrayList<>();

    public MsgService(Context context, AuthService auth) {
        this.auth = auth;
        db = new SQLiteOpenHelper(context, "nim.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase d) {
                d.execSQL("CREATE TABLE msg (_id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT, session_id TEXT,"
                        + " session_type TEXT, msg_type TEXT, content TEXT, from_account TEXT, direct TEXT,"
                        + " status TEXT, count_unread INTEGER, remote_ext TEXT, time INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase d, int oldVersion, int newVersion) {
            }
        };
    }

    /** Stores the message as it is; with notify the observers hear of it. */
    public void saveMessageToLocal(IMMessage message, boolean notify) {
        store(message);
        if (notify) {
            notifyObservers(message);
        }
    }

    /** Sends the message to the session's peer: it is stored, as sent or failed, and observed. */
    public void sendMessage(IMMessage message, boolean resend) {
        message.setDirect(MsgDirectionEnum.Out);
        // Unlike the NetEase SDK, nothing goes to an IM server and the peer never receives the
        // message: the status only reflects whether the AuthService reports a login.
        message.setStatus(auth.isLoggedIn() ? MsgStatusEnum.success : MsgStatusEnum.fail);
        if (resend) {
            db.getWritableDatabase().delete("msg", "uuid = ?", new String[] { message.getUuid() });
        }
        saveMessageToLocal(message, true);
    }

    /** The session's messages, oldest first. */
    public List<IMMessage> queryMessageList(String sessionId, SessionTypeEnum sessionType) {
        // This returns every message of the session at once, while the SDK's queries take a limit
        // and answer through an InvocationFuture.
        List<IMMessage> list = new ArrayList<>();
        try (Cursor c = db.getReadableDatabase().query("msg", null, "session_id = ? AND session_type = ?",
                new String[] { sessionId, sessionType.name() }, null, null, "time, _id")) {
            while (c.moveToNext()) {
                list.add(read(c));
            }
        }
        return list;
    }

    /** Unread messages of the session that count toward its unread count. */
    public int getUnreadCount(String sessionId, SessionTypeEnum sessionType) {
        try (Cursor c = db.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM msg WHERE session_id = ?"
                + " AND session_type = ? AND status = ? AND count_unread = 1",
                new String[] { sessionId, sessionType.name(), MsgStatusEnum.unread.name() })) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    /** Marks the session's unread messages read; the observers hear of its last message. */
    public void clearUnreadCount(String sessionId, SessionTypeEnum sessionType) {
        ContentValues values = new ContentValues();
        values.put("status", MsgStatusEnum.read.name());
        db.getWritableDatabase().update("msg", values, "session_id = ? AND session_type = ? AND status = ?",
                new String[] { sessionId, sessionType.name(), MsgStatusEnum.unread.name() });
        List<IMMessage> messages = queryMessageList(sessionId, sessionType);
        if (!messages.isEmpty()) {
            notifyObservers(messages.get(messages.size() - 1));
        }
    }

    /**
     * The SDK's MsgServiceObserve hands its observers lists of received messages; here each
     * observer gets single messages, including this device's own sent ones and the last message of
     * a cleared session.
     */
    public void observeMessage(Observer<IMMessage> observer, boolean register) {
        if (register) {
            observers.add(observer);
        } else {
            observers.remove(observer);
        }
    }

    private void notifyObservers(IMMessage message) {
        for (Observer<IMMessage> observer : new ArrayList<>(observers)) {
            observer.onEvent(message);
        }
    }

    private void store(IMMessage message) {
        message.setTime(System.currentTimeMillis());
        ContentValues values = new ContentValues();
        values.put("uuid", message.getUuid());
        values.put("session_id", message.getSessionId());
        values.put("session_type", message.getSessionType().name());
        values.put("msg_type", message.getMsgType().name());
        values.put("content", message.getContent());
        values.put("from_account", message.getFromAccount());
        values.put("direct", message.getDirect().name());
        values.put("status", message.getStatus().name());
        values.put("count_unread", message.getConfig() == null || message.getConfig().enableUnreadCount ? 1 : 0);
        Map<String, Object> ext = message.getRemoteExtension();
        values.put("remote_ext", ext == null ? null : new JSONObject(ext).toString());
        values.put("time", message.getTime());
        db.getWritableDatabase().insert("msg", null, values);
    }

    private static IMMessage read(Cursor c) {
        IMMessage m = new IMMessage(text(c, "session_id"), SessionTypeEnum.valueOf(text(c, "session_type")),
                MsgTypeEnum.valueOf(text(c, "msg_type")), text(c, "content"));
        m.setUuid(text(c, "uuid"));
        m.setFromAccount(text(c, "from_account"));
        m.setDirect(MsgDirectionEnum.valueOf(text(c, "direct")));
        m.setStatus(MsgStatusEnum.valueOf(text(c, "status")));
        CustomMessageConfig config = new CustomMessageConfig();
        config.enableUnreadCount = c.getInt(c.getColumnIndexOrThrow("count_unread")) == 1;
        m.setConfig(config);
        String ext = text(c, "remote_ext");
        if (ext != null) {
            try {
                JSONObject json = new JSONObject(ext);
                Map<String, Object> map = new HashMap<>();
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    map.put(key, json.get(key));
                }
                m.setRemoteExtension(map);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        m.setTime(c.getLong(c.getColumnIndexOrThrow("time")));
        return m;
    }

    private static String text(Cursor c, String column) {
        return c.getString(c.getColumnIndexOrThrow(column));
    }
}
