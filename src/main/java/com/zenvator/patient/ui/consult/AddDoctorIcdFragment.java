/*
 * Tab page that lists ICD items from the server in a ListView and reports taps to a listener set
 * by its host. initViews binds the list and makes emptyLayout its empty view. initData attaches an
 * IcdAdapter and starts a first load without the loading indicator, and bindListeners attaches the
 * host's listener and a retry on emptyLayout.
 */
package com.zenvator.patient.ui.consult;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.Nullable;

import bean.IcdBean;

import http.HttpTask;

import com.zenvator.base.BaseFragment;
import com.zenvator.patient.R;
import com.zenvator.widget.EmptyLayout;

import adapter.IcdAdapter;

import java.util.List;

import request.GetIcdList;

/**
 * 添加医生界面-疾病选择
 */
public class AddDoctorIcdFragment extends BaseFragment {

    private ListView listView;
    private IcdAdapter adapter;
    private EmptyLayout emptyLayout;
    private AdapterView.OnItemClickListener itemClickListener;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_drug_group_buy;
    }

    /**
     * 请求疾病数据
     */
    private void loadData(boolean showLoading) {
        // On success the adapter's contents are replaced, not appended; on failure the old rows
        // stay and the server message is toasted. showLoading is false for the first load and true
        // for a retry.
        GetIcdList request = new GetIcdList(getContext());
        request.setResultCallback(new HttpTask.ResultCallback<List<IcdBean>>() {
            @Override
            public void onFail(String sysTime, String responseMessage, int errorCode) {
                showToast(responseMessage);
            }

            @Override
            public void onSuccess(String sysTime, String responseMessage, List<IcdBean> resultData) {
                adapter.clear();
                adapter.addAll(resultData);
            }
        });
        request.setOnPostRequestListener(new HttpTask.PostRequestListener() {
            @Override
            public void onPostRequest() {
                // Redraws the empty layout once the request is over.
                emptyLayout.invalidate();
            }
        });
        request.execute(showLoading);
    }

    @Override
    protected void bindListeners() {
        // Copies the listener stored by setOnItemClickListener; a null value leaves taps
        // unhandled.
        listView.setOnItemClickListener(itemClickListener);
        emptyLayout.setOnNetBrokenClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData(true);
            }
        });
    }

    @Override
    protected void initData() {
        adapter = new IcdAdapter(getContext());
        listView.setAdapter(adapter);
        loadData(false);
    }

    @Override
    protected void initViews() {
        listView = findView(R.id.lv_content);
        emptyLayout = findView(R.id.el_empty);
        listView.setEmptyView(emptyLayout);
    }

    /**
     * Must be called before the fragment binds its listeners, since the value is read only then;
     * null is allowed.
     */
    public void setOnItemClickListener(@Nullable AdapterView.OnItemClickListener itemListener) {
        this.itemClickListener = itemListener;
    }
}
