/*
 * Shows paged organization search results for the keyword in the starting intent, and opens the
 * tapped organization's detail screen. loadOrgs runs with isRefresh true for the first load and
 * false for load-more. That flag picks page 1 or the page after the rows held, decides whether
 * rows are replaced or appended, and decides whether the loading indicator shows. No org id is
 * read or sent here; the search uses the keyword alone.
 */
package com.zenvator.patient.ui.search;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.zenvator.base.BaseActivity;
import com.zenvator.patient.R;
import com.zenvator.patient.ui.org.OrgDetailActivity;
import com.zenvator.widget.EmptyLayout;

import adapter.OrgAdapter;

import http.HttpTask;

import task.SearchOrgTask;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import java.util.List;

import model.OrgBean;

/**
 * 搜索结果-医院
 */
public class SearchOrgActivity extends BaseActivity {

    private SmartRefreshLayout refreshLayout;
    private ListView listView;

    private OrgAdapter adapter;

    private String keyword;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_listview_content;
    }

    /**
     * isRefresh is final because the callback reads it.
     */
    private void loadOrgs(final boolean isRefresh) {
        SearchOrgTask task = new SearchOrgTask(this);
        // The page is 1 for a refresh or an empty list, otherwise 1 + count / 20; with 40 rows
        // held, load-more asks for page 3.
        int pageNo = 1;
        if (!isRefresh && !adapter.isEmpty()) {
            pageNo = 1 + adapter.getCount() / 20;
        }
        task.setParams(pageNo, this.keyword);
        task.execute(new HttpTask.ResultCallback<List<OrgBean>>() {
            @Override
            public void onFailure(String sysTime, String message, int errorCode) {
                showToast(message);
                // The same finishLoadMore(false) runs whether the failed load was the first one or
                // a load-more, and the rows shown are kept.
                refreshLayout.finishLoadMore(false);
            }

            @Override
            public void onSuccess(String sysTime, String message, List<OrgBean> data) {
                // A refresh replaces the rows; clearing only on success keeps the old rows if the
                // request fails.
                if (isRefresh) {
                    adapter.clear();
                }
                adapter.addAll(data);
                // Load-more is enabled only once 20 or more rows are held.
                refreshLayout.setEnableLoadMore(adapter.getCount() >= 20);
                // A page shorter than 20 marks the end of the results, for the first load as well
                // as for load-more.
                if (data.size() < 20) {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                } else {
                    refreshLayout.finishLoadMore();
                }
            }
        });
        // The indicator shows only for the first load, not for load-more.
        task.setShowLoading(isRefresh);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        setTitle(R.string.org, true);
        this.keyword = intent.getStringExtra("key");
        adapter = new OrgAdapter(this);
        listView.setAdapter(adapter);

        loadOrgs(true);
    }

    @Override
    protected void setListeners() {
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadOrgs(false);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OrgBean item = (OrgBean) parent.getItemAtPosition(position);
                Intent intent = new Intent(view.getContext(), OrgDetailActivity.class);
                // The org's id, short name and logo go to the detail screen as separate extras.
                intent.putExtra("orgId", item.getId());
                intent.putExtra("name", item.getShortName());
                intent.putExtra("logo", item.getOrgLogo());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initView() {
        refreshLayout = findViewById(R.id.smartrefreshlayout);
        refreshLayout.setEnableRefresh(false);
        // The list and empty view are looked up inside the refresh layout, so they must sit within
        // it in the layout file.
        listView = refreshLayout.findViewById(R.id.listview);
        EmptyLayout emptyLayout = refreshLayout.findViewById(R.id.layout_empty);
        emptyLayout.setEmptyText(R.string.org_load_null);
        listView.setEmptyView(emptyLayout);
    }
}
