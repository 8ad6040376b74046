/*
 * Settings screen whose rows each open another screen or, for logout, a confirmation dialog.
 * initViews finds the rows, setListeners points them all at this activity, and onClick tells them
 * apart by comparing view references. Confirming logout shows a toast, starts LogoutTask and logs
 * out of the NIM AuthService.
 */
package com.zenvator.patient.ui.center;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.zenvator.base.BaseActivity;
import com.zenvator.base.LoadUrlActivity;
import com.zenvator.base.VersionActivity;
import com.zenvator.patient.R;
import com.zenvator.ui.register.ValidCodeActivity;

import dialog.DialogHelper;
import task.LogoutTask;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private View versionRow;
    private View resetPasswordRow;
    private View feedbackRow;
    private View agreementRow;
    private View userAgreementRow;
    private View logoutRow;

    @Override
    protected void setListeners() {
        versionRow.setOnClickListener(this);
        resetPasswordRow.setOnClickListener(this);
        feedbackRow.setOnClickListener(this);
        agreementRow.setOnClickListener(this);
        userAgreementRow.setOnClickListener(this);
        logoutRow.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The identity comparison works because each field holds the exact View registered in
        // setListeners.
        if (view == versionRow) {
            startActivity(new Intent(this, VersionActivity.class));
        } else if (view == resetPasswordRow) {
            Intent intent = new Intent(this, ValidCodeActivity.class);
            // "RESETPW" is passed as the "type" extra to ValidCodeActivity for the reset-password
            // entry.
            intent.putExtra("type", "RESETPW");
            startActivity(intent);
        } else if (view == feedbackRow) {
            startActivity(new Intent(this, FeedBackActivity.class));
        } else if (view == agreementRow) {
            // Both agreement rows use LoadUrlActivity and differ only in the title and page
            // address passed as extras.
            Intent intent = new Intent(this, LoadUrlActivity.class);
            intent.putExtra("title", getString(R.string.title_agreement));
            intent.putExtra("url", "https://static.example/h5/app/agreement.html");
            startActivity(intent);
        } else if (view == userAgreementRow) {
            Intent intent = new Intent(this, LoadUrlActivity.class);
            intent.putExtra("title", getString(R.string.title_user_protocol));
            intent.putExtra("url", "https://static.example/h5/app/user_agreement.html");
            startActivity(intent);
        } else if (view == logoutRow) {
            DialogHelper.showConfirmDialog(this, getString(R.string.str_confirm_logout), getString(R.string.wait_for_onLogout),
                    getString(R.string.quit), getString(R.string.retain), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the positive button acts; any other button leaves the session
                            // untouched.
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                showToast(R.string.wait_for_onLogout_hint);
                                // The logout request runs without a progress indicator, so the
                                // toast above is the only feedback shown.
                                new LogoutTask(SettingActivity.this).setShowProgress(false);
                                // 退出时取消云信服务
                                NIMClient.getService(AuthService.class).logout();
                            }
                        }
                    });
        }
    }

    /**
     * Nothing to load for this fixed menu.
     */
    @Override
    protected void initData() {

    }

    @Override
    protected void initViews() {
        setTitleBar(R.string.title_activity_setting, true);
        versionRow = findViewById(R.id.tv_check_version);
        resetPasswordRow = findViewById(R.id.tv_change_pwd);
        feedbackRow = findViewById(R.id.tv_feedback);
        agreementRow = findViewById(R.id.tv_agreement);
        userAgreementRow = findViewById(R.id.tv_user_protocol);
        logoutRow = findViewById(R.id.tv_log_out);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }
}
