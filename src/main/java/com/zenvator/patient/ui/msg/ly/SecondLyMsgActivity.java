/*
 * Shows the leave messages for the doctor passed in "doctorBean" and lets the patient send a new
 * one. The list comes from LeaveMsgListRequest by doctor id, and each success replaces the
 * adapter's contents completely. Sending posts the trimmed text with the doctor id and the "orgId"
 * extra through LeaveMsgAddRequest. Only after the server accepts it is the box cleared and the
 * list fetched again, so the new message appears as the server stored it.
 */
package com.zenvator.patient.ui.msg.ly;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.zenvator.base.BaseActivity;
import com.zenvator.patient.R;
import com.zenvator.patient.bean.db.LyBean;
import com.zenvator.widget.EmptyLayout;

import java.util.List;

import app.message.ui.LeaveMsgAdapter;
import http.HttpTask;
import model.DoctorBean;
import request.LeaveMsgAddRequest;
import request.LeaveMsgListRequest;

/**
 * 留言: the patient's leave messages to a doctor (extra "doctorBean", with "orgId") with the
 * doctor's replies, and a box to leave a new one.
 */
public class SecondLyMsgActivity extends BaseActivity {
    private DoctorBean doctor;
    private LeaveMsgAdapter adapter;
    private EditText inputView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_second_ly_msg;
    }

    @Override
    protected void initViews() {
        ListView listView = findViewById(R.id.ly_msg_list);
        EmptyLayout emptyLayout = findViewById(R.id.ly_msg_empty);
        emptyLayout.setEmptyText(R.string.ly_msg_empty);
        listView.setEmptyView(emptyLayout);
        // The adapter starts with no rows, so the empty view shows until the first load answers.
        adapter = new LeaveMsgAdapter(this, null);
        listView.setAdapter(adapter);
        inputView = findViewById(R.id.ly_msg_input);
    }

    @Override
    protected void initData() {
        // The extra must be present, because the title and both requests dereference it.
        doctor = (DoctorBean) getIntent().getSerializableExtra("doctorBean");
        setTitle(getString(R.string.ly_msg_title, doctor.getName()), true);
        loadMessages();
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.ly_msg_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send(inputView.getText().toString().trim());
            }
        });
    }

    private void loadMessages() {
        LeaveMsgListRequest request = new LeaveMsgListRequest(this);
        request.setDoctorId(doctor.getId());
        request.setCallback(new HttpTask.ResultCallback<List<LyBean>>() {
            @Override
            public void onSuccess(String sysTime, String msg, List<LyBean> data) {
                // Clearing before addAll makes a reload replace the rows rather than append them,
                // so reloading after a send shows no duplicates.
                adapter.clear();
                adapter.addAll(data);
            }

            @Override
            public void onFailure(String sysTime, String msg, int code) {
                // On failure the rows already shown stay as they were.
                showToast(msg);
            }
        });
        request.execute(true);
    }

    private void send(String content) {
        // Empty or whitespace-only input (the caller trims it) shows the hint and sends nothing.
        if (TextUtils.isEmpty(content)) {
            showToast(R.string.ly_msg_input_hint);
            return;
        }
        LeaveMsgAddRequest request = new LeaveMsgAddRequest(this);
        // orgId is read from the launching intent at send time and is passed along as it is,
        // including null when the caller gave none.
        request.addParams(doctor.getId(), getIntent().getStringExtra("orgId"), content);
        request.setCallback(new HttpTask.ResultCallback<Void>() {
            @Override
            public void onSuccess(String sysTime, String msg, Void data) {
                // The input is cleared only on success, so a failed send keeps the text for
                // another try.
                inputView.setText("");
                loadMessages();
            }

            @Override
            public void onFailure(String sysTime, String msg, int code) {
                showToast(msg);
            }
        });
        request.execute(true);
    }
}
