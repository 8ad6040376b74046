/*
 * Drives OrderDetailActivity for order 8003, which the tests expect to start unpaid, with status
 * "0". The open helper passes orderId, orderStatus and isPay, then waits until the status text
 * appears. assertResult reads the result intent that the screen keeps up to date for its caller;
 * it must already say "Unpaid" right after loading. One test cancels through the confirm dialog
 * and checks that the server's balanceStatus becomes "2". The other opens with isPay set, which
 * must start the pay sheet by itself, and then simulates a payment before handing a result back.
 */
package com.zenvator.patient.ui.order;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zenvator.base.BottomPayActivity;
import com.zenvator.patient.R;
import com.zenvator.patient.ServerTestCase;
import com.zenvator.patient.ui.center.recharge.CMBPayActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import bean.PayType;

/** One order: cancel, pay, and the result its callers read. */
public class OrderDetailActivityTest extends ServerTestCase {

    /**
     * isPay true is how a list row's pay button opens this screen; with it set, the second test
     * expects the pay sheet to start without any click.
     */
    private OrderDetailActivity open(boolean isPay) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class);
        intent.putExtra("orderId", "8003");
        intent.putExtra("orderStatus", "0");
        intent.putExtra("isPay", isPay);
        OrderDetailActivity activity = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
        TextView status = activity.findViewById(R.id.tv_order_status);
        // A non-empty order status is the sign that the order detail has come back from the
        // server.
        waitFor(() -> status.getText().length() > 0);
        return activity;
    }

    /**
     * Checks the three extras that the list screen reads when this screen closes, and expects
     * orderId to always be "8003".
     */
    private static void assertResult(OrderDetailActivity activity, String status, String statusName) {
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("8003", result.getStringExtra("orderId"));
        assertEquals(status, result.getStringExtra("orderStatus"));
        assertEquals(statusName, result.getStringExtra("orderStatusName"));
    }

    @Test
    public void anUnpaidOrderIsCancelledOnTheServer() {
        OrderDetailActivity activity = open(false);
        assertResult(activity, "0", "Unpaid");
        activity.findViewById(R.id.tv_order_states).performClick();
        assertEquals(OrderStatusListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.btn_order_cancel).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Cancelled".contentEquals(((TextView) activity.findViewById(R.id.tv_order_status)).getText()));
        assertEquals("2", server.store().find("orders", "orderId", "8003").get("balanceStatus").getAsString());
        // Once the order is cancelled the pay button must be gone, so a cancelled order cannot be
        // paid.
        assertEquals(View.GONE, activity.findViewById(R.id.btn_order_pay).getVisibility());
        assertResult(activity, "2", "Cancelled");
    }

    @Test
    public void thePayButtonOfARowGoesStraightToThePaySheetAndAPaidOrderIsShownAgain() {
        OrderDetailActivity activity = open(true);
        ShadowActivity shadow = shadowOf(activity);
        // The pay sheet starts only after the order has loaded, so the test polls with peek, which
        // does not take the intent, before taking it with get.
        waitFor(() -> shadow.peekNextStartedActivity() != null);
        Intent sheet = shadow.getNextStartedActivity();
        assertEquals(BottomPayActivity.class.getName(), sheet.getComponent().getClassName());
        assertEquals("8003", sheet.getStringExtra("id"));
        // Type 1 together with the balance PayType is the pay setup this screen must hand to the
        // sheet for an order.
        assertEquals(1, sheet.getIntExtra("type", 0));
        assertEquals(CMBPayActivity.class.getName(), sheet.getStringExtra("netPayClassName"));
        assertEquals("balance", ((PayType) sheet.getSerializableExtra("payBean")).getPayType());

        // Paid on the sheet: the order is loaded again and the caller gets its new state.
        JsonObject paid = new JsonObject();
        // The server record is changed before the result arrives, so the reload that follows the
        // sheet's RESULT_OK finds balanceStatus "1" and shows "Paid".
        paid.addProperty("balanceStatus", "1");
        server.store().update("orders", "orderId", "8003", paid);
        shadow.receiveResult(sheet, android.app.Activity.RESULT_OK, new Intent().putExtra("orderStatus", "1"));
        waitFor(() -> "Paid".contentEquals(((TextView) activity.findViewById(R.id.tv_order_status)).getText()));
        assertResult(activity, "1", "Paid");
    }
}
