/*
 * Tab page that shows the visit rooms returned by the server in a GridView and reports taps to a
 * listener set by its host. It loads once in initData with the loading indicator shown. A failure
 * toasts the server message, and there is no retry or empty view.
 */
package com.zenvator.patient.ui.consult;

import android.widget.AdapterView;
import android.widget.GridView;

import androidx.annotation.Nullable;

import bean.VisitRoomBean;

import http.HttpTask;

import com.zenvator.base.BaseFragment;
import com.zenvator.patient.R;

import java.util.List;

import request.GetVisitRoomList;

import adapter.RoomAdapter;

/**
 * 添加医生界面-科室选择
 */
public class AddDoctorRoomFragment extends BaseFragment {

    private GridView gridView;
    private RoomAdapter adapter;
    private AdapterView.OnItemClickListener itemClickListener;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_add_doctor_room;
    }

    @Override
    protected void bindListeners() {
        // Reads the stored listener once, so setOnItemClickListener has to be called before this
        // runs.
        gridView.setOnItemClickListener(itemClickListener);
    }

    @Override
    protected void initData() {
        adapter = new RoomAdapter(getContext());
        gridView.setAdapter(adapter);

        GetVisitRoomList request = new GetVisitRoomList(getContext());
        request.setResultCallback(new HttpTask.ResultCallback<List<VisitRoomBean>>() {
            @Override
            public void onFail(String sysTime, String responseMessage, int errorCode) {
                showToast(responseMessage);
            }

            @Override
            public void onSuccess(String sysTime, String responseMessage, List<VisitRoomBean> resultData) {
                // Replaces rather than appends, so the grid shows only the latest response.
                adapter.clear();
                adapter.addAll(resultData);
            }
        });
        request.execute(true);
    }

    @Override
    protected void initViews() {
        gridView = findView(R.id.gv_content);
    }

    public void setOnItemClickListener(@Nullable AdapterView.OnItemClickListener itemListener) {
        this.itemClickListener = itemListener;
    }
}
