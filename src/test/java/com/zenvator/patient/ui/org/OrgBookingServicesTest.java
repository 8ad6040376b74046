/*
 * Tests organisation services that are reached from the organisation's web home page in
 * OrgSecondWebActivity. openFromHomePage loads that page, finds a link by its text and taps it in
 * the WebView. It then checks that the started intent carries orgId, orgName and the link text as
 * title. start builds the screen from that intent, and pick chooses an entry from a row's picker
 * dialog. The tests cover the clinic grid, the outpatient application with its room check, the
 * stored ids and the audit screen, and the notice list with its detail URL and a push reload
 * filtered by orgId.
 */
package com.zenvator.patient.ui.org;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.zenvator.base.LoadUrlActivity;
import com.zenvator.patient.R;
import com.zenvator.patient.ServerTestCase;
import com.zenvator.patient.ui.org.bookreg.BookRegTypeSearchActivity;
import com.zenvator.patient.ui.org.notice.OrgNoticeActivity;
import com.zenvator.patient.ui.org.outpatient.OutPatientActivity;
import com.zenvator.patient.ui.org.outpatient.OutPatientAuditActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import config.AppConfig;

public class OrgBookingServicesTest extends ServerTestCase {

    /** Taps the link of the organisation's home page and returns the screen's intent it starts. */
    private Intent openFromHomePage(String orgId, String link, Class<?> expected) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrgSecondWebActivity.class)
                .putExtra("orgId", orgId).putExtra("orgName", "Riverside Hospital").putExtra("orgAvatar", "logo.png")
                .putExtra("webUrl", server.baseUrl() + "yibao-h5?orgId=" + orgId);
        OrgSecondWebActivity page = Robolectric.buildActivity(OrgSecondWebActivity.class, intent).setup().get();
        // The links of the served page are read into a map from link text to target, so a test
        // names a link the way the user sees it.
        Map<String, String> links = pageLinks("yibao-h5?orgId=" + orgId);
        // tapLink must report that the tap was handled; otherwise no screen would be started and
        // the next lookup would fail.
        assertTrue(tapLink(page.findViewById(R.id.webView), links.get(link)));
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        assertEquals(orgId, next.getStringExtra("orgId"));
        assertEquals("Riverside Hospital", next.getStringExtra("orgName"));
        assertEquals(link, next.getStringExtra("title"));
        return next;
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void pick(Activity activity, int rowId, String item) {
        // The dialog shown before the click is kept so the wait needs a new dialog and not the one
        // from an earlier pick.
        Dialog before = ShadowDialog.getLatestDialog();
        activity.findViewById(rowId).performClick();
        // A picker's entries can load after it opens, so the wait also needs the wanted item to be
        // present before it is clicked.
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()
                && findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item) != null);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item);
    }

    @Test
    public void bookingByClinicIsLinkedFromTheHomePage() {
        BookRegTypeSearchActivity clinics = start(BookRegTypeSearchActivity.class,
                openFromHomePage("o2", "Booking by clinic", BookRegTypeSearchActivity.class));
        GridView grid = clinics.findViewById(R.id.gv_clinic_list);
        waitFor(() -> grid.getCount() == 1);
    }

    @Test
    public void outpatientApplicationIsStoredAndShownUnderAudit() {
        OutPatientActivity form = start(OutPatientActivity.class,
                openFromHomePage("o1", "Outpatient application", OutPatientActivity.class));
        assertTrue(shownText(form.getWindow().getDecorView()).contains("a nurse reviews each application"));

        // No room picked: refused, nothing sent.
        pick(form, R.id.rel_area, "Internal Medicine");
        form.findViewById(R.id.btn_submit).performClick();
        assertEquals(form.getString(R.string.please_select_room), ShadowToast.getTextOfLatestToast());
        assertTrue(server.store().list("outpatientApplications", r -> true).isEmpty());

        pick(form, R.id.rel_room, "Ward 5 (diabetes)");
        form.findViewById(R.id.btn_submit).performClick();
        waitFor(form::isFinishing);
        List<JsonObject> stored = server.store().list("outpatientApplications", r -> true);
        assertEquals(1, stored.size());
        // The names picked in the dialogs must be stored as their ids, "w2" for the room and "r1"
        // for the area.
        assertEquals("w2", stored.get(0).get("roomId").getAsString());
        assertEquals("r1", stored.get(0).get("areaId").getAsString());

        // After a successful submit the form closes and starts the audit screen, which must show
        // the patient, the area with the room and the hospital.
        Intent next = shadowOf(form).getNextStartedActivity();
        assertEquals(OutPatientAuditActivity.class.getName(), next.getComponent().getClassName());
        String shown = shownText(start(OutPatientAuditActivity.class, next).getWindow().getDecorView());
        assertTrue(shown.contains("Li Ming"));
        assertTrue(shown.contains("Internal Medicine, Ward 5 (diabetes)"));
        assertTrue(shown.contains("Riverside General Hospital"));
    }

    @Test
    public void noticesListOpenTheirPageAndReloadOnAPushForTheOrganisation() {
        OrgNoticeActivity notices = start(OrgNoticeActivity.class, openFromHomePage("o1", "Notices", OrgNoticeActivity.class));
        ListView list = notices.findViewById(R.id.normal_list_view);
        // The list has a hidden header and footer around the notices.
        waitFor(() -> list.getCount() == 4);
        // The notices are ordered with "New parking rules" before the flu notice, and "Closed on
        // public holidays" must not be listed.
        assertTrue(shownText(list).indexOf("New parking rules") < shownText(list).indexOf("Flu vaccination starts on Monday"));
        assertFalse(shownText(list).contains("Closed on public holidays"));

        // Position 1 is the first notice after the hidden header; its detail page is notice n2.
        shadowOf(list).performItemClick(1);
        Intent page = shadowOf(notices).getNextStartedActivity();
        assertEquals(LoadUrlActivity.class.getName(), page.getComponent().getClassName());
        // The detail URL is built from the server base with orgId and noticeId as query
        // parameters.
        assertEquals(server.baseUrl() + "yibao-h5/noticeDetail/?orgId=o1&noticeId=n2", page.getStringExtra("url"));

        JsonObject notice = new JsonObject();
        notice.addProperty("orgId", "o1");
        notice.addProperty("title", "Lifts under repair");
        // The new notice exists only on the server; the list must not show it until a push for
        // this organisation arrives.
        server.store().add("notices", "noticeId", notice);
        // A push for another organisation is ignored; one for this organisation reloads.
        notices.sendBroadcast(new Intent(AppConfig.getPushAction(25)).putExtra("orgId", "o2"));
        // The main looper is drained so the push for o2 is fully handled; with nothing to wait
        // for, the count must still be 4.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, list.getCount());
        notices.sendBroadcast(new Intent(AppConfig.getPushAction(25)).putExtra("orgId", "o1"));
        // Three notices plus the header and footer make 5, and the newest notice, "Lifts under
        // repair", must come first.
        waitFor(() -> list.getCount() == 5);
        assertTrue(shownText(list).startsWith("Lifts under repair"));
    }
}
