/*
 * Opens each doctor-related screen through the organisation's home page link, as openFromHomePage
 * does, then checks what the screen lists from the test server and what intent its taps start.
 * Lists load asynchronously, so every count is awaited before rows are clicked. Fixture rows are
 * added to the server's store before the screen asks for them, or before a returned result makes
 * the screen reload. Started activities are only recorded, so most tests read the next started
 * intent and check its class and extras, and openNext builds the target screen where its own
 * content must be checked.
 */
package com.zenvator.patient.ui.org;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.zenvator.patient.R;
import com.zenvator.patient.ui.consult.DYActivity;
import com.zenvator.patient.ui.consult.DoctorInfoActivity;
import com.zenvator.patient.ui.org.outpatient.OutPatientAuditSuccessActivity;
import com.zenvator.patient.ui.org.visitservice.VisitAddDoctorActivity;
import com.zenvator.patient.ui.org.visitservice.VisitServiceActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import config.AppConfig;
import model.DoctorBean;

/** The organisation's doctor screens, reached from its home page: doctors, rooms, approved outpatients, team doctors, recommended doctors. */
public class OrgDoctorScreensTest extends OrgTestCase {

    @Test
    public void doctorsByKeywordAndByDayOpenTheDoctorPage() {
        // The doctor list sits inside the filter panel, so its rows are looked up there; the
        // organisation has five doctors in the fixtures.
        OrgDoctorListActivity screen = openFromHomePage("o1", "Our doctors", OrgDoctorListActivity.class);
        View filterPanel = screen.findViewById(R.id.filterPanel);
        ListView list = filterPanel.findViewById(R.id.listView);
        waitFor(() -> list.getCount() == 5);

        EditText search = screen.findViewById(R.id.searchEditText);
        search.setText("fever");
        // Sending the IME search action, not just setting the text, triggers the keyword query,
        // and the keyword matches a single doctor.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> list.getCount() == 1);
        clickRow(list, "Zhao Lei");
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(DoctorInfoActivity.class.getName(), next.getComponent().getClassName());
        // The doctor page receives a serialized DoctorBean carrying the organisation's id,
        // together with the organisation name that the home page passed in.
        DoctorBean doctor = (DoctorBean) next.getSerializableExtra("doctor_bean");
        assertEquals("d2", doctor.getId());
        assertEquals("o1", doctor.getOrgId());
        assertEquals("Riverside Hospital", next.getStringExtra("orgName"));

        // Riverside takes bookings by clinic, so the days can be chosen: Tuesday (the second day) is Zhao Lei's.
        View filter = screen.findViewById(R.id.filterTextView);
        assertEquals(View.VISIBLE, filter.getVisibility());
        filter.performClick();
        ListView byDay = screen.findViewById(R.id.dateSelectLayout).findViewById(R.id.listView);
        RecyclerView days = screen.findViewById(R.id.dateRecyclerView);
        // The RecyclerView gets no real window size here, so it is measured and laid out by hand;
        // without a layout, findViewHolderForAdapterPosition returns null for positions that were
        // never bound.
        days.measure(0, 0);
        days.layout(0, 0, 2000, 100);
        days.findViewHolderForAdapterPosition(2).itemView.performClick();
        // The date panel has its own list, so the single doctor of the chosen day is read from it
        // and not from the main list.
        waitFor(() -> byDay.getCount() == 1);
        assertEquals("Zhao Lei", ((DoctorBean) byDay.getItemAtPosition(0)).getName());
    }

    @Test
    public void aFailedPullOnTheDoctorListEndsTheRefresh() {
        OrgDoctorListActivity screen = openFromHomePage("o1", "Our doctors", OrgDoctorListActivity.class);
        View filterPanel = screen.findViewById(R.id.filterPanel);
        ListView list = filterPanel.findViewById(R.id.listView);
        waitFor(() -> list.getCount() == 5);
        SmartRefreshLayout refresh = filterPanel.findViewById(R.id.simpleListLayout);
        // Pointing the app's server address at port 1 on the loopback address makes the next
        // request fail to connect, so the pull-to-refresh takes its error path.
        AppConfig.getInstance().putString("ip_port", "http://127.0.0.1:1/");
        refresh.autoRefresh();
        // Idling the main looper for a second lets the refresh start and send its request before
        // the error toast is awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> screen.getString(R.string.http_error_network).equals(ShadowToast.getTextOfLatestToast()));
        // Two more seconds let the layout end its refresh; the state must be None and the five
        // earlier rows must remain, so a failed load neither clears the list nor leaves the
        // spinner running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(RefreshState.None, refresh.getState());
        assertEquals(5, list.getCount());
    }

    @Test
    public void roomsOfAnOrganisationOpenTheRoomAndTheConsultation() {
        RoomOrgListActivity screen = openFromHomePage("o1", "Our rooms", RoomOrgListActivity.class);
        ListView list = screen.findViewById(R.id.listView);
        // The rooms screen lists two rooms; shownText joins the list's visible text so that both
        // names are checked at once, and that text is the assertion message on failure.
        waitFor(() -> list.getCount() == 2);
        String rooms = shownText(list);
        assertTrue(rooms, rooms.contains("Internal Medicine") && rooms.contains("Paediatrics"));
        clickRow(list, "Paediatrics");
        // Tapping a room opens the doctor list for that room, and openNext builds it from the
        // started intent so its own load can be awaited.
        OrgDoctorListActivity doctors = openNext(screen, OrgDoctorListActivity.class);
        ListView doctorList = doctors.findViewById(R.id.filterPanel).findViewById(R.id.listView);
        waitFor(() -> doctorList.getCount() == 1);
        assertEquals("Zhao Lei", ((DoctorBean) doctorList.getItemAtPosition(0)).getName());

        // The consult button sits on the room screen itself and opens the consultation with only
        // the organisation's id.
        screen.findViewById(R.id.consultButton).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(DYActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("o1", next.getStringExtra("orgId"));
    }

    @Test
    public void approvedOutpatientApplicationOpensTheRoomsDoctorsWithThePackage() {
        // The application ties the patient to an area, room and package, and the screen reads it
        // when it opens, so it is stored before openFromHomePage.
        JsonObject application = new JsonObject();
        for (String[] field : new String[][] {{"userId", "p1001"}, {"orgId", "o1"}, {"areaId", "r1"}, {"roomId", "w1"},
                {"status", "1"}, {"packageId", "pk1"}}) {
            application.addProperty(field[0], field[1]);
        }
        server.store().add("outpatientApplications", "id", application);
        OutPatientAuditSuccessActivity screen = openFromHomePage("o1", "Outpatient application", OutPatientAuditSuccessActivity.class);
        assertTrue(shownText(screen.getWindow().getDecorView()).contains("Ward 3 (heart and blood pressure)"));
        ListView doctors = screen.findViewById(R.id.normal_list_view);
        // The count is checked without waiting, so the list must already be filled by the time the
        // screen is returned.
        assertEquals(1, doctors.getCount());
        doctors.performItemClick(doctors.getChildAt(0), 0, 0);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(DoctorInfoActivity.class.getName(), next.getComponent().getClassName());
        DoctorBean doctor = (DoctorBean) next.getSerializableExtra("doctor_bean");
        assertEquals("d1", doctor.getId());
        // The package id from the stored application travels on the DoctorBean, together with the
        // organisation's id.
        assertEquals("pk1", doctor.getPackId());
        assertEquals("o1", doctor.getOrgId());
    }

    @Test
    public void visitServiceShowsItsIntroAndReloadsTheTeamDoctorAdded() {
        VisitServiceActivity screen = openFromHomePage("o1", "Visit service", VisitServiceActivity.class);
        waitFor(() -> shownText(screen.getWindow().getDecorView()).contains("Our team doctors visit you at home"));
        ListView doctors = screen.findViewById(R.id.doctor_list);
        // Header views count toward the adapter's total, so they are subtracted to give the number
        // of doctors, which is zero before a team doctor is added.
        assertEquals(0, doctors.getAdapter().getCount() - doctors.getHeaderViewsCount());

        screen.findViewById(R.id.link_text).performClick();
        Intent add = shadowOf(screen).getNextStartedActivity();
        assertEquals(VisitAddDoctorActivity.class.getName(), add.getComponent().getClassName());
        // The team doctor is stored as the add screen would save it, and RESULT_OK is then handed
        // back so that the visit screen reloads its list.
        JsonObject team = new JsonObject();
        for (String[] field : new String[][] {{"userId", "p1001"}, {"orgId", "o1"}, {"roomId", "r1"}, {"doctorId", "d1"}}) {
            team.addProperty(field[0], field[1]);
        }
        server.store().add("teamDoctors", "id", team);
        // receiveResult matches the intent the screen started, so the screen's onActivityResult
        // runs with that request's code.
        shadowOf(screen).receiveResult(add, Activity.RESULT_OK, new Intent());
        waitFor(() -> doctors.getAdapter().getCount() - doctors.getHeaderViewsCount() == 1);
        // The click position is the first row after the headers and the clicked view is a new
        // empty View, so the screen must find the doctor by position.
        doctors.performItemClick(new View(screen), doctors.getHeaderViewsCount(), 0);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(DoctorInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("d1", ((DoctorBean) next.getSerializableExtra("doctor_bean")).getId());
    }

    @Test
    public void recommendedDoctorPageLinksThePharmacistsAndTheDoctorPage() {
        RecommendDoctorDetailActivity page = openFromHomePage("o1", "Recommended doctors", RecommendDoctorDetailActivity.class);
        // The expected text is the string resource read by its numeric id.
        assertTrue(shownText(page.getWindow().getDecorView()).contains(page.getString(2131756078)));
        WebView webView = page.findViewById(R.id.load_url_web);
        // pageLinks maps each link text of the page at this path to its target, so the taps use
        // the targets that the page itself carries.
        Map<String, String> links = pageLinks("yibao-h5/doctorDetail?orgId=o1");

        // tapLink returns true because the app takes this link itself and opens the doctor page
        // with the organisation name.
        assertTrue(tapLink(webView, links.get("Wang Fang, Chief Physician: Hypertension, diabetes")));
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(DoctorInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("d1", ((DoctorBean) next.getSerializableExtra("doctor_bean")).getId());
        assertEquals("Riverside Hospital", next.getStringExtra("orgName"));

        // The pharmacists link opens the consultation screen with the organisation's id, as the
        // room screen's consult button does.
        assertTrue(tapLink(webView, links.get("Ask our pharmacists")));
        next = shadowOf(page).getNextStartedActivity();
        assertEquals(DYActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("o1", next.getStringExtra("orgId"));
    }
}
