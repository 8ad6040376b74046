/*
 * Runs a pay flow over three server calls. PayTypeListRequest adds the fetched types after the
 * balance entry from the intent, PayOrderTask submits the chosen type, and OrderDetailTask
 * confirms the outcome after an outside channel. Control returns to onChannelResult by three
 * routes: a broadcast receiver, the Alipay callback posted to the UI thread, and onActivityResult
 * for the net pay page and UnionPay. Every success path ends in finishPaid, which sets the one
 * result this screen returns.
 */
package com.zenvator.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import com.zenvator.patient.R;
import com.zenvator.utils.JsonUtils;
import com.zenvator.utils.PayActions;
import com.zenvator.utils.PayUtil;

import java.util.List;

import adapter.PayTypeAdapter;
import bean.PayType;
import callback.PayCallback;
import http.HttpTask;
import json.JsonException;
import json.JsonObject;
import model.OrderBean;
import ordertask.OrderDetailTask;
import paytask.PayOrderTask;
import request.PayTypeListRequest;

/**
 * The pay sheet of a bill ("type" 1 = an order, "id" its orderId): the patient's balance
 * ("payBean", from PayInfoTask) and the outside channels, one to pick, then pay. The balance pays
 * on the server at once. An outside channel is started with what the server replies (WeChat,
 * Alipay and UnionPay through PayUtil, the net pay page "netPayClassName" with its "url"); when it
 * reports paid, the order's state is read back from the server. RESULT_OK carries "orderStatus"
 * ("1" = paid).
 */
public class BottomPayActivity extends BaseActivity {
    /**
     * Request code of the net pay page; onActivityResult uses it to tell that result apart from
     * PayUtil.REQUEST_UNIONPAY.
     */
    private static final int REQUEST_NET_PAY = 0;

    private ListView listView;
    private View payButton;
    private PayTypeAdapter adapter;

    private int type;
    private String id;

    /**
     * Registered in initData and unregistered in onDestroy. A "code" extra of "0" counts as paid;
     * any other value, or none, counts as unpaid.
     */
    private final BroadcastReceiver wechatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onChannelResult("0".equals(intent.getStringExtra("code")));
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bottom_pay;
    }

    @Override
    protected void initViews() {
        setTitle(R.string.bottom_pay_title, true);
        listView = findViewById(R.id.lv_pay_way);
        payButton = findViewById(R.id.btn_pay);
        adapter = new PayTypeAdapter(this);
        listView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        type = intent.getIntExtra("type", 1);
        id = intent.getStringExtra("id");
        // The balance entry goes in first, at position 0, and is checked before the list request
        // runs, so the sheet starts with it selected and the fetched types follow it.
        adapter.add((PayType) intent.getSerializableExtra("payBean"));
        listView.setItemChecked(0, true);
        // Not exported, so only broadcasts from this app reach the receiver.
        ContextCompat.registerReceiver(this, wechatReceiver, new IntentFilter(PayActions.ACTION_PAY_RESULT),
                ContextCompat.RECEIVER_NOT_EXPORTED);

        PayTypeListRequest request = new PayTypeListRequest(this);
        request.setParams(type, "");
        request.setCallback(new HttpTask.ResultCallback<List<PayType>>() {
            @Override
            public void onSuccess(String sysTime, String msg, List<PayType> data) {
                adapter.addAll(data);
            }

            @Override
            public void onFailure(String sysTime, String msg, int code) {
                showError(msg);
            }
        });
        request.execute(true);
    }

    @Override
    protected void setListeners() {
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pays with the type of whichever row is checked, which is the balance row unless
                // the user picked another.
                pay(adapter.getItem(listView.getCheckedItemPosition()).getPayType());
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wechatReceiver);
    }

    private void pay(final String payType) {
        // Balance needs no client-side channel, so it skips PayUtil.checkPayType; any other type
        // stops here when that check fails.
        if (!"balance".equals(payType) && !PayUtil.checkPayType(this, payType)) {
            return;
        }
        PayOrderTask task = new PayOrderTask(this);
        task.setParams(type, id, payType);
        task.setCallback(new HttpTask.ResultCallback<String>() {
            @Override
            public void onSuccess(String sysTime, String msg, String data) {
                try {
                    JsonObject reply = new JsonObject(data);
                    // An orderStatus of "1" in the reply means the server has already settled the
                    // order, which is how a balance payment finishes; otherwise the reply carries
                    // what the outside channel needs.
                    if ("1".equals(JsonUtils.getString(reply, "orderStatus"))) {
                        finishPaid();
                    } else {
                        startChannel(payType, reply, data);
                    }
                } catch (JsonException e) {
                    // A reply that is not a JSON object shows the generic data-error text and
                    // leaves the sheet open.
                    showError(getString(R.string.http_error_data));
                }
            }

            @Override
            public void onFailure(String sysTime, String msg, int code) {
                showError(msg);
            }
        });
        task.execute(true);
    }

    /** Starts the outside channel of the pay type with the server's reply. */
    private void startChannel(String payType, JsonObject reply, String data) {
        // The pay type string is looked up in the app settings to get a channel constant; a value
        // that matches no case falls through the switch and starts nothing.
        switch (getAppConfig().getInt(payType)) {
            case PayUtil.CHANNEL_UNIONPAY:
                PayUtil.unionPay(this, JsonUtils.getString(reply, "tn"));
                break;
            case PayUtil.CHANNEL_ALIPAY:
                PayUtil.alipay(this, JsonUtils.getString(reply, "orderString"), new PayCallback<String>() {
                    @Override
                    public void onResult(final String result) {
                        // Posted to the UI thread because onChannelResult shows toasts and starts
                        // a request.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onChannelResult(result.contains("9000"));
                            }
                        });
                    }
                });
                break;
            case PayUtil.CHANNEL_WECHAT:
                PayUtil.wechatPay(this, data);
                break;
            case PayUtil.CHANNEL_CMB:
                Intent intent = new Intent();
                // The page's class name comes from the launching intent's "netPayClassName" extra
                // and is resolved within this app's package.
                intent.setClassName(this, getIntent().getStringExtra("netPayClassName"));
                intent.putExtra("url", JsonUtils.getString(reply, "url"));
                startActivityForResult(intent, REQUEST_NET_PAY);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled page or a missing result intent counts as unpaid for both channels.
        boolean ok = resultCode == RESULT_OK && data != null;
        if (requestCode == REQUEST_NET_PAY) {
            onChannelResult(ok && data.getBooleanExtra("pay_result", false));
        } else if (requestCode == PayUtil.REQUEST_UNIONPAY) {
            onChannelResult(ok && "success".equals(data.getStringExtra("pay_result")));
        }
    }

    /**
     * An outside channel reported back. Unpaid keeps the sheet open to pay again; paid is believed
     * only once the server holds the order as paid.
     */
    private void onChannelResult(boolean paid) {
        if (!paid) {
            showToast(R.string.bottom_pay_unpaid);
            return;
        }
        // The server's balanceStatus, not the channel's own report, decides the outcome, so a
        // channel that reports paid on an order the server still holds as unpaid shows the unpaid
        // toast.
        OrderDetailTask task = new OrderDetailTask(this);
        task.setParams(id);
        task.setCallback(new HttpTask.ResultCallback<OrderBean>() {
            @Override
            public void onSuccess(String sysTime, String msg, OrderBean order) {
                if ("1".equals(order.getBalanceStatus())) {
                    finishPaid();
                } else {
                    showToast(R.string.bottom_pay_unpaid);
                }
            }

            @Override
            public void onFailure(String sysTime, String msg, int code) {
                showError(msg);
            }
        });
        task.execute(true);
    }

    private void finishPaid() {
        Intent result = new Intent();
        // The caller reads orderStatus "1" as paid; this screen sets no other result.
        result.putExtra("orderStatus", "1");
        setResult(RESULT_OK, result);
        finish();
    }
}
