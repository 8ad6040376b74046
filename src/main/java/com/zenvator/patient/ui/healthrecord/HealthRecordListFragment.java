/*
 * Shows one record type as a tab page with a paged list, using the same cursor paging as the
 * single-type list page. It shows a loading indicator only for automatic loads. needsReload starts
 * true and only a successful load clears it. onResume reloads while the flag is set, so a page
 * that failed, or was skipped, loads again the next time it resumes. A load requested while the
 * fragment is not added is put off in the same way. Tapping a record opens its detail page through
 * the host activity, with recordType as the request code.
 */
package com.zenvator.patient.ui.healthrecord;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.zenvator.base.BaseFragment;
import com.zenvator.patient.R;
import com.zenvator.utils.NetworkUtils;
import com.zenvator.widget.EmptyLayout;

import adapter.HealthRecordAdapter;

import http.HttpTask;

import model.PhysicalCheckRecord;

import patient.healthrecord.PhysicalCheckRequest;

import java.util.List;

/**
 * 健康档案上传多个类型时，每个子tab的fragment
 */

public class HealthRecordListFragment extends BaseFragment {

    private SmartRefreshLayout refreshLayout;
    private ListView listView;
    private HealthRecordAdapter listAdapter;
    private int recordType;
    //尚未成功加载数据时为true
    private boolean needsReload = true;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_health_record;
    }

    @Override
    protected void bindViews() {
        refreshLayout = findView(R.id.refresh_layout);
        listView = findView(R.id.list_view);
        EmptyLayout emptyLayout = findView(R.id.empty_layout);
        emptyLayout.setEmptyText(R.string.empty_file_list);
        listView.setEmptyView(emptyLayout);
    }

    @Override
    protected void initData() {
        Bundle bundle = getArguments();
        // Defaults to 5, the value the tabs page gives its all-records tab.
        recordType = bundle.getInt("recordType", 5);

        listAdapter = new HealthRecordAdapter(getContext());
        listView.setAdapter(listAdapter);
    }

    @Override
    protected void setListeners() {
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Loads started by the user pass showLoading false and rely on the refresh
                // layout's own indicator.
                loadRecords(false, false);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadRecords(true, false);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Without a network connection the tap shows a message and opens nothing.
                if (!NetworkUtils.isNetworkConnected(view.getContext())) {
                    showToast(R.string.error_network_disconnected);
                    return;
                }
                PhysicalCheckRecord item = (PhysicalCheckRecord) adapterView.getItemAtPosition(position);
                Intent intent = new Intent(getContext(), HealthRecordDetailActivity.class);
                intent.putExtra("title", item.getFileName());
                intent.putExtra("id", item.getId());
                // Started on the host activity, so the result reaches the activity's
                // onActivityResult, which reads recordType back from the request code to pick the
                // tab to reload.
                getActivity().startActivityForResult(intent, recordType);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        //尚未成功加载过数据时主动刷新
        if (needsReload) {
            // Shows the loading indicator because no pull gesture started this load.
            loadRecords(true, true);
        }
    }

    public void loadRecords(final boolean refresh, boolean showLoading) {
        // A fragment that is not added has no usable context; setting needsReload makes onResume
        // run the load later instead of dropping it.
        if (!isAdded()) {
            needsReload = true;
            return;
        }
        PhysicalCheckRequest request = new PhysicalCheckRequest(getContext());
        if (listAdapter.isEmpty() || refresh) {
            request.setQueryParams(String.valueOf(recordType), "", "");
        } else {
            // Same cursor rule as the single-type page: the last row's id and check time.
            PhysicalCheckRecord last = listAdapter.getItem(listAdapter.getCount() - 1);
            request.setQueryParams(String.valueOf(recordType), last.getId(), last.getCheckTime());
        }
        request.setCallback(new HttpTask.ResultCallback<List<PhysicalCheckRecord>>() {
            @Override
            public void onFailure(String sysTime, String msg, int code) {
                showToast(msg);
                if (refresh) {
                    refreshLayout.finishRefresh(false);
                } else {
                    refreshLayout.finishLoadMore(false);
                }
            }

            @Override
            public void onSuccess(String sysTime, String msg, List<PhysicalCheckRecord> data) {
                if (refresh) {
                    listAdapter.clear();
                }
                listAdapter.addAll(data);
                // At least 20 rows enable load-more; a load-more page with fewer than 20 rows
                // marks the end.
                refreshLayout.setEnableLoadMore(listAdapter.getCount() >= 20);
                if (refresh) {
                    refreshLayout.finishRefresh();
                } else if(data.size() < 20){
                    refreshLayout.finishLoadMoreWithNoMoreData();
                } else {
                    refreshLayout.finishLoadMore();
                }
                //已加载成功，onResume时不再强制刷新
                needsReload = false;
            }
        });
        // showLoading is passed straight to the request's execute.
        request.execute(showLoading);
    }
}
