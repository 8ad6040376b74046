/*
 * Tests the booking history screen against the test server. addClinicBooking() adds clinic
 * bookings for patient p1001, and open() shows all bookings once the list reaches the given row
 * count. The first test checks the ordering and colouring, the outpatient detail, and cancelling
 * an upcoming clinic booking. The second test checks the "not set" time, paging beyond twenty
 * rows, and the refusal to cancel a past booking. row() and click() build and click rows straight
 * through the adapter.
 */
package com.zenvator.patient.ui.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.zenvator.patient.R;
import com.zenvator.patient.ServerTestCase;
import com.zenvator.patient.bean.db.MzBean;
import com.zenvator.patient.ui.msg.bookmz.BookMzDetailActivity;
import com.zenvator.patient.ui.org.bookreg.BookRegDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

public class MyBookHistoryActivityTest extends ServerTestCase {
    /**
     * Computed once, a week after the day the tests run, in yyyyMMdd form, so bookings made with
     * it are always upcoming.
     */
    private static final String NEXT_WEEK = LocalDate.now().plusDays(7).format(DateTimeFormatter.BASIC_ISO_DATE);

    /**
     * Adds a bookable clinic record with status "1", then gives it a creation time that contains
     * the id the store assigned.
     */
    private void addClinicBooking(String doctorName, String treatDate) {
        JsonObject booking = new JsonObject();
        booking.addProperty("userId", "p1001");
        booking.addProperty("scheduleId", "s1");
        booking.addProperty("doctorId", "d1");
        booking.addProperty("doctorName", doctorName);
        booking.addProperty("apptType", 1);
        booking.addProperty("treatDate", treatDate);
        booking.addProperty("timeRange", "1");
        booking.addProperty("place", "Building A, Room 203");
        booking.addProperty("status", "1");
        // The store assigns the id under the key "id"; it is read back to address the follow-up
        // update.
        String id = server.store().add("clinicBookings", "id", booking).get("id").getAsString();
        // Bookings are made one at a time: each has its own time.
        JsonObject created = new JsonObject();
        created.addProperty("createTime", "2026010112" + id + "00");
        // The update adds the creation time to the stored record with that id.
        server.store().update("clinicBookings", "id", id, created);
    }

    /**
     * Opens the list of all bookings and waits until it holds exactly the given number of rows, so
     * a wrong count means waiting rather than passing.
     */
    private MyBookHistoryActivity open(int rows) {
        MyBookHistoryActivity history = Robolectric.buildActivity(MyBookHistoryActivity.class,
                new Intent().putExtra("isAll", true)).setup().get();
        ListView list = history.findViewById(R.id.listView);
        waitFor(() -> list.getCount() == rows);
        return history;
    }

    /**
     * Builds a fresh row from the adapter instead of reading an on-screen child, so the row
     * reflects the adapter's data at the moment of the call.
     */
    private static View row(MyBookHistoryActivity history, int position) {
        ListView list = history.findViewById(R.id.listView);
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Clicks a row and checks which detail screen it started, returning that intent so the caller
     * can open the screen.
     */
    private static Intent click(MyBookHistoryActivity history, int position, Class<?> expected) {
        ListView list = history.findViewById(R.id.listView);
        list.performItemClick(row(history, position), position, 0);
        Intent intent = shadowOf(history).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void historyShowsBothKindsGreysPastOnesAndCancelsAClinicBooking() {
        addClinicBooking("Wang Fang", NEXT_WEEK);
        // Three rows: the booking just added and the two bookings the server already holds.
        MyBookHistoryActivity history = open(3);
        // Newest first: the new clinic booking, the seed's clinic booking, the outpatient booking.
        TextView coming = row(history, 0).findViewById(R.id.textDoctor);
        // An upcoming booking's doctor is shown in black, while the past one below it is greyed.
        assertEquals(Color.BLACK, coming.getCurrentTextColor());
        assertEquals(Color.parseColor("#878787"), ((TextView) row(history, 1).findViewById(R.id.textDoctor)).getCurrentTextColor());
        assertEquals("Outpatient booking", ((TextView) row(history, 2).findViewById(R.id.textTitle)).getText().toString());

        // The outpatient booking shows the server's detail.
        Intent mz = click(history, 2, BookMzDetailActivity.class);
        // The outpatient row passes its MzBean as the serializable "model" extra; its id "mz1" is
        // what the detail screen loads.
        assertEquals("mz1", ((MzBean) mz.getSerializableExtra("model")).getMzId());
        BookMzDetailActivity detail = Robolectric.buildActivity(BookMzDetailActivity.class, mz).setup().get();
        // The detail is filled from a server reply, so the test waits until the name has text.
        waitFor(() -> ((TextView) detail.findViewById(R.id.book_mz_name)).length() > 0);
        String shown = shownText(detail.getWindow().getDecorView());
        assertTrue(shown.contains("Li Ming"));
        assertTrue(shown.contains("13800001001"));
        assertTrue(shown.contains("2024-12-10 09:30"));
        assertTrue(shown.contains("Fever for two days"));

        // Cancelling the coming clinic booking frees its place and marks the row.
        Intent reg = click(history, 0, BookRegDetailActivity.class);
        // Opens the detail screen from the clicked row's intent, so it works on that booking.
        BookRegDetailActivity cancel = Robolectric.buildActivity(BookRegDetailActivity.class, reg).setup().get();
        cancel.findViewById(R.id.btn_cancel).performClick();
        waitFor(cancel::isFinishing);
        // The cancelled detail returns RESULT_OK, and no booking for next week keeps status "1" on
        // the server.
        assertEquals(Activity.RESULT_OK, shadowOf(cancel).getResultCode());
        assertTrue(server.store().list("clinicBookings", b -> b.get("status").getAsString().equals("1")
                && b.get("treatDate").getAsString().equals(NEXT_WEEK)).isEmpty());
        // The history does not change until the result arrives; only after receiveResult does the
        // row show its status image.
        assertEquals(View.GONE, row(history, 0).findViewById(R.id.imgStatus).getVisibility());
        shadowOf(history).receiveResult(reg, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, row(history, 0).findViewById(R.id.imgStatus).getVisibility());
    }

    @Test
    public void pastBookingIsNotCancelledAndHistoryPagesTwentyAtATime() {
        // Twenty upcoming bookings, plus the ones the server holds, make more than one page.
        for (int i = 0; i < 20; i++) {
            addClinicBooking("Doctor " + i, NEXT_WEEK);
        }
        // A new outpatient booking has no time until the organisation sets one.
        JsonObject mz = new JsonObject();
        mz.addProperty("userId", "p1001");
        mz.addProperty("doctorName", "Zhao Lei");
        // The empty faceTime is the case the list must show as "not set".
        mz.addProperty("faceTime", "");
        server.store().add("mzBookings", "mzId", mz);
        // The first page stops at 20 rows; loading more brings 23, which is 20 added clinic
        // bookings, 1 added outpatient booking and the 2 already held.
        MyBookHistoryActivity history = open(20);
        ((SmartRefreshLayout) history.findViewById(R.id.refreshLayout)).autoLoadMore();
        waitFor(() -> ((ListView) history.findViewById(R.id.listView)).getCount() == 23);
        String times = "";
        for (int i = 0; i < 21; i++) {
            times += ((TextView) row(history, i).findViewById(R.id.textTime)).getText() + ";";
        }
        assertTrue(times.contains("not set;"));

        BookRegDetailActivity cancel = Robolectric.buildActivity(BookRegDetailActivity.class,
                click(history, 21, BookRegDetailActivity.class)).setup().get();
        cancel.findViewById(R.id.btn_cancel).performClick();
        // The past booking is refused with a toast, and its stored status stays "1".
        waitFor(() -> "A past booking cannot be cancelled".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", server.store().find("clinicBookings", "id", "cb1").get("status").getAsString());
    }
}
