/*
 * Tests ordering a service from OrderServiceDetailActivity and paying for it on BottomPayActivity.
 * The open helper passes the service bean and the ids that the health record detail would send,
 * then waits for three options. In these tests row 1 is disabled and row 2 is free.
 * confirmAndOpenPaySheet selects an option, confirms and waits for the pay sheet to start. It then
 * builds the sheet and waits for its pay ways to load. onlyOrder picks out the order created here
 * as the one with an infoId. The tests cover paying from the balance, an outside channel that
 * reports unpaid, a free option and a service withdrawn on the server.
 */
package com.zenvator.patient.ui.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.zenvator.base.BottomPayActivity;
import com.zenvator.patient.R;
import com.zenvator.patient.ServerTestCase;
import com.zenvator.utils.JsonUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import model.OrderServiceBean;

/** Choosing a service option, placing the order and paying it on the pay sheet. */
public class OrderServiceDetailActivityTest extends ServerTestCase {

    /** A report reading for doctor d1, as the health record detail opens it; its options loaded. */
    private OrderServiceDetailActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderServiceDetailActivity.class);
        intent.putExtra("serviceName", "Report reading");
        intent.putExtra("orderServiceBean", JsonUtils.fromJson(
                "{\"serviceId\":\"os1\",\"serviceName\":\"Report reading\",\"price\":\"20.00\",\"avail\":true}",
                OrderServiceBean.class));
        intent.putExtra("serviceObjId", "d1");
        intent.putExtra("bizType", 20);
        intent.putExtra("sourceId", "o1");
        intent.putExtra("infoId", "r1");
        OrderServiceDetailActivity activity = Robolectric.buildActivity(OrderServiceDetailActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.listView);
        // The options come from the server, so the helper waits until all three rows are listed.
        waitFor(() -> list.getCount() == 3);
        return activity;
    }

    /** Confirms the option at the row and returns the pay sheet it opens, its ways loaded. */
    private BottomPayActivity confirmAndOpenPaySheet(OrderServiceDetailActivity activity, int row) {
        // Selecting the row sets the option that the confirm button then orders.
        shadowOf((ListView) activity.findViewById(R.id.listView)).performItemClick(row);
        activity.findViewById(R.id.btn_confirm).performClick();
        ShadowActivity shadow = shadowOf(activity);
        // The order is placed on the server before the sheet is started, so the start is polled
        // with peek until it happens.
        waitFor(() -> shadow.peekNextStartedActivity() != null);
        Intent payIntent = shadow.getNextStartedActivity();
        assertEquals(BottomPayActivity.class.getName(), payIntent.getComponent().getClassName());
        BottomPayActivity sheet = Robolectric.buildActivity(BottomPayActivity.class, payIntent).setup().get();
        ListView ways = sheet.findViewById(R.id.lv_pay_way);
        // More than one pay way must be loaded, so the WeChat test can pick a way other than the
        // balance.
        waitFor(() -> ways.getCount() > 1);
        return sheet;
    }

    private JsonObject onlyOrder() {
        // Only the order placed by these tests has an infoId; Gson's get returns null for a
        // missing member, so the seeded orders are filtered out. get(0) fails when no such order
        // exists.
        return server.store().list("orders", r -> r.get("infoId") != null).get(0);
    }

    @Test
    public void anOrderPaidFromTheBalanceIsPaidOnTheServer() {
        OrderServiceDetailActivity activity = open();
        // The phone-call option is not offered now.
        assertFalse(((ListView) activity.findViewById(R.id.listView)).getAdapter().isEnabled(1));
        BottomPayActivity sheet = confirmAndOpenPaySheet(activity, 0);
        // The order already exists and is unpaid before paying, so confirming is what creates it
        // on the server.
        assertEquals("0", onlyOrder().get("balanceStatus").getAsString());

        sheet.findViewById(R.id.btn_pay).performClick();
        waitFor(sheet::isFinishing);
        assertEquals("1", onlyOrder().get("balanceStatus").getAsString());
        // Paying from the balance takes it from the 200.00 that the WeChat test shows untouched
        // down to 175.00.
        assertEquals("175.00", server.store().patient().get("balance").getAsString());
        ShadowActivity sheetShadow = shadowOf(sheet);
        assertEquals(Activity.RESULT_OK, sheetShadow.getResultCode());

        // The sheet's result goes back with the sheet's own intent, which is the intent the detail
        // screen started it with.
        shadowOf(activity).receiveResult(sheet.getIntent(), sheetShadow.getResultCode(), sheetShadow.getResultIntent());
        // After a successful payment the detail screen must close with RESULT_OK and the new
        // order's id for its caller.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(onlyOrder().get("orderId").getAsString(), shadowOf(activity).getResultIntent().getStringExtra("orderId"));
    }

    @Test
    public void anOutsideChannelAnswersUnpaidAndTheOrderStaysUnpaid() {
        BottomPayActivity sheet = confirmAndOpenPaySheet(open(), 0);
        ListView ways = sheet.findViewById(R.id.lv_pay_way);
        // The WeChat Pay row is found by its text, so the check does not depend on the position of
        // that pay way.
        shadowOf(ways).performItemClick(shadowOf(ways).findIndexOfItemContainingText("WeChat Pay"));
        sheet.findViewById(R.id.btn_pay).performClick();
        // The outside channel reports unpaid, so the sheet must stay open with the unpaid toast,
        // the order must stay at "0" and the balance at 200.00.
        waitFor(() -> sheet.getString(R.string.bottom_pay_unpaid).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(sheet.isFinishing());
        assertEquals("0", onlyOrder().get("balanceStatus").getAsString());
        assertEquals("200.00", server.store().patient().get("balance").getAsString());
    }

    @Test
    public void aFreeOptionIsOrderedWithoutPaying() {
        OrderServiceDetailActivity activity = open();
        shadowOf((ListView) activity.findViewById(R.id.listView)).performItemClick(2);
        activity.findViewById(R.id.btn_confirm).performClick();
        waitFor(activity::isFinishing);
        // A free option must not start the pay sheet; the order is marked paid at once and the
        // screen closes with its id.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("1", onlyOrder().get("balanceStatus").getAsString());
        assertEquals(onlyOrder().get("orderId").getAsString(), shadowOf(activity).getResultIntent().getStringExtra("orderId"));
    }

    @Test
    public void anOptionNoLongerOfferedClosesWithoutAnOrder() {
        OrderServiceDetailActivity activity = open();
        JsonObject withdrawn = new JsonObject();
        withdrawn.addProperty("isAvail", "0");
        // The service is withdrawn on the server after its options were shown, so availability has
        // to be checked again when confirm is pressed.
        server.store().update("orderServices", "serviceId", "os1", withdrawn);
        activity.findViewById(R.id.btn_confirm).performClick();
        waitFor(activity::isFinishing);
        assertEquals("This service is no longer offered", ShadowToast.getTextOfLatestToast());
        // Even when no order is made, the screen closes with RESULT_OK, and no order with an
        // infoId exists afterwards.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(server.store().list("orders", r -> r.get("infoId") != null).isEmpty());
    }
}
