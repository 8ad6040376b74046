/*
 * Shows the account balance loaded by AccountBalanceRequest and links to payment history, service
 * cards, organization accounts and recharge. Recharge is started for a result, and a RESULT_OK
 * return calls initData again to reload the balance.
 */
package com.zenvator.patient.ui.center;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvator.base.BaseActivity;
import com.zenvator.patient.R;
import com.zenvator.patient.ui.center.recharge.RechargeActivity;

import http.HttpTask;

import api.AccountBalanceRequest;

public class MyAccountActivity extends BaseActivity implements View.OnClickListener {
    private TextView paymentHistoryView, balanceText;
    private Button rechargeButton;
    private LinearLayout serviceCardLayout, orgAccountLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_account;
    }

    @Override
    protected void initData() {
        AccountBalanceRequest request = new AccountBalanceRequest(this);
        request.setCallback(new HttpTask.ResultCallback<String>() {
            @Override
            public void onSuccess(String sysTime, String msg, String data) {
                // The returned balance string is passed as the format argument of
                // label_money_input.
                balanceText.setText(getString(R.string.label_money_input, data));
            }

            @Override
            public void onFailure(String sysTime, String msg, int code) {
                showToast(msg);
            }
        });
        request.execute(true);
    }

    @Override
    protected void setListeners() {
        paymentHistoryView.setOnClickListener(this);
        serviceCardLayout.setOnClickListener(this);
        orgAccountLayout.setOnClickListener(this);
        rechargeButton.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result reloads the balance whatever its request code; recharge is the only screen
        // started for a result here.
        if (resultCode == Activity.RESULT_OK) {
            initData();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == paymentHistoryView) {
            startActivity(new Intent(this, PaymentHistoryActivity.class));
        } else if (v == serviceCardLayout) {
            startActivity(new Intent(this, MyServiceCardActivity.class));
        } else if (v == orgAccountLayout) {
            startActivity(new Intent(this, MyOrgAccountActivity.class));
        } else if (v == rechargeButton) {
            startActivityForResult(new Intent(this, RechargeActivity.class), 0);
        }
    }

    @Override
    protected void initViews() {
        initTitle(R.string.label_my_account, true);
        // The title bar's right-hand text view becomes the payment history link.
        paymentHistoryView = findViewById(R.id.tv_right);
        paymentHistoryView.setText(R.string.label_payment_history);
        paymentHistoryView.setVisibility(View.VISIBLE);
        balanceText = findViewById(R.id.tv_amount);
        rechargeButton = findViewById(R.id.btn_recharge);
        serviceCardLayout = findViewById(R.id.layout_server_card);
        orgAccountLayout = findViewById(R.id.layout_organ_account);
    }
}
