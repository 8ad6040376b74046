/*
 * Shows paged doctor search results for the keyword and org id in the starting intent, and opens
 * the tapped doctor's detail screen. loadDoctors works out the page number from the adapter's row
 * count and appends each page. That count is the paging state shared by the first load, load-more
 * and the VIP push receiver. The receiver is registered in initData and removed in onDestroy.
 * initData needs listView to be bound by initView first.
 */
package com.zenvator.patient.ui.search;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.zenvator.base.BaseActivity;
import com.zenvator.patient.R;
import com.zenvator.patient.ui.consult.DoctorInfoActivity;
import com.zenvator.widget.EmptyLayout;

import adapter.PatientAdapter;

import http.HttpTask;

import task.SearchDoctorTask;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import java.util.List;

import model.DoctorBean;

/**
 * 搜索结果-医生
 */
public class SearchDoctorActivity extends BaseActivity {

    /**
     * Pull-to-refresh is turned off in initView, so this layout only drives load-more.
     */
    private SmartRefreshLayout refreshLayout;
    private ListView listView;

    private PatientAdapter adapter;

    private String keyword;
    private String orgId;
    /**
     * orgName is not sent with the search; it is only passed along to the detail screen.
     */
    private String orgName;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_listview_content;
    }

    /**
     * Page = count / 20 + 1, so 40 rows held asks for page 3. Rows are only appended here, so a
     * reload from scratch needs the caller to clear the adapter first, as the push receiver does.
     */
    private void loadDoctors(boolean showLoading) {
        SearchDoctorTask task = new SearchDoctorTask(this);
        task.setParams(adapter.getCount() / 20 + 1, this.keyword, this.orgId);
        task.execute(new HttpTask.ResultCallback<List<DoctorBean>>() {
            @Override
            public void onFailure(String sysTime, String message, int errorCode) {
                showToast(message);
                // On failure the rows shown stay, and the footer ends as failed without setting
                // no-more-data, so load-more can try the same page again.
                refreshLayout.finishLoadMore(false);
            }

            @Override
            public void onSuccess(String sysTime, String message, List<DoctorBean> data) {
                adapter.addAll(data);
                // Load-more is enabled only once 20 or more rows are held; a first page of 7
                // doctors leaves it off.
                refreshLayout.setEnableLoadMore(adapter.getCount() >= 20);
                // Fewer than 20 rows in the page means the end has been reached.
                if (data.size() < 20) {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                } else {
                    refreshLayout.finishLoadMore();
                }
            }
        });
        task.setShowLoading(showLoading);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        setTitle(R.string.doctor, true);
        this.keyword = intent.getStringExtra("key");
        this.orgId = intent.getStringExtra("orgId");
        this.orgName = intent.getStringExtra("orgName");
        adapter = new PatientAdapter(this);
        listView.setAdapter(adapter);
        // 注册VIP推送广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zenvator.patient.push.vip");
        // The receiver field is created when the activity is constructed, so it already exists
        // here. Each VIP push broadcast then reloads the list with the loading indicator shown.
        // The receiver is unregistered in onDestroy.
        registerReceiver(refreshReceiver, intentFilter);

        loadDoctors(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in initData. Android throws on unregisterReceiver for a
        // receiver that is not registered, so the two calls must stay matched.
        unregisterReceiver(refreshReceiver);
    }

    @Override
    protected void setListeners() {
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadDoctors(false);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DoctorBean item = (DoctorBean) parent.getItemAtPosition(position);
                Intent intent = new Intent(view.getContext(), DoctorInfoActivity.class);
                // The search's org id is written onto the bean before it goes into the intent, so
                // the detail screen gets it inside doctor_bean rather than as a separate extra.
                item.setOrgId(orgId);
                intent.putExtra("doctor_bean", item);
                intent.putExtra("orgName", orgName);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initView() {
        refreshLayout = findViewById(R.id.smartrefreshlayout);
        refreshLayout.setEnableRefresh(false);
        listView = findViewById(R.id.listview);
        EmptyLayout emptyLayout = findViewById(R.id.layout_empty);
        emptyLayout.setEmptyText(R.string.doctor_load_null);
        listView.setEmptyView(emptyLayout);
    }

    // 推送广播接收者
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Uses the same paging path as load-more, where the page requested follows the item
            // count. The rows held (and the end of paging) are dropped first, so page 1 comes
            // again in their place instead of the page shown being added twice.
            adapter.clear();
            refreshLayout.setNoMoreData(false);
            loadDoctors(true);
        }
    };
}
