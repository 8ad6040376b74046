/*
 * Tests OrderListActivity for the all-orders list and the unpaid list. The open helper passes a
 * status extra (null, "" or "0"), builds the screen and waits for an exact row count. The server
 * seed holds three orders, newest first with 8003 at the top and 8003 unpaid. Adding 22 more gives
 * 25 orders in all: one page of 20, then 5 more after load-more. Results from the detail screen
 * are fed back with receiveResult. A paid order must leave the unpaid list, and a cancelled one
 * must stay in the all-orders list with its new status.
 */
package com.zenvator.patient.ui.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.zenvator.patient.R;
import com.zenvator.patient.ServerTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import model.OrderBean;

/** The order lists by status, their paging and the rows' way to the order detail and back. */
public class OrderListActivityTest extends ServerTestCase {

    private OrderListActivity open(String status, int rows) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderListActivity.class);
        intent.putExtra("status", status);
        OrderListActivity activity = Robolectric.buildActivity(OrderListActivity.class, intent).setup().visible().get();
        ListView list = activity.findViewById(R.id.listView);
        // The list loads asynchronously, so the helper polls until the count equals the expected
        // number exactly; a wrong page size would time out here.
        waitFor(() -> list.getCount() == rows);
        return activity;
    }

    private static OrderBean row(OrderListActivity activity, int position) {
        // getItemAtPosition returns the adapter's OrderBean, so the checks read the data behind
        // the row, not its text.
        return (OrderBean) ((ListView) activity.findViewById(R.id.listView)).getItemAtPosition(position);
    }

    @Test
    public void allOrdersPageTwentyAtATime() {
        // 22 new orders plus the 3 seeded ones make 25, so one load-more has exactly 5 left to
        // fetch.
        for (int i = 0; i < 22; i++) {
            JsonObject order = new JsonObject();
            order.addProperty("userId", "p1001");
            order.addProperty("bizType", "20");
            order.addProperty("payName", "Report reading " + i);
            order.addProperty("price", "20.00");
            order.addProperty("balanceStatus", "1");
            server.store().add("orders", "orderId", order);
        }
        OrderListActivity activity = open(null, 20);
        SmartRefreshLayout refresh = activity.findViewById(R.id.refreshLayout);
        // autoLoadMore returns true only when the layout starts loading more; in the unpaid test
        // it must return false because that list has load-more turned off.
        assertTrue(refresh.autoLoadMore());
        ListView list = activity.findViewById(R.id.listView);
        waitFor(() -> list.getCount() == 25);
        // Newest first: the seed's oldest order comes last.
        assertEquals("8001", row(activity, 24).getOrderId());
    }

    @Test
    public void theUnpaidListHasNoLoadMoreAndItsPayButtonOpensTheDetailToPay() {
        OrderListActivity activity = open("0", 1);
        assertEquals("8003", row(activity, 0).getOrderId());
        assertFalse(((SmartRefreshLayout) activity.findViewById(R.id.refreshLayout)).autoLoadMore());

        // findViewById returns the first tv_paybtn in the view tree, which is the button of row 0,
        // the only row here.
        activity.findViewById(R.id.tv_paybtn).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("8003", detail.getStringExtra("orderId"));
        assertEquals("0", detail.getStringExtra("orderStatus"));
        // A row's pay button must set isPay, so the detail screen goes straight to paying.
        assertTrue(detail.getBooleanExtra("isPay", false));

        // Paid in the detail: the order leaves the unpaid list.
        shadowOf(activity).receiveResult(detail, Activity.RESULT_OK, new Intent()
                .putExtra("orderId", "8003").putExtra("orderStatus", "1").putExtra("orderStatusName", "Paid"));
        // The count is checked at once, without waiting, so the list must drop the paid order
        // locally from the returned extras and not reload.
        assertEquals(0, ((ListView) activity.findViewById(R.id.listView)).getCount());
    }

    @Test
    public void aRowOfAllOrdersShowsTheStatusTheDetailReturns() {
        OrderListActivity activity = open("", 3);
        // The first llyt_root belongs to row 0, which is order 8003 because the list is newest
        // first.
        activity.findViewById(R.id.llyt_root).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals("8003", detail.getStringExtra("orderId"));
        assertFalse(detail.hasExtra("isPay"));

        shadowOf(activity).receiveResult(detail, Activity.RESULT_OK, new Intent()
                .putExtra("orderId", "8003").putExtra("orderStatus", "2").putExtra("orderStatusName", "Cancelled"));
        // In the all-orders list the row stays and only its balanceStatus takes the returned "2",
        // with no reload needed.
        assertEquals(3, ((ListView) activity.findViewById(R.id.listView)).getCount());
        assertEquals("2", row(activity, 0).getBalanceStatus());
    }
}
