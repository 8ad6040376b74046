/*
 * Drives the recharge screen under Robolectric against the test server of ServerTestCase and
 * checks three things for each pay type: the toast it ends with, the recharge order in the
 * server's store, and the patient's balance. open builds the screen and waits for its pay types to
 * load. recharge enters an amount, picks a pay type by list position and submits. The pay stubs
 * AlipayApi and UnionPayActivity keep a static answer that a test sets, and the @After method
 * clears it. Screens that a payment starts for a result are built by hand, and their results are
 * passed back through receiveResult.
 */
package com.zenvator.patient.ui.center.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.zenvator.patient.R;
import com.zenvator.patient.ServerTestCase;
import com.zenvator.utils.PayUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import paysdk.AlipayApi;
import paysdk.UnionPayActivity;

public class RechargeActivityTest extends ServerTestCase {

    /**
     * Both pay stubs keep their answer in static state, so it would outlive the test that set it.
     * Setting both to null after every test means each test starts with no answer unless it sets
     * one.
     */
    @After
    public void unpaidAgain() {
        AlipayApi.setAnswer(null);
        UnionPayActivity.setAnswer(null);
    }

    /**
     * Returns the screen only after its pay-type list holds four rows. The tests below use
     * position 0 for WeChat, 1 for UnionPay, 2 for Alipay and 3 for the CMB page.
     */
    private RechargeActivity open() {
        RechargeActivity activity = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        ListView payTypes = activity.findViewById(R.id.lv_pay_type);
        // The pay types arrive after setup, so a performItemClick issued before the count reaches
        // 4 would have no row to select.
        waitFor(() -> payTypes.getCount() == 4);
        return activity;
    }

    /** Recharges 30 through the listed pay type at the position; waits until the server has the order. */
    private RechargeActivity recharge(int payTypePosition) {
        // The position is an adapter position in lv_pay_type, so it depends on the order in which
        // the server lists the pay types.
        RechargeActivity activity = open();
        ((EditText) activity.findViewById(R.id.et_amount)).setText("30");
        ((ListView) activity.findViewById(R.id.lv_pay_type)).performItemClick(null, payTypePosition, 0);
        activity.findViewById(R.id.btn_submit).performClick();
        // The submit must have shown a dialog, since getLatestDialog is dereferenced here. Once
        // that dialog closes, the order is assumed to be in the store when the callers read it.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return activity;
    }

    private String balance() {
        // Reads the balance from the server's stored patient, not from the screen, so the
        // assertions check what the server recorded.
        return server.store().patient().get("balance").getAsString();
    }

    @Test
    public void unpaidWechatRechargeStaysPendingAndLeavesTheBalance() {
        // No answer is set for this pay type, and the run ends with the cancelled toast. The one
        // stored order keeps the asserted amount, channel and status, and the balance stays at its
        // starting 200.00.
        recharge(0);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Recharge cancelled", ShadowToast.getTextOfLatestToast());
        // The filter r -> true returns every recharge, and get(0) relies on this test's order
        // being the first one in the list.
        List<JsonObject> orders = server.store().list("recharges", r -> true);
        assertEquals("30.00", orders.get(0).get("amount").getAsString());
        assertEquals("105", orders.get(0).get("channel").getAsString());
        assertEquals("0", orders.get(0).get("status").getAsString());
        assertEquals("200.00", balance());
    }

    @Test
    public void alipayResultCodesDecideTheShownStatus() {
        // Each pair is an Alipay answer and the toast text it must produce. The answer is also
        // passed as the assertion message, so a failure names its case.
        String[][] cases = {{"resultStatus={6001}", "Recharge cancelled"}, {"resultStatus={4000}", "This way to pay is not supported yet"},
                {"resultStatus={9000}", "Recharge paid"}, {"resultStatus={8000}", "Recharge not paid"}};
        for (String[] c : cases) {
            // Stopping and starting the server before each case means every pass runs against a
            // newly started server instead of adding to the orders of earlier passes.
            server.stop();
            startServer();
            // The wait below only checks that some toast exists, so without this reset it would
            // pass at once on the previous case's toast.
            ShadowToast.reset();
            AlipayApi.setAnswer(c[0]);
            recharge(2);
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void unionPayScreenAnswersCancelledUnlessPaid() {
        // The UnionPay position starts UnionPayActivity for a result. The test plays both sides:
        // it builds that screen from the same intent and hands the screen's result back to the
        // recharge screen.
        ShadowActivity recharge = shadowOf(recharge(1));
        ShadowActivity.IntentForResult started = recharge.getNextStartedActivityForResult();
        assertEquals(PayUtil.REQUEST_UNIONPAY, started.requestCode);
        // The "tn" extra ends with the stored order's orderId, which ties the UnionPay screen to
        // the order this test just created.
        assertTrue(started.intent.getStringExtra("tn").endsWith(server.store().list("recharges", r -> true).get(0).get("orderId").getAsString()));
        Activity union = Robolectric.buildActivity(UnionPayActivity.class, started.intent).setup().get();
        ShadowActivity unionShadow = shadowOf(union);
        // No UnionPay answer is set, so whatever code and intent the stub screen finishes with
        // must lead to the cancelled toast.
        recharge.receiveResult(started.intent, unionShadow.getResultCode(), unionShadow.getResultIntent());
        assertEquals("Recharge cancelled", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @SuppressWarnings("deprecation")
    public void cmbPageResultsRouteBackToTheRecharge() {
        // Position 3 starts CMBPayActivity for a result, and its "url" extra contains
        // PrePayEUserP.
        ShadowActivity recharge = shadowOf(recharge(3));
        ShadowActivity.IntentForResult started = recharge.getNextStartedActivityForResult();
        assertEquals(CMBPayActivity.class.getName(), started.intent.getComponent().getClassName());
        assertTrue(started.intent.getStringExtra("url").contains("PrePayEUserP"));

        ActivityController<CMBPayActivity> controller = Robolectric.buildActivity(CMBPayActivity.class, started.intent).setup();
        CMBPayActivity page = controller.get();
        WebView webView = page.findViewById(R.id.webview);
        // The page's web view must load exactly the URL it was given in the intent.
        assertEquals(started.intent.getStringExtra("url"), shadowOf(webView).getLastLoadedUrl());
        // A bank page link goes to the page; the close link of the pre-pay page stays too.
        assertTrue(!tapLink(webView, "https://netpay.cmb.example/next?PrePayEUserP&closeNetPayPage"));
        // Before the close link is tapped, the page is fed a load of the resource ending in
        // MB_EUserP_PayOK.gif. The paid toast further down follows from that load.
        shadowOf(webView).getWebViewClient().onLoadResource(webView, "https://netpay.cmb.example/MB_EUserP_PayOK.gif");
        // tapLink returns true here, so the page handles the close link itself and finishes
        // instead of loading it.
        assertTrue(tapLink(webView, "https://netpay.cmb.example/closeNetPayPage"));
        assertTrue(page.isFinishing());
        // Hands the finished page's own result code and intent back to the recharge screen, as the
        // system would when that screen returns.
        recharge.receiveResult(started.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        assertEquals("Recharge paid", ShadowToast.getTextOfLatestToast());

        // Closed without the paid marker: cancelled.
        recharge.receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Recharge cancelled", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void transferMovesTheOtherAccountsBalance() {
        // Page 1 of the pager is the transfer form. A wrong password must leave the balance at
        // 200.00, and the right one must add 50.00 from the other account, so 200.00 + 50.00 =
        // 250.00.
        RechargeActivity activity = open();
        ((androidx.viewpager.widget.ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        ((EditText) activity.findViewById(R.id.et_account)).setText("13900002002");
        ((EditText) activity.findViewById(R.id.et_password)).setText("wrong");
        activity.findViewById(R.id.btn_submit).performClick();
        // This test never resets ShadowToast, so it waits for this exact text instead of for any
        // toast.
        waitFor(() -> "Wrong account or password".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("200.00", balance());

        ((EditText) activity.findViewById(R.id.et_password)).setText("246810");
        activity.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The transfer result appears in an alert dialog rather than a toast, so the test reads
        // the dialog's decor view.
        assertTrue(shownText(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).contains("50.00 moved to your account"));
        assertEquals("250.00", balance());
    }
}
