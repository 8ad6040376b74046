/*
 * Edits a single text value of the patient's health record. It reads which field to change and
 * whether a value is required from the launching intent, then sends the entered text to the server
 * with ModifyHealthInfo. On success it hands the field key and the new text back to the caller and
 * closes.
 */
package com.zenvator.patient.custom;

import android.content.Intent;
import android.text.TextUtils;

import com.zenvator.custom.CustomSimpleEditTextActivity;
import com.zenvator.patient.R;

import http.HttpTask;
import patient.healthrecord.ModifyHealthInfo;

public class PatientSimpleEditTextActivity extends CustomSimpleEditTextActivity {
    private String modifyType;
    private boolean mustFill;

    @Override
    protected void initData() {
        super.initData();
        Intent intent = getIntent();
        // Defaults to false, so a caller that omits the extra allows an empty value to be
        // submitted.
        mustFill = intent.getBooleanExtra("isMust", false);
        modifyType = intent.getStringExtra("modifyType");
    }

    @Override
    protected void submit() {
        final String content = getContent();
        // An empty required value stops here with a hint that names the field, and no request is
        // sent.
        if (mustFill && TextUtils.isEmpty(content)) {
            showToast(getString(R.string.hintInput, title));
            return;
        }
        ModifyHealthInfo task = new ModifyHealthInfo(this);
        task.addParams(modifyType, content);
        task.setCallback(new HttpTask.ResultCallback<Void>() {
            @Override
            public void onSuccess(String sysTime, String resultDesc, Void entity) {
                showToast(resultDesc);
                Intent intent = new Intent();
                intent.putExtra("modifyType", modifyType);
                intent.putExtra("content", content);
                // The caller gets back the same key it passed in plus the saved text, so it can
                // update its display without reloading; on failure the screen stays open for
                // another try.
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onFailure(String sysTime, String resultDesc, int errCode) {
                showToast(resultDesc);
            }
        });
        task.execute(true);
    }
}
