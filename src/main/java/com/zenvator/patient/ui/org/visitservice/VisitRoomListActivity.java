/*
 * A picker that lists the rooms of the organization in the "orgId" extra. The adapter is given the
 * previously chosen room from "selectedRoom" so it can mark that row. A tap returns the chosen
 * VisitRoomBean under "roomBean" with RESULT_OK. The title comes from the "title" extra, falling
 * back to a default string. Tapping the empty layout's broken-network view repeats the request.
 */
package com.zenvator.patient.ui.org.visitservice;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import bean.VisitRoomBean;

import http.HttpTask;

import com.zenvator.base.BaseActivity;
import com.zenvator.patient.R;
import com.zenvator.widget.EmptyLayout;

import visit.RoomListRequest;

import adapter.RoomAdapter;

import java.util.List;

public class VisitRoomListActivity extends BaseActivity {
    private ListView listView;

    private EmptyLayout emptyLayout;

    private RoomAdapter adapter;

    private String orgId;



    private void loadData() {
        RoomListRequest request = new RoomListRequest(this);
        request.setParams(orgId);
        request.setResultCallback(new HttpTask.ResultCallback<List<VisitRoomBean>>() {
            @Override
            public void onError(String sysTime, String errorMsg, int errorCode) {
                showToast(errorMsg);
            }

            @Override
            public void onSuccess(String sysTime, String msg, List<VisitRoomBean> result) {
                // Each success replaces the list rather than appending to it.
                adapter.clear();
                adapter.addAll(result);
            }
        });
        // After the request reports it has finished, the empty layout is redrawn so its state
        // matches the current result.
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
        orgId = intent.getStringExtra("orgId");

        adapter = new RoomAdapter(this);
        // This may be null: VisitAddDoctorActivity passes null before any room has been chosen.
        VisitRoomBean selectedRoom = (VisitRoomBean)intent.getSerializableExtra("selectedRoom");
        adapter.setSelectedRoom(selectedRoom);
        listView.setAdapter(adapter);

        loadData();
    }

    @Override
    protected void initListeners() {
        // Offers a retry from the empty view's broken-network state.
        emptyLayout.setOnNetBrokenClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                loadData();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // This list has no header, so position maps directly to an adapter row.
                VisitRoomBean roomBean = (VisitRoomBean)parent.getItemAtPosition(position);
                intent.putExtra("roomBean", roomBean);

                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected void initViews() {
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        setTitleText(TextUtils.isEmpty(title) ? getString(R.string.title_choose_room) : title, true);

        listView = findViewById(R.id.doctor_list);

        emptyLayout = findViewById(R.id.emptyLayout);
        emptyLayout.setEmptyText(R.string.tip_no_rooms);
        listView.setEmptyView(emptyLayout);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_visit_room_list;
    }
}
