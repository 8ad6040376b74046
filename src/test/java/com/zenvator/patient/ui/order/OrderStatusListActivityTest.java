/*
 * Opens the status history of order 8002 and checks that the screen lists the three states the
 * server holds for it, from "Order placed" at the top to "Service done" at the bottom.
 */
package com.zenvator.patient.ui.order;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.zenvator.patient.R;
import com.zenvator.patient.ServerTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import bean.TieredMedicalStateBean;

public class OrderStatusListActivityTest extends ServerTestCase {

    @Test
    public void listsTheStateHistoryTheServerHolds() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderStatusListActivity.class);
        intent.putExtra("orderId", "8002");
        OrderStatusListActivity activity = Robolectric.buildActivity(OrderStatusListActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.listView);
        // The history loads asynchronously, so the test waits until exactly three rows are listed
        // before it reads the first and last.
        waitFor(() -> list.getCount() == 3);
        assertEquals("Order placed", ((TieredMedicalStateBean) list.getItemAtPosition(0)).getStatusName());
        assertEquals("Service done", ((TieredMedicalStateBean) list.getItemAtPosition(2)).getStatusName());
    }
}
