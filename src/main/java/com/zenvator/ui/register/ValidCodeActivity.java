/*
 * Resets the password in two steps on one screen. The send button has SendValidCodeRequest deliver
 * a code to the user code in the phone field, passing the "type" extra. The submit button sends
 * that user code, the typed code and the new password through ResetPasswordRequest. Both buttons
 * share onClick, which tells them apart by the clicked view. ToastCallback reports every reply,
 * and only a successful reset closes the screen.
 */
package com.zenvator.ui.register;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zenvator.base.BaseActivity;
import com.zenvator.patient.R;

import http.HttpTask;
import request.ResetPasswordRequest;
import request.SendValidCodeRequest;

/**
 * Resets the password (extra "type" = "RESETPW"): the server sends a code to the account's phone
 * (user code, filled in from the settings), and the code with the new password sets it.
 */
public class ValidCodeActivity extends BaseActivity implements View.OnClickListener {
    private EditText phoneEdit, codeEdit, passwordEdit;
    private View sendButton, submitButton;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_valid_code;
    }

    @Override
    protected void initViews() {
        setTitle(R.string.title_reset_password, true);
        phoneEdit = findViewById(R.id.et_phone);
        codeEdit = findViewById(R.id.et_code);
        passwordEdit = findViewById(R.id.et_password);
        sendButton = findViewById(R.id.btn_get_code);
        submitButton = findViewById(R.id.btn_submit);
    }

    @Override
    protected void initData() {
        // Prefills the user code stored in the config; the user can still edit it.
        phoneEdit.setText(getConfig().getString("userCode"));
    }

    @Override
    protected void initListeners() {
        sendButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Read for both buttons, so sending and resetting use whatever the field holds at click
        // time.
        String userCode = phoneEdit.getText().toString().trim();
        if (v == sendButton) {
            SendValidCodeRequest request = new SendValidCodeRequest(this);
            request.setParams(userCode, getIntent().getStringExtra("type"));
            // Sending a code leaves the screen open so the code can be typed in.
            request.setCallback(new ToastCallback(false));
            request.execute(true);
        } else if (TextUtils.isEmpty(codeEdit.getText()) || passwordEdit.length() < 6) {
            showToast(R.string.error_reset_password_input);
        } else {
            ResetPasswordRequest request = new ResetPasswordRequest(this);
            // The code is trimmed, but the password is sent exactly as typed, spaces included.
            request.setParams(userCode, codeEdit.getText().toString().trim(), passwordEdit.getText().toString());
            request.setCallback(new ToastCallback(true));
            request.execute(true);
        }
    }

    /** Shows the server's message; finishes the screen after a success when asked to. */
    private class ToastCallback extends HttpTask.ResultCallback<Void> {
        /**
         * Set per request: false for sending a code, true for the reset itself.
         */
        private final boolean finishOnSuccess;

        ToastCallback(boolean finishOnSuccess) {
            this.finishOnSuccess = finishOnSuccess;
        }

        @Override
        public void onSuccess(String sysTime, String msg, Void data) {
            showToast(msg);
            if (finishOnSuccess) {
                finish();
            }
        }

        @Override
        public void onFailure(String sysTime, String msg, int code) {
            showToast(msg);
        }
    }
}
