/*
 * Drives the special-service screens. The list holds two services, and tapping one opens
 * SpecialServiceDetailActivity, whose buy button starts PayActivity; the pay helper supplies
 * PayActivity's answer with a chosen pay type, price and pay id. Each test changes the server
 * store or the server address before paying, then reads the outcome from toasts, the buy button,
 * an alert dialog or whether the detail finishes.
 */
package com.zenvator.patient.ui.org.specialservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zenvator.patient.R;
import com.zenvator.patient.ui.org.OrgTestCase;
import com.zenvator.patient.ui.pay.PayActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import config.AppConfig;
import model.PayTypeBean;

/** The organisation's special services: list, detail with its doctors, buying and its refusals. */
public class SpecialServicesTest extends OrgTestCase {

    private SpecialServiceDetailActivity openService(String name) {
        SpecialServiceListActivity list = openFromHomePage("o1", "Special services", SpecialServiceListActivity.class);
        ListView rows = list.findViewById(R.id.listview);
        waitFor(() -> rows.getCount() == 2);
        clickRow(rows, name);
        SpecialServiceDetailActivity detail = openNext(list, SpecialServiceDetailActivity.class);
        // The loaded detail replaces the empty view.
        waitFor(() -> detail.findViewById(R.id.empty_layout).getVisibility() == View.GONE);
        return detail;
    }

    /** Pays through PayActivity as the patient would: the screen opens it, it answers with the way chosen. */
    private Intent pay(SpecialServiceDetailActivity detail, String payType, String price, String payId) {
        // pay only answers the payment; the caller must click buy first, or there is no started
        // intent to read.
        Intent payIntent = shadowOf(detail).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), payIntent.getComponent().getClassName());
        // Only payType, price and payId vary between calls; payPackageId is always empty here.
        PayTypeBean way = new Gson().fromJson("{\"payType\":\"" + payType + "\",\"priceOrCount\":\"" + price
                + "\",\"payId\":\"" + payId + "\",\"payPackageId\":\"\"}", PayTypeBean.class);
        shadowOf(detail).receiveResult(payIntent, Activity.RESULT_OK,
                new Intent().putExtra("payTip", "Paid").putExtra("payListTypeBean", way));
        // The start intent is returned so callers can check its bizType and service id.
        return payIntent;
    }

    @Test
    public void serviceIsBoughtFromTheAccountAndTheButtonIsThenDisabled() {
        SpecialServiceDetailActivity detail = openService("Blood pressure follow-up");
        String shown = shownText(detail.getWindow().getDecorView());
        assertTrue(shown.contains("A doctor follows your blood pressure for three months."));
        assertTrue(shown.contains("¥30.00"));
        ListView doctors = detail.findViewById(R.id.listview);
        // Header rows are subtracted so that only the two doctors are counted.
        assertEquals(2, doctors.getAdapter().getCount() - doctors.getHeaderViewsCount());
        Button buy = detail.findViewById(R.id.buy_button);
        assertTrue(buy.isEnabled());

        buy.performClick();
        Intent payIntent = pay(detail, "2", "30.00", "pc1");
        // bizType 21 and serviceObjId ss1 tell the payment screen what is being bought.
        assertEquals(21, payIntent.getIntExtra("bizType", 0));
        assertEquals("ss1", payIntent.getStringExtra("serviceObjId"));
        // Once bought, the button is disabled and shows the purchased string.
        waitFor(() -> !buy.isEnabled());
        assertEquals(detail.getString(R.string.purchased), buy.getText().toString());
        assertEquals("Paid", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.store().list("specialServicePurchases", r -> true).size());
        // The balance must end at 170.00 after the 30.00 charge.
        assertEquals("170.00", server.store().patient().get("balance").getAsString());
    }

    @Test
    public void aServiceWithoutDoctorsShowsItsDetails() {
        JsonObject change = new JsonObject();
        change.add("doctorIds", new JsonArray());
        // An empty doctorIds array on ss2 leaves the service without doctors, so the doctors
        // section must be gone.
        server.store().update("specialServices", "serviceId", "ss2", change);
        SpecialServiceDetailActivity detail = openService("Diabetes coaching");
        String shown = shownText(detail.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Diet and medicine advice for diabetes."));
        assertEquals(View.GONE, detail.findViewById(R.id.doctors_section).getVisibility());
    }

    @Test
    public void aPaymentThatFailsOtherwiseSaysWhy() {
        SpecialServiceDetailActivity detail = openService("Diabetes coaching");
        // With ip_port pointed at port 1 on the loopback address the payment request cannot
        // connect, and the network-error string is expected.
        AppConfig.getInstance().putString("ip_port", "http://127.0.0.1:1/");
        detail.findViewById(R.id.buy_button).performClick();
        pay(detail, "2", "80.00", "pc1");
        waitFor(() -> detail.getString(R.string.http_error_network).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void refusalsShowTheirMessageOfferTheCardOrClose() {
        SpecialServiceDetailActivity detail = openService("Diabetes coaching");
        // The hospital account holds 50.00, less than 80.00: buying by card is offered.
        detail.findViewById(R.id.buy_button).performClick();
        pay(detail, "3", "80.00", "pc2");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button starts PayActivity again; idling the main looper runs any pending
        // work before the started activity is read.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PayActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        // The refused payment stored no purchase.
        assertTrue(server.store().list("specialServicePurchases", r -> true).isEmpty());

        // Bought meanwhile elsewhere: the message is shown and the screen stays.
        server.store().add("specialServicePurchases", "purchaseId", new Gson().fromJson(
                "{\"userId\":\"p1001\",\"serviceId\":\"ss2\"}", com.google.gson.JsonObject.class));
        detail.findViewById(R.id.buy_button).performClick();
        pay(detail, "2", "80.00", "pc1");
        waitFor(() -> "You have already bought this service".equals(ShadowToast.getTextOfLatestToast()));
        // The already-bought answer leaves the screen open, unlike the withdrawn case below.
        assertFalse(detail.isFinishing());

        // Withdrawn meanwhile: the screen closes.
        server.store().remove("specialServices", "serviceId", "ss2");
        detail.findViewById(R.id.buy_button).performClick();
        pay(detail, "2", "80.00", "pc1");
        waitFor(detail::isFinishing);
        assertEquals("This service is no longer offered", ShadowToast.getTextOfLatestToast());
    }
}
