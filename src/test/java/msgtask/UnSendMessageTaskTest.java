/*
 * Drives UnSendMessageTask against the stub server and checks everything one sync changes on the
 * device. The first test goes from a push broadcast through the sync to stored messages, per-type
 * broadcasts, a single notification, the home list and the server's acknowledgements, then shows
 * that an unchanged repeat is skipped. The second test feeds one hand-built reply straight into
 * parseResponse and checks the per-type rules in the IM sessions, the contacts table and the
 * broadcasts. Robolectric keeps every broadcast and notification of a test, so each count below is
 * a total since that test began.
 */
package msgtask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.google.gson.JsonObject;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.zenvator.patient.HomeActivity;
import com.zenvator.patient.ServerTestCase;
import com.zenvator.patient.bean.db.LyBean;
import com.zenvator.patient.db.DBProvider;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import cn.jpush.android.api.JPushInterface;
import config.AppConfig;
import http.HttpTask;
import server.StubServer;
import storage.MessageStore;

public class UnSendMessageTaskTest extends ServerTestCase {

    /** Runs the message sync as the messages tab does, until the server has every message acknowledged. */
    public static void sync(StubServer server) {
        new UnSendMessageTask(RuntimeEnvironment.getApplication()).execute(false);
        // A message counts as acknowledged once the server's record has "sent" true; the wait ends
        // when none is left false.
        waitFor(() -> server.store().list("messages", r -> !r.get("sent").getAsBoolean()).isEmpty());
    }

    private static List<Intent> broadcasts(Predicate<Intent> filter) {
        // A copy, so removeIf never touches the shadow's own list; removing what the negated
        // filter accepts keeps exactly the intents the filter accepts.
        List<Intent> all = new ArrayList<>(shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents());
        all.removeIf(filter.negate());
        return all;
    }

    @Test
    public void pushSyncsStoresAcknowledgesBroadcastsAndNotifiesOnceAndARepeatIsSkipped() {
        Application app = RuntimeEnvironment.getApplication();
        // A push without jumpPage asks for nothing.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"msgType\":1}"));
        // Runs the receiver on the main looper; all seven seeded messages are still unsent
        // afterwards, which shows that this push started no sync.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(7, server.store().list("messages", r -> !r.get("sent").getAsBoolean()).size());

        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .putExtra(JPushInterface.EXTRA_MESSAGE, "New message").putExtra(JPushInterface.EXTRA_EXTRA,
                        "{\"msgType\":1,\"jumpPage\":\"msg\"}"));
        // This push has jumpPage "msg", so it starts the sync; the test goes on only once the
        // server holds no unsent message.
        waitFor(() -> server.store().list("messages", r -> !r.get("sent").getAsBoolean()).isEmpty());

        MessageStore store = MessageStore.getInstance();
        // Arguments are type, page size and page index: two type-3 messages fit on the first page
        // of 20.
        assertEquals(2, store.queryMsgList(3, 20, 0).size());
        assertEquals("Second opinion on the ECG", com.google.gson.JsonParser.parseString(
                store.getMsg(3, "hz1").getMsgContent()).getAsJsonObject().getAsJsonObject("business").get("remark").getAsString());
        assertEquals(1, store.queryMsgList(7, 20, 0).size());
        // Each stored message broadcasts on its type's push action: two for type 3 and one for
        // type 7. The single "new msg" broadcast is sent once for the whole sync.
        assertEquals(2, broadcasts(i -> i.getAction().equals(AppConfig.getPushAction(3))).size());
        assertEquals(1, broadcasts(i -> i.getAction().equals(AppConfig.getPushAction(7))).size());
        LyBean ly = (LyBean) broadcasts(i -> i.getAction().equals(AppConfig.getPushAction(5))).get(0)
                .getSerializableExtra("lyBean");
        assertEquals("Yes, after dinner is fine", ly.getReplyContent());
        assertEquals(1, broadcasts(i -> i.getAction().equals("com.zenvator.patient.push.new.msg")).size());

        // Seven messages: one notification, with the generic text, that opens the messages tab.
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> notifications = shadowOf(nm).getAllNotifications();
        assertEquals(1, notifications.size());
        Intent open = shadowOf(notifications.get(0).contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("newMsg", open.getStringExtra("pushMsg"));
        assertEquals("You have new messages", shadowOf(notifications.get(0)).getContentText());

        // The home list: one row per type, with its unread messages.
        try (Cursor home = app.getContentResolver().query(DBProvider.homeMsgListUri, null, null, null, null)) {
            // Seven messages give six rows, because the two type-3 messages share one row, and the
            // row that comes first is of type 4.
            assertEquals(6, home.getCount());
            home.moveToFirst();
            assertEquals(4, home.getInt(home.getColumnIndexOrThrow("msg_biz_type")));
        }

        // A message the server sends again unchanged is skipped: not stored, counted or acknowledged.
        JsonObject unsent = new JsonObject();
        unsent.addProperty("sent", false);
        // Marks m1 unsent on the server again, so the next request receives it once more although
        // the device already holds it unchanged.
        server.store().update("messages", "msgId", "m1", unsent);
        // A one-element array, because the anonymous listener can only capture an effectively
        // final local. sync() can't be used here: m1 is never acknowledged, so its wait would not
        // end.
        boolean[] done = { false };
        UnSendMessageTask again = new UnSendMessageTask(app);
        again.setOnPostRequestListener(new HttpTask.PostRequestListener() {
            @Override
            public void onPostRequest() {
                done[0] = true;
            }
        });
        again.execute(false);
        waitFor(() -> done[0]);
        // The counts match those after the first sync: the repeat was not stored, broadcast or
        // acknowledged, and it raised no second "new msg" broadcast.
        assertEquals(2, store.queryMsgList(3, 20, 0).size());
        assertEquals(2, broadcasts(i -> i.getAction().equals(AppConfig.getPushAction(3))).size());
        assertFalse(server.store().find("messages", "msgId", "m1").get("sent").getAsBoolean());
        assertEquals(1, broadcasts(i -> i.getAction().equals("com.zenvator.patient.push.new.msg")).size());
    }

    /** The per-type rules, on one reply holding a message of each type that has its own. */
    @Test
    public void eachTypeUpdatesConsultStatesContactsAndTheDoctorsSessionsAsItsRulesSay() {
        Application app = RuntimeEnvironment.getApplication();
        // The reply carries no notice messages and five operation messages. It is read in the
        // order written, and the two consult-change broadcasts below follow that order.
        String reply = "{\"noticeMsgs\":[],\"operMsgs\":["
                // 2, 0205010: the doctor refused the consult: his reason and a tip in his session
                + msg("a1", 2, "0205010", "c1", "d1", "{\"IMID\":\"doc_d1\",\"refuseMessage\":\"I am away this week\"}")
                // 3, 0203160: the attending doctor and the invited one become contacts
                + "," + msg("a2", 3, "0203160", "hz1", "d2", "{\"IMID\":\"doc_d2\",\"doctor\":{\"attendDoctorName\":"
                + "\"Wang Fang\",\"attendDoctorId\":\"d1\",\"attendIMID\":\"doc_d1\",\"attendAvatar\":\"\"},"
                + "\"list\":[{\"doctorId\":\"d3\",\"doctorName\":\"Chen Jing\",\"IMID\":\"doc_d3\"},"
                + "{\"doctorId\":\"d2\",\"doctorName\":\"Zhao Lei\",\"IMID\":\"doc_d2\",\"avatar\":\"a2.png\"}]}")
                // 10, 0207110 past its deadline: consult time over: a tip sent, two saved; not counted
                + "," + msg("a3", 10, "0207110", "c3", "d3", "{\"IMID\":\"doc_d3\",\"doctorId\":\"d3\","
                + "\"overTime\":\"20200101000000000\"}")
                // 10, 0207110 before its deadline: nothing
                + "," + msg("a4", 10, "0207110", "c4", "d1", "{\"IMID\":\"doc_d1\",\"doctorId\":\"d1\","
                + "\"overTime\":\"20991231000000000\"}")
                // 7, 0201010: the doctor's VIP state changed
                + "," + msg("a5", 7, "0201010", "v1", "d1", "{}")
                + "]}";
        // No request is made: the reply goes straight into parseResponse. One of the two type-10
        // deadlines lies before the sysTime given here and the other after it.
        new UnSendMessageTask(app).parseResponse("0", reply, "20251210000000000", "");

        MsgService nim = NIMClient.getService(MsgService.class);
        List<IMMessage> d1 = nim.queryMessageList("doc_d1", SessionTypeEnum.P2P);
        // The doc_d1 session holds the refusal text, sent from doc_d1 itself, and then a tip. Both
        // count as unread. The type-10 message still before its deadline and the type-7 message
        // added nothing here.
        assertEquals(2, d1.size());
        assertEquals("I am away this week", d1.get(0).getContent());
        assertEquals("doc_d1", d1.get(0).getFromAccount());
        assertEquals(MsgTypeEnum.tip, d1.get(1).getMsgType());
        assertEquals(2, nim.getUnreadCount("doc_d1", SessionTypeEnum.P2P));

        List<IMMessage> d3 = nim.queryMessageList("doc_d3", SessionTypeEnum.P2P);
        // All three messages come from the expired type-10 message. The first carries cType 5 in
        // its remote extension, and the second is saved with unread counting off, which leaves the
        // session at zero unread.
        assertEquals(3, d3.size());
        assertEquals(5, d3.get(0).getRemoteExtension().get("cType"));
        assertFalse(d3.get(1).getConfig().enableUnreadCount);
        assertEquals(0, nim.getUnreadCount("doc_d3", SessionTypeEnum.P2P));

        try (Cursor c = app.getContentResolver().query(DBProvider.bjxhContactUri, null, null, null, "im_id")) {
            // Sorted by im_id, this gives doc_d1 (the attending doctor, state 0) and then doc_d2
            // (state 3, a consultation contact). Chen Jing is in the list too but gets no row:
            // only the listed doctor whose IMID matches the message's IMID is added.
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals("Wang Fang", c.getString(c.getColumnIndexOrThrow("name")));
            assertEquals(0, c.getInt(c.getColumnIndexOrThrow("bjxh_state")));
            c.moveToNext();
            assertEquals("d2", c.getString(c.getColumnIndexOrThrow("customer_id")));
            assertEquals(3, c.getInt(c.getColumnIndexOrThrow("bjxh_state")));
            assertEquals(1, c.getInt(c.getColumnIndexOrThrow("isConsultation")));
        }
        // The home list shows each doctor's session with its last message and its unread count.
        try (Cursor c = app.getContentResolver().query(DBProvider.homeMessageUri, null, "im_id = ?",
                new String[] { "doc_d1" }, null)) {
            assertTrue(c.moveToFirst());
            // The home row's readcount of 2 matches the unread count the IM session reports for
            // doc_d1.
            assertEquals(2, c.getInt(c.getColumnIndexOrThrow("readcount")));
        }

        assertEquals(1, broadcasts(i -> i.getAction().equals("com.zenvator.patient.push.vip")).size());
        List<Intent> changes = broadcasts(i -> i.getAction().equals("com.zenvator.patient.push.consult.change"));
        // d2 comes from the type-3 invitation and d3 from the expired type-10 message, in the
        // order the reply lists them.
        assertEquals(2, changes.size());
        assertEquals("d2", changes.get(0).getStringExtra("doctorId"));
        assertEquals("d3", changes.get(1).getStringExtra("doctorId"));
        // Three counted (types 2, 3, 7), the type-10 ones not: one notification, of several types.
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        // The notification is looked up by the id -1, which the test takes as the one for several
        // types.
        assertTrue(shadowOf(nm).getNotification(-1) != null);
    }

    /**
     * Builds one operMsgs entry with the code repeated as msgDesc and a fixed creation time.
     * content is inserted as raw JSON and must be object text, and no value is escaped, so ids and
     * codes must not hold quotes.
     */
    private static String msg(String id, int type, String code, String bizId, String from, String content) {
        return "{\"msgId\":\"" + id + "\",\"msgBiztype\":" + type + ",\"msgCode\":\"" + code + "\",\"bizId\":\""
                + bizId + "\",\"createBy\":\"" + from + "\",\"msgDesc\":\"" + code + "\",\"createTime\":"
                + "\"20251209000000000\",\"msgContent\":" + content + "}";
    }
}
