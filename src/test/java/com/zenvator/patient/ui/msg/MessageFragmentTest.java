/*
 * Tests the message tab of HomeActivity and the screens it opens, against ServerTestCase's server.
 * The helpers find a row by the text it shows: they render each adapter row, so rows are matched
 * whatever order they come in, and tap clicks with the same view, position and id a real tap would
 * pass. The first test covers the per-type rows and their unread badges, clearing a count after
 * reading, and the system, appointment, leave-message and VIP lists. The others check the reason
 * shown on a VIP refusal and that a reused row view loses its badge.
 */
package com.zenvator.patient.ui.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.MatrixCursor;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.zenvator.patient.HomeActivity;
import com.zenvator.patient.R;
import com.zenvator.patient.ServerTestCase;
import com.zenvator.patient.ui.msg.adapter.HomeMsgAdapter;
import com.zenvator.patient.ui.msg.hz.HzMsgActivity;
import com.zenvator.patient.ui.msg.system.SystemMsgDetailsActivity;
import com.zenvator.patient.ui.msg.vip.VipMsgActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import json.JsonObject;
import storage.MessageStore;

public class MessageFragmentTest extends ServerTestCase {

    /** The list's row that shows this text, as its adapter draws it. */
    private static int position(ListView list, String text) {
        // Each adapter row is rendered and searched; a missing text throws an AssertionError that
        // names it, failing the test.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (findText(row(list, i), text) != null) {
                return i;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    private static View row(ListView list, int position) {
        // A null convertView gives a fresh view each call, so a row fetched again inside a wait
        // shows the adapter's current data.
        return list.getAdapter().getView(position, null, list);
    }

    private static View row(ListView list, String text) {
        return row(list, position(list, text));
    }

    private static void tap(ListView list, String text) {
        int position = position(list, text);
        // The item id comes from the list itself, so the click listener gets the same three values
        // as a real tap.
        list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
    }

    @Test
    public void tabShowsOneRowPerTypeWithBadgesAndARowOpensItsScreenAndClearsItsCount() {
        // The launch intent carries the push extra; the test then waits for six type rows, filled
        // from the server's messages.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("pushMsg", "newMsg");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, push).setup().get();
        ListView list = home.findViewById(R.id.msg_home_list);
        // Opening the tab fetched the server's messages.
        waitFor(() -> list.getAdapter().getCount() == 6);
        // Waits until the server store has no message left whose sent flag is false.
        waitFor(() -> server.store().list("messages", r -> !r.get("sent").getAsBoolean()).isEmpty());

        String text = shownText(row(list, "Consultation messages"));
        assertTrue(text, text.contains("Dr Wang Fang asks Dr Chen Jing to join your consultation"));
        assertEquals(View.VISIBLE, row(list, "Consultation messages").findViewById(R.id.listitem_message_unread_badge)
                .getVisibility());

        tap(list, "Consultation messages");
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(HzMsgActivity.class.getName(), opened.getComponent().getClassName());
        // Read and left: the row's count is cleared.
        Robolectric.buildActivity(HzMsgActivity.class, opened).setup().pause().stop();
        // Taking HzMsgActivity through pause and stop marks its messages read; the row is rendered
        // again inside the wait until its badge is gone.
        waitFor(() -> row(list, "Consultation messages").findViewById(R.id.listitem_message_unread_badge)
                .getVisibility() == View.GONE);

        // System messages are listed; one opens its detail with the service desk's reply.
        tap(list, "System message");
        opened = shadowOf(home).getNextStartedActivity();
        // MsgListActivity serves several message types, and the intent from the tapped row decides
        // which one it lists.
        MsgListActivity system = Robolectric.buildActivity(MsgListActivity.class, opened).setup().get();
        ListView messages = system.findViewById(R.id.msg_list);
        tap(messages, "Your feedback: the pay button does nothing");
        opened = shadowOf(system).getNextStartedActivity();
        SystemMsgDetailsActivity detail = Robolectric.buildActivity(SystemMsgDetailsActivity.class, opened).setup().get();
        text = shownText(detail.getWindow().getDecorView());
        assertTrue(text, text.contains("Fixed in the latest version, thank you"));
        assertTrue(text, text.contains("Your feedback: the pay button does nothing"));

        // Appointments show as appointment cards, leave message replies with the doctor's reply.
        tap(list, "Appointments");
        MsgListActivity appointments = Robolectric.buildActivity(MsgListActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        text = shownText(row(appointments.findViewById(R.id.msg_list), 0));
        // The appointment card shows both its description and its status text.
        assertTrue(text, text.contains("Your appointment has been submitted") && text.contains("Submitted"));
        tap(list, "Leave message replies");
        MsgListActivity replies = Robolectric.buildActivity(MsgListActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        text = shownText(row(replies.findViewById(R.id.msg_list), 0));
        assertTrue(text, text.contains("Yes, after dinner is fine"));

        // The VIP messages show the stored one with its action.
        tap(list, "VIP messages");
        VipMsgActivity vip = Robolectric.buildActivity(VipMsgActivity.class, shadowOf(home).getNextStartedActivity())
                .setup().get();
        ListView vipList = vip.findViewById(R.id.listView);
        text = shownText(row(vipList, 0));
        assertTrue(text, text.contains("Dr Wang Fang accepted you as a VIP patient; pay to start"));
        assertTrue(text, text.contains("Pay"));
    }

    @Test
    public void vipRefusalShowsTheDoctorsReason() throws Exception {
        // The VIP message is saved straight to the local MessageStore, with the refusal reason
        // nested inside msgContent.
        MessageStore.getInstance().saveMsg(new JsonObject("{\"msgId\":\"v1\",\"msgBiztype\":7,\"msgCode\":\"0201020\","
                + "\"bizId\":\"v1\",\"msgDesc\":\"Dr Wang Fang declined\",\"createTime\":\"20251101000000000\","
                + "\"msgContent\":{\"refuseMsg\":\"My VIP list is full\"}}"), false);
        VipMsgActivity vip = Robolectric.buildActivity(VipMsgActivity.class).setup().get();
        // Waits until the loading dialog is dismissed, which means the list has been filled.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        String text = shownText(row(vip.findViewById(R.id.listView), 0));
        // The description and the reason are joined by a blank line, with "Reason: " before the
        // reason.
        assertTrue(text, text.contains("Dr Wang Fang declined\n\nReason: My VIP list is full"));
    }

    @Test
    public void aChatRowReusingAnUnreadRowShowsNoBadge() {
        HomeMsgAdapter adapter = new HomeMsgAdapter(RuntimeEnvironment.getApplication());
        // The adapter is driven directly by a MatrixCursor with the columns it reads.
        MatrixCursor rows = new MatrixCursor(new String[] { "_id", "msg_title", "msg_desc", "msg_biz_type", "date",
                "readcount", "customer_id", "img" });
        // The first row has a readcount of 1 and shows a badge; the second is a chat row with a
        // readcount of 0.
        rows.addRow(new Object[] { -4, "", "A consultation", 3, "", 1, null, null });
        rows.addRow(new Object[] { 1, "Wang Fang", "Hello", 0, "", 0, "d1", "" });
        adapter.changeCursor(rows);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        View row = adapter.getView(0, null, parent);
        assertEquals(View.VISIBLE, row.findViewById(R.id.listitem_message_unread_badge).getVisibility());
        // Passing the first row's view back as convertView checks that the adapter hides a badge
        // left on a reused view.
        row = adapter.getView(1, row, parent);
        assertEquals(View.GONE, row.findViewById(R.id.listitem_message_unread_badge).getVisibility());
    }
}
