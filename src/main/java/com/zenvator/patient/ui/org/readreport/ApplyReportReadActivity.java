/*
 * Shows an organization's report-reading introduction together with the user's physical check
 * records, both fetched by one request keyed on the "orgId" extra. initViews builds a shared intro
 * view and an always-present list header container, then initData reads the extras, attaches the
 * adapter, registers a broadcast receiver and performs the first load. loadData runs again
 * whenever that broadcast arrives or a screen started from here returns RESULT_OK. The intro view
 * sits in at most one parent at a time. The receiver registered in initData is unregistered in
 * onDestroy.
 */
package com.zenvator.patient.ui.org.readreport;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvator.autolayout.widget.AutoLinearLayout;
import com.zenvator.base.BaseActivity;
import com.zenvator.patient.R;
import com.zenvator.patient.ui.healthrecord.HealthRecordDetailActivity;
import com.zenvator.widget.EmptyLayout;

import adapter.HealthRecordAdapter;
import http.HttpTask;
import model.PhysicalCheckRecord;
import display.DisplayUtils;
import request.ReportReadInfoRequest;

import java.util.ArrayList;
import java.util.Map;

public class ApplyReportReadActivity extends BaseActivity {
    private Button selectDoctorButton;
    private ListView listView;
    private HealthRecordAdapter adapter;
    private EmptyLayout emptyLayout;
    private View headerView;
    private ViewGroup headerContainer;
    private TextView introText;
    private String orgId;
    private String orgName;

    /**
     * Any broadcast with the report-read change action reloads the screen, so the records stay
     * current while it is open.
     */
    private BroadcastReceiver reportChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadData();
        }
    };

    /**
     * Each call replaces what is shown rather than appending, so repeated triggers from the
     * receiver and from returning screens cannot duplicate rows.
     */
    private void loadData() {
        ReportReadInfoRequest request = new ReportReadInfoRequest(this);
        request.setParams(orgId);
        request.setResultCallback(new HttpTask.ResultCallback<Map<String, Object>>() {

            @Override
            public void onFailure(String sysTime, String msg, int code) {
                showToast(msg);
            }

            @Override
            public void onSuccess(String sysTime, String msg, Map<String, Object> data) {
                // The map values are cast without checks, so a "introduct" value that is not a
                // String or a "list" value that is not an ArrayList would throw ClassCastException
                // here.
                String introduce = (String) data.get("introduct");
                introText.setText(introduce);
                ArrayList<PhysicalCheckRecord> healthRecords = (ArrayList<PhysicalCheckRecord>) data.get("list");
                // Clearing first makes a reload a full replacement; a missing "list" leaves the
                // adapter empty, which routes the intro into the empty layout below.
                adapter.clear();
                if (healthRecords != null) {
                    adapter.addAll(healthRecords);
                }
                // The intro goes into the empty view when there are no records, otherwise into the list header.
                emptyLayout.removeCustomView(headerView);
                // A view that still has a parent cannot be added to another one, so it is detached
                // from both possible parents before being placed again, whichever side it was on
                // after the previous load.
                headerContainer.removeView(headerView);
                // With an empty intro the view stays detached, so neither the empty state nor the
                // list header shows it.
                if (!TextUtils.isEmpty(introduce)) {
                    if (adapter.isEmpty()) {
                        emptyLayout.addCustomView(headerView);
                    } else {
                        headerContainer.addView(headerView);
                    }
                }
            }
        });
        request.execute(true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_apply_report_read;
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        // Falls back to the default service-report title when the caller passes no title or an
        // empty one.
        initTitle(TextUtils.isEmpty(title) ? getString(R.string.doctor_service_report) : title, true);
        orgId = intent.getStringExtra("orgId");
        orgName = intent.getStringExtra("orgName");
        adapter = new HealthRecordAdapter(this);
        listView.setAdapter(adapter);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zenvator.patient.push.report.read.change");
        // This registration pairs with unregisterReceiver in onDestroy; if it is moved, the two
        // must stay matched or the receiver leaks or unregistering throws.
        registerReceiver(reportChangeReceiver, filter);
        loadData();
    }

    @Override
    protected void initListeners() {
        selectDoctorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), ReportReadSelectDoctorActivity.class);
                intent.putExtra("orgId", orgId);
                intent.putExtra("orgName", orgName);
                // Request code 0 is shared with the record-detail screen; onActivityResult ignores
                // the code and reloads on any RESULT_OK.
                startActivityForResult(intent, 0);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition on the parent accounts for the header row, so position 1 maps
                // to the first record.
                PhysicalCheckRecord healthRecord = (PhysicalCheckRecord) parent.getItemAtPosition(position);
                Intent intent = new Intent(view.getContext(), HealthRecordDetailActivity.class);
                intent.putExtra("orgId", orgId);
                intent.putExtra("orgName", orgName);
                intent.putExtra("id", healthRecord.getId());
                intent.putExtra("isEdit", false);
                startActivityForResult(intent, 0);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            loadData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(reportChangeReceiver);
    }

    @Override
    protected void initViews() {
        selectDoctorButton = findViewById(R.id.select_doctor_button);
        listView = findViewById(R.id.listView);
        // The container stays in the list as its header for the life of the screen, and only its
        // child, the intro view, is added or removed.
        headerContainer = new AutoLinearLayout(this);
        // A list header needs AbsListView.LayoutParams.
        headerContainer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Passing the container as parent with attach false gives the intro the container's layout
        // params without adding it yet.
        headerView = LayoutInflater.from(this).inflate(R.layout.report_read_intro, headerContainer, false);
        introText = headerView.findViewById(R.id.introduce_text);
        DisplayUtils.autoSize(headerView);
        emptyLayout = findViewById(R.id.emptyLayout);
        // The intro starts in the empty layout so it is visible before the first load completes.
        emptyLayout.addCustomView(headerView);
        emptyLayout.setEmptyText(R.string.empty_report_readings);
        emptyLayout.setCheckNetwork(false);
        listView.setEmptyView(emptyLayout);
        // The header is added as not selectable, so taps on it never reach the item listener and
        // the record cast there cannot receive header data.
        listView.addHeaderView(headerContainer, null, false);
    }
}
