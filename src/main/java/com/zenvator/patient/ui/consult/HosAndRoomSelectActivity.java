/*
 * Lets the user pick a hospital in a city and then a department room, opening either an
 * organisation detail screen or a room's doctor list. The city comes from the "city" extra;
 * initData sets the title, both adapters and the broadcast receiver, then loads hospitals for the
 * city's area id. Tapping a hospital with status "1" opens its detail and hides the room list;
 * tapping a different hospital loads its rooms into the second list and records its id. Tapping a
 * room opens its detail for status "1", or RoomOrgDoctorActivity otherwise, carrying the recorded
 * hospital id.
 */
package com.zenvator.patient.ui.consult;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import area.Area;
import model.HospitalBean;
import bean.VisitRoomBean;

import com.zenvator.base.BaseActivity;
import com.zenvator.patient.R;
import com.zenvator.patient.ui.org.OrgDetailActivity;

import adapter.RoomAdapter;

import java.util.List;

import service.HospitalListTask;
import service.RoomListTask;

import hospital.HospitalAdapter;

import http.HttpTask;

public class HosAndRoomSelectActivity extends BaseActivity {
    private ListView hospitalListView,roomListView;
    private HospitalAdapter hospitalAdapter;
    private RoomAdapter roomAdapter;
    /**
     * Required: initData and loadHospitals dereference it, so the "city" extra must be present.
     */
    private Area city;
    /**
     * Set only when a room list is requested, and sent as the hospitalId extra to
     * RoomOrgDoctorActivity.
     */
    private String selectedHospitalId;//选中的医院id

    /**
     * Reloads the hospitals on every "com.zenvator.patient.push.vip" broadcast. It is registered in
     * initData and unregistered in onDestroy, so keep the two calls paired.
     */
    private BroadcastReceiver vipReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadHospitals();
        }
    };

    /**
     * Replaces the hospital list on success; on failure it shows the message and keeps the old
     * list.
     */
    public void loadHospitals() {
        HospitalListTask listTask = new HospitalListTask(this);
        listTask.setAreaId(city.getAreaId());
        listTask.setCallback(new HttpTask.ResultCallback<List<HospitalBean>>() {

            @Override
            public void onSuccess(String sysTime, String msg, List<HospitalBean> hospitalBeanList) {
                hospitalAdapter.clear();
                hospitalAdapter.addAll(hospitalBeanList);
            }

            @Override
            public void onFailure(String sysTime, String msg, int code) {
                showMessage(msg);
            }
        });
        listTask.execute(true);
    }

    @Override
    protected void initData() {
        city = (Area) getIntent().getSerializableExtra("city");
        setTitleBar(city.getAreaName(),true);
        hospitalAdapter = new HospitalAdapter(this);
        hospitalListView.setAdapter(hospitalAdapter);
        roomAdapter = new RoomAdapter(this);
        roomListView.setAdapter(roomAdapter);
        // The receiver is registered before the first load, so a broadcast that arrives during
        // that load triggers another reload.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zenvator.patient.push.vip");
        registerReceiver(vipReceiver, filter);
        loadHospitals();
    }

    @Override
    protected void initListeners() {
        hospitalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final HospitalBean item = (HospitalBean) parent.getItemAtPosition(position);
                final String hospitalOrgId = item.getHospitalOrgId();
                String hospitalOrgName = item.getShortName();
                // Prefer the short name, falling back to the full name when it is null or empty.
                if (TextUtils.isEmpty(hospitalOrgName)) {
                    hospitalOrgName = item.getHospitalOrgName();
                }
                // A null status compares as not "1" here.
                if ("1".equals(item.getStatus())) {
                    Intent intent = new Intent(view.getContext(), OrgDetailActivity.class);
                    intent.putExtra("orgId", hospitalOrgId);
                    intent.putExtra("name", hospitalOrgName);
                    startActivity(intent);
                    roomListView.setVisibility(View.GONE);
                } else if (hospitalAdapter.getSelectedPosition() != position) {
                    // Clearing first keeps the previous hospital's rooms off the screen while the
                    // request runs.
                    roomAdapter.clear();
                    HosAndRoomSelectActivity.this.selectedHospitalId = item.getHospitalOrgId();
                    roomListView.setVisibility(View.VISIBLE);
                    RoomListTask listTask = new RoomListTask(view.getContext());
                    listTask.setHospitalOrgId(item.getHospitalOrgId());
                    listTask.setCallback(new HttpTask.ResultCallback<List<VisitRoomBean>>() {

                        @Override
                        public void onSuccess(String sysTime, String msg, List<VisitRoomBean> list) {
                            roomAdapter.clear();
                            roomAdapter.addAll(list);
                        }

                        @Override
                        public void onFailure(String sysTime, String msg, int code) {
                            showMessage(msg);
                        }
                    });
                    listTask.execute(true);
                }
                // Runs on every tap, including status "1" hospitals, so the selection follows the
                // last tap.
                hospitalAdapter.setSelectedPosition(position);
            }
        });
        roomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final VisitRoomBean item = (VisitRoomBean) parent.getItemAtPosition(position);
                // Status "1" rooms open their own org detail with the same short-name fallback;
                // other rooms open the room's doctor list.
                if ("1".equals(item.getStatus())) {
                    String orgName = item.getShortName();
                    if (TextUtils.isEmpty(orgName)) {
                        orgName = item.getRoomOrgName();
                    }
                    Intent intent = new Intent(view.getContext(), OrgDetailActivity.class);
                    intent.putExtra("orgId", item.getRoomOrgId());
                    intent.putExtra("name", orgName);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(view.getContext(), RoomOrgDoctorActivity.class);
                    intent.putExtra("hospitalId",HosAndRoomSelectActivity.this.selectedHospitalId);
                    intent.putExtra("roomName",item.getRoomOrgName());
                    intent.putExtra("roomId",item.getRoomOrgId());
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(vipReceiver);
    }

    @Override
    protected void initViews() {
        hospitalListView = findViewById(R.id.hospitalListView);
        // Only the hospital list gets an empty view.
        hospitalListView.setEmptyView(findViewById(R.id.hospitalEmptyView));
        roomListView = findViewById(R.id.roomListView);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_hos_and_room_select;
    }
}
