/*
 * Lists the special services of one organisation. Titles fall back to a default when the intent
 * gives none. loadData requests the services by org id and appends them to the adapter, and the
 * empty layout is invalidated after each request ends. Tapping the broken-network view retries the
 * load. Tapping an item copies the org id, name and avatar into that SpecialService and opens
 * SpecialServiceDetailActivity, which reads those fields for its own requests.
 */
package com.zenvator.patient.ui.org.specialservice;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvator.base.BaseActivity;
import com.zenvator.patient.R;
import com.zenvator.widget.EmptyLayout;

import http.HttpTask;

import java.util.List;

import orgrequest.SpecialServiceListRequest;

import model.SpecialService;

import display.DisplayUtils;

/**
 * 医院级特色服务列表
 */
public class SpecialServiceListActivity extends BaseActivity {
    private EmptyLayout emptyLayout;
    private ListView listView;
    private ServiceListAdapter adapter;

    /**
     * Read from the intent and copied into each service the user taps, because the detail screen
     * needs them.
     */
    private String orgId, orgName, orgAvatar;

    private void loadData() {
        SpecialServiceListRequest request = new SpecialServiceListRequest(this);
        request.setParams(orgId);
        request.setResultCallback(new HttpTask.ResultCallback<List<SpecialService>>() {

            @Override
            public void onFail(String sysTime, String errMsg, int errorCode) {
                showToast(errMsg);
            }

            @Override
            public void onSuccess(String sysTime, String successMessage, List<SpecialService> data) {
                // A null result adds nothing and leaves the list and empty view as they are.
                if (data != null) {
                    adapter.addAll(data);
                }
            }
        });
        // Runs after the request ends, so the empty layout can refresh after a result or a
        // failure.
        request.setOnPostRequestListener(new HttpTask.PostRequestListener() {
            @Override
            public void onPostRequest() {
                emptyLayout.invalidate();
            }
        });
        request.execute(true);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        // An empty or missing title extra falls back to the default special-service title.
        setTitleText(TextUtils.isEmpty(title) ? getString(R.string.special_service) : title, true);
        orgId = intent.getStringExtra("orgId");
        orgName = intent.getStringExtra("orgName");
        orgAvatar = intent.getStringExtra("orgAvatar");
        adapter = new ServiceListAdapter(this);
        listView.setAdapter(adapter);
        loadData();
    }

    @Override
    protected void initListener() {
        emptyLayout.setOnNetBrokenClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Retrying calls loadData again without clearing the adapter, and new results are
                // appended.
                loadData();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(parent.getContext(), SpecialServiceDetailActivity.class);
                // The adapter's own object is changed in place, so the org fields stay on it after
                // returning to this list.
                SpecialService service = (SpecialService) parent.getItemAtPosition(position);
                service.setOrgId(orgId);
                service.setOrgShortName(orgName);
                service.setOrgLogo(orgAvatar);
                intent.putExtra("specialService", service);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initView() {
        listView = findViewById(R.id.listview);
        emptyLayout = findViewById(R.id.empty_layout);
        emptyLayout.setEmptyText(R.string.no_data);
        // The empty layout shows the no-data text whenever the adapter holds no services.
        listView.setEmptyView(emptyLayout);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_special_service_list;
    }

    /**
     * Binds only the service name into each row.
     */
    private class ServiceListAdapter extends ArrayAdapter<SpecialService> {
        private ServiceListAdapter(Context context) {
            super(context, R.layout.item_special_service);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ServiceItemHolder holder;
            // Rows are inflated and adapted only when no recycled view is offered. Otherwise the
            // holder stored with setTag is reused.
            if (convertView == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_special_service, parent, false);
                holder = new ServiceItemHolder();
                holder.nameView = view.findViewById(R.id.service_name_text_view);
                view.setTag(holder);
                DisplayUtils.adaptView(view);
            } else {
                view = convertView;
                holder = (ServiceItemHolder) convertView.getTag();
            }
            SpecialService item = getItem(position);
            holder.nameView.setText(item.getServiceName());
            return view;
        }

        private class ServiceItemHolder {
            TextView nameView;
        }
    }

}
