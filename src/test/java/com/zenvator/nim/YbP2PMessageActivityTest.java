/*
 * Saves an unread tip message in the local NIM store, opens the chat activity on that account and
 * sends a text through its input field. It then checks three places that must agree. The local
 * session holds both messages, with the consult type as a remote extension. The list adapter shows
 * both. The home message row, read through DBProvider, has its unread count back at zero and the
 * sent text as its description. homeRow fails the test when the account has no row, so the row
 * must already exist once the tip is saved.
 */
package com.zenvator.nim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.zenvator.patient.R;
import com.zenvator.patient.db.DBProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class YbP2PMessageActivityTest {

    @Test
    public void openingTheChatClearsItsUnreadCountAndASentTextIsKeptInItsSessionAndShown() {
        MsgService nim = NIMClient.getService(MsgService.class);
        IMMessage tip = MessageBuilder.createTipMessage("doc_d1", SessionTypeEnum.P2P);
        tip.setContent("This consult has ended");
        tip.setStatus(MsgStatusEnum.unread);
        nim.saveMessageToLocal(tip, true);
        // This count of 1 is the baseline that opening the chat must clear.
        assertEquals(1, readCount());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), YbP2PMessageActivity.class);
        intent.putExtra("account", "doc_d1");
        // consultType reappears on the sent message as its cType remote extension, as asserted
        // after the send.
        intent.putExtra("consultType", 1);
        YbP2PMessageActivity activity = Robolectric.buildActivity(YbP2PMessageActivity.class, intent).setup().get();

        ((EditText) activity.findViewById(R.id.p2p_message_input)).setText("Is the new dose right?");
        activity.findViewById(R.id.p2p_message_send).performClick();

        List<IMMessage> session = nim.queryMessageList("doc_d1", SessionTypeEnum.P2P);
        // Index 0 is the tip and index 1 the sent text, so the session comes back in the order the
        // messages were added.
        assertEquals(2, session.size());
        assertEquals("Is the new dose right?", session.get(1).getContent());
        assertEquals(1, session.get(1).getRemoteExtension().get("cType"));
        ListView list = activity.findViewById(R.id.p2p_message_list);
        // The adapter holds the same two messages, so the sent text appears in the list without
        // reopening the chat.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Is the new dose right?", ((IMMessage) list.getAdapter().getItem(1)).getContent());
        assertEquals(0, readCount());
        try (Cursor home = homeRow()) {
            assertEquals("Is the new dose right?", home.getString(home.getColumnIndexOrThrow("msg_desc")));
        }
    }

    /**
     * The caller owns the returned cursor and must close it; the cursor is already positioned on
     * the first matching row.
     */
    private static Cursor homeRow() {
        Cursor home = RuntimeEnvironment.getApplication().getContentResolver().query(DBProvider.homeMessageUri, null,
                "im_id = ?", new String[] { "doc_d1" }, null);
        // Fails the test instead of returning an empty cursor when the account has no home row.
        assertTrue(home.moveToFirst());
        return home;
    }

    /** The unread count the home list shows for the chat. */
    private static int readCount() {
        try (Cursor home = homeRow()) {
            // The int is copied out before try-with-resources closes the cursor.
            return home.getInt(home.getColumnIndexOrThrow("readcount"));
        }
    }
}
