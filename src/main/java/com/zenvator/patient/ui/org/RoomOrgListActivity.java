/*
 * Lists the visit rooms of a hospital organisation, fetched by RoomListTask for the orgId extra.
 * Tapping a room opens OrgDetailActivity when its status is "1" and OrgDoctorListActivity scoped
 * to that room otherwise. The consult button opens DYActivity for the parent organisation. The
 * empty layout's retry action reruns the same load.
 */
package com.zenvator.patient.ui.org;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import bean.VisitRoomBean;

import http.HttpTask;

import com.zenvator.base.BaseActivity;
import com.zenvator.patient.R;
import com.zenvator.patient.ui.consult.DYActivity;
import com.zenvator.widget.EmptyLayout;

import adapter.RoomAdapter;

import java.util.List;

import service.RoomListTask;

/**
 * 到诊虚拟机构列表
 */
public class RoomOrgListActivity extends BaseActivity {

    private String orgId;
    private String orgName;
    private RoomAdapter roomAdapter;
    private ListView roomListView;
    private EmptyLayout emptyLayout;
    private Button consultButton;

    @Override
    protected void initViews() {
        // When the title extra is missing or empty, the title_room_service string is used.
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        if (TextUtils.isEmpty(title)) {
            title = getString(R.string.title_room_service);
        }
        setTitle(title, true);
        roomListView = findViewById(R.id.listView);
        emptyLayout = findViewById(R.id.emptyLayout);
        emptyLayout.setEmptyText(R.string.org_empty_room_list);
        roomListView.setEmptyView(emptyLayout);
        consultButton = findViewById(R.id.consultButton);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pat_activity_room_org_list;
    }

    /**
     * Each successful load replaces the whole list, so a retry never appends duplicates;
     * execute(true) shows progress.
     */
    private void loadData() {
        RoomListTask task = new RoomListTask(this);
        task.setHospitalOrgId(orgId);
        task.setCallback(new HttpTask.ResultCallback<List<VisitRoomBean>>() {
            @Override
            public void onSuccess(
                    String sysTime,
                    String msg,
                    List<VisitRoomBean> result) {
                roomAdapter.clear();
                roomAdapter.addAll(result);
            }

            @Override
            public void onFailure(String sysTime, String errorMessage, int code) {
                showError(errorMessage);
            }
        });
        task.setOnPostRequestListener(new HttpTask.PostRequestListener() {
            @Override
            public void onPostRequest() {
                // Invalidates the empty layout so it redraws once the request is over.
                emptyLayout.invalidate();
            }
        });
        task.execute(true);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        orgId = intent.getStringExtra("orgId");
        orgName = intent.getStringExtra("orgName");
        roomAdapter = new RoomAdapter(this);
        roomListView.setAdapter(roomAdapter);
        // roomAdapter must be set just above, since onSuccess writes into it.
        loadData();
    }

    @Override
    protected void initListeners() {
        emptyLayout.setOnNetBrokenClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
        roomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
                VisitRoomBean room = (VisitRoomBean) adapterView.getItemAtPosition(position);
                // 状态为 "1" 时打开机构详情，否则打开医生列表
                if ("1".equals(room.getStatus())) {
                    // The short name is preferred as the detail screen's name, and the full room
                    // org name fills in when it is empty.
                    String shortName = room.getShortName();
                    if (TextUtils.isEmpty(shortName)) {
                        shortName = room.getRoomOrgName();
                    }
                    Intent intent = new Intent(v.getContext(), OrgDetailActivity.class);
                    intent.putExtra("orgId", room.getRoomOrgId());
                    intent.putExtra("name", shortName);
                    startActivity(intent);
                } else {
                    // OrgDoctorListActivity queries by roomOrgId when it is non-empty, while orgId
                    // and orgName travel along for the doctor detail screen; hideDoctorPrice is
                    // forwarded from this activity's own intent.
                    Intent intent = new Intent(v.getContext(), OrgDoctorListActivity.class);
                    intent.putExtra("roomOrgId", room.getRoomOrgId());
                    intent.putExtra("orgId", orgId);
                    intent.putExtra("orgName", orgName);
                    intent.putExtra("title", room.getRoomOrgName());
                    intent.putExtra("hideDoctorPrice", getIntent().getBooleanExtra("hideDoctorPrice", false));
                    startActivity(intent);
                }
            }
        });

        consultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 立即咨询
                Intent intent = new Intent(v.getContext(), DYActivity.class);
                // Consultation targets the parent organisation, not a room.
                intent.putExtra("orgId", orgId);
                intent.putExtra("orgName", orgName);
                startActivity(intent);
            }
        });
    }
}
