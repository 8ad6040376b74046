/*
 * A picker that lists doctors for the orgId and roomId given in its intent. Tapping one returns
 * that DoctorBean under "docBean" with RESULT_OK, and this activity then finishes. While it is
 * alive, each broadcast with action "com.zenvator.patient.push.vip" triggers a fresh load, so the
 * list can change while the user is choosing.
 */
package com.zenvator.patient.ui.org.visitservice;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import adapter.PatientAdapter;

import http.HttpTask;

import com.zenvator.base.BaseActivity;
import com.zenvator.patient.R;
import com.zenvator.widget.EmptyLayout;

import visit.DoctorListRequest;

import model.DoctorBean;

import java.util.List;

public class VisitDoctorListActivity extends BaseActivity {
    private ListView listView;

    private PatientAdapter adapter;

    private String orgId;

    private String roomId;

    @Override
    protected void initData() {
        Intent intent = getIntent();
        orgId = intent.getStringExtra("orgId");
        roomId = intent.getStringExtra("roomId");
        adapter = new PatientAdapter(this);
        listView.setAdapter(adapter);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zenvator.patient.push.vip");
        // Registered before the first load and unregistered in onDestroy.
        registerReceiver(reloadReceiver, filter);

        loadData();
    }

    @Override
    protected void initListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // No header is added to this list, so position maps directly to an adapter item.
                DoctorBean doctorBean = (DoctorBean)parent.getItemAtPosition(position);

                Intent intent = new Intent();
                intent.putExtra("docBean", doctorBean);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Each success replaces the whole list. An error only shows a toast and leaves the current
     * rows in place.
     */
    public void loadData() {
        DoctorListRequest request = new DoctorListRequest(this);
        request.setParams(orgId, roomId);
        request.setResultCallback(new HttpTask.ResultCallback<List<DoctorBean>>() {
            @Override
            public void onError(String sysTime, String errorMsg, int errorCode) {
                showToast(errorMsg);
            }

            @Override
            public void onSuccess(String sysTime, String msg, List<DoctorBean> result) {
                adapter.clear();
                adapter.addAll(result);
            }
        });
        request.execute(true);
    }

    /**
     * Created as a field initializer, so it already exists when initData registers it.
     */
    private BroadcastReceiver reloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadData();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(reloadReceiver);
    }

    @Override
    protected void initViews() {
        setTitleRes(R.string.title_choose_doctor, true);
        listView = findViewById(R.id.doctor_list);
        EmptyLayout emptyLayout = findViewById(R.id.emptyLayout);
        // The empty layout stands in for the list whenever the adapter has no doctors.
        emptyLayout.setEmptyText(R.string.tip_no_teams);
        listView.setEmptyView(emptyLayout);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_visit_doctor_list;
    }
}
