/*
 * Checks SecondLyMsgActivity opened from a doctor's page for organisation "o1": it lists the
 * existing leave-message thread with the doctor's reply, and a message typed and sent appears in
 * the list and is stored once on the server under the doctor's id. Replies are shown with the
 * doctor's name before them.
 */
package com.zenvator.patient.ui.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.zenvator.patient.R;
import com.zenvator.patient.ServerTestCase;
import com.zenvator.patient.ui.msg.ly.SecondLyMsgActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import model.DoctorBean;

public class SecondLyMsgActivityTest extends ServerTestCase {

    @Test
    public void leftMessageIsStoredOnTheServerAndListedWithTheDoctorsReply() {
        DoctorBean doctor = new DoctorBean();
        doctor.setId("d1");
        doctor.setName("Wang Fang");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SecondLyMsgActivity.class);
        intent.putExtra("fromDoctor", true);
        intent.putExtra("orgId", "o1");
        intent.putExtra("doctorBean", doctor);
        SecondLyMsgActivity activity = Robolectric.buildActivity(SecondLyMsgActivity.class, intent).setup().get();
        // The thread loads from the server, so the test waits for the reply text before typing.
        waitFor(() -> shownText(activity.findViewById(R.id.ly_msg_list)).contains("Yes, after dinner is fine"));

        ((EditText) activity.findViewById(R.id.ly_msg_input)).setText("Should I keep the same dose?");
        activity.findViewById(R.id.ly_msg_send).performClick();
        // The sent message shows only after the server accepts it, hence the wait.
        waitFor(() -> shownText(activity.findViewById(R.id.ly_msg_list)).contains("Should I keep the same dose?"));

        List<JsonObject> stored = server.store().list("leaveMessages",
                r -> r.get("content").getAsString().equals("Should I keep the same dose?"));
        // Exactly one stored copy shows that the send is not repeated.
        assertEquals(1, stored.size());
        assertEquals("d1", stored.get(0).get("doctorId").getAsString());
        assertTrue(shownText(activity.findViewById(R.id.ly_msg_list)).contains("Wang Fang: Yes, after dinner is fine"));
    }
}
