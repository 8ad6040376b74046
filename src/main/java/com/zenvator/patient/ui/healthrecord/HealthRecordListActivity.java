/*
 * Shows one type of health record, chosen by the recordType extra, as a paged list with
 * pull-to-refresh and load-more, and lets the user pick a record or upload a new one. loadRecords
 * does all the fetching. A refresh or an empty list asks for the first page; otherwise the id and
 * check time of the last row shown are the cursor for the next page. Reloads come from the refresh
 * layout, from a broadcast sent after an edit, and from onActivityResult after an upload. The
 * receiver is registered in initData and unregistered in onDestroy. Picking a record passes the
 * detail page's result back to this page's caller.
 */
package com.zenvator.patient.ui.healthrecord;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.zenvator.base.BaseActivity;
import com.zenvator.patient.R;
import com.zenvator.utils.PayActions;
import com.zenvator.widget.EmptyLayout;

import adapter.HealthRecordAdapter;

import http.HttpTask;

import model.PhysicalCheckRecord;

import patient.healthrecord.PhysicalCheckRequest;

import java.util.List;

/**
 * 健康档案上传单个类型时的 列表页面
 */

public class HealthRecordListActivity extends BaseActivity {

    private TextView titleView;
    private SmartRefreshLayout refreshLayout;
    private ListView listView;
    private EmptyLayout emptyLayout;
    private HealthRecordAdapter listAdapter;
    /**
     * Set once in initData from the recordType extra, and 0 if the extra is absent; only 4 and 5
     * get a title, an empty text and an upload target.
     */
    private int recordType;
    //编辑成功后会发出广播刷新列表
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast that matches the filter set in initData reloads from the first page,
            // dropping the pages already loaded.
            loadRecords(true);
        }
    };

    /**
     * The refresh flag chooses the cursor and how the callback ends the refresh layout's state. An
     * empty adapter also forces a first-page query, so a load-more with nothing loaded never reads
     * a last item.
     */
    private void loadRecords(final boolean refresh) {
        PhysicalCheckRequest request = new PhysicalCheckRequest(this);
        if (listAdapter.isEmpty() || refresh) {
            request.setQueryParams(String.valueOf(recordType), "", "");
        } else {
            // The cursor for the next page is the last row's id and check time; with 20 rows
            // loaded this is item 19.
            PhysicalCheckRecord last = listAdapter.getItem(listAdapter.getCount() - 1);
            request.setQueryParams(String.valueOf(recordType), last.getId(), last.getCheckTime());
        }
        request.setCallback(new HttpTask.ResultCallback<List<PhysicalCheckRecord>>() {
            @Override
            public void onFailure(String sysTime, String msg, int code) {
                showToast(msg);
                if (refresh) {
                    // Passing false tells the layout the operation failed; the rows already shown
                    // stay in place.
                    refreshLayout.finishRefresh(false);
                } else {
                    refreshLayout.finishLoadMore(false);
                }
            }

            @Override
            public void onSuccess(String sysTime, String msg, List<PhysicalCheckRecord> data) {
                if (refresh) {
                    // The list is cleared only on success, so a failed refresh leaves the old rows
                    // visible.
                    listAdapter.clear();
                }
                listAdapter.addAll(data);
                // Load-more is offered only once at least 20 rows are shown, e.g. a refresh that
                // returns 12 rows disables it and one that returns 20 enables it.
                refreshLayout.setEnableLoadMore(listAdapter.getCount() >= 20);
                if (refresh) {
                    refreshLayout.finishRefresh();
                } else if(data.size() < 20){
                    refreshLayout.finishLoadMoreWithNoMoreData();
                } else {
                    refreshLayout.finishLoadMore();
                }
            }
        });
        // Always passes true; the fragment version names this argument showLoading.
        request.execute(true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_health_record_list;
    }

    @Override
    protected void bindViews() {
        titleView = findViewById(R.id.complete_info_tv);
        // The title-bar text view doubles as the upload action; initData sets its text and
        // setListeners sets its click target, both by recordType.
        titleView.setVisibility(View.VISIBLE);
        refreshLayout = findViewById(R.id.refresh_layout);
        listView = findViewById(R.id.list_view);
        emptyLayout = findViewById(R.id.empty_layout);
        listView.setEmptyView(emptyLayout);
        // An empty header that cannot be selected sits above the rows;
        // adapterView.getItemAtPosition in the click listener allows for this offset, so click
        // positions must not index listAdapter directly.
        View header = new View(this);
        listView.addHeaderView(header, null, false);
    }

    @Override
    protected void initData() {
        // Uses titleView and emptyLayout, so bindViews must already have bound them.
        recordType = getIntent().getIntExtra("recordType", 0);
        if (recordType == 5) {
            titleView.setText(R.string.health_report_collection);
            initTitle(R.string.title_select_record, true);
            emptyLayout.setEmptyText(R.string.empty_health_upload);
        } else if (recordType == 4) {
            initTitle(R.string.title_check_records, true);
            titleView.setText(R.string.dispensary_record);
            emptyLayout.setEmptyText(R.string.empty_health_upload_dispensary);
        }
        // The adapter is created before the receiver is registered and before the first load,
        // because both paths call loadRecords, which reads listAdapter.
        listAdapter = new HealthRecordAdapter(this);
        listView.setAdapter(listAdapter);

        IntentFilter filter = new IntentFilter();
        filter.addAction(PayActions.ACTION_HEALTH_RECORD_UPDATE);
        registerReceiver(refreshReceiver, filter);

        loadRecords(true);
    }

    @Override
    protected void setListeners() {
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadRecords(false);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadRecords(true);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                PhysicalCheckRecord item = (PhysicalCheckRecord) adapterView.getItemAtPosition(position);
                Intent intent = new Intent(view.getContext(), HealthRecordDetailActivity.class);
                intent.putExtra("id", item.getId());
                intent.putExtra("title", getString(R.string.picture_record));
                intent.putExtra("isSelect", true);
                // These extras are forwarded after the three putExtra calls, so a caller-supplied
                // key with the same name replaces the value set here.
                if (getIntent().getExtras() != null) {
                    intent.putExtras(getIntent().getExtras());
                }
                // Request 1 returns to onActivityResult, which hands the selection on to this
                // page's caller.
                startActivityForResult(intent, 1);
            }
        });
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(recordType == 5){
                    Intent intent = new Intent(view.getContext(), UploadAllRecordActivity.class);
                    // Request 2 returns the chosen type, and onActivityResult uses it to open the
                    // editor.
                    startActivityForResult(intent, 2);
                } else if(recordType == 4){
                    Intent intent = new Intent(view.getContext(), EditHealthRecordActivity.class);
                    // The request code equals the record type, so the editor's result lands in the
                    // reload branch of onActivityResult.
                    intent.putExtra("recorderType", 4);
                    startActivityForResult(intent, 4);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch(requestCode){
                case 1:
                    // Passes the detail page's result intent back unchanged and closes this list.
                    setResult(RESULT_OK, data);
                    finish();
                    break;
                case 2:
                    // Starts the editor with the chosen type as its request code, e.g. type 3
                    // comes back as request 3 and reloads the list.
                    int type = data.getIntExtra("recorderType", 0);
                    data = new Intent(this, EditHealthRecordActivity.class);
                    data.putExtra("recorderType", type);
                    startActivityForResult(data, type);
                    break;
                case 3:
                case 4:
                case 5:
                    //所有类型的上传操作回调都放在这里
                    //刷新列表，并通知上一页面更新
                default:
                    // Cases 3 to 5 fall through to here, as does any other code: the caller is
                    // told that something changed, and the list restarts from page one.
                    setResult(RESULT_OK);
                    loadRecords(true);
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in initData; without it the receiver would outlive this
        // page.
        unregisterReceiver(refreshReceiver);
    }
}
