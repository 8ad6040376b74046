/*
 * Lists diseases that match the keyword within the org from the starting intent, page by page, and
 * opens the doctor list for the tapped disease. loadIcdList works out the page from the adapter's
 * row count and appends each page. It runs once from initData and again on each load-more. The
 * tapped disease's name, org id and org name are forwarded under the keys SearchIcdDoctorActivity
 * reads, so the next screen searches doctors for that disease in the same org.
 */
package com.zenvator.patient.ui.search;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;

import bean.IcdBean;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.zenvator.base.BaseActivity;
import com.zenvator.patient.R;
import com.zenvator.widget.EmptyLayout;

import adapter.IcdAdapter;

import http.HttpTask;

import task.SearchIcdTask;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import java.util.List;

/**
 * @desc: 搜索页面-查找病症
 */
public class SearchIcdActivity extends BaseActivity {

    private SmartRefreshLayout refreshLayout;
    private ListView listView;

    private IcdAdapter adapter;

    private String keyword;
    /**
     * orgId is sent with every page request and forwarded on tap.
     */
    private String orgId;
    /**
     * orgName is never sent with the search; it is only forwarded on tap.
     */
    private String orgName;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_listview_content;
    }

    /**
     * Page = count / 20 + 1 with a page size of 20: with 20 diseases held, load-more asks for page
     * 2. Rows are only appended.
     */
    private void loadIcdList(boolean showLoading) {
        SearchIcdTask task = new SearchIcdTask(this);
        task.setParams(adapter.getCount() / 20 + 1, this.keyword, this.orgId);
        task.execute(new HttpTask.ResultCallback<List<IcdBean>>() {
            @Override
            public void onFailure(String sysTime, String message, int errorCode) {
                showToast(message);
                // On failure the current rows stay, and the footer ends as failed so the same page
                // can be requested again.
                refreshLayout.finishLoadMore(false);
            }

            @Override
            public void onSuccess(String sysTime, String message, List<IcdBean> data) {
                adapter.addAll(data);
                // Load-more opens only once at least 20 rows are held.
                refreshLayout.setEnableLoadMore(adapter.getCount() >= 20);
                // A short page, such as 9 rows, marks the end of the results.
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
        setTitle(R.string.search_icd, true);
        this.keyword = intent.getStringExtra("key");
        this.orgId = intent.getStringExtra("orgId");
        this.orgName = intent.getStringExtra("orgName");
        adapter = new IcdAdapter(this);
        listView.setAdapter(adapter);

        loadIcdList(true);
    }

    @Override
    protected void setListeners() {
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadIcdList(false);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                IcdBean item = (IcdBean) parent.getItemAtPosition(position);
                Intent intent = new Intent(view.getContext(), SearchIcdDoctorActivity.class);
                intent.putExtra("icdName", item.getIcdName());
                intent.putExtra("orgId", orgId);
                intent.putExtra("orgName", orgName);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initView() {
        refreshLayout = findViewById(R.id.smartrefreshlayout);
        // Pull-to-refresh is off; this screen only loads more at the bottom.
        refreshLayout.setEnableRefresh(false);
        listView = findViewById(R.id.listview);
        EmptyLayout emptyLayout = findViewById(R.id.layout_empty);
        emptyLayout.setEmptyText(R.string.search_icd_null);
        listView.setEmptyView(emptyLayout);
    }
}
