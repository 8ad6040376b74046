/*
 * Exercises the prescription screens against the server's prescs data. PrescInfoActivity marks an
 * expired prescription by the server's clock; otherwise its buy button opens the purchase and then
 * the order created by it. PrescOrderAddActivity prices an order by delivery method, medicine form
 * and address, and creates it. The last test edits the stored medicine price and stock, and then
 * the prescription's orderId, to send the purchase down its other outcomes.
 */
package com.zenvator.patient.ui.presc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zenvator.patient.R;
import com.zenvator.patient.ServerTestCase;
import com.zenvator.patient.ui.address.AddressListActivity;
import com.zenvator.patient.ui.order.OrderDetailActivity;
import com.zenvator.utils.JsonUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import model.Prescription;
import server.Store;

public class PrescriptionTest extends ServerTestCase {

    /**
     * Reads the stored record into a Prescription, so edits made through setMedicine or the store
     * reach every screen opened afterwards.
     */
    private Prescription presc(String prescId) {
        return JsonUtils.fromJson(server.store().find("prescs", "prescId", prescId).toString(), Prescription.class);
    }

    /**
     * Opens the detail with show_button true, so the foot panel's buy button is present, and waits
     * until the content layout is shown.
     */
    private PrescInfoActivity info(String prescId) {
        PrescInfoActivity info = Robolectric.buildActivity(PrescInfoActivity.class,
                new Intent().putExtra("presc", presc(prescId)).putExtra("show_button", true)).setup().get();
        waitFor(() -> info.findViewById(R.id.item_presc_content_layout).isShown());
        return info;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void detailShowsExpiryByTheServersTimeAndOpensTheOrderOrThePurchase() {
        PrescInfoActivity expired = info("pr2");
        waitFor(() -> shownText(expired.getWindow().getDecorView()).contains("Ibuprofen"));
        Button expiredBuy = expired.findViewById(R.id.foot_panel_buy_button);
        // pr2 is past its end time, so its buy button reads Expired and is disabled.
        assertEquals("Expired", expiredBuy.getText().toString());
        assertFalse(expiredBuy.isEnabled());

        PrescInfoActivity valid = info("pr1");
        valid.findViewById(R.id.foot_panel_buy_button).performClick();
        Intent toOrder = shadowOf(valid).getNextStartedActivity();
        assertEquals(PrescOrderAddActivity.class.getName(), toOrder.getComponent().getClassName());
        // A result with buyStatus 3 and orderId 8001 must lead straight to that order's detail.
        shadowOf(valid).receiveResult(toOrder, Activity.RESULT_OK, new Intent().putExtra("orderId", "8001").putExtra("buyStatus", 3));
        Intent toDetail = shadowOf(valid).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), toDetail.getComponent().getClassName());
        assertEquals("8001", toDetail.getStringExtra("orderId"));
        // the order was cancelled: before the end time by the server's clock it can be bought again
        shadowOf(valid).receiveResult(toDetail, Activity.RESULT_OK, new Intent().putExtra("orderStatus", "2"));
        assertEquals("Buy the medicines", text(valid, R.id.foot_panel_buy_button));
    }

    /**
     * Opens the purchase of pr1 and waits until the total shows the expected first price.
     */
    private PrescOrderAddActivity orderAdd(String total) {
        PrescOrderAddActivity add = Robolectric.buildActivity(PrescOrderAddActivity.class,
                new Intent().putExtra("presc", presc("pr1"))).setup().get();
        waitFor(() -> text(add, R.id.totalPriceText).equals(total));
        return add;
    }

    /**
     * Picks a delivery method in its dialog and waits until the price request's loading dialog
     * closes, then checks the total.
     */
    private static void delivery(PrescOrderAddActivity add, String method, String total) {
        add.findViewById(R.id.deliveryMethodView).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), method);
        // the price request's loading dialog is the latest dialog now
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(total, text(add, R.id.totalPriceText));
    }

    @Test
    public void deliveryAddressAndFormSetThePricesAndPurchaseCreatesTheOrder() {
        PrescOrderAddActivity add = orderAdd("¥50.00");
        delivery(add, "Self pickup", "¥50.00");
        // Checking the medicine form box must lower the total from 50.00 to 35.00. Switching to
        // express delivery with no address yet leaves it at 35.00.
        add.findViewById(R.id.medicineFormCheckBox).performClick();
        waitFor(() -> text(add, R.id.totalPriceText).equals("¥35.00"));
        delivery(add, "Express delivery", "¥35.00");

        add.findViewById(R.id.emptyAddressView).performClick();
        Intent toAddresses = shadowOf(add).getNextStartedActivity();
        AddressListActivity addresses = Robolectric.buildActivity(AddressListActivity.class, toAddresses).setup().get();
        ListView list = addresses.findViewById(R.id.addressList);
        waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount());
        // Choosing the first address finishes the address list. Its result adds an 8.00 express
        // fee, so the total becomes 35.00 + 8.00 = 43.00.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        waitFor(addresses::isFinishing);
        shadowOf(add).receiveResult(toAddresses, shadowOf(addresses).getResultCode(), shadowOf(addresses).getResultIntent());
        assertEquals("¥43.00", text(add, R.id.totalPriceText));
        assertEquals("¥8.00", text(add, R.id.expressPriceText));

        add.findViewById(R.id.purchaseButton).performClick();
        waitFor(add::isFinishing);
        Intent result = shadowOf(add).getResultIntent();
        // The purchase finishes with buyStatus 3. The stored order carries the 43.00 total and
        // bizType 27.
        assertEquals(3, result.getIntExtra("buyStatus", -1));
        JsonObject order = server.store().find("orders", "orderId", result.getStringExtra("orderId"));
        assertEquals("43.00", Store.str(order, "price"));
        assertEquals("27", Store.str(order, "bizType"));

        // the order's detail opens the prescription order with its medicines and prices
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class,
                new Intent().putExtra("orderId", Store.str(order, "orderId"))).setup().get();
        waitFor(() -> detail.findViewById(R.id.tv_order_presc).isShown());
        detail.findViewById(R.id.tv_order_presc).performClick();
        PrescOrderInfoActivity orderInfo = Robolectric.buildActivity(PrescOrderInfoActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        waitFor(() -> text(orderInfo, R.id.totalPriceText).equals("¥43.00"));
        waitFor(() -> shownText(orderInfo.getWindow().getDecorView()).contains("Licorice root"));
    }

    private void setMedicine(String field, String value) {
        JsonObject presc = server.store().find("prescs", "prescId", "pr1");
        presc.getAsJsonArray("medicineList").get(0).getAsJsonObject().addProperty(field, value);
        server.store().update("prescs", "prescId", "pr1", presc);
    }

    @Test
    public void changedPricesRefusalAndAnEarlierPurchaseTakeTheirPaths() {
        PrescOrderAddActivity changed = orderAdd("¥50.00");
        delivery(changed, "Self pickup", "¥50.00");
        // The stored price of the first medicine changes after the screen has priced the order.
        // The purchase must then show the new total of 59.00 and leave the screen open instead of
        // buying.
        setMedicine("price", "0.80");
        changed.findViewById(R.id.purchaseButton).performClick();
        waitFor(() -> text(changed, R.id.totalPriceText).equals("¥59.00"));
        assertFalse(changed.isFinishing());

        // With the first medicine's stock at 0, the purchase brings up a dialog saying the
        // medicines can't all be supplied. Pressing OK sets buyStatus 2.
        setMedicine("stock", "0");
        PrescOrderAddActivity refused = orderAdd("¥59.00");
        delivery(refused, "Self pickup", "¥59.00");
        refused.findViewById(R.id.purchaseButton).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing() && shownText(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(refused.getString(R.string.msg_dialog_can_not_supply_all_medicine)));
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK");
        assertEquals(2, shadowOf(refused).getResultIntent().getIntExtra("buyStatus", -1));

        // Once pr1 carries orderId 8001, a purchase must finish with buyStatus 1 and hand back
        // that existing order id.
        JsonObject bought = new JsonObject();
        bought.addProperty("orderId", "8001");
        server.store().update("prescs", "prescId", "pr1", bought);
        PrescOrderAddActivity again = orderAdd("¥59.00");
        delivery(again, "Self pickup", "¥59.00");
        again.findViewById(R.id.purchaseButton).performClick();
        waitFor(again::isFinishing);
        assertEquals(1, shadowOf(again).getResultIntent().getIntExtra("buyStatus", -1));
        assertEquals("8001", shadowOf(again).getResultIntent().getStringExtra("orderId"));
    }
}
