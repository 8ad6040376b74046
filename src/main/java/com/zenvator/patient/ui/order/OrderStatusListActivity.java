/*
 * Fetches the status entries for the order given in the "orderId" extra and shows them through
 * TieredMedicalStateAdapter. initData creates the adapter and then runs OrderStatusTask. On
 * success the list contents are replaced, and on failure only the error message is shown. No
 * listeners are attached.
 */
package com.zenvator.patient.ui.order;

import android.content.Intent;
import android.widget.ListView;

import bean.TieredMedicalStateBean;

import com.zenvator.base.BaseActivity;
import com.zenvator.patient.R;

import http.HttpTask;

import java.util.List;

import adapters.TieredMedicalStateAdapter;

import ordertask.OrderStatusTask;

public class OrderStatusListActivity extends BaseActivity {
    private TieredMedicalStateAdapter adapter;
    private ListView listView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_status_list;
    }

    @Override
    protected void initViews() {
        setTitle(R.string.order_status_title, true);
        listView = findViewById(R.id.listView);
    }

    @Override
    protected void initData() {
        adapter = new TieredMedicalStateAdapter(this);
        listView.setAdapter(adapter);

        OrderStatusTask orderStatusTask = new OrderStatusTask(this);
        Intent intent = getIntent();
        orderStatusTask.setParams(intent.getStringExtra("orderId"));
        orderStatusTask.setCallback(new HttpTask.ResultCallback<List<TieredMedicalStateBean>>() {
            @Override
            public void onSuccess(String sysTime, String msg, List<TieredMedicalStateBean> data) {
                // Clearing first means a response always replaces the entries shown, rather than
                // adding to them.
                adapter.clear();
                adapter.addAll(data);
            }

            @Override
            public void onFailure(String sysTime, String msg, int code) {
                showError(msg);
            }
        });
        orderStatusTask.execute(true);
    }

    @Override
    protected void setListeners() {

    }
}
