/*
 * Walks the add-doctor screen's three ways of finding a doctor, each against the test server: by
 * disease, by department, and by area, then hospital, then room. The open helper points an intent
 * at a screen, builds it visible and waits for some text. tap clicks the row that shows some text
 * and returns whatever that click started. The tests chain these two helpers, passing each intent
 * that a tap returns into the next open, so each screen is reached with the extras the previous
 * screen set. The second test also checks that the doctors list loads its next page.
 */
package com.zenvator.patient.ui.consult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.zenvator.patient.R;
import com.zenvator.patient.ServerTestCase;
import com.zenvator.patient.ui.org.OrgDetailActivity;
import com.zenvator.patient.ui.search.SearchIcdDoctorActivity;
import com.zenvator.patient.ui.search.SearchRoomDoctorActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import area.Area;

public class AddDoctorTest extends ServerTestCase {

    /**
     * setClass changes the given intent in place and returns it, so an intent captured from a tap
     * is reused with all its extras. visible() attaches the window, so list rows get laid out for
     * tap and shownText.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent, String shows) {
        T activity = Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().visible().get();
        // The data is loaded after setup, so the helper returns only once the expected text shows
        // on the screen.
        waitFor(() -> shownText(activity.getWindow().getDecorView()).contains(shows));
        return activity;
    }

    /** Taps the row of the list that shows this text; the screen it opens. */
    private static Intent tap(Activity activity, AbsListView list, String text) {
        // Only rows that are laid out at the moment are searched. A row outside the visible window
        // is never found, and then nothing is clicked.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shownText(list.getChildAt(i)).contains(text)) {
                // getChildAt indexes visible rows, so adding getFirstVisiblePosition turns the
                // child index into the adapter position. The loop stops at the first row that
                // matches.
                list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, i);
                break;
            }
        }
        // getNextStartedActivity consumes the queued intent and returns null when none is queued.
        // A tap that only changes the list in place therefore yields null or an earlier unread
        // intent.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void byDiseaseAndByDepartmentLeadToTheirDoctorsAndThePharmacistsAreListed() {
        // Waiting for the disease name ensures the first tab's list has loaded before any row is
        // tapped.
        AddDoctorActivity add = open(AddDoctorActivity.class, new Intent(), "Essential hypertension");
        Intent icd = tap(add, add.findViewById(R.id.lv_content), "Essential hypertension");
        SearchIcdDoctorActivity icdDoctors = open(SearchIcdDoctorActivity.class, icd, "Chen Jing");
        assertTrue(shownText(icdDoctors.getWindow().getDecorView()).contains("Wang Fang"));
        Intent doctor = tap(icdDoctors, icdDoctors.findViewById(R.id.listview), "Chen Jing");
        // The doctor row passes the chosen doctor to the next screen as a serialized DoctorBean
        // under "doctor_bean".
        assertEquals("Chen Jing", ((model.DoctorBean) doctor.getSerializableExtra("doctor_bean")).getName());

        // The department grid loads separately from the disease list, so it needs a wait of its
        // own.
        waitFor(() -> shownText(add.findViewById(R.id.gv_content)).contains("Cardiology"));
        Intent room = tap(add, add.findViewById(R.id.gv_content), "Cardiology");
        open(SearchRoomDoctorActivity.class, room, "Cardio Doctor 01");

        add.findViewById(R.id.btn_right).performClick();
        // btn_right starts the pharmacists screen, whose intent is read straight from the add
        // screen.
        DYActivity pharmacists = open(DYActivity.class, shadowOf(add).getNextStartedActivity(), "Liu Yang");
        assertTrue(shownText(pharmacists.getWindow().getDecorView()).contains("Gao Lin"));
    }

    @Test
    public void byAreaThenHospitalRoomsThenTheRoomsDoctorsPaged() {
        AddDoctorActivity add = open(AddDoctorActivity.class, new Intent(), "Essential hypertension");
        ((ViewPager) add.findViewById(R.id.vp_pager)).setCurrentItem(2);
        waitFor(() -> shownText(add.getWindow().getDecorView()).contains("Beijing"));
        // Tapping the province opens nothing. It replaces the rows of the same list with its
        // cities, which is why the test waits for the city row before tapping again.
        tap(add, add.findViewById(R.id.lv_area), "Beijing");
        waitFor(() -> shownText(add.findViewById(R.id.lv_area)).contains("Beijing City"));
        Intent hospitals = tap(add, add.findViewById(R.id.lv_area), "Beijing City");
        // The city reaches the hospital screen as a serialized Area under "city".
        assertEquals("110100", ((Area) hospitals.getSerializableExtra("city")).getAreaId());

        HosAndRoomSelectActivity select = open(HosAndRoomSelectActivity.class, hospitals, "Beijing City Central Hospital");
        ListView hospitalList = select.findViewById(R.id.hospitalListView);
        // Tapping a hospital row can do one of two things. Riverside Hospital opens its
        // OrgDetailActivity page, while Beijing City Central Hospital fills the room list in
        // place.
        assertEquals(OrgDetailActivity.class.getName(), tap(select, hospitalList, "Riverside Hospital").getComponent().getClassName());
        tap(select, hospitalList, "Beijing City Central Hospital");
        waitFor(() -> shownText(select.findViewById(R.id.roomListView)).contains("Cardiology"));
        // The room list mixes two kinds of row. An organisation row opens with "orgId", and a room
        // row opens with its hospital's "hospitalId".
        Intent roomPage = tap(select, select.findViewById(R.id.roomListView), "Hillview Family Clinic");
        assertEquals("o3", roomPage.getStringExtra("orgId"));
        Intent room = tap(select, select.findViewById(R.id.roomListView), "Cardiology");
        assertEquals("h1", room.getStringExtra("hospitalId"));

        RoomOrgDoctorActivity doctors = open(RoomOrgDoctorActivity.class, room, "Cardio Doctor 01");
        ListView list = doctors.findViewById(R.id.list_view);
        // The first load fills 20 rows. Calling loadDoctors(false, false) directly must append the
        // next page, so the count rises from 20 to 21.
        assertEquals(20, list.getAdapter().getCount());
        doctors.loadDoctors(false, false);
        waitFor(() -> list.getAdapter().getCount() == 21);
    }
}
