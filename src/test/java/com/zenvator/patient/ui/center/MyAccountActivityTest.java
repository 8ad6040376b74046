/*
 * Tests the account screens against the test server. The balance must reload after a recharge made
 * as a transfer from another account. Payment history must page twenty entries at a time after new
 * payments are created directly through PayOrderTask and TransferRequest. The service-card and
 * organisation-account lists must show the server's data, with the card list recovering through
 * its retry link after a failed first load.
 */
package com.zenvator.patient.ui.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.zenvator.patient.CenterTestCase;
import com.zenvator.patient.R;
import com.zenvator.patient.ui.center.recharge.RechargeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import model.PaymentOrder;
import paytask.PayOrderTask;
import request.TransferRequest;

public class MyAccountActivityTest extends CenterTestCase {

    @Test
    public void balanceComesFromTheServerAndReloadsAfterARecharge() {
        MyAccountActivity activity = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        waitForReply();
        TextView amount = activity.findViewById(R.id.tv_amount);
        // The balance is shown with the ¥ sign and two decimals.
        assertEquals("¥200.00", amount.getText().toString());

        activity.findViewById(R.id.btn_recharge).performClick();
        // The recharge is started for a result, so the pending request is peeked, not removed, and
        // turned into a live activity that the test can drive.
        RechargeActivity recharge = (RechargeActivity) startedActivity(shadowOf(activity).peekNextStartedActivityForResult().intent);
        waitForReply();
        ((ViewPager) recharge.findViewById(R.id.pager)).setCurrentItem(1);
        ((EditText) recharge.findViewById(R.id.et_account)).setText("13900002002");
        ((EditText) recharge.findViewById(R.id.et_password)).setText("246810");
        // The second pager page holds the account and password fields filled just above, and
        // submitting sends the transfer.
        recharge.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> shadowOf(recharge).getResultCode() == RechargeActivity.RESULT_OK);
        // Returning the recharge's result to the account screen is what makes it ask the server
        // for the balance again.
        returnResult(activity, recharge);
        // The balance goes from ¥200.00 to ¥250.00, so the recharge adds 50.
        waitFor(() -> "¥250.00".equals(amount.getText().toString()));
    }

    @Test
    public void paymentHistoryListsWhatWasJustPaidAndPagesTwentyAtATime() {
        PayOrderTask pay = new PayOrderTask(RuntimeEnvironment.getApplication());
        pay.setParams(1, "8003", "balance");
        // Pays order "8003" from the balance, which adds one payment record.
        pay.start();
        TransferRequest transfer = new TransferRequest(RuntimeEnvironment.getApplication());
        transfer.setParams("86", "13800001001", "13900002002", "246810");
        // The transfer adds a second record. Both requests run asynchronously, so the wait below
        // for 25 stored payments is what makes them finish before the history opens.
        transfer.start();
        waitFor(() -> server.store().list("payments", r -> true).size() == 25);

        PaymentHistoryActivity activity = Robolectric.buildActivity(PaymentHistoryActivity.class).setup().get();
        waitForReply();
        ListView list = activity.findViewById(R.id.lv_result);
        // The first page holds 20 of the 25 payments.
        assertEquals(20, list.getAdapter().getCount());
        // Both newest totals are joined and checked together, so the assertion does not depend on
        // which of the two comes first.
        String latest = ((PaymentOrder) list.getAdapter().getItem(0)).getTotalView() + " " + ((PaymentOrder) list.getAdapter().getItem(1)).getTotalView();
        assertTrue(latest, latest.contains("-20.00") && latest.contains("+50.00"));
        // Older payments follow, newest first, so the third row is "pay23".
        assertEquals("pay23", ((PaymentOrder) list.getAdapter().getItem(2)).getOrderId());
        // 200 − 20 + 50 = 230.00, the balance after both new payments.
        assertEquals("230.00", ((TextView) activity.findViewById(R.id.tv_account)).getText().toString());

        SmartRefreshLayout refresh = activity.findViewById(R.id.refresh_layout);
        // Requests the next page with no delay; the remaining 5 rows bring the total to 25, and
        // the last row is the oldest, "pay01".
        refresh.autoLoadMore(0);
        waitFor(() -> list.getAdapter().getCount() == 25);
        assertEquals("pay01", ((PaymentOrder) list.getAdapter().getItem(24)).getOrderId());
    }

    @Test
    public void cardsAndOrgAccountsListWhatTheServerHoldsWithRetry() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network and the server address pointed at a closed local port, the first
        // load of the card list must fail. The original network and URL are saved so they can be
        // restored.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        String serverUrl = server.baseUrl();
        config.AppConfig.getInstance().putString("ip_port", "http://127.0.0.1:1/");
        MyServiceCardActivity cards = Robolectric.buildActivity(MyServiceCardActivity.class).setup().get();
        waitForReply();
        ListView cardList = cards.findViewById(R.id.lv_my_service_card);
        // A failed load leaves the adapter empty rather than throwing.
        assertEquals(0, cardList.getAdapter().getCount());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        config.AppConfig.getInstance().putString("ip_port", serverUrl);
        // The retry link is the text shown in the empty layout, and clicking it reloads once the
        // network and address are restored.
        clickText(cards.findViewById(R.id.empty_layout), cards.getString(R.string.widget_net_broken));
        waitFor(() -> cardList.getAdapter().getCount() == 1);
        // Makes the ListView build its row views so their text can be read.
        shadowOf(cardList).populateItems();
        assertTrue(shownText(cardList).contains("Wang Fang"));

        MyOrgAccountActivity orgs = Robolectric.buildActivity(MyOrgAccountActivity.class).setup().get();
        waitForReply();
        ListView orgList = orgs.findViewById(R.id.listView);
        shadowOf(orgList).populateItems();
        String shown = shownText(orgList);
        // Each account shows its organisation, package, price and percentage, one per line. A
        // closed account shows "Closed" and "not set" for the values it lacks.
        assertTrue(shown, shown.contains("Riverside Hospital\nFamily doctor package\n¥120.00\n80%"));
        assertTrue(shown, shown.contains("Hillview Clinic\nChronic care package\nClosed\nnot set\nnot set"));
    }
}
