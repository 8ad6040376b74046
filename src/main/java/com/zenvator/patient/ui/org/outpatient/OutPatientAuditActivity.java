/*
 * Shows the result of an outpatient application. initViews sets the title, falling back to the
 * outpatient-apply string, and finds four text views. initData then fills those views from the
 * "audit" object of the JSON "data" extra.
 */
package com.zenvator.patient.ui.org.outpatient;

import android.text.TextUtils;
import android.widget.TextView;

import com.zenvator.base.BaseActivity;
import com.zenvator.patient.R;
import com.zenvator.utils.JsonUtils;
import com.zenvator.utils.LogUtils;

import json.JsonException;
import json.JsonObject;

public class OutPatientAuditActivity extends BaseActivity {

    private TextView nameView;
    private TextView telView;
    private TextView contentView;
    private TextView orgNameView;

    @Override
    protected void initData() {
        JsonObject dataObj;
        try {
            // A JsonException is only logged. A missing "audit" object leaves all four views as
            // laid out.
            dataObj = new JsonObject(getIntent().getStringExtra("data"));
            JsonObject auditObj = JsonUtils.getJsonObject(dataObj, "audit");
            if (auditObj != null) {
                // The views are assigned in initViews, so this relies on initViews having run
                // first.
                nameView.setText(JsonUtils.getString(auditObj, "name"));
                telView.setText(JsonUtils.getString(auditObj, "tel"));
                contentView.setText(JsonUtils.getString(auditObj, "content"));
                orgNameView.setText(JsonUtils.getString(auditObj, "orgName"));
            }
        } catch (JsonException e) {
            LogUtils.error(e);
        }
    }

    @Override
    protected void initViews() {
        String title = getIntent().getStringExtra("title");
        if (TextUtils.isEmpty(title)) {
            title = getString(R.string.outpatient_apply);
        }
        setTitleBar(title, true);
        nameView = findViewById(R.id.tv_name);
        telView = findViewById(R.id.tv_tel);
        contentView = findViewById(R.id.tv_content);
        orgNameView = findViewById(R.id.tv_org_name);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_out_patient_audit;
    }

}
