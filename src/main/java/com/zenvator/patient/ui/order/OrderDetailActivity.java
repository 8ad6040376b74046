/*
 * Loads an order by its orderId and fills the screen from the returned OrderBean. The same show
 * path serves the first detail load, the cancel call and the reload after paying. show also sets
 * what is visible: the prescription link only for bizType "27", and cancel and pay only while
 * balanceStatus is "0". It also rewrites the activity result each time, so the caller always gets
 * the latest status. Paying takes two steps: PayInfoTask fetches the pay data, then
 * BottomPayActivity is started for a result, and an answer with orderStatus "1" triggers another
 * load. With the isPay extra, the first unpaid load opens pay by itself, once.
 */
package com.zenvator.patient.ui.order;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import bean.PayType;

import com.zenvator.base.BaseActivity;
import com.zenvator.base.BottomPayActivity;
import com.zenvator.patient.R;
import com.zenvator.patient.ui.center.recharge.CMBPayActivity;
import com.zenvator.patient.ui.presc.PrescOrderInfoActivity;
import com.zenvator.utils.DateUtils;

import dialog.DialogHelper;
import http.HttpTask;
import model.OrderBean;
import ordertask.OrderCancelTask;
import ordertask.OrderDetailTask;
import paytask.PayInfoTask;

/**
 * One order, opened with its "orderId" from an order row or a prescription: what it is for, its
 * state, the link to its state history (and a prescription order's to its medicines) and, while
 * unpaid, cancel and pay. "isPay" true (the row's pay button) goes straight to paying. Each load
 * sets the caller's result: "orderId", "orderStatus" and "orderStatusName".
 */
public class OrderDetailActivity extends BaseActivity {
    private TextView nameText;
    private TextView statusText;
    private TextView typeText;
    private TextView orgText;
    private TextView totalText;
    private TextView payTypeText;
    private TextView timeText;
    private View statesView;
    private View prescView;
    private View cancelButton;
    private View payButton;

    /**
     * Read once from the launching intent. Every detail, cancel, pay-info and status-list call
     * uses this value rather than the loaded order's own id.
     */
    private String orderId;
    /**
     * Set from the loaded order's serviceId in show; it stays null until the first successful
     * load.
     */
    private String prescId;
    /**
     * Cleared by the first show of an unpaid order, so later reloads never reopen pay.
     */
    private boolean isPay;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_detail;
    }

    @Override
    protected void initViews() {
        setTitle(R.string.order_detail_title, true);
        nameText = findViewById(R.id.tv_order_name);
        statusText = findViewById(R.id.tv_order_status);
        typeText = findViewById(R.id.tv_order_type);
        orgText = findViewById(R.id.tv_order_org);
        totalText = findViewById(R.id.tv_order_total);
        payTypeText = findViewById(R.id.tv_order_paytype);
        timeText = findViewById(R.id.tv_order_time);
        statesView = findViewById(R.id.tv_order_states);
        prescView = findViewById(R.id.tv_order_presc);
        cancelButton = findViewById(R.id.btn_order_cancel);
        payButton = findViewById(R.id.btn_order_pay);
    }

    @Override
    protected void initData() {
        orderId = getIntent().getStringExtra("orderId");
        isPay = getIntent().getBooleanExtra("isPay", false);
        // The first load both fills the screen and may start paying when isPay was passed.
        load(new OrderDetailTask(this));
    }

    @Override
    protected void setListeners() {
        statesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), OrderStatusListActivity.class);
                intent.putExtra("orderId", orderId);
                startActivity(intent);
            }
        });
        prescView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), PrescOrderInfoActivity.class);
                // Uses prescId as last set by show, so it always matches the most recently loaded
                // order.
                intent.putExtra("id", prescId);
                startActivity(intent);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogHelper.showConfirmDialog(v.getContext(), getString(R.string.prompt),
                        getString(R.string.dialog_hint_cancel_order), getString(R.string.confirm),
                        getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the confirm button cancels; dismissing or cancelling the
                                // dialog does nothing.
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    // The cancel task goes through load, so its answer redraws the
                                    // screen and resets the caller's result exactly as a detail
                                    // load does.
                                    load(new OrderCancelTask(OrderDetailActivity.this));
                                }
                            }
                        });
            }
        });
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay();
            }
        });
    }

    /** Runs the detail or the cancel call; either answers with the order as it now stands. */
    private void load(OrderDetailTask task) {
        // Both kinds of task are sent the same orderId. Success redraws through show, while
        // failure only shows an error and leaves the screen and the result as they were.
        task.setParams(orderId);
        task.setCallback(new HttpTask.ResultCallback<OrderBean>() {
            @Override
            public void onSuccess(String sysTime, String msg, OrderBean order) {
                show(order);
            }

            @Override
            public void onFailure(String sysTime, String msg, int code) {
                showError(msg);
            }
        });
        task.execute(true);
    }

    private void show(OrderBean order) {
        nameText.setText(order.getPayName());
        statusText.setText(order.getBalanceStatusName());
        typeText.setText(getString(R.string.order_detail_type, order.getServiceTypeName()));
        orgText.setText(getString(R.string.order_detail_org, order.getOrgShortName()));
        totalText.setText(getString(R.string.order_detail_total, order.getTotalView()));
        // An empty or null pay type name hides the row; its text is still set either way.
        payTypeText.setVisibility(TextUtils.isEmpty(order.getPayTypeName()) ? View.GONE : View.VISIBLE);
        payTypeText.setText(getString(R.string.order_detail_paytype, order.getPayTypeName()));
        timeText.setText(getString(R.string.order_detail_time, DateUtils.formatDateTime(order.getCreateTime())));
        // A prescription order (bizType "27") links to its medicines and prices.
        prescId = order.getServiceId();
        prescView.setVisibility("27".equals(order.getBizType()) ? View.VISIBLE : View.GONE);
        // Only balanceStatus "0" counts as unpaid, so any other value, or null, hides both cancel
        // and pay.
        boolean unpaid = "0".equals(order.getBalanceStatus());
        cancelButton.setVisibility(unpaid ? View.VISIBLE : View.GONE);
        payButton.setVisibility(unpaid ? View.VISIBLE : View.GONE);

        // Rewritten on every successful load, so the caller sees the state after the last detail,
        // cancel or pay reload. If no load succeeds, setResult is never called and the caller gets
        // RESULT_CANCELED.
        Intent result = new Intent();
        result.putExtra("orderId", order.getOrderId());
        result.putExtra("orderStatus", order.getBalanceStatus());
        result.putExtra("orderStatusName", order.getBalanceStatusName());
        setResult(RESULT_OK, result);
        // Example: opened with isPay true on an unpaid order, the first show clears isPay and
        // calls pay(). A reload after a failed payment then only redraws. On an already paid order
        // the flag is left set but has no effect.
        if (isPay && unpaid) {
            isPay = false;
            pay();
        }
    }

    /** Fetches the order's pay information, then opens the pay sheet. */
    private void pay() {
        PayInfoTask payInfoTask = new PayInfoTask(this);
        payInfoTask.setParams(orderId);
        payInfoTask.setCallback(new HttpTask.ResultCallback<PayType>() {
            @Override
            public void onSuccess(String sysTime, String msg, PayType data) {
                Intent payIntent = new Intent(OrderDetailActivity.this, BottomPayActivity.class);
                // The pay sheet receives the handler activity's class name, type 1, the order id
                // and the fetched PayType as extras.
                payIntent.putExtra("netPayClassName", CMBPayActivity.class.getName());
                payIntent.putExtra("type", 1);
                payIntent.putExtra("id", orderId);
                payIntent.putExtra("payBean", data);
                // Request code 0 is not checked in onActivityResult, so any result carrying
                // orderStatus "1" triggers a reload.
                startActivityForResult(payIntent, 0);
            }

            @Override
            public void onFailure(String sysTime, String msg, int code) {
                showError(msg);
            }
        });
        payInfoTask.execute(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that are not RESULT_OK, have no data or carry another status leave the screen as
        // last loaded.
        super.onActivityResult(requestCode, resultCode, data);
        // A paid order ("orderStatus" "1") is loaded again to show its new state.
        if (resultCode == RESULT_OK && data != null && "1".equals(data.getStringExtra("orderStatus"))) {
            load(new OrderDetailTask(this));
        }
    }
}
