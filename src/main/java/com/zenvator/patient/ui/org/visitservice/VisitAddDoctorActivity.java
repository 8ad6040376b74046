/*
 * A form for adding a team doctor to an organization. The user first picks a room through
 * VisitRoomListActivity (request code 0), then a doctor in that room through
 * VisitDoctorListActivity (request code 1). The choices are then submitted as AddDoctorRequest
 * with orgId, roomId and doctorId. onActivityResult keeps roomId, doctorId and selectedRoom in
 * step with the labels shown. A successful submit returns RESULT_OK, which makes
 * VisitServiceActivity reload.
 */
package com.zenvator.patient.ui.org.visitservice;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import bean.VisitRoomBean;

import http.HttpTask;

import com.zenvator.base.BaseActivity;
import com.zenvator.patient.R;
import com.zenvator.widget.LabelTextView;

import visit.AddDoctorRequest;

import model.DoctorBean;

public class VisitAddDoctorActivity extends BaseActivity {
    private LabelTextView roomView;

    private LabelTextView doctorView;

    private Button submitButton;

    private String orgId;
    private String orgName;

    private String roomId;
    private String doctorId;

    /**
     * The last room returned by the room picker. It is passed back to that picker so it can mark
     * the current choice, and it is null until the first pick.
     */
    private VisitRoomBean selectedRoom;

    @Override
    protected void initData() {
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        setTitleText(TextUtils.isEmpty(title) ? getString(R.string.visit_service_title) : title, true);

        orgId = intent.getStringExtra("orgId");
        orgName = intent.getStringExtra("orgName");
    }

    @Override
    protected void initListeners() {
        roomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), VisitRoomListActivity.class);
                intent.putExtra("orgId", orgId);
                intent.putExtra("orgName", orgName);
                intent.putExtra("title", getString(R.string.label_join_room));
                intent.putExtra("from", "visit");
                intent.putExtra("selectedRoom", selectedRoom);
                startActivityForResult(intent, 0);
            }
        });

        doctorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The doctor picker is filtered by room, so it cannot open until a room has set
                // roomId.
                if (TextUtils.isEmpty(roomId)) {
                    showToastRes(R.string.prompt_choose_room);
                    return;
                }

                Intent intent = new Intent(v.getContext(), VisitDoctorListActivity.class);
                intent.putExtra("orgId", orgId);
                intent.putExtra("orgName", orgName);
                intent.putExtra("roomId", roomId);
                startActivityForResult(intent, 1);
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation checks the displayed labels rather than the ids. This works because
                // onActivityResult always sets or clears each label together with its id. For
                // example, choosing a different room blanks the doctor label, which blocks submit
                // until a doctor is picked again.
                String roomName = roomView.getText().toString();
                if (TextUtils.isEmpty(roomName)) {
                    showToastRes(R.string.prompt_choose_room);
                    return;
                }

                String doctorName = doctorView.getText().toString();
                if (TextUtils.isEmpty(doctorName)) {
                    showToastRes(R.string.tip_team_doctor);
                    return;
                }

                AddDoctorRequest request = new AddDoctorRequest(v.getContext());
                request.setParams(orgId, roomId, doctorId);
                request.setResultCallback(new HttpTask.ResultCallback<Long>() {

                    @Override
                    public void onError(String sysTime, String errorMsg, int errorCode) {
                        showToast(errorMsg);
                    }

                    @Override
                    public void onSuccess(String sysTime, String msg, Long result) {
                        showToast(msg);
                        // RESULT_OK tells the launching screen that a doctor was added;
                        // VisitServiceActivity reloads its list on it.
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                });
                request.execute(true);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both pickers always attach data when they return RESULT_OK, so data is not checked for
        // null here.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 0:
                VisitRoomBean roomBean = (VisitRoomBean)data.getSerializableExtra("roomBean");
                selectedRoom = roomBean;
                roomView.setText(roomBean.getRoomOrgName());

                // Re-picking the same room keeps the chosen doctor; a different room resets the
                // doctor. For example, with roomId "A", picking "A" again breaks out unchanged,
                // while picking "B" sets roomId to "B" and clears the doctor label and id. On the
                // first pick roomId is null, so equals is false and the empty doctor fields are
                // cleared again.
                String roomOrgId = selectedRoom.getRoomOrgId();
                if (roomOrgId.equals(roomId)) {
                    break;
                } else {
                    roomId = roomOrgId;
                }

                // empty selected doctor

                doctorView.setText("");
                doctorId = "";
                break;
            case 1:
                // Stores both the displayed name and the id that submit sends.
                DoctorBean docBean = (DoctorBean)data.getSerializableExtra("docBean");
                doctorView.setText(docBean.getName());
                doctorId = docBean.getId();
                break;
            default:
                break;
        }
    }

    @Override
    protected void initViews() {
        roomView = findViewById(R.id.lbl_room);
        roomView.showArrow();
        doctorView = findViewById(R.id.lbl_doctor);
        doctorView.showArrow();

        submitButton = findViewById(R.id.btn_submit);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_visit_add_doctor;
    }
}
