/*
 * Drives the product purchase on an organisation's home page under Robolectric. The list shows a
 * note row and one product, tapping the product opens its detail, and the detail's pay button
 * starts PayActivity. The static pay helper plays PayActivity's part by feeding a chosen payment
 * back as an activity result, so each test can change the shared server store first and then watch
 * how the detail reacts. A detail must be open, through openDetail, before pay is called, because
 * pay reads the activity that this detail starts.
 */
package com.zenvator.patient.ui.org.buyproduct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.zenvator.patient.R;
import com.zenvator.patient.ui.org.OrgTestCase;
import com.zenvator.patient.ui.pay.PayActivity;
import com.zenvator.utils.JsonUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import model.PayTypeBean;

public class ProductListActivityTest extends OrgTestCase {

    /** Pays through the patient's account in PayActivity, as it hands the channel back. */
    private static void pay(ProductDetailActivity detail) {
        // The click must come first: getNextStartedActivity only has an intent once the detail has
        // launched PayActivity, and it takes that intent off the queue, so every pay call needs
        // its own click.
        detail.findViewById(R.id.btn_pay).performClick();
        Intent pay = shadowOf(detail).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(23, pay.getIntExtra("bizType", 0));
        assertEquals("pr1", pay.getStringExtra("serviceObjId"));
        PayTypeBean account = JsonUtils.fromJson("{\"payType\":\"2\",\"priceOrCount\":\"399.00\",\"payId\":\"acc-p1001\"}", PayTypeBean.class);
        // Replying on the same intent PayActivity was started with lets the detail match the
        // result to its request; the bean carries the 399.00 price and the acc-p1001 pay id the
        // order is placed with.
        shadowOf(detail).receiveResult(pay, Activity.RESULT_OK,
                new Intent().putExtra("payListTypeBean", account).putExtra("payTip", "Paid from your account"));
    }

    private ProductDetailActivity openDetail(ProductListActivity products) {
        ListView list = products.findViewById(R.id.lv_list);
        waitFor(() -> list.getCount() == 2); // the note and the product
        clickText(list, "Yearly health check");
        ProductDetailActivity detail = openNext(products, ProductDetailActivity.class);
        // Waiting for the pay button means the product has loaded before anyone clicks it; a
        // bought product hides the button, as the first test shows.
        waitFor(() -> detail.findViewById(R.id.btn_pay).getVisibility() == View.VISIBLE);
        return detail;
    }

    @Test
    public void productIsBoughtOnceThroughPayActivity() {
        ProductListActivity products = openFromHomePage("o1", "Health products", ProductListActivity.class);
        ListView list = products.findViewById(R.id.lv_list);
        waitFor(() -> list.getCount() == 2);
        assertTrue(shownText(list).contains("Packages are valid from the day of purchase"));
        // Before buying, no row carries the Bought mark; the same text is awaited at the end, once
        // the list has reloaded.
        assertFalse(shownText(list).contains("Bought"));

        ProductDetailActivity detail = openDetail(products);
        JsonObject balance = new JsonObject();
        balance.addProperty("balance", "500.00");
        // Raising the balance to 500.00 lets the 399.00 charge pass: 500.00 − 399.00 leaves the
        // 101.00 asserted below.
        server.store().update("patients", "userId", "p1001", balance);
        pay(detail);
        waitFor(() -> detail.findViewById(R.id.btn_pay).getVisibility() == View.GONE);
        assertEquals("Paid from your account", ShadowToast.getTextOfLatestToast());
        // Exactly one purchase row for pr1 shows the order was placed once.
        assertEquals(1, server.store().list("productPurchases", r -> r.get("packageId").getAsString().equals("pr1")).size());
        assertEquals("101.00", server.store().find("patients", "userId", "p1001").get("balance").getAsString());

        // Finishing the detail and handing its result to the list is what makes the list reload
        // and mark the product Bought.
        detail.finish();
        returnResult(detail, products);
        waitFor(() -> shownText(list).contains("Bought"));
    }

    @Test
    public void purchaseResultCodes() {
        ProductListActivity products = openFromHomePage("o1", "Health products", ProductListActivity.class);
        ProductDetailActivity detail = openDetail(products);

        // Refused with a message (not enough money): the screen stays and can pay again.
        pay(detail);
        waitFor(() -> "Not enough money in your account".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_pay).getVisibility());
        // The refusal leaves the pay button and the screen in place, so the same detail can call
        // pay again below.
        assertFalse(detail.isFinishing());

        // 2002 (bought meanwhile, e.g. on another phone): the screen closes.
        JsonObject bought = new JsonObject();
        bought.addProperty("packageId", "pr1");
        bought.addProperty("userId", "p1001");
        // A purchase row for pr1 and p1001 put straight into the store makes the server treat the
        // package as already bought.
        server.store().add("productPurchases", "purchaseId", bought);
        pay(detail);
        waitFor(detail::isFinishing);
        assertEquals("You have already bought this package", ShadowToast.getTextOfLatestToast());
        // Still one row: the refused payment added none.
        assertEquals(1, server.store().list("productPurchases", r -> r.get("packageId").getAsString().equals("pr1")).size());

        // A product no longer offered: its detail reports OK, so the list reloads, and closes.
        server.store().remove("products", "packageId", "pr1");
        // Reopening the detail with its old intent after pr1 is removed goes through loading, not
        // paying.
        ProductDetailActivity gone = open(ProductDetailActivity.class, detail.getIntent());
        waitFor(gone::isFinishing);
        // RESULT_OK is the code that makes the list reload.
        assertEquals(Activity.RESULT_OK, shadowOf(gone).getResultCode());
    }
}
