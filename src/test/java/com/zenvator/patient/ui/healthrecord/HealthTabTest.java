/*
 * Loads the health tab of HomeActivity with server data and checks what it shows: the patient
 * card, the abnormal-record list and the advice list. It then checks the screen each control
 * starts and that a record-edit broadcast reloads the tab. A second test checks that the
 * report-reading list shows the read record and opens it for viewing only. List views are found
 * inside their container views because both lists use the same `base_lv_items` id, so their counts
 * are polled until each asynchronous load has landed.
 */
package com.zenvator.patient.ui.healthrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonParser;
import com.zenvator.patient.HomeActivity;
import com.zenvator.patient.R;
import com.zenvator.patient.ServerTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;

import server.Store;

import model.PatientInfo;
import model.PhysicalCheckRecord;

public class HealthTabTest extends ServerTestCase {

    @Test
    public void cardAbnormalRecordsAndAdviceFromTheServerAndTheRowsOpenTheirScreens() {
        // Adds one record of type 4 with status "0" for patient p1001 before the home screen
        // starts, so it is the single row of the abnormal list.
        server.store().add("healthRecords", "id", JsonParser.parseString("{\"userId\": \"p1001\", \"recorderType\": 4,"
                + " \"healthRecordName\": \"High blood sugar\", \"fileName\": \"High blood sugar\", \"checkTime\": \"20251101000000000\","
                + " \"hospitalName\": \"Riverside General Hospital\", \"status\": \"0\"}").getAsJsonObject());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.home_tab_health).performClick();
        // Idling runs the tab switch that was posted to the main thread before its views are
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        View tab = home.findViewById(R.id.home_container);
        View advice = home.findViewById(R.id.health_record_advice);
        ListView records = home.findViewById(R.id.health_record_exception).findViewById(R.id.base_lv_items);
        ListView advices = advice.findViewById(R.id.base_lv_items);
        // Both lists load asynchronously, so the test waits until one abnormal record and two
        // advices are shown.
        waitFor(() -> records.getCount() == 1 && advices.getCount() == 2);
        assertTrue(shownText(tab).contains("Li Ming"));
        assertEquals("High blood sugar", ((PhysicalCheckRecord) records.getItemAtPosition(0)).getHealthRecordName());

        // The advice is unread: opening it clears the mark, here and on the server.
        View label = advice.findViewById(R.id.item_view_iv_icon);
        label.performClick();
        assertEquals(ConsultAdviceListActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        waitFor(() -> "1".equals(Store.str(server.store().patient(), "adviceRead")));

        home.findViewById(R.id.health_record_btn_patient).performClick();
        Intent base = shadowOf(home).getNextStartedActivity();
        assertEquals(PatientBaseInfoActivity.class.getName(), base.getComponent().getClassName());
        // The patient bean reaches the base-info screen as the `userBean` extra.
        assertEquals("Li Ming", ((PatientInfo) base.getSerializableExtra("userBean")).getPatientName());
        home.findViewById(R.id.health_record_exception).findViewById(R.id.item_view_iv_icon).performClick();
        assertEquals(HealthRecordTabsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // A record edited elsewhere reloads the tab.
        server.store().remove("healthRecords", "id", ((PhysicalCheckRecord) records.getItemAtPosition(0)).getId());
        home.sendBroadcast(new Intent("com.zenvator.patient.health.record.edit.success"));
        waitFor(() -> records.getCount() == 0);
    }

    @Test
    public void reportReadingsListTheRecordsReadAndOpenThemReadOnly() {
        ReportReadAllActivity reports = Robolectric.buildActivity(ReportReadAllActivity.class).setup().get();
        ListView list = reports.findViewById(R.id.list_view);
        // getCount includes the header views, so this waits for exactly one data row.
        waitFor(() -> list.getCount() == 1 + list.getHeaderViewsCount());
        PhysicalCheckRecord record = (PhysicalCheckRecord) list.getItemAtPosition(list.getHeaderViewsCount());
        assertEquals("hr2", record.getId());
        // The click targets the first data row, which comes after the headers; its position
        // selects the record.
        list.performItemClick(new View(reports), list.getHeaderViewsCount(), 0);
        Intent open = shadowOf(reports).getNextStartedActivity();
        assertEquals(HealthRecordDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("hr2", open.getStringExtra("id"));
        // The default of true makes a missing `isEdit` extra fail this check, so the screen must
        // pass false explicitly.
        assertFalse(open.getBooleanExtra("isEdit", true));
    }
}
