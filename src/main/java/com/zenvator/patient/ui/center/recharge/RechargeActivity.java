/*
 * Lets the user top up an account balance, either by paying an amount through a chosen channel or
 * by transferring with another account's phone and password, depending on the visible tab.
 * initData fills the account label, any suggested minimum and the pay-type list, and onClick sends
 * a submit to submitRecharge or submitTransfer by tab. A recharge first asks the server for an
 * order, keeps its orderId, then starts that channel's payment. Outcomes return by three routes
 * (payHandler, payResultReceiver and onActivityResult), and all of them end in showPayStatus,
 * which on success sets RESULT_OK and queries the order by the saved orderId.
 */
package com.zenvator.patient.ui.center.recharge;

import dialog.DialogHelper;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import bean.Country;
import bean.PayType;

import http.HttpTask;

import com.zenvator.adapter.TabPagerAdapter;
import com.zenvator.base.BaseActivity;
import com.zenvator.base.LoadUrlActivity;
import com.zenvator.patient.R;
import com.zenvator.ui.register.AccountActivity;
import com.zenvator.utils.JsonUtils;
import com.zenvator.utils.PayActions;
import com.zenvator.utils.LogUtils;
import com.zenvator.utils.PayUtil;
import com.zenvator.utils.StringUtils;
import com.zenvator.widget.TabLayout;

import java.util.List;

import request.OrderQueryRequest;
import request.PayTypeListRequest;
import request.RechargeRequest;
import request.TransferRequest;

import adapter.PayTypeAdapter;

import json.JsonException;
import json.JsonObject;

import callback.PayCallback;

public class RechargeActivity extends BaseActivity implements View.OnClickListener {

    private enum PayStatus {
        SUCCESS, FAILURE, CANCEL
    }

    private TextView helpView, priceText, accountText;
    private View accountView, accountHintView, submitButton;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    private EditText amountEdit, accountEdit, passwordEdit;
    private ListView payTypeList;
    private PayTypeAdapter payTypeAdapter;

    /**
     * userCode and country identify the account being credited; they start from app config and are
     * replaced by the AccountActivity result.
     */
    private String userCode;
    private Country country;
    /**
     * Set by each successful recharge request and read by showPayStatus; it stays "" if a success
     * arrives before any order was created.
     */
    private String orderId = "";
    /**
     * 0 means no lower bound. Otherwise it is the shortfall rounded up to a whole amount, e.g.
     * needPrice 35.8 and balance 10.5 give 25.3, so 26.
     */
    private int minAmount = 0;

    /**
     * Built on the thread that creates the activity, so a PayCallback result posted here is
     * handled on that thread's looper. The status text is tested for substrings in order: "4000"
     * shows the unsupported message, then "9000" means success and "6001" means cancel; anything
     * else, or an empty string, counts as failure.
     */
    private Handler payHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            String resultStatus = message.obj.toString();
            if (!TextUtils.isEmpty(resultStatus)) {
                if (resultStatus.contains("4000")) {
                    showMessage(R.string.unsupported_now);
                } else if (resultStatus.contains("9000")) {
                    showPayStatus(PayStatus.SUCCESS);
                } else if (resultStatus.contains("6001")) {
                    showPayStatus(PayStatus.CANCEL);
                } else {
                    showPayStatus(PayStatus.FAILURE);
                }
            } else {
                showPayStatus(PayStatus.FAILURE);
            }
            return false;
        }
    });

    /**
     * Only the codes "0", "-1" and "-2" map to a status; any other code, or a missing one, is
     * ignored without a message.
     */
    private BroadcastReceiver payResultReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (PayActions.ACTION_PAY_RESULT.equals(action)) {
                String code = intent.getStringExtra("code");
                if ("0".equals(code)) {
                    showPayStatus(PayStatus.SUCCESS);
                } else if ("-1".equals(code)) {
                    showPayStatus(PayStatus.FAILURE);
                } else if ("-2".equals(code)) {
                    showPayStatus(PayStatus.CANCEL);
                }
            }
        }
    };

    @Override
    protected void initView() {
        initTitleBar(R.string.acc_recharge, true);

        helpView = findViewById(R.id.tv_right1);
        helpView.setVisibility(View.VISIBLE);
        helpView.setText(R.string.help);
        priceText = findViewById(R.id.tv_price);
        accountView = findViewById(R.id.ll_account);
        accountText = findViewById(R.id.tv_account);
        accountHintView = findViewById(R.id.ll_account_hint);
        tabLayout = findViewById(R.id.tab_recharge);
        viewPager = findViewById(R.id.pager);
        pagerAdapter = new TabPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        // Both pages are inflated against viewPager without being attached; the adapter adds them
        // as tab 0 (amount and pay type) and tab 1 (account and password), and onClick relies on
        // that order.
        LayoutInflater inflater = LayoutInflater.from(this);
        View rechargeView = inflater.inflate(R.layout.layout_recharge, viewPager, false);
        amountEdit = rechargeView.findViewById(R.id.et_amount);
        payTypeList = rechargeView.findViewById(R.id.lv_pay_type);
        payTypeList.setEmptyView(new View(this));
        payTypeAdapter = new PayTypeAdapter(this);
        payTypeList.setAdapter(payTypeAdapter);

        View inputView = inflater.inflate(R.layout.layout_id_password, viewPager, false);
        accountEdit = inputView.findViewById(R.id.et_account);
        passwordEdit = inputView.findViewById(R.id.et_password);

        pagerAdapter.addPage(getString(R.string.amount_need_pay), rechargeView);
        pagerAdapter.addPage(getString(R.string.input_id_password), inputView);

        submitButton = findViewById(R.id.btn_submit);
    }

    @Override
    protected void initData() {
        country = new Country();
        String extName = getAppConfig().getString("extname");
        String extCode = getAppConfig().getString("extcode");
        // Missing config falls back to the mainland name and "+86", so the label reads, for
        // example, "（+86）" followed by userCode.
        country.setName(TextUtils.isEmpty(extName) ? getString(R.string.chinese_mainland) : extName);
        country.setCode(TextUtils.isEmpty(extCode) ? "+86" : extCode);
        userCode = getAppConfig().getString("userCode");
        accountText.setText("（" + country.getCode() + "）" + userCode);

        Intent intent = getIntent();
        // The price line is only touched when the caller passes needPrice, and a value of 0 or
        // less hides it. The amount is prefilled only when needPrice exceeds patientAccount;
        // otherwise minAmount stays 0 and any amount is allowed.
        if (intent.hasExtra("needPrice")) {
            float patientAccount = intent.getFloatExtra("patientAccount", 0f);
            float needPrice = intent.getFloatExtra("needPrice", 0f);
            if (needPrice > 0f) {
                priceText.setVisibility(View.VISIBLE);
                if (needPrice > patientAccount) {
                    minAmount = (int) Math.ceil(needPrice - patientAccount);
                    amountEdit.setText(String.valueOf(minAmount));
                }
                priceText.setText(Html.fromHtml(getString(R.string.patient_balance_need_pay, String.valueOf(patientAccount), StringUtils.formatPrice(needPrice))));
            } else {
                priceText.setVisibility(View.GONE);
            }
        }
        // Defaults to true. A disabled view does not deliver clicks, so the AccountActivity
        // chooser in onClick cannot be opened, and the hint is hidden.
        boolean accountEditable = intent.getBooleanExtra("accountEditable", true);
        accountView.setEnabled(accountEditable);
        accountHintView.setVisibility(accountEditable ? View.VISIBLE : View.GONE);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(PayActions.ACTION_PAY_RESULT);
        // Not exported, so only broadcasts from inside this app reach payResultReceiver; onDestroy
        // unregisters it.
        ContextCompat.registerReceiver(this, payResultReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        PayTypeListRequest payTypeListRequest = new PayTypeListRequest(this);
        payTypeListRequest.setParams(0, "");
        payTypeListRequest.setCallback(new HttpTask.ResultCallback<List<PayType>>() {
            @Override
            public void onFailure(String sysTime, String msg, int code) {
                showTip(msg);
            }

            @Override
            public void onSuccess(String sysTime, String msg, List<PayType> data) {
                // Clearing first means a repeated load replaces the list instead of appending
                // duplicates.
                payTypeAdapter.clear();
                payTypeAdapter.addAll(data);
            }
        });
        payTypeListRequest.execute(true);
    }

    @Override
    protected void initListener() {
        helpView.setOnClickListener(this);
        accountView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        payTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The checked position is what submitRecharge reads to pick the pay type.
                payTypeList.setItemChecked(position, true);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is CMBPayActivity, 1 is AccountActivity, and PayUtil.REQUEST_UNIONPAY
        // carries a pay_result string.
        switch (requestCode) {
            case 0: {
                // Leaving the payment page without the success marker, for example by pressing
                // back, returns no data, so that case reports a cancel rather than a failure.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    showPayStatus(data.getBooleanExtra("pay_result", false) ? PayStatus.SUCCESS : PayStatus.FAILURE);
                } else {
                    showPayStatus(PayStatus.CANCEL);
                }
            }
            break;
            case 1: {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // Both values replace the current account, so later recharges and transfers go
                    // to the chosen one.
                    country = (Country) data.getSerializableExtra("country");
                    userCode = data.getStringExtra("usercode");
                    accountText.setText("（" + country.getCode() + "）" + userCode);
                }
            }
            break;
            case PayUtil.REQUEST_UNIONPAY: {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String payResult = data.getStringExtra("pay_result");
                    // Only "success" and "cancel" are recognized; any other string is a failure,
                    // and no data at all is a cancel.
                    if ("success".equals(payResult)) {
                        showPayStatus(PayStatus.SUCCESS);
                    } else if ("cancel".equals(payResult)) {
                        showPayStatus(PayStatus.CANCEL);
                    } else {
                        showPayStatus(PayStatus.FAILURE);
                    }
                } else {
                    showPayStatus(PayStatus.CANCEL);
                }
            }
            break;
        }
    }

    @Override
    public void onClick(View view) {
        if (view == helpView) {
            Intent intent = new Intent(this, LoadUrlActivity.class);
            intent.putExtra("title", getString(R.string.help));
            // The path is appended directly, so the stored ip_port value has to supply any
            // trailing slash.
            intent.putExtra("url", getAppConfig().getString("ip_port") + "yibao-h5/rechargeInstruction");
            startActivity(intent);
        } else if (view == accountView) {
            Intent intent = new Intent(view.getContext(), AccountActivity.class);
            intent.putExtra("country", country);
            intent.putExtra("usercode", userCode);
            startActivityForResult(intent, 1);
        } else if (view == submitButton) {
            // Tab 0 is the recharge page; any other tab is the transfer page.
            if (viewPager.getCurrentItem() == 0) {
                submitRecharge();
            } else {
                submitTransfer();
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recharge;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initData.
        unregisterReceiver(payResultReceiver);
    }

    /**
     * Checks run in order and stop at the first problem: empty amount, amount under minAmount, no
     * pay type chosen, or a channel that PayUtil.checkPayType rejects. The amount is sent exactly
     * as typed.
     */
    private void submitRecharge() {
        String amount = amountEdit.getText().toString();
        if (TextUtils.isEmpty(amount)) {
            showMessage(R.string.input_recharge_amount);
            return;
        } else if (minAmount > 0 && Integer.parseInt(amount) < minAmount) {
            showTip(getString(R.string.amount_recharge_less, "" + minAmount));
            return;
        }
        if (payTypeList.getCheckedItemPosition() == AdapterView.INVALID_POSITION) {
            showMessage(R.string.choose_pay_type);
            return;
        }
        PayType payType = payTypeAdapter.getItem(payTypeList.getCheckedItemPosition());
        String payChannel = payType.getPayType();
        // 检查支付方式是否可用
        if (!PayUtil.checkPayType(RechargeActivity.this, payChannel)) return;

        // The server channel number is looked up in app config under the pay type's name, and the
        // switch below compares it with PayUtil's channel constants.
        final int channel = getAppConfig().getInt(payChannel);

        RechargeRequest request = new RechargeRequest(this);
        request.setParams(country.getCode(), userCode, amount, channel);
        request.setCallback(new HttpTask.ResultCallback<String>() {
            @Override
            public void onFailure(String sysTime, String msg, int code) {
                showTip(msg);
            }

            @Override
            public void onSuccess(String sysTime, String msg, String data) {
                try {
                    JsonObject object = new JsonObject(data);
                    orderId = JsonUtils.getString(object, "orderId");
                    // Without an orderId nothing is launched, and the attempt is reported as
                    // failed.
                    if (TextUtils.isEmpty(orderId)) {
                        showPayStatus(PayStatus.FAILURE);
                        return;
                    }
                    // Each channel reads a different field: tn, orderString, the whole response,
                    // or url. A channel that matches no case starts nothing and shows no message.
                    switch (channel) {
                        case PayUtil.CHANNEL_UNIONPAY:
                            // 银联支付
                            PayUtil.unionPay(RechargeActivity.this, JsonUtils.getString(object, "tn"));
                            break;
                        case PayUtil.CHANNEL_ALIPAY:
                            // 支付宝支付
                            PayUtil.alipay(RechargeActivity.this, JsonUtils.getString(object, "orderString"), new PayCallback<String>() {
                                @Override
                                public void onResult(String data) {
                                    // Posting through payHandler moves the result string onto the
                                    // handler's thread before showPayStatus runs.
                                    Message msg = new Message();
                                    msg.what = 0;
                                    msg.obj = data;
                                    payHandler.sendMessage(msg);
                                }
                            });
                            break;
                        case PayUtil.CHANNEL_WECHAT: {
                            // 微信支付
                            PayUtil.wechatPay(RechargeActivity.this, data);
                            break;
                        }
                        case PayUtil.CHANNEL_CMB: {
                            // 招商支付
                            Intent intent = new Intent(RechargeActivity.this, CMBPayActivity.class);
                            intent.putExtra("url", JsonUtils.getString(object, "url"));
                            startActivityForResult(intent, 0);
                        }
                        break;
                    }
                } catch (JsonException e) {
                    LogUtils.e(e);
                    // A malformed response is logged and reported as a failure, so the user still
                    // gets feedback.
                    showPayStatus(PayStatus.FAILURE);
                }
            }
        });
        request.execute(true);
    }

    /**
     * Success sets RESULT_OK without finishing, so the caller sees it once the user leaves. The
     * order query runs with no callback, so its reply does not change what is shown here.
     */
    private void showPayStatus(PayStatus payStatus) {
        switch (payStatus) {
            case SUCCESS: {
                showMessage(R.string.recharge_success);
                setResult(RESULT_OK);
                // 查询订单状态
                OrderQueryRequest orderQueryRequest = new OrderQueryRequest(this);
                orderQueryRequest.setParams(orderId);
                orderQueryRequest.execute(false);
            }
            break;
            case CANCEL:
                showMessage(R.string.recharge_cancel);
                break;
            case FAILURE:
                showMessage(R.string.recharge_fail);
                break;
        }
    }

    private void submitTransfer() {
        String account = accountEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        // Account is checked before password, so only the first missing field is reported.
        if (TextUtils.isEmpty(account)) {
            showMessage(R.string.input_recipient_phone_hint);
            return;
        } else if (TextUtils.isEmpty(password)) {
            showMessage(R.string.input_recipient_dr_pw_hint);
            return;
        }
        TransferRequest request = new TransferRequest(this);
        request.setParams(country.getCode(), userCode, account, password);
        request.setCallback(new HttpTask.ResultCallback<String>() {
            @Override
            public void onFailure(String sysTime, String msg, int code) {
                showTip(msg);
            }

            @Override
            public void onSuccess(String sysTime, String msg, String data) {
                // The result is marked OK right away. The dialog shows the server's data text, and
                // confirming clears both fields for another transfer.
                setResult(RESULT_OK);
                // 转账成功
                DialogHelper.showAlert(RechargeActivity.this, getString(R.string.transfer_success), data, getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        accountEdit.setText("");
                        passwordEdit.setText("");
                    }
                });
            }
        });
        request.execute(true);
    }
}
