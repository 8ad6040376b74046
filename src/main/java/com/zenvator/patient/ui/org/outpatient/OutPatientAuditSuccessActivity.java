/*
 * Shows the room name and the doctor list from an outpatient application's "data" extra, and opens
 * a doctor's info page on tap. initViews sets the title, reads orgId and orgName and sets up the
 * empty view. initData then parses packageId, success.roomName and success.listDoctor into
 * DoctorBean items for a PatientAdapter. The click handler stamps packageId and orgId onto the
 * tapped bean before handing it to DoctorInfoActivity.
 */
package com.zenvator.patient.ui.org.outpatient;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvator.base.BaseActivity;
import com.zenvator.patient.R;
import com.zenvator.patient.ui.consult.DoctorInfoActivity;
import com.zenvator.utils.JsonUtils;
import com.zenvator.utils.LogUtils;
import com.zenvator.widget.EmptyLayout;

import adapter.PatientAdapter;

import java.util.ArrayList;
import java.util.List;

import model.DoctorBean;

import json.JsonArray;
import json.JsonException;
import json.JsonObject;

public class OutPatientAuditSuccessActivity extends BaseActivity {

    private TextView roomNameView;
    private ListView doctorList;
    private String orgId;
    private String orgName;
    private String packageId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_out_patient_audit_success;
    }

    @Override
    protected void initData() {
        // doctorList and roomNameView are assigned in initViews, so this relies on initViews
        // having run first.
        PatientAdapter patientAdapter = new PatientAdapter(this);
        doctorList.setAdapter(patientAdapter);

        JsonObject dataObj;
        JsonObject successObj;
        JsonArray doctorArray;
        // Beans are collected first and reach the adapter only after parsing finishes. A
        // JsonException anywhere skips the adapter update, so the list stays empty and the empty
        // layout shows.
        List<DoctorBean> doctorBeans = new ArrayList<>();
        JsonObject doctorObj;
        try {
            dataObj = new JsonObject(getIntent().getStringExtra("data"));
            // packageId is read from the top level of the data, not from "success", and is kept
            // for the click handler.
            packageId = JsonUtils.getString(dataObj, "packageId");
            successObj = JsonUtils.getJsonObject(dataObj, "success");
            if (successObj != null) {
                roomNameView.setText(JsonUtils.getString(successObj, "roomName"));
                doctorArray = JsonUtils.getJsonArray(successObj, "listDoctor");
                if (doctorArray != null) {
                    for (int i = 0; i < doctorArray.size(); i++) {
                        doctorObj = JsonUtils.getJsonObjectAt(doctorArray, i);
                        // Null entries are skipped. The keys map as follows: doctorId to id,
                        // doctorExports to exports and doctorTitle to title. The other fields use
                        // the key of the same name.
                        if (doctorObj != null) {
                            DoctorBean doctorBean = new DoctorBean();
                            doctorBean.setId(JsonUtils.getString(doctorObj, "doctorId"));
                            doctorBean.setRoomName(JsonUtils.getString(doctorObj, "roomName"));
                            doctorBean.setHospitalName(JsonUtils.getString(doctorObj, "hospitalName"));
                            doctorBean.setExports(JsonUtils.getString(doctorObj, "doctorExports"));
                            doctorBean.setName(JsonUtils.getString(doctorObj, "doctorName"));
                            doctorBean.setAvatar(JsonUtils.getString(doctorObj, "avatar"));
                            doctorBean.setTitle(JsonUtils.getString(doctorObj, "doctorTitle"));
                            doctorBeans.add(doctorBean);
                        }
                    }
                }
            }
            patientAdapter.clear();
            patientAdapter.addAll(doctorBeans);
        } catch (JsonException e) {
            LogUtils.error(e);
        }
    }

    @Override
    protected void initViews() {
        Intent intent = this.getIntent();
        String title = intent.getStringExtra("title");
        if (TextUtils.isEmpty(title)) {
            title = getString(R.string.outpatient_apply);
        }
        setTitleBar(title, true);
        orgId = intent.getStringExtra("orgId");
        orgName = intent.getStringExtra("orgName");
        doctorList = findViewById(R.id.normal_list_view);
        final EmptyLayout emptyLayout = findViewById(R.id.empty_layout);
        emptyLayout.setEmptyText(R.string.no_doctor_to_visit);
        // The list is filled from intent data rather than a request. The empty layout gets its own
        // no-doctor text and setCheckNetwork(false).
        emptyLayout.setCheckNetwork(false);
        doctorList.setEmptyView(emptyLayout);
        roomNameView = findViewById(R.id.tv_room_name);
    }

    @Override
    protected void initListeners() {
        doctorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has no header, so the position maps straight to the adapter item. The
                // bean is the adapter's own object, so packId and orgId are set on it in place
                // before it goes into the intent as "doctor_bean".
                DoctorBean doctorBean = (DoctorBean) parent.getItemAtPosition(position);
                doctorBean.setPackId(packageId);
                doctorBean.setOrgId(orgId);
                Intent intent = new Intent(view.getContext(), DoctorInfoActivity.class);
                intent.putExtra("doctor_bean", doctorBean);
                intent.putExtra("orgName", orgName);
                startActivity(intent);
            }
        });
    }
}
