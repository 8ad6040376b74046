/*
 * Runs the clinic booking flow against the test server, from the clinic grid through the doctor
 * list by date and the doctor's schedule to the confirmation, and then the server's slot rules.
 * Each screen is built by start, which waits for its first reply, and each next screen is built
 * from the intent the previous one recorded, so the chain follows the app's navigation. Schedule
 * rows are changed in the server's store between taps to drive the booking rules, and bookings for
 * next Monday are counted in the store. The schedule's nested view pagers are read through their
 * children, so the helpers depend on that layout order.
 */
package com.zenvator.patient.ui.org.bookreg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.zenvator.patient.R;
import com.zenvator.patient.ServerTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;

import model.DoctorBean;

public class BookRegTest extends ServerTestCase {
    /** Monday of next week: always in the two weeks shown and never past. */
    private static final String NEXT_MONDAY = LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.MONDAY))
            .format(DateTimeFormatter.BASIC_ISO_DATE);

    /** Starts the screen and waits for its first load, so that a later tap's load is the last. */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        waitForReply();
        return activity;
    }

    private static Intent next(Activity activity, Class<?> expected) {
        // getNextStartedActivity removes the intent from the queue, so each started screen is
        // checked once.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private BookRegDoctorDetailActivity openDoctor(String doctorId) {
        // Only the id and clinic id are set; the screen loads everything else from the server.
        DoctorBean doctor = new DoctorBean();
        doctor.setId(doctorId);
        doctor.setClinicId("c1");
        Intent intent = new Intent().putExtra("orgId", "o1").putExtra("orgName", "Riverside").putExtra("docBean", doctor);
        BookRegDoctorDetailActivity activity = start(BookRegDoctorDetailActivity.class, intent);
        // The place text fills once the schedule reply arrives, which marks the screen as loaded.
        waitFor(() -> ((TextView) activity.findViewById(R.id.tv_place)).length() > 0);
        return activity;
    }

    /** The morning slot of next Monday on the "at the clinic" tab. */
    private static TextView mondayMorning(Activity activity) {
        return nextWeekRow(activity, 0, 0).findViewById(R.id.ctv_slot1);
    }

    /** The row of a day of next week on a tab (0 "at the clinic", 1 online). */
    private static View nextWeekRow(Activity activity, int tab, int day) {
        ViewPager tabs = activity.findViewById(R.id.view_pager);
        // Each tab page holds its own week pager, and the child index follows the tab order.
        ViewPager week = tabs.getChildAt(tab).findViewById(R.id.view_pager);
        ListView days = week.getChildAt(1).findViewById(R.id.lv_sechedule);
        // getView builds the row afresh from the adapter, so its slots reflect the schedule as
        // last loaded, whether or not the row is laid out.
        return days.getAdapter().getView(day, null, days);
    }

    private int bookingsOnMonday() {
        // Only rows with status 1 are counted, so a booking stored with another status is left
        // out.
        return server.store().list("clinicBookings", b -> b.get("treatDate").getAsString().equals(NEXT_MONDAY)
                && b.get("status").getAsString().equals("1")).size();
    }

    @Test
    public void bookByClinicFromTheClinicsToTheConfirmation() {
        Intent home = new Intent().putExtra("orgId", "o1").putExtra("orgName", "Riverside");
        BookRegTypeSearchActivity clinics = start(BookRegTypeSearchActivity.class, home);
        GridView grid = clinics.findViewById(R.id.gv_clinic_list);
        // The fixtures give two clinics, and the first cell shows only the clinic name once layout
        // whitespace is trimmed.
        waitFor(() -> grid.getCount() == 2);
        assertEquals("Hypertension Clinic", shownText(grid.getAdapter().getView(0, null, grid)).trim());
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);

        Intent toList = next(clinics, BookRegDoctorListActivity.class);
        BookRegDoctorListActivity doctors = start(BookRegDoctorListActivity.class, toList);
        RecyclerView strip = doctors.findViewById(R.id.rv_date);
        ListView list = doctors.findViewById(R.id.lv_doctor);
        // Item 1 is this week's Monday, when Wang Fang sees patients.
        strip.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitFor(() -> list.getCount() == 1);
        assertTrue(shownText(list).contains("Wang Fang"));
        shadowOf(list).performItemClick(0);

        Intent toDetail = next(doctors, BookRegDoctorDetailActivity.class);
        BookRegDoctorDetailActivity detail = start(BookRegDoctorDetailActivity.class, toDetail);
        waitFor(() -> ((TextView) detail.findViewById(R.id.tv_place)).length() > 0);
        assertEquals("Building A, Room 203", ((TextView) detail.findViewById(R.id.tv_place)).getText().toString());

        // Follow and unfollow are stored.
        TextView follow = detail.findViewById(R.id.ctv_attention);
        detail.findViewById(R.id.ll_attention).performClick();
        waitFor(() -> follow.getText().toString().equals("Unfollow"));
        // The whole follows collection is read because this test starts with no follows, and the
        // row holds the doctor's id as targetId.
        assertEquals("d1", server.store().list("follows", f -> true).get(0).get("targetId").getAsString());
        detail.findViewById(R.id.ll_attention).performClick();
        waitFor(() -> follow.getText().toString().equals("Follow"));
        assertTrue(server.store().list("follows", f -> true).isEmpty());

        TextView slot = mondayMorning(detail);
        assertEquals("Book", slot.getText().toString());
        // Tapping a free slot books on the server before the confirmation screen starts, so the
        // booking is counted as soon as the intent appears.
        slot.performClick();
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent confirm = next(detail, BookRegAddActivity.class);
        assertEquals(NEXT_MONDAY, confirm.getStringExtra("treatDate"));
        assertEquals(1, bookingsOnMonday());

        BookRegAddActivity added = start(BookRegAddActivity.class, confirm);
        assertTrue(shownText(added.getWindow().getDecorView()).contains("Building A, Room 203"));
        added.findViewById(R.id.btn_confirm).performClick();
        // Confirming sets RESULT_OK on the confirmation screen, and the lines below hand that
        // result up the chain one screen at a time.
        assertEquals(Activity.RESULT_OK, shadowOf(added).getResultCode());
        // RESULT_OK closes each booking screen in turn.
        shadowOf(detail).receiveResult(confirm, Activity.RESULT_OK, null);
        assertTrue(detail.isFinishing());
        shadowOf(doctors).receiveResult(toDetail, Activity.RESULT_OK, null);
        assertTrue(doctors.isFinishing());
        shadowOf(clinics).receiveResult(toList, Activity.RESULT_OK, null);
        assertTrue(clinics.isFinishing());
    }

    @Test
    public void slotRulesChangedPlaceTakenSlotAndClosedSchedule() {
        BookRegDoctorDetailActivity detail = openDoctor("d1");
        JsonObject change = new JsonObject();
        change.addProperty("place", "Building C, Room 1");
        // Schedule s1 is the morning slot tapped below; changing its place makes the server's
        // reply differ from what the screen shows.
        server.store().update("schedules", "id", "s1", change);

        // A changed place is shown and nothing is booked; the next tap books there.
        mondayMorning(detail).performClick();
        waitFor(() -> ((TextView) detail.findViewById(R.id.tv_place)).getText().toString().equals("Building C, Room 1"));
        // The first tap only refreshes the shown place, so no booking is stored yet.
        assertEquals(0, bookingsOnMonday());
        mondayMorning(detail).performClick();
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        assertEquals(1, bookingsOnMonday());
        assertEquals("Building C, Room 1", next(detail, BookRegAddActivity.class).getStringExtra("bookPlace"));

        // The patient holds the slot already: a message, no second booking.
        mondayMorning(detail).performClick();
        waitFor(() -> "You have booked this slot already".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, bookingsOnMonday());
        // No confirmation screen is started for a slot the patient already holds.
        assertNull(shadowOf(detail).getNextStartedActivity());

        change = new JsonObject();
        change.addProperty("status", "0");
        // Status 0 closes the schedule, so the next tap shows a toast and finishes the doctor
        // page.
        server.store().update("schedules", "id", "s1", change);
        mondayMorning(detail).performClick();
        waitFor(detail::isFinishing);
        assertEquals("The doctor's schedule for this day is closed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theClinicTabShowsOneSlotADayAndTheOnlineTabThree() {
        // Chen Jing's clinic hours are on Friday evenings.
        View friday = nextWeekRow(openDoctor("d3"), 0, 4);
        // Friday is day 4 when Monday is day 0. The clinic tab shows only the first slot and hides
        // the third, while the online tab's Wednesday row, day 2, offers its second slot.
        assertEquals("Book", ((TextView) friday.findViewById(R.id.ctv_slot1)).getText().toString());
        assertEquals(View.VISIBLE, friday.findViewById(R.id.ctv_slot1).getVisibility());
        assertEquals(View.GONE, friday.findViewById(R.id.ctv_slot3).getVisibility());
        View online = nextWeekRow(openDoctor("d1"), 1, 2);
        assertEquals("Book", ((TextView) online.findViewById(R.id.ctv_slot2)).getText().toString());
    }

    @Test
    public void fullSlotsAndUnknownDoctor() {
        JsonObject change = new JsonObject();
        // A total of 0 leaves no places, so the slot reads Full and is disabled before any tap.
        change.addProperty("total", 0);
        server.store().update("schedules", "id", "s1", change);
        TextView slot = mondayMorning(openDoctor("d1"));
        assertEquals("Full", slot.getText().toString());
        assertFalse(slot.isEnabled());

        // A doctor the server no longer has closes the screen (failure 2002).
        DoctorBean gone = new DoctorBean();
        gone.setId("d99");
        BookRegDoctorDetailActivity detail = start(BookRegDoctorDetailActivity.class, new Intent().putExtra("orgId", "o1").putExtra("docBean", gone));
        waitFor(detail::isFinishing);
    }

    @Test
    public void withADoctorGivenTheClinicOpensTheDoctorsSchedule() {
        DoctorBean doctor = new DoctorBean();
        doctor.setId("d2");
        BookRegTypeSearchActivity clinics = start(BookRegTypeSearchActivity.class,
                new Intent().putExtra("orgId", "o1").putExtra("orgName", "Riverside").putExtra("docBean", doctor));
        GridView grid = clinics.findViewById(R.id.gv_clinic_list);
        // Given a doctor, the grid lists only that doctor's clinic, so it has one cell.
        waitFor(() -> grid.getCount() == 1);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent next = next(clinics, BookRegDoctorDetailActivity.class);
        // The clinic tap goes straight to the doctor page, passing the room id and setting the
        // clinic id on the DoctorBean it hands on.
        assertEquals("r2", next.getStringExtra("roomId"));
        assertEquals("c2", ((DoctorBean) next.getSerializableExtra("docBean")).getClinicId());
    }

    @Test
    public void searchFindsTheOrganisationsDoctorsByKeyword() {
        BookRegSearchDoctorActivity search = start(BookRegSearchDoctorActivity.class,
                new Intent().putExtra("orgId", "o1").putExtra("orgName", "Riverside"));
        ListView list = search.findViewById(R.id.lv_doctor);
        ((EditText) search.findViewById(R.id.et_keyword)).setText("fever");
        waitFor(() -> list.getCount() == 1);
        assertTrue(shownText(list).contains("Zhao Lei"));
        shadowOf(list).performItemClick(0);
        DoctorBean picked = (DoctorBean) next(search, BookRegDoctorDetailActivity.class).getSerializableExtra("docBean");
        assertEquals("d2", picked.getId());
    }
}
