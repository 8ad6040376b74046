/*
 * Edits a single text value, saves it trimmed to the server, and on success returns it to the
 * caller as the "content" result and closes.
 */
package com.zenvator.patient.ui.healthrecord;

import android.content.Intent;

import com.zenvator.custom.CustomEditTextActivity;
import com.zenvator.patient.R;

import http.HttpTask;

import patient.healthrecord.UpdateHealthResult;

public class CurrentResultActivity extends CustomEditTextActivity {

    @Override
    public void showEditor(String title, int inputType, String hint, String content, int maxLength) {
        // The title, hint and 100-character limit are fixed here whatever the caller passes; only
        // inputType and content are used from the arguments.
        super.showEditor(getString(R.string.title_current_result),
                inputType, getString(R.string.tip_current_result), content, 100);
    }

    @Override
    protected void saveContent(String text) {
        // The same trimmed text is both sent and returned, so the caller receives exactly what was
        // saved. On failure the editor stays open.
        final String trim = text.trim();
        UpdateHealthResult request = new UpdateHealthResult(this);
        request.addParams(trim);
        request.setCallback(new HttpTask.ResultCallback<Void>() {
            @Override
            public void onFailure(String sysTime, String msg, int code) {
                showToast(msg);
            }

            @Override
            public void onSuccess(String sysTime, String msg, Void result) {
                showToast(msg);
                Intent intent = new Intent();
                intent.putExtra("content", trim);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        request.execute(true);
    }
}
