/*
 * Lists doctors related to one disease name within the org passed in, and opens a doctor's detail
 * screen on tap. loadIcdDoctors serves the first load, load-more, refresh and the VIP push
 * receiver. A refresh asks for page 1 and replaces the rows only once the new page arrives, while
 * load-more appends the page that follows the rows held. The receiver is registered in initData
 * and removed in onDestroy. The disease name from the intent is both the search term and the
 * screen title.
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

import task.SearchIcdDoctorTask;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.List;

import model.DoctorBean;

/**
 * @desc: 搜索病症-相关医生
 */
public class SearchIcdDoctorActivity extends BaseActivity {

    private SmartRefreshLayout refreshLayout;
    private ListView listView;

    private PatientAdapter adapter;

    private String icdName;
    private String orgId;
    private String orgName;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_listview_content;
    }

    /**
     * isRefresh is final because the callback reads it. The page is 1 for a refresh, otherwise
     * count / 20 + 1; with 20 rows held, load-more asks for page 2.
     */
    private void loadIcdDoctors(final boolean isRefresh, boolean showLoading) {
        SearchIcdDoctorTask task = new SearchIcdDoctorTask(this);
        task.setParams(isRefresh ? 1 : adapter.getCount() / 20 + 1, this.icdName, this.orgId);
        task.execute(new HttpTask.ResultCallback<List<DoctorBean>>() {
            @Override
            public void onFailure(String sysTime, String message, int errorCode) {
                showToast(message);
                // Failure ends whichever gesture started the load, and the current rows stay in
                // place.
                if (isRefresh) {
                    refreshLayout.finishRefresh(false);
                } else {
                    refreshLayout.finishLoadMore(false);
                }
            }

            @Override
            public void onSuccess(String sysTime, String message, List<DoctorBean> data) {
                // Clearing happens only on success, so a failed refresh keeps the old list instead
                // of leaving it empty.
                if (isRefresh) {
                    adapter.clear();
                }
                adapter.addAll(data);
                refreshLayout.setEnableLoadMore(adapter.getCount() >= 20);
                // A refresh only finishes the refresh state, and no-more-data is not set even when
                // page 1 is short. Load-more then depends on the count check above; for example,
                // 15 rows leaves it disabled.
                if (isRefresh) {
                    refreshLayout.finishRefresh();
                } else if (data.size() < 20) {
                    // After a load-more, a page shorter than 20 marks the end.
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
        this.icdName = intent.getStringExtra("icdName");
        setTitle(this.icdName, true);
        this.orgId = intent.getStringExtra("orgId");
        this.orgName = intent.getStringExtra("orgName");
        adapter = new PatientAdapter(this);
        listView.setAdapter(adapter);
        // 注册VIP推送广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zenvator.patient.push.vip");
        // Unregistered in onDestroy.
        registerReceiver(refreshReceiver, intentFilter);

        loadIcdDoctors(true, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in initData. Android throws if a receiver that is not
        // registered is unregistered.
        unregisterReceiver(refreshReceiver);
    }

    @Override
    protected void setListeners() {
        // Load-more loads the next page and refresh reloads from page 1; neither shows the loading indicator.
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadIcdDoctors(false, false);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadIcdDoctors(true, false);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DoctorBean item = (DoctorBean) parent.getItemAtPosition(position);
                // The search's org id is written onto the bean, so the detail screen gets it
                // inside doctor_bean.
                item.setOrgId(orgId);
                Intent intent = new Intent(view.getContext(), DoctorInfoActivity.class);
                intent.putExtra("doctor_bean", item);
                intent.putExtra("orgName", orgName);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initView() {
        refreshLayout = findViewById(R.id.smartrefreshlayout);
        // The refresh gesture is switched off; the page-1 reloads shown here come from initData
        // and the push receiver.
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
            // A push reloads page 1 with the loading indicator shown. The old rows stay until the
            // new page replaces them.
            loadIcdDoctors(true, true);
        }
    };
}
