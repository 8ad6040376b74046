/*
 * Walks through the report-reading application. The screen lists an intro header and the patient's
 * health records, the doctor is chosen on a separate screen, and confirming that choice is gated
 * first by real-name verification and then by a record-type sheet. The identity card is written to
 * the server store between the two confirm clicks, so the first click reaches RealNameActivity and
 * the second reaches the sheet. Results travel back through receiveResult and returnResult, and a
 * push broadcast reloads the record list at the end.
 */
package com.zenvator.patient.ui.org.readreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenvator.patient.R;
import com.zenvator.patient.ui.center.RealNameActivity;
import com.zenvator.patient.ui.healthrecord.HealthRecordListActivity;
import com.zenvator.patient.ui.org.OrgTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import dialog.ActionSheetDialog;
import model.DoctorBean;

public class ApplyReportReadActivityTest extends OrgTestCase {

    @Test
    public void introAndRecordsThenADoctorIsChosenAfterTheRealNameAndARecordTypePicked() {
        ApplyReportReadActivity apply = openFromHomePage("o1", "Report reading", ApplyReportReadActivity.class);
        ListView records = apply.findViewById(R.id.listView);
        // the intro header and the patient's two records
        waitFor(() -> records.getCount() == 3);
        assertTrue(shownText(records).contains("Choose a doctor and one of your records"));

        apply.findViewById(R.id.select_doctor_button).performClick();
        ReportReadSelectDoctorActivity select = openNext(apply, ReportReadSelectDoctorActivity.class);
        ListView doctors = select.findViewById(R.id.listView);
        // getChildCount counts drawn rows, so the wait ends once the single offered doctor is laid
        // out.
        waitFor(() -> doctors.getChildCount() == 1);
        assertTrue(shownText(doctors).contains("¥25.00"));
        clickRow(doctors, "Wang Fang");
        select.findViewById(R.id.confirm_button).performClick();
        // not verified yet: the real-name page comes first
        openNext(select, RealNameActivity.class);

        JsonObject card = new JsonObject();
        card.addProperty("identityCard", "110105198503121234");
        // Storing an identity card on p1001 is what lets the second confirm get past the real-name
        // check.
        server.store().update("patients", "userId", "p1001", card);
        select.findViewById(R.id.confirm_button).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ActionSheetDialog);
        // Picking the all-types entry must start HealthRecordListActivity with recordType 5, the
        // organisation and the chosen doctor, as checked below.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), select.getString(R.string.record_type_all));
        Intent pick = shadowOf(select).getNextStartedActivity();
        assertEquals(HealthRecordListActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(5, pick.getIntExtra("recordType", 0));
        assertEquals("o1", pick.getStringExtra("orgId"));
        assertEquals("d1", ((DoctorBean) pick.getSerializableExtra("select_doctor_key")).getDoctorId());

        // The reading ordered, the choice passes RESULT_OK up.
        shadowOf(select).receiveResult(pick, Activity.RESULT_OK, new Intent());
        // The record screen's result goes to the doctor screen, and that screen's result goes on
        // to apply; this order is what brings RESULT_OK back to apply.
        returnResult(select, apply);
        // The result reloads the list: its loading dialog goes with the answer, which must not land
        // after the reload below.
        waitForReply();

        // A change pushed for it reloads.
        server.store().add("healthRecords", "id", JsonParser.parseString("{\"userId\": \"p1001\", \"recorderType\": 4,"
                + " \"fileName\": \"Liver function\", \"checkTime\": \"20251101000000000\"}").getAsJsonObject());
        // The new record belongs to p1001, so the reload triggered by the broadcast raises the
        // count from 3 to 4.
        apply.sendBroadcast(new Intent("com.zenvator.patient.push.report.read.change"));
        waitFor(() -> records.getCount() == 4);
    }
}
