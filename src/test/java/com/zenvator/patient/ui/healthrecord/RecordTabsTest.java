/*
 * Robolectric tests of the health-record screens, run against the store-backed server that
 * ServerTestCase provides. The first test drives HealthRecordTabsActivity from its All list to the
 * editor: the upload action starts UploadAllRecordActivity for a result, the type it returns is
 * forwarded to EditHealthRecordActivity, and the editor's OK result makes the list reload from the
 * server. The second test seeds a type-4 record, then checks that AddPhysicalCheckActivity lists
 * it, that its add button opens the editor for type 4, and that a row click opens that record's
 * detail by id.
 */
package com.zenvator.patient.ui.healthrecord;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonParser;
import com.zenvator.patient.R;
import com.zenvator.patient.ServerTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import model.PhysicalCheckRecord;

public class RecordTabsTest extends ServerTestCase {

    @Test
    public void allTabPagesTheRecordsAndAnUploadOpensTheEditorOfTheTypePicked() {
        HealthRecordTabsActivity tabs = Robolectric.buildActivity(HealthRecordTabsActivity.class).setup().get();
        ListView all = tabs.findViewById(R.id.list_view);
        // The list fills from an asynchronous server load, so the count is waited on rather than
        // asserted at once; two is the fixture's record count, and "hr2" is the first row.
        waitFor(() -> all.getCount() == 2);
        assertEquals("hr2", ((PhysicalCheckRecord) all.getItemAtPosition(0)).getId());

        tabs.findViewById(R.id.complete_info_tv).performClick();
        ShadowActivity.IntentForResult upload = shadowOf(tabs).getNextStartedActivityForResult();
        assertEquals(UploadAllRecordActivity.class.getName(), upload.intent.getComponent().getClassName());
        // Only feeding the picker's result back, with recorderType 3, makes the tabs activity
        // start the editor; it passes on the picked type both as the extra and as the request
        // code.
        shadowOf(tabs).receiveResult(upload.intent, Activity.RESULT_OK, new Intent().putExtra("recorderType", 3));
        ShadowActivity.IntentForResult edit = shadowOf(tabs).getNextStartedActivityForResult();
        assertEquals(EditHealthRecordActivity.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals(3, edit.intent.getIntExtra("recorderType", -1));
        assertEquals(3, edit.requestCode);

        // The new record is on the server when the editor returns: the All tab reloads it.
        server.store().add("healthRecords", "id", JsonParser.parseString("{\"userId\": \"p1001\", \"recorderType\": 3,"
                + " \"healthRecordName\": \"Chest X-ray\", \"fileName\": \"Chest X-ray\", \"checkTime\": \"20251201000000000\","
                + " \"hospitalName\": \"Riverside General Hospital\", \"status\": \"0\"}").getAsJsonObject());
        // The record is put into the store before the editor's OK result is delivered, so the
        // reload that result triggers counts three rows.
        shadowOf(tabs).receiveResult(edit.intent, Activity.RESULT_OK, new Intent());
        waitFor(() -> all.getCount() == 3);
    }

    @Test
    public void physicalChecksListTypeFourAddOpensItsEditorAndARowItsRecord() {
        // The record is seeded before the activity is built, so its first load includes it; the
        // list then shows one row, not the fixture's other records.
        server.store().add("healthRecords", "id", JsonParser.parseString("{\"userId\": \"p1001\", \"recorderType\": 4,"
                + " \"healthRecordName\": \"High blood sugar\", \"fileName\": \"High blood sugar\", \"checkTime\": \"20251101000000000\","
                + " \"hospitalName\": \"Riverside General Hospital\", \"status\": \"0\"}").getAsJsonObject());
        AddPhysicalCheckActivity checks = Robolectric.buildActivity(AddPhysicalCheckActivity.class).setup().get();
        ListView list = checks.findViewById(R.id.list_view);
        waitFor(() -> list.getCount() == 1);
        PhysicalCheckRecord record = (PhysicalCheckRecord) list.getItemAtPosition(0);
        assertEquals("High blood sugar", record.getHealthRecordName());

        checks.findViewById(R.id.button_add).performClick();
        Intent add = shadowOf(checks).getNextStartedActivity();
        assertEquals(EditHealthRecordActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(4, add.getIntExtra("recorderType", -1));

        // A bare View and position 0 are enough for the click listener, which sends the row
        // record's id under "id".
        list.performItemClick(new View(checks), 0, 0);
        Intent open = shadowOf(checks).getNextStartedActivity();
        assertEquals(HealthRecordDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(record.getId(), open.getStringExtra("id"));
    }
}
