/*
 * Tests outpatient booking against ServerTestCase's server. openForm builds AddBookMzActivity for
 * doctor "d1" at "o1", and bookings reads that doctor's stored bookings by friend name. The first
 * test covers a friend booking, which needs a name and a valid card before it is stored, and a
 * repeated booking that the server refuses. The second requires a doctor pick on
 * BookMzSelectDoctorActivity, then real-name identity, before the form opens. The third checks
 * that the notice screen shows the organisation's notice.
 */
package com.zenvator.patient.ui.msg.bookmz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.zenvator.patient.R;
import com.zenvator.patient.ServerTestCase;
import com.zenvator.patient.ui.center.RealNameActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class BookMzTest extends ServerTestCase {

    private AddBookMzActivity openForm() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddBookMzActivity.class)
                .putExtra("orgId", "o1").putExtra("doctorId", "d1").putExtra("doctorName", "Wang Fang").putExtra("avatar", "");
        return Robolectric.buildActivity(AddBookMzActivity.class, intent).setup().get();
    }

    private List<JsonObject> bookings(String friendName) {
        return server.store().list("mzBookings", b -> b.get("doctorId").getAsString().equals("d1")
                && b.get("friendName").getAsString().equals(friendName));
    }

    @Test
    public void friendBookingNeedsNameAndValidCardThenIsStored() {
        AddBookMzActivity form = openForm();
        form.findViewById(R.id.add_book_bookTypeLayout).performClick();
        // Choosing to book for a friend makes the friend's name and card required.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "A friend");

        form.findViewById(R.id.add_book_submit).performClick();
        // Submitting an empty form asks for the friend's name first.
        assertEquals(form.getString(R.string.input_friend_name_hint), ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.add_book_friendName)).setText("Zhang Wei");
        // the card is entered on its own screen, which refuses an empty one
        form.findViewById(R.id.add_book_card).performClick();
        // The card screen is a plain started activity, so its result is fed back to the form by
        // hand with its own result code and intent.
        Intent cardIntent = shadowOf(form).getNextStartedActivity();
        AddBookMzCardActivity cardScreen = Robolectric.buildActivity(AddBookMzCardActivity.class, cardIntent).setup().get();
        cardScreen.findViewById(R.id.title_bar_right_text).performClick();
        // The card screen refuses an empty entry with its own toast.
        assertEquals(form.getString(R.string.input_id_card), ShadowToast.getTextOfLatestToast());
        ((EditText) cardScreen.findViewById(R.id.book_mz_card_edit)).setText(" 110105198503121235 ");
        // The value with surrounding spaces passes the card screen and comes back to the form, but
        // the form's submit check refuses it, and nothing is stored.
        cardScreen.findViewById(R.id.title_bar_right_text).performClick();
        shadowOf(form).receiveResult(cardIntent, shadowOf(cardScreen).getResultCode(), shadowOf(cardScreen).getResultIntent());
        form.findViewById(R.id.add_book_submit).performClick();
        assertEquals(form.getString(R.string.input_correct_id_card), ShadowToast.getTextOfLatestToast());
        assertTrue(bookings("Zhang Wei").isEmpty());

        ((EditText) form.findViewById(R.id.add_book_card)).setText("110105198503121234");
        // With the accepted number written straight into the card field, submit stores the booking
        // and the form finishes.
        form.findViewById(R.id.add_book_submit).performClick();
        waitFor(form::isFinishing);
        assertEquals("110105198503121234", bookings("Zhang Wei").get(0).get("pcard").getAsString());

        // the same booking again is refused by the server as already open
        AddBookMzActivity again = openForm();
        // A fresh form is not set to book for a friend, so this booking is stored with an empty
        // friend name; the second identical one is refused by the server, and the form finishes
        // both times.
        again.findViewById(R.id.add_book_submit).performClick();
        waitFor(again::isFinishing);
        again = openForm();
        again.findViewById(R.id.add_book_submit).performClick();
        waitFor(again::isFinishing);
        assertEquals("This doctor is already booked for Li Ming", ShadowToast.getTextOfLatestToast());
        // One stored booking with an empty friend name shows the refused one was not added.
        assertEquals(1, bookings("").size());
    }

    @Test
    public void aDoctorOfTheOrganisationIsPickedThenRealNameThenTheForm() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), BookMzSelectDoctorActivity.class)
                .putExtra("orgId", "o1").putExtra("orgName", "Riverside Hospital");
        // visible() lays the rows out so they can be read and clicked; the test waits for the
        // doctors to load.
        BookMzSelectDoctorActivity choice = Robolectric.buildActivity(BookMzSelectDoctorActivity.class, start).setup().visible().get();
        waitFor(() -> shownText(choice.getWindow().getDecorView()).contains("Wang Fang"));
        choice.findViewById(R.id.select_dept_submit).performClick();
        // Submitting before picking a doctor shows the hint toast.
        assertEquals(choice.getString(R.string.appoint_doctor_hint), ShadowToast.getTextOfLatestToast());

        ListView doctors = choice.findViewById(R.id.system_message_lvMessage);
        doctors.performItemClick(doctors.getChildAt(0), 0, 0);
        choice.findViewById(R.id.select_dept_submit).performClick();
        waitFor(() -> shadowOf(choice).peekNextStartedActivity() != null);
        // The patient has no identity card yet, so submit opens RealNameActivity instead of the
        // form.
        assertEquals(RealNameActivity.class.getName(), shadowOf(choice).getNextStartedActivity().getComponent().getClassName());

        JsonObject card = new JsonObject();
        card.addProperty("identityCard", "110105198503121234");
        // Once an identity card is stored for "p1001", the same submit opens the form for the
        // picked doctor.
        server.store().update("patients", "userId", "p1001", card);
        choice.findViewById(R.id.select_dept_submit).performClick();
        waitFor(() -> shadowOf(choice).peekNextStartedActivity() != null);
        Intent form = shadowOf(choice).getNextStartedActivity();
        assertEquals(AddBookMzActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("d1", form.getStringExtra("doctorId"));
    }

    @Test
    public void noticeShowsTheOrganisationsNotice() {
        AddBookMzActivity form = openForm();
        form.findViewById(R.id.title_bar_right_text).performClick();
        Intent started = shadowOf(form).getNextStartedActivity();
        // The notice button passes on the form's orgId, and the notice screen loads its text from
        // the server.
        assertEquals("o1", started.getStringExtra("orgId"));
        BookMzNoticeActivity notice = Robolectric.buildActivity(BookMzNoticeActivity.class, started).setup().get();
        waitFor(() -> shownText(notice.getWindow().getDecorView()).contains("Outpatient bookings open 7 days ahead"));
    }
}
