/*
 * Lists the doctors of one consultation room of a hospital in a paged pull-to-refresh ListView.
 * initData reads hospitalId, roomId and the room name from the intent, registers a receiver for
 * the vip push action and loads page 1. loadDoctors passes the page number, hospitalId and roomId
 * to RoomDoctorService, twenty rows per page. The receiver, pull-to-refresh and load-more all go
 * through loadDoctors, and the receiver is unregistered in onDestroy. Tapping a row opens
 * DoctorInfoActivity with that row's DoctorBean.
 */
package com.zenvator.patient.ui.consult;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.zenvator.base.BaseActivity;
import com.zenvator.patient.R;
import com.zenvator.widget.EmptyLayout;

import java.util.List;

import adapter.PatientAdapter;
import http.HttpTask;
import model.DoctorBean;
import service.RoomDoctorService;

/**
 * 医院会诊室内的医生列表
 */

public class RoomOrgDoctorActivity extends BaseActivity {
    private SmartRefreshLayout refreshLayout;
    private ListView listView;
    private PatientAdapter doctorAdapter;

    //医院ID
    private String hospitalId;

    //会诊室的ID
    private String roomId;

    /**
     * Any broadcast matching the filter refreshes page 1 with the loading dialog; the filter
     * registers only the vip action.
     */
    private BroadcastReceiver pushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadDoctors(true, true);
        }
    };

    /**
     * 获取医生列表
     *
     * @param showLoading 是否显示等待框
     * @param refresh     刷新
     */
    public void loadDoctors(final boolean refresh, boolean showLoading) {
        RoomDoctorService httpTask = new RoomDoctorService(this);
        // The page number comes from the rows already shown, by integer division. For example, 20
        // rows gives 20 / 20 + 1 = 2, while 19 rows gives 1.
        int pageNo = refresh ? 1 : doctorAdapter.getCount() / 20 + 1;
        httpTask.setParams(pageNo, hospitalId, roomId);
        httpTask.execute(showLoading);
        httpTask.setResultCallback(new HttpTask.ResultCallback<List<DoctorBean>>() {
            @Override
            public void onFailure(String sysTime, String msg, int code) {
                showError(msg);
                if (refresh) {
                    refreshLayout.finishRefresh(false);
                } else {
                    refreshLayout.finishLoadMore(false);
                }
            }

            @Override
            public void onSuccess(String sysTime, String msg, List<DoctorBean> beanList) {
                if (refresh) {
                    doctorAdapter.clear();
                }
                // A null list returns right after the refresh clear, before the load-more flag is
                // touched, and only finishes the refresh or load-more.
                if (beanList == null) {
                    if (refresh) {
                        refreshLayout.finishRefresh();
                    } else {
                        refreshLayout.finishLoadMore();
                    }
                    return;
                }
                doctorAdapter.addAll(beanList);

                // Load-more stays enabled once at least one full page of 20 rows is shown, and a
                // refresh that returns fewer turns it off.
                if (doctorAdapter.getCount() >= 20) {
                    refreshLayout.setEnableLoadMore(true);
                } else {
                    refreshLayout.setEnableLoadMore(false);
                }

                if (refresh) {
                    refreshLayout.finishRefresh();
                } else {
                    // A load-more page of fewer than 20 rows is treated as the end. For example,
                    // 12 rows calls finishLoadMoreWithNoMoreData.
                    if (beanList.size() < 20) {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    } else {
                        refreshLayout.finishLoadMore();
                    }
                }
            }
        });
    }

    @Override
    protected void initViews() {
        refreshLayout = findViewById(R.id.refresh_layout);
        listView = findViewById(R.id.list_view);

        // The ListView shows this layout while doctorAdapter has no rows, including just after a
        // refresh clears it.
        EmptyLayout emptyLayout = findViewById(R.id.error_layout);
        emptyLayout.setEmptyText(R.string.vip_doctor_empty_hint);
        listView.setEmptyView(emptyLayout);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        hospitalId = intent.getStringExtra("hospitalId");
        roomId = intent.getStringExtra("roomId");
        String title = intent.getStringExtra("roomName");
        // The roomName extra is used as the title directly, with no fallback.
        setTitle(title, true);

        doctorAdapter = new PatientAdapter(this);
        listView.setAdapter(doctorAdapter);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zenvator.patient.push.vip");
        registerReceiver(pushReceiver, filter);

        loadDoctors(true, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(pushReceiver);
    }

    @Override
    protected void bindListeners() {
        // Unlike the initial load and the receiver, pull-to-refresh and load-more both run without
        // the loading dialog.
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadDoctors(false, false);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadDoctors(true, false);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DoctorBean doctorBean = (DoctorBean) parent.getItemAtPosition(position);
                Intent intent = new Intent(view.getContext(), DoctorInfoActivity.class);
                intent.putExtra("doctor_bean", doctorBean);
                startActivity(intent);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        // Shares the myorg_list layout with MyOrgListActivity, which supplies the refresh_layout,
        // list_view and error_layout ids looked up in initViews.
        return R.layout.myorg_list;
    }
}
