/*
 * Shows the patient's physical check records as a paged list, with pull-to-refresh, load-more, an
 * add button and a tap that opens a record's detail. Every fetch goes through loadRecords:
 * initData calls it once the adapter exists, the refresh layout calls it for refresh and
 * load-more, and onActivityResult calls it when a child screen returns RESULT_OK. Paging is keyed
 * on the last loaded record's id and check time, not on a page number, and a page size of 20
 * decides whether load-more stays available.
 */
package com.zenvator.patient.ui.healthrecord;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.zenvator.base.BaseActivity;
import com.zenvator.patient.R;
import com.zenvator.widget.EmptyLayout;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import adapter.HealthRecordAdapter;

import http.HttpTask;

import java.util.List;

import model.PhysicalCheckRecord;

import patient.healthrecord.PhysicalCheckRequest;

public class AddPhysicalCheckActivity extends BaseActivity {

    private Button addButton;
    private ListView listView;
    /**
     * Holds the loaded records in the order the server sent them; its last item is the cursor for
     * the next page request.
     */
    private HealthRecordAdapter adapter;
    private SmartRefreshLayout refreshLayout;

    /**
     * When refresh is true, the list is replaced from the first page and the refresh animation is
     * finished; otherwise the page after the last item is appended and the load-more animation is
     * finished. showLoading is handed straight to execute.
     */
    private void loadRecords(final boolean refresh, boolean showLoading) {

        PhysicalCheckRequest request = new PhysicalCheckRequest(this);

        // An empty adapter also starts from the first page, even on load-more, so the last-item
        // lookup below never runs on an empty list, where getCount() - 1 would be -1.
        if (adapter.isEmpty() || refresh) {
            // Empty id and time ask for the first page; the first argument is the same value that
            // the add button passes as recorderType.
            request.addParams(String.valueOf(4), "", "");
        } else {
            // For example, with 20 rows loaded, row 19's id and check time ask the server for the
            // records after it.
            PhysicalCheckRecord physicalCheckRecord = adapter.getItem(adapter.getCount() - 1);
            request.addParams(String.valueOf(4), physicalCheckRecord.getId(), physicalCheckRecord.getCheckTime());
        }

        request.setCallback(new HttpTask.ResultCallback<List<PhysicalCheckRecord>>() {
            @Override
            public void onFailure(String sysTime, String msg, int code) {
                // On failure, the rows already loaded are kept, and only the running animation is
                // stopped and marked as unsuccessful.
                showError(msg);
                if (refresh) {
                    refreshLayout.finishRefresh(false);
                } else {
                    refreshLayout.finishLoadMore(false);
                }
            }

            @Override
            public void onSuccess(String sysTime, String msg, List<PhysicalCheckRecord> checkRecordList) {
                if (refresh) {
                    // The list is cleared only once new data has arrived, so a failed refresh
                    // leaves the old rows on screen.
                    adapter.clear();
                }
                adapter.addAll(checkRecordList);
                // This checks the total row count, not the page size: a refresh that returns 12
                // records turns load-more off, while 20 or more turn it on.
                refreshLayout.setEnableLoadMore(adapter.getCount() >= 20);
                if (refresh) {
                    refreshLayout.finishRefresh();
                } else {
                    // A load-more page with fewer than 20 records marks the end of the data; for
                    // example, pages of 20, 20 and 7 show no-more-data after the third call.
                    if (checkRecordList.size() < 20) {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    } else {
                        refreshLayout.finishLoadMore();
                    }
                }
            }
        });
        request.execute(showLoading);
    }

    @Override
    protected void initData() {
        adapter = new HealthRecordAdapter(this);
        listView.setAdapter(adapter);
        // The first load starts from the first page and shows the loading indicator.
        loadRecords(true, true);
    }

    @Override
    protected void setListeners() {
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddPhysicalCheckActivity.this, EditHealthRecordActivity.class);
                intent.putExtra("recorderType", 4);
                // Both child screens use request code 0, and onActivityResult ignores the code, so
                // either one returning RESULT_OK reloads the list.
                startActivityForResult(intent, 0);
            }
        });
        // onLoadMore appends the next page and onRefresh reloads from the start. Neither shows the
        // loading indicator.
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadRecords(false, false);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadRecords(true, false);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has no header view, so position maps straight to the adapter row.
                PhysicalCheckRecord physicalCheckRecord = (PhysicalCheckRecord)parent.getItemAtPosition(position);
                Intent intent = new Intent(AddPhysicalCheckActivity.this, HealthRecordDetailActivity.class);
                intent.putExtra("id", physicalCheckRecord.getId());
                startActivityForResult(intent, 0);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads from the first page with the indicator, because the child screen may have added
        // or changed a record anywhere in the list.
        if (resultCode == RESULT_OK) {
            loadRecords(true, true);
        }
    }

    @Override
    protected void initViews() {
        initTitleBar(R.string.title_add_physical_check, true);
        addButton = findViewById(R.id.button_add);
        refreshLayout = findViewById(R.id.smart_refresh_layout);
        listView = findViewById(R.id.list_view);
        EmptyLayout emptyLayout = findViewById(R.id.empty_layout);
        emptyLayout.setEmptyText(R.string.empty_physical_check);
        // The empty layout is shown whenever the adapter has no rows, including while the first
        // request is still running.
        listView.setEmptyView(emptyLayout);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_physical_check;
    }
}
