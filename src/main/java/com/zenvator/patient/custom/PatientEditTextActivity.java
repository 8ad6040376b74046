/*
 * Saves the edited text through a ModifyHealthInfo request whose single parameter is named by
 * modifyType. The screen closes with its result only when the request succeeds.
 */
package com.zenvator.patient.custom;

import android.content.Intent;

import com.zenvator.custom.CustomEditTextActivity;

import http.HttpTask;
import patient.healthrecord.ModifyHealthInfo;

/**
 * Edits one of the patient's histories (extra modifyType: pastHistory, persionHistory,
 * obstericalHistory, familyHistory) and stores it on the server; returns content and modifyType.
 */
public class PatientEditTextActivity extends CustomEditTextActivity {

    @Override
    protected void saveContent(final String text) {
        // Read once and captured, so the callback returns the same type that was sent.
        final String modifyType = getIntent().getStringExtra("modifyType");
        ModifyHealthInfo task = new ModifyHealthInfo(this);
        task.addParams(modifyType, text);
        task.setCallback(new HttpTask.ResultCallback<Void>() {
            @Override
            public void onSuccess(String sysTime, String resultDesc, Void entity) {
                showToast(resultDesc);
                Intent intent = new Intent();
                intent.putExtra("modifyType", modifyType);
                intent.putExtra("content", text);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onFailure(String sysTime, String resultDesc, int errCode) {
                // On failure the screen stays open with the text, so the user can save again.
                showToast(resultDesc);
            }
        });
        task.execute(true);
    }
}
