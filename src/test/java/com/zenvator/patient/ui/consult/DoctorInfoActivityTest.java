/*
 * Exercises DoctorInfoActivity opened three ways: with a DoctorBean extra as a list passes it,
 * with an app link URI, and with only a "uid" extra. open builds the page visible and returns once
 * the doctor's introduction text shows. service taps the service rows of one type and returns the
 * screen that tap started, or null when it shows an action sheet instead. The tests change the
 * server's store between steps, setting an identity card or a member doctor, to steer which screen
 * a service row opens. follows checks the stored follows directly, so the follow and unfollow
 * checks do not depend on the button's label.
 */
package com.zenvator.patient.ui.consult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.Uri;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.zenvator.patient.HomeActivity;
import com.zenvator.patient.R;
import com.zenvator.patient.ServerTestCase;
import com.zenvator.patient.ui.healthrecord.HealthRecordDetailActivity;
import com.zenvator.patient.ui.healthrecord.HealthRecordListActivity;
import com.zenvator.patient.ui.login.LauncherActivity;
import com.zenvator.patient.ui.msg.bookmz.AddBookMzActivity;
import com.zenvator.patient.ui.msg.bookmz.BookMzNoticeActivity;
import com.zenvator.patient.ui.org.bookreg.BookRegTypeSearchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import dialog.ActionSheetDialog;
import model.DoctorBean;

public class DoctorInfoActivityTest extends ServerTestCase {

    /**
     * The intro text is the signal that the doctor's details have loaded. Every caller, including
     * the shortcut path, relies on that wait.
     */
    private DoctorInfoActivity open(Intent intent) {
        DoctorInfoActivity page = Robolectric.buildActivity(DoctorInfoActivity.class, intent).setup().visible().get();
        waitFor(() -> shownText(page.getWindow().getDecorView()).contains("Twenty years in internal medicine."));
        return page;
    }

    /**
     * Opens the page the way a doctor list does: a DoctorBean with only an id and an organisation,
     * plus the organisation's name.
     */
    private DoctorInfoActivity openFromList() {
        DoctorBean doctor = new DoctorBean();
        doctor.setId("d1");
        doctor.setOrgId("o1");
        return open(new Intent(RuntimeEnvironment.getApplication(), DoctorInfoActivity.class)
                .putExtra("doctor_bean", doctor).putExtra("orgName", "Riverside Hospital"));
    }

    /**
     * Counts any follow whose targetId matches, whatever its type or user.
     */
    private boolean follows(String doctorId) {
        return !server.store().list("follows", f -> f.get("targetId").getAsString().equals(doctorId)).isEmpty();
    }

    /** Taps the service row of this type; the screen it opens. */
    private static Intent service(DoctorInfoActivity page, int type) {
        ListView services = page.findViewById(R.id.list_view_service);
        // Every matching row is clicked, because the loop does not stop at the first match. Each
        // click gets a freshly built row view from getView.
        for (int i = 0; i < services.getCount(); i++) {
            if (((DoctorBean.ServiceItem) services.getItemAtPosition(i)).getType() == type) {
                services.performItemClick(services.getAdapter().getView(i, null, services), i, i);
            }
        }
        // peekNextStartedActivity leaves the intent queued, so the get below still returns it.
        // Service type 4 starts nothing and opens an ActionSheetDialog, and then null is returned.
        waitFor(() -> shadowOf(page).peekNextStartedActivity() != null || ShadowDialog.getLatestDialog() instanceof ActionSheetDialog);
        return shadowOf(page).getNextStartedActivity();
    }

    private static String screen(Intent intent) {
        // getShortClassName is relative to the app package, which is why the expected names begin
        // with a dot.
        return intent.getComponent().getShortClassName();
    }

    @Test
    public void showsTheDoctorAndFollowsAndUnfollows() {
        DoctorInfoActivity page = openFromList();
        String shown = shownText(page.getWindow().getDecorView());
        // The whole shown text is the failure message, so a missing piece can be seen directly.
        assertTrue(shown, shown.contains("Wang Fang") && shown.contains("Hypertension, diabetes")
                && shown.contains("Monday  08:00-12:00") && shown.contains("Online consult") && shown.contains("¥20.00"));
        // The department tab loads its own data, hence the wait for a clinic name.
        page.findViewById(R.id.rb_department).performClick();
        waitFor(() -> shownText(page.getWindow().getDecorView()).contains("Hypertension Clinic"));

        // The follow request ends with the attention-change broadcast. Waiting for that broadcast
        // means the store can be read right after.
        clickText(page.getWindow().getDecorView(), "Follow");
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.zenvator.patient.push.attention.change".equals(i.getAction())));
        assertTrue(follows("d1"));
        clickText(page.getWindow().getDecorView(), "Unfollow");
        waitFor(() -> !follows("d1"));
    }

    @Test
    public void serviceRowsOfADoctorFoundByTheConsultSearchOpenTheirScreensAtTheDoctorsOrganisation() {
        DoctorBean found = new DoctorBean();
        found.setId("d1");
        found.setOrgId("0"); // as the consult tab's search passes it
        DoctorInfoActivity page = open(new Intent(RuntimeEnvironment.getApplication(), DoctorInfoActivity.class).putExtra("doctor_bean", found));
        // With organisation "0", type 1 opens the chat with the doctor's account, type 2 opens
        // SecondLyMsgActivity, and type 5 opens the clinics of the doctor's own organisation.
        assertEquals("doc_d1", service(page, 1).getStringExtra("account"));
        assertEquals(".ui.msg.ly.SecondLyMsgActivity", screen(service(page, 2)));
        BookRegTypeSearchActivity clinics = Robolectric.buildActivity(BookRegTypeSearchActivity.class, service(page, 5)).setup().get();
        waitFor(() -> shownText(clinics.getWindow().getDecorView()).contains("Hypertension Clinic"));
        page.findViewById(R.id.tv_dy).performClick();
        DYActivity pharmacists = Robolectric.buildActivity(DYActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        waitFor(() -> shownText(pharmacists.getWindow().getDecorView()).contains("Liu Yang"));
        // The pharmacists come from the doctor's organisation, so Liu Yang is listed and Gao Lin
        // is not.
        assertFalse(shownText(pharmacists.getWindow().getDecorView()).contains("Gao Lin"));
        // not verified yet: the real-name page comes first
        assertEquals(".ui.center.RealNameActivity", screen(service(page, 3)));

        // Storing an identity card on patient p1001 makes the next type 3 tap open the booking
        // form with the doctor's id, instead of the real-name page.
        JsonObject card = new JsonObject();
        card.addProperty("identityCard", "110105198503121234");
        server.store().update("patients", "userId", "p1001", card);
        Intent booking = service(page, 3);
        assertEquals(".ui.msg.bookmz.AddBookMzActivity", screen(booking));
        assertEquals("d1", booking.getStringExtra("doctorId"));
        AddBookMzActivity form = Robolectric.buildActivity(AddBookMzActivity.class, booking).setup().get();
        // The title bar's right text opens the booking notice, which the server supplies.
        form.findViewById(R.id.title_bar_right_text).performClick();
        BookMzNoticeActivity notice = Robolectric.buildActivity(BookMzNoticeActivity.class, shadowOf(form).getNextStartedActivity()).setup().get();
        waitFor(() -> shownText(notice.getWindow().getDecorView()).contains("Outpatient bookings open 7 days ahead"));

        // Type 4 starts no screen and shows the record-type sheet. Choosing "all" opens the
        // records with recordType 5 and the doctor under "select_doctor_key".
        assertEquals(null, service(page, 4));
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), page.getString(R.string.record_type_all));
        Intent records = shadowOf(page).getNextStartedActivity();
        assertEquals(5, records.getIntExtra("recordType", 0));
        assertEquals("d1", ((DoctorBean) records.getSerializableExtra("select_doctor_key")).getDoctorId());
    }

    @Test
    public void appLinkFollowsAtOnceAndTheShortcutReopensTheDoctor() {
        DoctorInfoActivity page = open(new Intent(Intent.ACTION_VIEW,
                Uri.parse("zenvator://doctor?doctorId=d1&doctorName=Wang%20Fang&orgId=o1")));
        // A page opened from the app link follows the doctor without any tap.
        waitFor(() -> follows("d1"));

        // The intro comes from a request of its own, whose answer nothing shows until it is asked for.
        waitFor(() -> ReflectionHelpers.getField(page, "introduction") != null);
        // The intro menu item opens a dialog with the introduction already fetched, so it must
        // show the doctor's title.
        page.findViewById(R.id.iv_more).performClick();
        clickMenuItem(page.getString(R.string.doctor_menu_intro));
        assertTrue(shownText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Chief Physician"));
        page.findViewById(R.id.iv_more).performClick();
        clickMenuItem(page.getString(R.string.doctor_menu_shortcut));
        // The shortcut's intent goes through LauncherActivity and then HomeActivity, which opens
        // the doctor again. open's wait for the intro text is the check here.
        List<ShortcutInfo> pinned = page.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, pinned.get(0).getIntent()).setup().get();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        open(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void aMembersPageShowsThePackageAndOpensPackagesPharmacistsPracticeAvatarBookingAndReportReading() {
        JsonObject member = new JsonObject();
        member.addProperty("doctorId", "d1"); // Wang Fang becomes the patient's member doctor
        // Reassigns the stored member-doctor row from d3 to d1, so the page below shows the member
        // layout.
        server.store().update("doctorVips", "doctorId", "d3", member);
        // Only "uid" is given, so the page must fetch the doctor and the membership from the id
        // alone.
        Intent shortcut = new Intent(RuntimeEnvironment.getApplication(), DoctorInfoActivity.class).putExtra("uid", "d1");
        DoctorInfoActivity page = Robolectric.buildActivity(DoctorInfoActivity.class, shortcut).setup().visible().get();
        // The member layout shows the package's remaining days and validity, which come from the
        // stored doctorVips row.
        waitFor(() -> shownText(page.getWindow().getDecorView()).contains("20 days left"));
        assertTrue(shownText(page.getWindow().getDecorView()).contains("Valid from 2025-01-01 to 2025-12-31"));
        // On a member page, tv_book_mz opens the packages screen instead of a booking.
        page.findViewById(R.id.tv_book_mz).performClick();
        assertEquals(".ui.consult.CollectDoctorVipInfoActivity", screen(shadowOf(page).getNextStartedActivity()));
        page.findViewById(R.id.tv_dy).performClick();
        assertEquals(".ui.consult.DYActivity", screen(shadowOf(page).getNextStartedActivity()));
        page.findViewById(R.id.fl_practice_org).performClick();
        assertEquals("d1", shadowOf(page).getNextStartedActivity().getStringExtra("doctorId"));
        page.findViewById(R.id.iv_avatar).performClick();
        assertEquals("com.zenvator.photopicker.PhotoPreviewActivity", shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        // the personal home (orgId "0") reaches the doctor's own organisation
        BookRegTypeSearchActivity clinics = Robolectric.buildActivity(BookRegTypeSearchActivity.class, service(page, 5)).setup().get();
        waitFor(() -> shownText(clinics.getWindow().getDecorView()).contains("Hypertension Clinic"));
        JsonObject card = new JsonObject();
        card.addProperty("identityCard", "110105198503121234");
        // The identity card is set only after the clinics check, so the type 3 tap below opens the
        // booking form rather than the real-name page.
        server.store().update("patients", "userId", "p1001", card);
        AddBookMzActivity form = Robolectric.buildActivity(AddBookMzActivity.class, service(page, 3)).setup().get();
        form.findViewById(R.id.title_bar_right_text).performClick();
        BookMzNoticeActivity notice = Robolectric.buildActivity(BookMzNoticeActivity.class, shadowOf(form).getNextStartedActivity()).setup().get();
        waitFor(() -> shownText(notice.getWindow().getDecorView()).contains("Bookings with your own doctor"));
        service(page, 4);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), page.getString(R.string.record_type_all));
        HealthRecordListActivity records = Robolectric.buildActivity(HealthRecordListActivity.class, shadowOf(page).getNextStartedActivity()).setup().visible().get();
        ListView rows = records.findViewById(R.id.list_view);
        // A count above the header count means at least one record has loaded. The first real row
        // sits at the header count's position.
        waitFor(() -> rows.getCount() > rows.getHeaderViewsCount());
        shadowOf(rows).performItemClick(rows.getHeaderViewsCount());
        HealthRecordDetailActivity detail = Robolectric.buildActivity(HealthRecordDetailActivity.class, shadowOf(records).getNextStartedActivity()).setup().get();
        waitFor(() -> shownText(detail.getWindow().getDecorView()).contains("145/95 in the morning"));
        detail.findViewById(R.id.bottom_btn).performClick();
        // The bottom button starts its screen only after a wait, so peek is polled before the
        // intent is taken.
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        assertEquals(".ui.order.OrderServiceDetailActivity", screen(shadowOf(detail).getNextStartedActivity()));
    }
}
