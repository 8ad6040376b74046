/*
 * Covers the pharmacist and family-doctor-team screens, a doctor's membership packages, and the
 * doctor's practice organisations, all against the test server. Each screen is built with an
 * intent from the helpers, and the test waits for the server data to appear before acting. confirm
 * taps the positive button of the newest alert dialog and then runs the main looper, so the work
 * that button starts has run before anything is asserted. Purchases and balances are checked in
 * the server's store, not only on screen.
 */
package com.zenvator.patient.ui.consult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.zenvator.nim.YbP2PMessageActivity;
import com.zenvator.patient.R;
import com.zenvator.patient.ServerTestCase;
import com.zenvator.patient.ui.center.recharge.RechargeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import model.DoctorBean;

/** Pharmacists and the family doctor team, a doctor's membership packages and practice organisations. */
public class ConsultDoctorsTest extends ServerTestCase {

    /**
     * Builds the screen's intent with an "orgId" and an "orgName" of "Org " plus that id, so o1
     * gives "Org o1".
     */
    private static Intent intent(Class<? extends Activity> screen, String orgId) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("orgId", orgId).putExtra("orgName", "Org " + orgId);
    }

    /**
     * Returns all the text shown in the activity's window, which the tests search with contains
     * and indexOf.
     */
    private static String shown(Activity activity) {
        return shownText(activity.getWindow().getDecorView());
    }

    /**
     * Fails with a ClassCastException if the newest dialog is not an AlertDialog. The looper idle
     * runs anything the click posted, such as a permission request, a purchase call or the start
     * of another screen.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pharmacistsAreListedOnlineFirstAndConsultOpensTheChat() {
        DYActivity dy = Robolectric.buildActivity(DYActivity.class, intent(DYActivity.class, "o1")).setup().get();
        waitFor(() -> shown(dy).contains("Liu Yang"));
        String text = shown(dy);
        // The shown text keeps list order, so Sun Mei's row must come before Liu Yang's.
        assertTrue(text.indexOf("Sun Mei") < text.indexOf("Liu Yang"));
        assertTrue(text.contains("Pharmacists answer questions"));
        // clickText presses the button with this string inside the list. The chat screen then
        // opens with the pharmacist's chat account and consultType 5, and the team screen uses 6.
        clickText(dy.findViewById(R.id.listView), dy.getString(R.string.immediate_consult));
        Intent chat = shadowOf(dy).getNextStartedActivity();
        assertEquals(YbP2PMessageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("doc_ph2", chat.getStringExtra("account"));
        assertEquals(5, chat.getIntExtra("consultType", 0));

        JZActivity jz = Robolectric.buildActivity(JZActivity.class, intent(JZActivity.class, "o1")).setup().get();
        waitFor(() -> shown(jz).contains("Hu Qiang"));
        clickText(jz.findViewById(R.id.listView), jz.getString(R.string.immediate_consult_jz));
        assertEquals(6, shadowOf(jz).getNextStartedActivity().getIntExtra("consultType", 0));
    }

    @Test
    public void withNoPharmacistOnlineThePhoneIconAsksThenDials() {
        DYActivity dy = Robolectric.buildActivity(DYActivity.class, intent(DYActivity.class, "o2")).setup().get();
        // Organisation o2 has no pharmacist listed here, so the empty tip is shown.
        waitFor(() -> dy.findViewById(R.id.emptyTipLayout).getVisibility() == View.VISIBLE);
        dy.findViewById(R.id.iv_phone).performClick();
        // Tapping the phone icon only shows a dialog with the number. No screen starts until the
        // dialog is confirmed.
        assertTrue(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().endsWith("010-62002005"));
        assertEquals(null, shadowOf(dy).getNextStartedActivity());
        // Without the call permission nothing is dialled: it is asked for, and the grant dials.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        // With CALL_PHONE denied, confirming starts the system's permission request instead of a
        // call.
        confirm();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(dy).getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest asked = shadowOf(dy).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, asked.requestedPermissions[0]);
        // Simulates the grant by answering with the request code the screen used. On that answer
        // the screen starts ACTION_CALL with a tel: URI built from the number it showed.
        dy.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(dy).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:010-62002005", call.getDataString());

        // The family doctor team's phone likewise.
        JZActivity jz = Robolectric.buildActivity(JZActivity.class, intent(JZActivity.class, "o1")).setup().get();
        waitFor(() -> shown(jz).contains("Hu Qiang"));
        jz.findViewById(R.id.iv_phone).performClick();
        confirm();
        // The team screen uses the same ask-then-dial path, with its own number.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(jz).getNextStartedActivity().getAction());
        asked = shadowOf(jz).getLastRequestedPermission();
        jz.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals("tel:010-61001006", shadowOf(jz).getNextStartedActivity().getDataString());
    }

    /**
     * The DoctorBean carries only an id, and the screen is trusted to fetch the rest. The wait for
     * an adapter count of 3 ensures the packages have loaded.
     */
    private CollectDoctorVipInfoActivity packagesOf(String doctorId) {
        DoctorBean doctor = new DoctorBean();
        doctor.setId(doctorId);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CollectDoctorVipInfoActivity.class).putExtra("doctor_bean", doctor);
        CollectDoctorVipInfoActivity vip = Robolectric.buildActivity(CollectDoctorVipInfoActivity.class, intent).setup().get();
        waitFor(() -> ((ListView) vip.findViewById(R.id.lv_content)).getAdapter().getCount() == 3);
        return vip;
    }

    private static void buy(CollectDoctorVipInfoActivity vip, int row) {
        ListView list = vip.findViewById(R.id.lv_content);
        // The package at a given row sits at adapter position row + 1. getView with no recycled
        // view builds a fresh row, and its buy button is pressed before the dialog is confirmed.
        list.getAdapter().getView(row + 1, null, list).findViewById(R.id.btn_buy).performClick();
        confirm();
    }

    @Test
    public void buyingAPackageIsPaidFromTheBalanceAndTooLowABalanceOffersRecharge() {
        CollectDoctorVipInfoActivity vip = packagesOf("d1");
        assertTrue(shown(vip).contains("Wang Fang"));
        buy(vip, 0);
        waitFor(() -> vip.getString(R.string.prompt_package_submit_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("pk1", server.store().list("packagePurchases", r -> true).get(0).get("packId").getAsString());
        // The balance is read from the server's store after the purchase is stored as pk1.
        assertEquals("101.00", server.store().patient().get("balance").getAsString());

        // 599 is more than the 101 left.
        buy(vip, 1);
        // The instanceof check comes before the cast, so the wait keeps polling instead of failing
        // while the newest dialog is not yet the no-money alert.
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog() instanceof AlertDialog
                && vip.getString(R.string.error_no_money_do_act).equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString()));
        confirm();
        Intent recharge = shadowOf(vip).getNextStartedActivity();
        assertEquals(RechargeActivity.class.getName(), recharge.getComponent().getClassName());
        // The recharge screen is opened with "accountEditable" set to false. The purchase count
        // staying at 1 shows that the refused purchase stored nothing.
        assertEquals(false, recharge.getBooleanExtra("accountEditable", true));
        assertEquals(1, server.store().list("packagePurchases", r -> true).size());

        // Another refusal shows the server's message.
        server.store().remove("doctorPackages", "packId", "pk1");
        buy(vip, 0);
        waitFor(() -> "This package is no longer on sale".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void practiceOrganisationsListTheFirstMarked() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PracticeOrgActivity.class).putExtra("doctorId", "d1");
        PracticeOrgActivity practice = Robolectric.buildActivity(PracticeOrgActivity.class, intent).setup().get();
        ListView list = practice.findViewById(R.id.list_view);
        // Doctor d1 practises at two organisations. Only the first row shows line_center_top, and
        // the second row hides it.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.line_center_top).getVisibility());
        View second = list.getAdapter().getView(1, null, list);
        assertEquals(View.GONE, second.findViewById(R.id.line_center_top).getVisibility());
        assertTrue(shownText(second).contains("Eastgate Community Health Centre"));
    }
}
