/*
 * Walks the form for adding a doctor to the patient's team at organisation o1. Submitting is
 * refused with one prompt until a room is chosen, and with another until a doctor is chosen. Only
 * then does the server store one teamDoctors record. Room and doctor are picked on separate list
 * screens, whose results are handed back to the form. The doctor list offers only the doctors of
 * the room picked.
 */
package com.zenvator.patient.ui.org.visitservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.zenvator.patient.R;
import com.zenvator.patient.ui.org.OrgTestCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class VisitAddDoctorActivityTest extends OrgTestCase {

    @Test
    public void roomThenDoctorIsStoredAndNoDoctorIsRefused() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VisitAddDoctorActivity.class);
        intent.putExtra("orgId", "o1");
        intent.putExtra("orgName", "Riverside General Hospital");
        VisitAddDoctorActivity form = open(VisitAddDoctorActivity.class, intent);

        // Submitting before anything is chosen must give the prompt_choose_room toast.
        form.findViewById(R.id.btn_submit).performClick();
        assertEquals(form.getString(R.string.prompt_choose_room), ShadowToast.getTextOfLatestToast());

        form.findViewById(R.id.lbl_room).performClick();
        VisitRoomListActivity rooms = openNext(form, VisitRoomListActivity.class);
        ListView roomList = rooms.findViewById(R.id.doctor_list);
        waitFor(() -> roomList.getChildCount() == 2);
        clickRow(roomList, "Paediatrics");
        returnResult(rooms, form);

        form.findViewById(R.id.btn_submit).performClick();
        assertEquals(form.getString(R.string.tip_team_doctor), ShadowToast.getTextOfLatestToast());
        // The store is checked as well as the toast, so the refusal must come before any request
        // that would create a team record.
        assertTrue(server.store().list("teamDoctors", r -> true).isEmpty());

        form.findViewById(R.id.lbl_doctor).performClick();
        VisitDoctorListActivity doctors = openNext(form, VisitDoctorListActivity.class);
        ListView doctorList = doctors.findViewById(R.id.doctor_list);
        waitFor(() -> doctorList.getChildCount() > 0);
        // Only the doctors of the room chosen are offered.
        assertEquals(1, doctorList.getCount());
        clickRow(doctorList, "Zhao Lei");
        returnResult(doctors, form);

        form.findViewById(R.id.btn_submit).performClick();
        // After the final submit the form finishes, and the stored record pairs d2 with r2. These
        // are the ids behind Zhao Lei and Paediatrics in the server's data.
        waitFor(form::isFinishing);
        List<JsonObject> team = server.store().list("teamDoctors", r -> true);
        assertEquals(1, team.size());
        assertEquals("d2", team.get(0).get("doctorId").getAsString());
        assertEquals("r2", team.get(0).get("roomId").getAsString());
        assertEquals("Zhao Lei has joined your team", ShadowToast.getTextOfLatestToast());
    }
}
