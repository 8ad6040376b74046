/*
 * Lists doctors for the roomName passed in the starting intent, and opens a doctor's detail screen
 * on tap. loadRoomDoctors serves the first load, load-more, refresh and the VIP push receiver. A
 * refresh requests page 1 and swaps the rows on success, while load-more requests the page after
 * the rows held and appends it. The receiver is registered in initData and removed in onDestroy.
 * No org id or org name is carried, so the detail screen gets only the doctor_bean extra.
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

import task.SearchRoomDoctorTask;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.List;

import model.DoctorBean;

/**
 * @desc: 搜索科室-相关医生
 */
public class SearchRoomDoctorActivity extends BaseActivity {

    private SmartRefreshLayout refreshLayout;
    private ListView listView;

    private PatientAdapter adapter;

    private String roomName;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_listview_content;
    }

    /**
     * isRefresh is final because the callback reads it. The page is 1 for a refresh, otherwise
     * count / 20 + 1; with 60 rows held, load-more asks for page 4.
     */
    private void loadRoomDoctors(final boolean isRefresh, boolean showLoading) {
        SearchRoomDoctorTask task = new SearchRoomDoctorTask(this);
        // Only roomName is sent; this screen carries no orgId.
        task.setParams(isRefresh ? 1 : adapter.getCount() / 20 + 1, this.roomName);
        task.execute(new HttpTask.ResultCallback<List<DoctorBean>>() {
            @Override
            public void onFailure(String sysTime, String message, int errorCode) {
                showToast(message);
                // Failure ends the refresh or load-more that was running, and the current rows
                // stay.
                if (isRefresh) {
                    refreshLayout.finishRefresh(false);
                } else {
                    refreshLayout.finishLoadMore(false);
                }
            }

            @Override
            public void onSuccess(String sysTime, String message, List<DoctorBean> data) {
                // Rows are cleared only once the new page has arrived, so a failed refresh leaves
                // the old list shown.
                if (isRefresh) {
                    adapter.clear();
                }
                adapter.addAll(data);
                // Load-more is allowed only while at least 20 rows are held.
                refreshLayout.setEnableLoadMore(adapter.getCount() >= 20);
                // A refresh only finishes the refresh state and never sets no-more-data; a short
                // first page is handled by the count check above.
                if (isRefresh) {
                    refreshLayout.finishRefresh();
                } else if (data.size() < 20) {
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
        // The extra is read under the key roomName, and the same value becomes the title.
        this.roomName = intent.getStringExtra("roomName");
        setTitle(this.roomName, true);
        adapter = new PatientAdapter(this);
        listView.setAdapter(adapter);
        // 注册VIP推送广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zenvator.patient.push.vip");
        // Unregistered in onDestroy.
        registerReceiver(refreshReceiver, intentFilter);

        loadRoomDoctors(true, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in initData. Android throws on unregisterReceiver for a
        // receiver that is not registered.
        unregisterReceiver(refreshReceiver);
    }

    @Override
    protected void setListeners() {
        // Load-more loads the next page and refresh reloads from page 1; both skip the loading indicator.
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadRoomDoctors(false, false);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadRoomDoctors(true, false);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DoctorBean item = (DoctorBean) parent.getItemAtPosition(position);
                Intent intent = new Intent(view.getContext(), DoctorInfoActivity.class);
                intent.putExtra("doctor_bean", item);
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
            // Each push reloads page 1 with the loading indicator shown, and the old rows stay
            // until the new page replaces them.
            loadRoomDoctors(true, true);
        }
    };
}
