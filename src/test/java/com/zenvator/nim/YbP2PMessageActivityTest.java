package com.zenvator.nim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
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
    public void sentTextIsKeptInItsSessionShownAndListedOnTheHomeList() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), YbP2PMessageActivity.class);
        intent.putExtra("account", "doc_d1");
        intent.putExtra("consultType", 1);
        YbP2PMessageActivity activity = Robolectric.buildActivity(YbP2PMessageActivity.class, intent).setup().get();

        ((EditText) activity.findViewById(R.id.p2p_message_input)).setText("Is the new dose right?");
        activity.findViewById(R.id.p2p_message_send).performClick();

        List<IMMessage> session = NIMClient.getService(MsgService.class).queryMessageList("doc_d1", SessionTypeEnum.P2P);
        assertEquals(1, session.size());
        assertEquals("Is the new dose right?", session.get(0).getContent());
        assertEquals(1, session.get(0).getRemoteExtension().get("cType"));
        ListView list = activity.findViewById(R.id.p2p_message_list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Is the new dose right?", ((IMMessage) list.getAdapter().getItem(0)).getContent());
        try (Cursor home = activity.getContentResolver().query(DBProvider.homeMessageUri, null, "im_id = ?",
                new String[] { "doc_d1" }, null)) {
            assertTrue(home.moveToFirst());
            assertEquals("Is the new dose right?", home.getString(home.getColumnIndexOrThrow("msg_desc")));
        }
    }
}
