/*
 * Loads the whole consultation advice list in one request and opens the detail screen for a tapped
 * row, passing it the full ConsultAdvice. loadData runs once on start and again whenever the empty
 * layout's network-error view is clicked, and each success replaces the adapter's contents.
 */
package com.zenvator.patient.ui.healthrecord;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenvator.base.BaseActivity;
import com.zenvator.patient.R;
import com.zenvator.widget.EmptyLayout;

import adapter.PrescriptionAdapter;

import http.HttpTask;

import java.util.List;

import model.ConsultAdvice;

import patient.healthrecord.ConsultAdviceListRequest;

/**
 * 会诊意见列表
 */
public class ConsultAdviceListActivity extends BaseActivity {

    private ListView listView;
    private EmptyLayout emptyLayout;
    private PrescriptionAdapter adapter;

    private void loadData() {
        HttpTask<List<ConsultAdvice>> request = new ConsultAdviceListRequest(this);
        request.setCallback(new HttpTask.ResultCallback<List<ConsultAdvice>>() {
            @Override
            public void onFailure(String sysTime, String msg, int code) {
                showError(msg);
            }

            @Override
            public void onSuccess(String sysTime, String msg, List<ConsultAdvice> result) {
                // Clearing before adding makes a retry replace the list rather than append to it.
                adapter.clear();
                adapter.addAll(result);
            }
        });
        request.setOnPostRequestListener(new HttpTask.PostRequestListener() {
            @Override
            public void onPostRequest() {
                // Runs after both success and failure, so the empty layout redraws to match the
                // new state.
                emptyLayout.invalidate();
            }
        });
        request.execute(true);
    }

    @Override
    protected void initData() {
        adapter = new PrescriptionAdapter(ConsultAdviceListActivity.this);
        listView.setAdapter(adapter);
        loadData();
    }

    @Override
    protected void setListeners() {
        emptyLayout.setOnNetBrokenClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(view.getContext(), ConsultAdviceDetailActivity.class);
                // getItemAtPosition takes the header into account, so position can be passed as
                // is; the header cannot be selected, so position 0 never reaches this listener.
                intent.putExtra("consultAdviceBean", (ConsultAdvice) parent.getItemAtPosition(position));
                // No result is awaited, so a rating given on the detail screen does not reload
                // this list.
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initViews() {
        initTitleBar(R.string.title_consult_list, true);
        listView = findViewById(R.id.list_view);
        emptyLayout = findViewById(R.id.empty_layout);
        emptyLayout.setEmptyText(R.string.empty_consult_list);
        listView.setEmptyView(emptyLayout);
        // An empty, non-selectable header view is added above the first row.
        View headerView = new View(this);
        listView.addHeaderView(headerView, null, false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_consult_list;
    }

}
