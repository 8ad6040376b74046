/*
 * Exercises an organisation's reservation service. The home screen lists earlier reservations and
 * a pager of package services. A service row opens either RealNameActivity or the
 * ReserveInfoActivity form, and the form refuses to submit field by field before it opens
 * OrderServiceDetailActivity. The helpers stand in for the screens the form launches: edit fakes
 * the text editor's answer, chooseHospital walks the hospital and department pickers, and
 * submitRefused checks each refusal toast. The same form shows a stored reservation, reloads on a
 * push broadcast and offers cancel only while the status is 0. Other tests cover the call
 * permission, a certificate service with a photo upload, and paging of the list.
 */
package com.zenvator.patient.ui.org.reserve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.zenvator.patient.R;
import com.zenvator.patient.ui.center.RealNameActivity;
import com.zenvator.patient.ui.order.OrderServiceDetailActivity;
import com.zenvator.patient.ui.org.OrgTestCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import bean.ReserveBean;
import config.AppConfig;
import model.OrderServiceBean;

public class ReserveServiceActivityTest extends OrgTestCase {

    private void setRealName() {
        JsonObject realName = new JsonObject();
        // Once any identity card is stored on p1001, a service tap opens the form instead of
        // RealNameActivity, as the first test relies on.
        realName.addProperty("identityCard", "110101199001011234");
        server.store().update("patients", "userId", "p1001", realName);
    }

    /** Taps the service row of the package page and returns the screen the tap opens. */
    private Intent tapService(ReserveServiceActivity home, String service) {
        View pager = home.findViewById(R.id.view_pager);
        waitFor(() -> findText(pager, service) != null);
        clickText(pager, service);
        // Peeking first and then taking with get waits until the tap has really started a screen,
        // and it leaves the queue empty, so tapService can be called again for a second tap.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        return shadowOf(home).getNextStartedActivity();
    }

    /** Hands the editor's text back to the form, as CustomSimpleEditTextActivity would. */
    private static void edit(ReserveInfoActivity form, int rowId, String text) {
        form.findViewById(rowId).performClick();
        Intent editor = shadowOf(form).getNextStartedActivity();
        // The text is handed back under content; the row id chooses which field of the form is
        // edited.
        shadowOf(form).receiveResult(editor, Activity.RESULT_OK, new Intent().putExtra("content", text));
    }

    /** Picks Riverside from the package's hospitals (rows of them) and types the department. */
    private static ReserveOrgListActivity chooseHospital(ReserveInfoActivity form, int rows, String room) {
        form.findViewById(R.id.vg_reserve_info_hospital).performClick();
        ReserveOrgActivity hospital = openNext(form, ReserveOrgActivity.class);
        hospital.findViewById(R.id.org_layout).performClick();
        ReserveOrgListActivity hospitals = openNext(hospital, ReserveOrgListActivity.class);
        ListView list = hospitals.findViewById(R.id.list_view);
        // rows must equal the number of hospitals the package offers for the service: two for the
        // specialist appointment and one for the certificate service.
        waitFor(() -> list.getChildCount() == rows);
        clickRow(list, "Riverside General Hospital");
        hospitals.findViewById(R.id.confirm).performClick();
        // Results go back in this order: from the list to the hospital screen, and then, after the
        // department is typed, from the hospital screen to the form.
        returnResult(hospitals, hospital);
        ((EditText) hospital.findViewById(R.id.room)).setText(room);
        hospital.findViewById(R.id.confirm).performClick();
        returnResult(hospital, form);
        // The list activity is returned so callers can read the uses left and price it showed.
        return hospitals;
    }

    private static void submitRefused(ReserveInfoActivity form, int message) {
        form.findViewById(R.id.bt_reserve_info_submit).performClick();
        // A refusal is seen only in its toast; the string resource tells which field is still
        // missing.
        assertEquals(form.getString(message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newReservationIsSubmittedPaidAndCancelled() {
        ReserveServiceActivity home = openFromHomePage("o1", "Reservation service", ReserveServiceActivity.class);
        RecyclerView reserves = home.findViewById(R.id.rv_reserves);
        // One earlier reservation, marked Complete, is listed before the new one is made.
        waitFor(() -> reserves.getChildCount() == 1);
        assertTrue(shownText(reserves).contains("Complete"));

        // Real name first, when the server says so.
        assertEquals(RealNameActivity.class.getName(), tapService(home, "Specialist appointment").getComponent().getClassName());
        setRealName();
        // After the real name is set, the second tap yields the form's intent, which open starts
        // directly.
        ReserveInfoActivity form = open(ReserveInfoActivity.class, tapService(home, "Specialist appointment"));
        // With nothing filled in, the hospital and department are asked for first.
        submitRefused(form, R.string.toast_select_hospital_room);

        ReserveOrgListActivity hospitals = chooseHospital(form, 2, "Neurology");
        // Two uses at Riverside, one taken by the earlier reservation.
        String shown = shownText(hospitals.findViewById(R.id.list_view));
        assertTrue(shown, shown.contains("Riverside General Hospital\n（free，1 uses left）\n"));
        // The refusals come in a fixed order: hospital, then pcard, then description, so each edit
        // unlocks the next check.
        submitRefused(form, R.string.order_reserve_pcard_empty);
        edit(form, R.id.ltv_reserve_pcard, "P20250002");
        submitRefused(form, R.string.reserve_empty_hint1);
        edit(form, R.id.ltv_reserve_desc, "Headaches again");

        // Free at Riverside: the order is paid when placed.
        form.findViewById(R.id.bt_reserve_info_submit).performClick();
        OrderServiceDetailActivity order = openNext(form, OrderServiceDetailActivity.class);
        // The order screen gets bizType 34 and subBizType "17"; 34 is also the number given to
        // AppConfig.getBroadcastAction below.
        assertEquals(34, order.getIntent().getIntExtra("bizType", 0));
        assertEquals("17", order.getIntent().getStringExtra("subBizType"));
        waitFor(() -> ((ListView) order.findViewById(R.id.listView)).getCount() > 0);
        OrderServiceBean option = (OrderServiceBean) ((ListView) order.findViewById(R.id.listView)).getItemAtPosition(0);
        // The first option must be Riverside with a count of 1, the one use left.
        assertEquals("Riverside General Hospital 1", option.getOrgShortName() + " " + option.getCount());
        order.findViewById(R.id.btn_confirm).performClick();
        // Confirming the free order finishes the order screen. Its result then finishes the form,
        // and the form's result makes home reload to two rows.
        waitFor(order::isFinishing);
        returnResult(order, form);
        assertTrue(form.isFinishing());
        returnResult(form, home);
        waitFor(() -> reserves.getChildCount() == 2);

        // Status 0 is shown as Submitted, 1 as Arranged and 3 as Cancelled, as the checks below
        // show; one row with status 0 means the reservation was stored once.
        List<JsonObject> stored = server.store().list("reserves", r -> r.get("status").getAsInt() == 0);
        assertEquals(1, stored.size());
        assertEquals("Riverside General Hospital", stored.get(0).get("hospitalName").getAsString());
        assertEquals("Neurology", stored.get(0).get("roomName").getAsString());
        assertEquals("P20250002", stored.get(0).get("pcard").getAsString());
        String reserveId = stored.get(0).get("reserveId").getAsString();

        // The detail reloads from the server, and reloads again when a change is pushed for it.
        clickText(reserves, "Submitted");
        ReserveInfoActivity detail = openNext(home, ReserveInfoActivity.class);
        View screen = detail.getWindow().getDecorView();
        waitFor(() -> shownText(screen).contains("Submitted"));
        JsonObject arranged = new JsonObject();
        arranged.addProperty("status", 1);
        server.store().update("reserves", "reserveId", reserveId, arranged);
        // The broadcast names this reserveId, and the store is changed before it is sent, so the
        // reload picks up the new status.
        detail.sendBroadcast(new Intent(AppConfig.getBroadcastAction(34)).putExtra("reserveId", reserveId));
        waitFor(() -> shownText(screen).contains("Arranged"));

        // Only a submitted reservation can be cancelled.
        JsonObject submitted = new JsonObject();
        submitted.addProperty("status", 0);
        server.store().update("reserves", "reserveId", reserveId, submitted);
        detail.sendBroadcast(new Intent(AppConfig.getBroadcastAction(34)).putExtra("reserveId", reserveId));
        // Only after status 0 is pushed again does the test wait for the cancel button, which is
        // then clicked.
        waitFor(() -> detail.findViewById(R.id.bt_reserve_info_cancel).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.bt_reserve_info_cancel).performClick();
        ((android.app.AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shownText(screen).contains("Cancelled"));
        assertEquals(3, server.store().find("reserves", "reserveId", reserveId).get("status").getAsInt());
        // Going back returns the detail's result, so home shows the row as Cancelled.
        detail.onBackPressed();
        returnResult(detail, home);
        assertTrue(shownText(reserves).contains("Cancelled"));
    }

    @Test
    public void aPickedNumberIsCalledOnceTheCallPermissionIsGranted() {
        ReserveServiceActivity home = open(ReserveServiceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ReserveServiceActivity.class).putExtra("orgId", "o1"));
        // CALL_PHONE is denied before the tap, so picking a number makes the screen ask for the
        // permission instead of dialling.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        home.findViewById(R.id.toolbar_right_view).performClick();
        // The toolbar button opens a dialog of phone numbers; clicking one of them picks it.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "010-61001035");
        // Not granted: nothing is dialled, the permission is asked for.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(home).getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, asked.requestedPermissions[0]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Feeding back the request's own code and permissions, with a granted result, lets the
        // screen match the answer and dial the number it kept.
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:010-61001035"), call.getData());
    }

    @Test
    public void certificateServiceChecksEachFieldInTurnAndUploadsThePhoto() throws IOException {
        setRealName();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReserveInfoActivity.class);
        // A bean with serviceId 18 and status -1, plus orgId and buyPkgId, opens the form
        // directly, without going through the home screen.
        ReserveBean bean = new ReserveBean();
        bean.setServiceId(18);
        bean.setStatus(-1);
        intent.putExtra("reserveBean", bean).putExtra("orgId", "o1").putExtra("buyPkgId", "bp1");
        ReserveInfoActivity form = open(ReserveInfoActivity.class, intent);
        submitRefused(form, R.string.toast_select_hospital_room);

        ReserveOrgListActivity hospitals = chooseHospital(form, 1, "Radiology");
        // The form's hospital row shows the hospital and the department on separate lines.
        assertTrue(shownText(form.getWindow().getDecorView()).contains("Riverside General Hospital\nRadiology\n"));
        assertEquals("In the package: ¥50.00，uses left: 1", ((TextView) hospitals.findViewById(R.id.price)).getText().toString());

        // For this service the certificate photo is asked for right after the hospital.
        submitRefused(form, R.string.reserve_cert_hint);
        form.findViewById(R.id.vg_reserve_info_add_photo).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Choosing from the album starts the picker, whose answer carries the file paths under
        // select_result.
        clickText(sheet.getWindow().getDecorView(), "Choose from the album");
        Intent picker = shadowOf(form).getNextStartedActivity();
        // A real temp file holding four known bytes lets the uploaded content be compared exactly.
        File photo = File.createTempFile("certificate", ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[] {1, 2, 3, 4});
        }
        ArrayList<String> picked = new ArrayList<>();
        picked.add(photo.getPath());
        shadowOf(form).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", picked));
        // The upload finishes later, so the submit is repeated until the refusal moves on to the
        // certificate number, which shows the photo was accepted.
        waitFor(() -> {
            form.findViewById(R.id.bt_reserve_info_submit).performClick();
            return form.getString(R.string.reserve_cert_number).equals(ShadowToast.getTextOfLatestToast());
        });
        // The first stored upload must hold the four bytes written above, in the encoded form
        // asserted here.
        assertEquals("AQIDBA==", server.store().list("uploads", r -> true).get(0).get("content").getAsString());

        // After the photo come the certificate number, then the doctor, then the description.
        edit(form, R.id.ltv_reserve_certNum, "C-2025-118");
        submitRefused(form, R.string.order_reserve_doctor_empty);
        edit(form, R.id.ltv_reserve_doctor, "Li Hua");
        submitRefused(form, R.string.reserve_empty_hint1);
        edit(form, R.id.ltv_reserve_desc, "Scan of the left knee");

        form.findViewById(R.id.bt_reserve_info_submit).performClick();
        OrderServiceDetailActivity order = openNext(form, OrderServiceDetailActivity.class);
        String reserveInfo = order.getIntent().getStringExtra("reserveInfo");
        // The reservation reaches the order screen as JSON text, so each field is checked as a
        // substring, including an upload URL for the photo.
        assertTrue(reserveInfo, reserveInfo.contains("\"hospitalCertNum\":\"C-2025-118\"") && reserveInfo.contains("\"doctorName\":\"Li Hua\"")
                && reserveInfo.contains("\"hospitalCertUrl\":\"upload") && reserveInfo.contains("\"roomName\":\"Radiology\""));
        // The price passed on is the package price of 50.00 shown by the hospital list.
        assertEquals("50.00", order.getIntent().getStringExtra("price"));
    }

    @Test
    public void listPagesTwentyAtATime() {
        // 24 added reservations are more than one page of 20.
        for (int i = 0; i < 24; i++) {
            JsonObject reserve = new JsonObject();
            reserve.addProperty("userId", "p1001");
            reserve.addProperty("orgId", "o1");
            reserve.addProperty("serviceId", 17);
            reserve.addProperty("status", 1);
            reserve.addProperty("hospitalName", "Hospital " + i);
            server.store().add("reserves", "reserveId", reserve);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReserveListActivity.class)
                .putExtra("orgId", "o1").putExtra("size", 3);
        ReserveListActivity list = open(ReserveListActivity.class, intent);
        ListView rows = list.findViewById(R.id.list_view);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 21); // the top spacer and 20
        // Position 1, after the spacer, holds Hospital 23, the last one added, so the newest rows
        // come first.
        assertEquals("Hospital 23", ((ReserveBean) rows.getItemAtPosition(1)).getHospitalName());
        ((com.scwang.smart.refresh.layout.SmartRefreshLayout) list.findViewById(R.id.smart_refresh_layout)).autoLoadMore();
        // 26 rows means loading more added five to the first page's 21 adapter rows.
        waitFor(() -> rows.getAdapter().getCount() == 26);
        // The result hands back the first rows the caller showed.
        ArrayList<?> result = (ArrayList<?>) shadowOf(list).getResultIntent().getSerializableExtra("reserveBeans");
        // The count of 3 matches the size extra the list was opened with.
        assertEquals(3, result.size());
    }
}
