/*
 * End-to-end tests for ordering a report reading of a health record, and for the detail screen's
 * edit and delete menu, against the ServerTestCase server. The first test walks list, detail,
 * order screen and the server's order store, then feeds results back so that each screen finishes
 * in turn. The second test checks that a pending upload recorded in DbManager blocks editing, that
 * delete removes the record from the server and sends a broadcast, and that screens opened later
 * for the deleted id close themselves. The open helper is shared by both: it starts a screen from
 * any intent and returns once the screen's load is visible.
 */
package com.zenvator.patient.ui.healthrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.zenvator.net.load.DbManager;
import com.zenvator.patient.R;
import com.zenvator.patient.ServerTestCase;
import com.zenvator.patient.ui.order.OrderServiceDetailActivity;
import com.zenvator.patient.ui.org.readreport.ReportReadListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import model.DoctorBean;
import model.OrderServiceBean;

public class ReportReadingTest extends ServerTestCase {

    /**
     * setClass retargets the intent at the screen, so a bare intent or one captured from
     * startActivity both work; visible() lays the views out so shownText can read them, and
     * waiting for the given text means the asynchronous load has finished.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent, String shows) {
        T activity = Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().visible().get();
        waitFor(() -> shownText(activity.getWindow().getDecorView()).contains(shows));
        return activity;
    }

    @Test
    public void aPickedRecordsReadingIsOrderedAndTheResultPassesBack() {
        DoctorBean doctor = new DoctorBean();
        doctor.setDoctorId("d1");
        Intent pick = new Intent().putExtra("orgId", "o1").putExtra("select_doctor_key", doctor).putExtra("recordType", 5);
        HealthRecordListActivity list = open(HealthRecordListActivity.class, pick, "Blood pressure check");
        ListView rows = list.findViewById(R.id.list_view);
        // Child views are scanned rather than adapter positions; a child index equals its list
        // position here because the list starts unscrolled, so i is passed as both position and
        // id.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (shownText(rows.getChildAt(i)).contains("Blood pressure check")) {
                rows.performItemClick(rows.getChildAt(i), i, i);
            }
        }
        // The list starts the detail with isSelect set to true; in that mode the detail's bottom
        // button orders a reading rather than doing anything else.
        Intent detailIntent = shadowOf(list).getNextStartedActivity();
        assertTrue(detailIntent.getBooleanExtra("isSelect", false));

        HealthRecordDetailActivity detail = open(HealthRecordDetailActivity.class, detailIntent, "145/95 in the morning");
        detail.findViewById(R.id.bottom_btn).performClick();
        // The order screen starts only after a server reply, so the test peeks without consuming
        // the intent, then takes it.
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent order = shadowOf(detail).getNextStartedActivity();
        assertEquals(OrderServiceDetailActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(20, order.getIntExtra("bizType", 0));
        assertEquals("d1", order.getStringExtra("serviceObjId"));
        assertEquals("hr2", order.getStringExtra("infoId"));
        OrderServiceBean reading = (OrderServiceBean) order.getSerializableExtra("orderServiceBean");
        // The three fields are joined into one string so a failure shows all of them together.
        assertEquals("Report reading at Riverside Hospital for 25.00", reading.getServiceName() + " at " + reading.getOrgShortName() + " for " + reading.getPrice());

        // the list row, the pay button and the placed order all show the doctor's price
        OrderServiceDetailActivity screen = Robolectric.buildActivity(OrderServiceDetailActivity.class, order).setup().get();
        ListView options = screen.findViewById(R.id.listView);
        // The order screen lists three service options; the first carries the doctor's price, and
        // the pay button shows the same amount.
        waitFor(() -> options.getCount() == 3);
        assertEquals("25.00", ((OrderServiceBean) options.getItemAtPosition(0)).getPrice());
        assertEquals("Pay ¥25.00", ((Button) screen.findViewById(R.id.btn_confirm)).getText().toString());
        screen.findViewById(R.id.btn_confirm).performClick();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        // The order is found in the server store by infoId "hr2"; its stored price equals the
        // shown one, so the price survives from list to placed order.
        assertEquals("25.00", server.store().list("orders", r -> r.has("infoId") && r.get("infoId").getAsString().equals("hr2")).get(0).get("price").getAsString());

        // Results are passed back in order: the order's OK finishes the detail, then the detail's
        // OK finishes the list, which sets RESULT_OK for its own caller.
        shadowOf(detail).receiveResult(order, Activity.RESULT_OK, new Intent());
        assertTrue(detail.isFinishing());
        shadowOf(list).receiveResult(detailIntent, Activity.RESULT_OK, new Intent());
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
    }

    @Test
    public void detailShowsReadingsRefusesEditWhileUploadingAndDeletes() {
        // Given only an id, the detail loads record "hr2" itself and is ready once the reading
        // text appears.
        HealthRecordDetailActivity detail = open(HealthRecordDetailActivity.class, new Intent().putExtra("id", "hr2"), "145/95 in the morning");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.myGridView).getVisibility());
        detail.findViewById(R.id.health_record_read_item).performClick();
        Intent readings = shadowOf(detail).getNextStartedActivity();
        // Building the readings screen from the intent the detail started checks that this intent
        // is enough to load the doctor's reading.
        open(ReportReadListActivity.class, readings, "measure it each morning for two weeks");

        detail.findViewById(R.id.title_iv_right).performClick();
        // title_iv_right opens a menu dialog; items are picked by their string resources, so the
        // test follows the app's own labels.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), detail.getString(R.string.str_edit));
        assertEquals(EditHealthRecordActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        // The first Edit started the editor because no upload was pending; recording an upload for
        // "hr2" under this path makes the same Edit show a toast and start nothing.
        DbManager.getInstance(detail).add("v34/patient/healthInfo/upload", "hr2", "key", "/tmp/photo.jpg");
        detail.findViewById(R.id.title_iv_right).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), detail.getString(R.string.str_edit));
        assertEquals(detail.getString(R.string.str_checking_record_cannot_edit), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(detail).getNextStartedActivity());

        detail.findViewById(R.id.title_iv_right).performClick();
        // Delete asks again in a second dialog, and only the confirm button there sends the
        // request.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), detail.getString(R.string.str_delete));
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), detail.getString(R.string.confirm));
        waitFor(detail::isFinishing);
        // After the delete the server no longer has "hr2", and the app has sent a broadcast with
        // the edit-success action.
        assertNull(server.store().find("healthRecords", "id", "hr2"));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.zenvator.patient.health.record.edit.success".equals(i.getAction())));

        // a deleted record closes its readings and its detail
        ReportReadListActivity gone = Robolectric.buildActivity(ReportReadListActivity.class, readings).setup().get();
        // The readings screen for the deleted record finishes on its own once its load finds
        // nothing, and reports RESULT_OK.
        waitFor(gone::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(gone).getResultCode());
        HealthRecordDetailActivity closed = Robolectric.buildActivity(HealthRecordDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HealthRecordDetailActivity.class).putExtra("id", "hr2")).setup().get();
        waitFor(closed::isFinishing);
        // The detail for the deleted id calls finish on its own; isDestroyed stays false, so it is
        // finishing but has not been torn down.
        assertFalse(closed.isDestroyed());
    }
}
