/*
 * Lists organisations in a single pull-to-refresh ListView backed by OrgAdapter. initData reads an
 * optional orgId and title from the launching intent. loadOrgs uses OrgSearchService when orgId is
 * non-empty and OrgListService otherwise, and both requests share orgLoadCallback, which replaces
 * the list and ends the refresh. Tapping a row opens OrgDetailActivity with that row's id, short
 * name and logo.
 */
package com.zenvator.patient.ui.consult;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.zenvator.base.BaseActivity;
import com.zenvator.patient.R;
import com.zenvator.patient.ui.org.OrgDetailActivity;
import com.zenvator.widget.EmptyLayout;

import java.util.List;

import adapter.OrgAdapter;
import http.HttpTask;
import model.OrgBean;
import service.OrgListService;
import service.OrgSearchService;

/**
 * 我的会诊医院列表
 */

public class MyOrgListActivity extends BaseActivity {
    private SmartRefreshLayout refreshLayout;
    private ListView listView;
    private OrgAdapter orgAdapter;
    private String orgId; //医院ID

    /**
     * Both services report here, so either result replaces the whole list. On failure the refresh
     * is ended in a failed state and the rows already shown are kept.
     */
    private HttpTask.ResultCallback<List<OrgBean>> orgLoadCallback = new HttpTask.ResultCallback<List<OrgBean>>() {
        @Override
        public void onFailure(String sysTime, String msg, int code) {
            showError(msg);
            refreshLayout.finishRefresh(false);
        }

        @Override
        public void onSuccess(String sysTime, String msg, List<OrgBean> orgBeanList) {
            orgAdapter.clear();
            orgAdapter.addAll(orgBeanList);
            refreshLayout.finishRefresh();
        }
    };

    /**
     * 获取机构列表
     *
     * @param showLoading 是否显示等待框
     */
    private void loadOrgs(boolean showLoading) {
        // TextUtils.isEmpty treats both null and an empty string as empty, so a missing orgId
        // extra falls through to the unfiltered list request.
        if (!TextUtils.isEmpty(orgId)) {
            OrgSearchService httpTask = new OrgSearchService(this);
            httpTask.setOrgId(orgId);
            httpTask.setResultCallback(orgLoadCallback);
            httpTask.execute(showLoading);
            return;
        }

        OrgListService httpTask = new OrgListService(this);
        httpTask.setResultCallback(orgLoadCallback);
        httpTask.execute(showLoading);
    }

    @Override
    protected void initViews() {
        refreshLayout = findViewById(R.id.refresh_layout);
        listView = findViewById(R.id.list_view);

        EmptyLayout emptyLayout = findViewById(R.id.error_layout);
        emptyLayout.setEmptyText(R.string.empty_org_list);
        listView.setEmptyView(emptyLayout);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        orgId = intent.getStringExtra("orgId");
        String title = intent.getStringExtra("title");
        // A missing or empty title extra falls back to the default title resource.
        if (!TextUtils.isEmpty(title)) {
            setTitle(title, true);
        } else {
            setTitle(R.string.org_list_title, true);
        }

        orgAdapter = new OrgAdapter(this);
        listView.setAdapter(orgAdapter);

        // The first load shows the loading dialog. Later pull-to-refresh loads pass false and rely
        // on the refresh header.
        loadOrgs(true);
    }

    @Override
    protected void bindListeners() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadOrgs(false);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                OrgBean orgBean = (OrgBean) parent.getItemAtPosition(position);
                intent.setClass(parent.getContext(), OrgDetailActivity.class);
                // The detail screen receives the id, short name and logo as separate extras rather
                // than the bean itself.
                intent.putExtra("orgId", orgBean.getId());
                intent.putExtra("name", orgBean.getShortName());
                intent.putExtra("logo", orgBean.getOrgLogo());
                startActivity(intent);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.myorg_list;
    }
}
