/*
 * Follows one follow-up message from the home screen's message tab into SzMsgActivity, then into
 * the doctor profile and the advice detail, and back. The message is added to the server's
 * messages as an unread notice, and HomeActivity is started with a pushMsg extra. The test then
 * clicks the tab row that shows "Follow-up messages". Each screen this starts is taken from the
 * shadow's started intents and built by hand. The advice screen's result is fed back with
 * receiveResult, and after that the single row must show the rating.
 */
package com.zenvator.patient.ui.msg.sz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.google.gson.JsonParser;
import com.zenvator.patient.HomeActivity;
import com.zenvator.patient.R;
import com.zenvator.patient.ServerTestCase;
import com.zenvator.patient.ui.consult.DoctorInfoActivity;
import com.zenvator.patient.ui.healthrecord.ConsultAdviceDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import model.DoctorBean;

public class SzMsgActivityTest extends ServerTestCase {

    @Test
    public void followUpOpinionOpensTheAdviceWhoseRatingReplacesTheRowAndTheAvatarOpensTheDoctor() {
        // createBy "d1" is the value the avatar click later carries as the DoctorBean id, and the
        // opinion text is what the follow-up row must show.
        server.store().add("messages", "msgId", JsonParser.parseString("{\"patientId\": \"p1001\", \"box\": \"notice\","
                + " \"sent\": false, \"read\": false, \"msgBiztype\": 2, \"msgCode\": \"0205030\", \"bizId\": \"f1\","
                + " \"msgTitle\": \"Follow-up messages\", \"msgDesc\": \"Dr Wang Fang wrote your follow-up advice\","
                + " \"createBy\": \"d1\", \"createName\": \"Wang Fang\", \"avatar\": \"\", \"createTime\": \"20251205090000000\","
                + " \"msgContent\": {\"opinion\": \"Drink warm water and rest\"}}").getAsJsonObject());
        Intent push = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("pushMsg", "newMsg");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, push).setup().get();
        ListView tab = home.findViewById(R.id.msg_home_list);
        waitFor(() -> findRow(tab, "Follow-up messages") >= 0);
        int position = findRow(tab, "Follow-up messages");
        // The click uses a view built for that position and passes 0 as the id.
        tab.performItemClick(tab.getAdapter().getView(position, null, tab), position, 0);
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(SzMsgActivity.class.getName(), opened.getComponent().getClassName());

        SzMsgActivity screen = Robolectric.buildActivity(SzMsgActivity.class, opened).setup().get();
        ListView list = screen.findViewById(R.id.listView);
        // The follow-up list loads asynchronously, so the test waits until it holds exactly the
        // one seeded message.
        waitFor(() -> list.getCount() == 1);
        assertTrue(shownText(list.getAdapter().getView(0, null, list)).contains("Drink warm water and rest"));

        // Each lookup builds a fresh row view, so the click listeners that the adapter sets on
        // avatar_iv and advice_layout are tested on a new view each time.
        list.getAdapter().getView(0, null, list).findViewById(R.id.avatar_iv).performClick();
        Intent doctor = shadowOf(screen).getNextStartedActivity();
        assertEquals(DoctorInfoActivity.class.getName(), doctor.getComponent().getClassName());
        assertEquals("d1", ((DoctorBean) doctor.getSerializableExtra("doctor_bean")).getId());

        list.getAdapter().getView(0, null, list).findViewById(R.id.advice_layout).performClick();
        Intent adviceIntent = shadowOf(screen).getNextStartedActivity();
        ConsultAdviceDetailActivity advice = Robolectric.buildActivity(ConsultAdviceDetailActivity.class, adviceIntent)
                .setup().get();
        // The seeded message does not contain "Cough for two weeks", so this text must come from
        // data the advice screen fetches from the server itself.
        waitFor(() -> shownText(advice.getWindow().getDecorView()).contains("Cough for two weeks"));
        advice.findViewById(R.id.btn_eval_fav).performClick();
        waitFor(() -> shadowOf(advice).getResultIntent() != null);
        // The advice screen's own result code and intent are passed back with the intent that
        // started it. The row that is then rebuilt must show the rating while the count stays 1,
        // so the rating replaces the row rather than adding another.
        shadowOf(screen).receiveResult(adviceIntent, shadowOf(advice).getResultCode(), shadowOf(advice).getResultIntent());
        String row = shownText(list.getAdapter().getView(0, null, list));
        assertTrue(row, row.contains("Your rating: satisfied"));
        assertEquals(1, list.getCount());
    }

    /**
     * Returns the first position whose freshly built row shows the given text, or -1 when no row
     * does. It inflates one view per row it checks.
     */
    private static int findRow(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (shownText(list.getAdapter().getView(i, null, list)).contains(text)) {
                return i;
            }
        }
        return -1;
    }
}
