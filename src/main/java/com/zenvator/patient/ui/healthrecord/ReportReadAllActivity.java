/*
 * Lists physical check reports in pages inside a pull-to-refresh layout. loadReports either starts
 * over with an empty optTime or continues from the optTime of the last loaded record. Its callback
 * then appends the page and ends the refresh or load-more state. Tapping a report opens its detail
 * screen with isEdit false, and a RESULT_OK return reloads from the start.
 */
package com.zenvator.patient.ui.healthrecord;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;

import http.HttpTask;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.zenvator.base.BaseActivity;
import com.zenvator.patient.R;
import com.zenvator.widget.EmptyLayout;

import adapter.HealthRecordAdapter;

import java.util.List;

import model.PhysicalCheckRecord;

import request.ReportRequest;

public class ReportReadAllActivity extends BaseActivity {

    private HealthRecordAdapter reportAdapter;
    private ListView listView;
    private SmartRefreshLayout refreshLayout;

    /**
     * refresh true clears the adapter on success and false appends; a page is treated as full at
     * 20 records, and a shorter page ends paging.
     */
    private void loadReports(final boolean refresh) {
        ReportRequest request = new ReportRequest(this);
        // Paging continues from the last loaded record's time
        if (reportAdapter.isEmpty() || refresh) {
            request.setOptTime("");
        } else {
            PhysicalCheckRecord record = reportAdapter.getItem(reportAdapter.getCount() - 1);
            request.setOptTime(record.getOptTime());
        }
        request.setCallback(new HttpTask.ResultCallback<List<PhysicalCheckRecord>>() {

            @Override
            public void onFail(String sysTime, String msg, int code) {
                showError(msg);
                // Ends whichever indicator started this load, marking it as failed.
                if (refresh) {
                    refreshLayout.finishRefresh(false);
                } else {
                    refreshLayout.finishLoadMore(false);
                }
            }

            @Override
            public void onSuccess(String sysTime, String msg, List<PhysicalCheckRecord> physicalCheckRecordList) {
                if (refresh) {
                    reportAdapter.clear();
                }
                reportAdapter.addAll(physicalCheckRecordList);
                // For example, a refresh returning 12 records leaves 12 in the adapter, so
                // load-more is disabled; 20 or more enables it.
                refreshLayout.setEnableLoadMore(reportAdapter.getCount() >= 20);
                if (refresh) {
                    refreshLayout.finishRefresh();
                } else {
                    // A load-more page of 7 records marks that no more data is left; a page of 20
                    // or more allows another load.
                    if (physicalCheckRecordList.size() < 20) {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    } else {
                        refreshLayout.finishLoadMore();
                    }
                }
            }
        });
        request.execute(true);
    }

    @Override
    protected void initData() {
        reportAdapter = new HealthRecordAdapter(this);
        listView.setAdapter(reportAdapter);
        loadReports(true);
    }

    @Override
    protected void initListeners() {
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadReports(false);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadReports(true);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads through parent rather than reportAdapter because the header view shifts
                // list positions by one; the header is not selectable, so it never reaches this
                // handler.
                PhysicalCheckRecord record = (PhysicalCheckRecord) parent.getItemAtPosition(position);
                Intent intent = new Intent(ReportReadAllActivity.this, HealthRecordDetailActivity.class);
                intent.putExtra("title", record.getFileName());
                intent.putExtra("id", record.getId());
                intent.putExtra("isEdit", false);
                startActivityForResult(intent, 0);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A detail screen returning RESULT_OK triggers a full reload from the first page.
        if (resultCode == RESULT_OK) {
            loadReports(true);
        }
    }

    @Override
    protected void initViews() {
        initTitleBar(R.string.report_read, true);
        refreshLayout = findViewById(R.id.refresh_layout);
        listView = findViewById(R.id.list_view);
        EmptyLayout emptyLayout = findViewById(R.id.empty_layout);
        emptyLayout.setEmptyText(R.string.empty_report_list);
        listView.setEmptyView(emptyLayout);
        // An empty, non-selectable header; it makes click positions one higher than adapter
        // indexes.
        View headView = new View(this);
        listView.addHeaderView(headView, null, false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_report_read_all;
    }
}
