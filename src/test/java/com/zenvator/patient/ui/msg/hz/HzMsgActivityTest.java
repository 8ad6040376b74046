/*
 * Robolectric tests of the consultation message screen, run against the test server that
 * ServerTestCase provides. Each test fills either the local MessageStore or the server with
 * consultation messages, builds HzMsgActivity and waits for its loading dialog to close. It then
 * reads rows through the list adapter. The tests check paging 20 rows at a time, the accept and
 * refuse round trips that change a consultation's status on the server, and that a reused row view
 * keeps no text from the message it showed before.
 */
package com.zenvator.patient.ui.msg.hz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvator.patient.R;
import com.zenvator.patient.ServerTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import msgtask.UnSendMessageTaskTest;
import json.JsonObject;
import storage.MessageStore;

public class HzMsgActivityTest extends ServerTestCase {

    /**
     * Passing null as the convertView makes the adapter inflate a new row on every call, so no
     * state leaks from an earlier row; the recycling test passes a used view on purpose instead.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void consultationsPage20AtATimeFromTheLocalStore() throws Exception {
        // Twenty-five messages are five more than one page, so the first load must show 20 and one
        // load-more must add the other 5. Each createTime is distinct and grows with i: for i = 0
        // the digits end in "10000", and for i = 24 they end in "34000". That gives the rows a
        // fixed order.
        for (int i = 0; i < 25; i++) {
            MessageStore.getInstance().saveMsg(new JsonObject("{\"msgId\":\"p" + i + "\",\"msgBiztype\":3,"
                    + "\"msgCode\":\"0000002\",\"bizId\":\"b" + i + "\",\"createTime\":\"202511010000" + (10 + i) + "000\","
                    + "\"msgContent\":{}}"), false);
        }
        HzMsgActivity activity = Robolectric.buildActivity(HzMsgActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listview);
        // The page read from the store at once, then again once the server has them marked read.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(20, list.getAdapter().getCount());
        ((com.scwang.smart.refresh.layout.SmartRefreshLayout) activity.findViewById(R.id.refreshLayout)).autoLoadMore();
        waitFor(() -> list.getAdapter().getCount() == 25);
    }

    @Test
    public void acceptRepliesAndRefuseNeedsAReasonThenMovesTheRowToTheTop() {
        // After this sync with the test server the screen is expected to list two consultations,
        // the newer hz2 at position 0 and hz1 at position 1.
        UnSendMessageTaskTest.sync(server);
        HzMsgActivity activity = Robolectric.buildActivity(HzMsgActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listview);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, list.getAdapter().getCount());

        // The newest (hz2) is accepted: the server's consultation and the row change.
        clickText(row(list, 0), "Accept");
        // The accept request finishes asynchronously, so the test polls the server's record until
        // its status is "1" before it checks the row text.
        waitFor(() -> server.store().find("consultations", "id", "hz2").get("status").getAsString().equals("1"));
        waitFor(() -> shownText(row(list, 0)).contains("You accepted the consultation"));

        // hz1 is refused: the reason screen refuses an empty reason, then sends the given one.
        clickText(row(list, 1), "Refuse");
        // Refuse only starts RefuseHzActivity. Robolectric never launches the next screen, so the
        // started intent is taken from the shadow and the refuse screen is built from it by hand.
        Intent refuse = shadowOf(activity).getNextStartedActivity();
        ActivityController<RefuseHzActivity> controller = Robolectric.buildActivity(RefuseHzActivity.class, refuse).setup();
        RefuseHzActivity refuseActivity = controller.get();
        // With et_content still empty, the submit button must only show the toast; the server's
        // status for hz1 staying "0" proves that nothing was sent.
        refuseActivity.findViewById(R.id.btn_right).performClick();
        assertEquals("Please give the reason", ShadowToast.getTextOfLatestToast());
        assertEquals("0", server.store().find("consultations", "id", "hz1").get("status").getAsString());

        ((EditText) refuseActivity.findViewById(R.id.et_content)).setText("I will see another doctor");
        refuseActivity.findViewById(R.id.btn_right).performClick();
        waitFor(refuseActivity::isFinishing);
        com.google.gson.JsonObject stored = server.store().find("consultations", "id", "hz1");
        assertEquals("2", stored.get("status").getAsString());
        assertEquals("I will see another doctor", stored.get("refuseReason").getAsString());

        // The refuse screen's result is handed back to HzMsgActivity with the same intent it was
        // started with. Only that result moves hz1 to the top with its refused text and pushes the
        // accepted hz2 down to position 1.
        assertEquals(Activity.RESULT_OK, shadowOf(refuseActivity).getResultCode());
        shadowOf(activity).receiveResult(refuse, Activity.RESULT_OK, shadowOf(refuseActivity).getResultIntent());
        assertTrue(shownText(row(list, 0)).contains("You refused the consultation"));
        assertTrue(shownText(row(list, 1)).contains("You accepted the consultation"));
    }

    @Test
    public void aRecycledRowKeepsNoReasonOrTitleOfTheMessageBefore() throws Exception {
        MessageStore store = MessageStore.getInstance();
        // r1 has the newer createTime, so it is row 0, and it carries a remark and a doctor name.
        // r2 has an empty business object and no doctor, so none of the text it shows may come
        // from r1.
        store.saveMsg(new JsonObject("{\"msgId\":\"r1\",\"msgBiztype\":3,\"msgCode\":\"0000002\",\"bizId\":\"b1\","
                + "\"createTime\":\"20251102000000000\",\"msgContent\":{\"business\":{\"remark\":\"Chest pain\"},"
                + "\"doctor\":{\"attendDoctorName\":\"Wang Fang\"}}}"), false);
        store.saveMsg(new JsonObject("{\"msgId\":\"r2\",\"msgBiztype\":3,\"msgCode\":\"0000002\",\"bizId\":\"b2\","
                + "\"createTime\":\"20251101000000000\",\"msgContent\":{\"business\":{}}}"), false);
        HzMsgActivity activity = Robolectric.buildActivity(HzMsgActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listview);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        View first = row(list, 0);
        assertEquals("Chest pain", ((TextView) first.findViewById(R.id.reason_tv)).getText().toString());
        // Row 0's view is passed in as the convertView for row 1, the way ListView recycles rows.
        // The adapter must therefore set reason_tv and hz_title_tv to empty text when r2 has no
        // values, not leave "Chest pain" and r1's title in place.
        View recycled = list.getAdapter().getView(1, first, list);
        assertEquals("", ((TextView) recycled.findViewById(R.id.reason_tv)).getText().toString());
        assertEquals("", ((TextView) recycled.findViewById(R.id.hz_title_tv)).getText().toString());
    }
}
