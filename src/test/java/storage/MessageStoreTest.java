package storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zenvator.patient.bean.db.MsgBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import json.JsonObject;

/** The message store the request classes update: saved by type and business id, read in pages. */
@RunWith(RobolectricTestRunner.class)
public class MessageStoreTest {

    /**
     * Every message is of type 3, with content {"state":"1"}; only the ids and the creation time
     * vary.
     */
    private static JsonObject message(String msgId, String bizId, String createTime) throws Exception {
        JsonObject msg = new JsonObject();
        msg.put("msgId", msgId);
        msg.put("msgBiztype", 3);
        msg.put("bizId", bizId);
        msg.put("msgDesc", "desc " + msgId);
        msg.put("msgContent", new JsonObject("{\"state\":\"1\"}"));
        msg.put("createTime", createTime);
        return msg;
    }

    @Test
    public void messagesAreKeptPerBusinessIdNewestFirst() throws Exception {
        MessageStore store = MessageStore.getInstance();
        store.saveMsg(message("m1", "b1", "20261201080000000"), true);
        store.saveMsg(message("m2", "b2", "20261202080000000"), true);
        // A newer message of the same business replaces the stored one.
        store.saveMsg(message("m3", "b1", "20261203080000000"), true);

        MsgBean b1 = store.getMsg(3, "b1");
        assertEquals("m3", b1.getMsgId());
        assertEquals("1", new JsonObject(b1.getMsgContent()).optString("state"));
        // The same business id under type 2 finds nothing, because the type is part of the key.
        assertNull(store.getMsg(2, "b1"));

        // Pages of one, newest first: m3 is on page 0 and m2 on page 1. m1 was replaced, so only
        // two messages remain.
        List<MsgBean> page = store.queryMsgList(3, 1, 0);
        assertEquals(1, page.size());
        assertEquals("m3", page.get(0).getMsgId());
        assertEquals("m2", store.queryMsgList(3, 1, 1).get(0).getMsgId());

        // The arguments after the stored bean are a time, the new state and the new description.
        store.updateMsgState(b1, "20261204080000000", "2", "accepted");
        assertEquals("accepted", store.getMsg(3, "b1").getMsgDesc());
        // b2 stays new until updateReadState clears the flag for every type-3 message.
        assertTrue(store.getMsg(3, "b2").isNew());
        store.updateReadState(3, false);
        assertFalse(store.getMsg(3, "b2").isNew());
    }
}
