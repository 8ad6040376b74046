/*
 * Shows one prescription's details and a buy button whose state follows the prescription's buy
 * status. The screen first draws the Prescription passed in the "presc" extra, then replaces it
 * from the server through loadData. Broadcasts for the same prescription id trigger another load;
 * while offline, that load waits until onResume. The buy button opens either order creation or the
 * existing order's detail, and their results update the buy status through updateBuyStatus. Every
 * load or status change sets the activity result to the current prescription.
 */
package com.zenvator.patient.ui.presc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import adapter.MedicineAdapter;

import com.zenvator.base.BaseActivity;
import com.zenvator.patient.R;
import com.zenvator.patient.ui.order.OrderDetailActivity;
import com.zenvator.utils.DateUtils;
import com.zenvator.utils.NetworkUtils;
import com.zenvator.utils.StringUtils;

import http.HttpTask;

import api.LoadPrescTask;

import model.Prescription;

import display.DisplayUtils;

import config.AppConfig;

/**
 * 说明：处方详情Activity
 */
public class PrescInfoActivity extends BaseActivity {
    private View contentLayout, detailPanel, dayTimesRow;
    /**
     * Replaced as a whole by each successful load, and changed in place by updateBuyStatus and by
     * order-id changes.
     */
    private Prescription prescription;
    private TextView doctorAdviceText, formText, prescNumText, dayTimesText, usageText;
    private Button buyButton;
    private ListView medicineListView;
    private MedicineAdapter medicineAdapter;
    /**
     * Comes from the "show_button" extra, defaulting to false; when false the buy button stays
     * hidden whatever the status.
     */
    private boolean showButton;//是否显示购药按钮
    /**
     * Deadline on the elapsedRealtime clock, so changes to the device's wall clock do not move it.
     * It stays 0 until the first load succeeds, so a cancellation handled before that counts as
     * expired.
     */
    private long expireElapsedTime;//系统流逝时间
    /**
     * Set when a change broadcast arrives while offline; onResume consumes it.
     */
    private boolean pendingReload;//待重新加载

    @Override
    protected int getLayoutId() {
        return R.layout.activity_presc_info;
    }

    /**
     * 刷新购药状态
     */
    private void updateBuyStatus(int buyStatus) {
        // An unchanged status returns early, so neither the button nor the activity result is
        // touched.
        if (buyStatus == prescription.getBuyStatus()) {
            return;
        }
        prescription.setBuyStatus(buyStatus);
        // A negative status, such as the -1 default used when a child screen returns no
        // "buyStatus", hides the button. Only statuses 0 and 3 leave it clickable.
        buyButton.setVisibility(showButton && buyStatus >= 0 ? View.VISIBLE : View.GONE);
        buyButton.setEnabled(buyStatus == 0
                || buyStatus == 3);
        buyButton.setText(StringUtils.format(this, R.array.str_buy_status, buyStatus));

        // The caller receives the prescription with its new status as this activity's result.
        Intent intent = new Intent();
        intent.putExtra("presc", prescription);
        setResult(RESULT_OK, intent);
    }

    private void refreshView() {
        doctorAdviceText.setText(prescription.getDoctorAdvice());

        //药品明细
        medicineAdapter.clear();
        // The list is cleared first so a reload replaces the medicines rather than appending to
        // them.
        medicineAdapter.addAll(prescription.getMedicineList());
        //处方详情
        if (prescription.getPrescType() == 1) {
            detailPanel.setVisibility(View.VISIBLE);
            formText.setText(StringUtils.format(this, R.array.str_medicine_form, prescription.getMedicineForm()));
            prescNumText.setText(String.valueOf(prescription.getPrescNum()));

            dayTimesRow.setVisibility(TextUtils.isEmpty(prescription.getDayTimes()) ? View.GONE : View.VISIBLE);
            dayTimesText.setText(prescription.getDayTimes());
            usageText.setText(prescription.getUsage());
        } else {
            detailPanel.setVisibility(View.GONE);
        }
        //购药按钮
        int buyStatus = prescription.getBuyStatus();
        // Same visibility, enabled and label rules as updateBuyStatus, applied here to the status
        // of the freshly shown prescription.
        buyButton.setVisibility(showButton && buyStatus >= 0 ? View.VISIBLE : View.GONE);
        buyButton.setEnabled(buyStatus == 0
                || buyStatus == 3);
        buyButton.setText(StringUtils.format(this, R.array.str_buy_status, buyStatus));
    }

    private void loadData() {
        final LoadPrescTask task = new LoadPrescTask(this);
        task.setPrescId(prescription.getPrescId());
        task.setCallback(new HttpTask.ResultCallback<Prescription>() {
            @Override
            public void onFailure(String sysTime, String message, int code) {
                showToast(message);
            }

            @Override
            public void onSuccess(String sysTime, String msg, Prescription data) {
                // The adapter is built for one prescription type, so it is recreated together with
                // divider and background only when the loaded type differs from the one on screen.
                if (prescription.getPrescType() != data.getPrescType()) {
                    medicineAdapter = new MedicineAdapter(PrescInfoActivity.this, data.getPrescType());
                    medicineListView.setAdapter(medicineAdapter);
                    medicineListView.setDividerHeight(DisplayUtils.dpToPx(PrescInfoActivity.this,
                            data.getPrescType() == 1 ? 1 : 30));
                    medicineListView.setBackgroundResource(data.getPrescType() == 1 ?
                            R.color.color_e7 : android.R.color.transparent);
                }
                prescription = data;
                refreshView();
                // The content stays hidden until the first successful load.
                contentLayout.setVisibility(View.VISIBLE);
                //按服务器时间换算处方截止时刻对应的开机流逝时间
                expireElapsedTime = SystemClock.elapsedRealtime()
                        + DateUtils.parseTime(data.getPrescEndTime(), System.currentTimeMillis())
                        - DateUtils.parseTime(sysTime, System.currentTimeMillis());
                Intent intent = new Intent();
                intent.putExtra("presc", data);
                setResult(RESULT_OK, intent);
            }
        });
        task.setShowProgress(true);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // The "presc" extra must be present, because its id, type and status are read right away.
        prescription = (Prescription) intent.getSerializableExtra("presc");
        showButton = intent.getBooleanExtra("show_button", false);

        medicineAdapter = new MedicineAdapter(this, prescription.getPrescType());
        medicineListView.setAdapter(medicineAdapter);
        medicineListView.setDividerHeight(DisplayUtils.dpToPx(this, prescription.getPrescType() == 1 ? 1 : 30));
        medicineListView.setBackgroundResource(prescription.getPrescType() == 1 ?
                R.color.color_e7 : android.R.color.transparent);
        // The passed-in copy is drawn at once, before loadData replaces it with the server
        // version.
        refreshView();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AppConfig.getAction(27));
        // Registered here and unregistered in onDestroy, so broadcasts are handled for the whole
        // life of the screen.
        registerReceiver(prescChangeReceiver, intentFilter);

        loadData();
    }

    private BroadcastReceiver prescChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String prescId = intent.getStringExtra("prescId");
            // Only broadcasts for this prescription's id reload it; a missing id never matches.
            if (prescription.getPrescId().equals(prescId)) {
                if (NetworkUtils.isConnected(PrescInfoActivity.this)) {
                    loadData();
                } else {
                    pendingReload = true;
                }
            }
        }
    };

    @Override
    protected void initListener() {
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Status 3 opens the existing order with request code 1. Other clickable statuses,
                // in practice 0, start a new purchase with request code 0.
                if (prescription.getBuyStatus() == 3) {
                    Intent intent = new Intent(view.getContext(), OrderDetailActivity.class);
                    intent.putExtra("orderId", prescription.getOrderId());
                    startActivityForResult(intent, 1);
                } else {
                    Intent intent = new Intent(view.getContext(), PrescOrderAddActivity.class);
                    intent.putExtra("presc", prescription);
                    startActivityForResult(intent, 0);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0: {//购药单
                    // The order screen returns the new order id and buy status. When that status
                    // is 3, its order detail opens right away, as if the button had been pressed
                    // again.
                    String orderId = data.getStringExtra("orderId");
                    int buyStatus = data.getIntExtra("buyStatus", -1);
                    updateBuyStatus(buyStatus);
                    if (!TextUtils.isEmpty(orderId)) {
                        prescription.setOrderId(orderId);
                        if (buyStatus == 3) {
                            Intent intent = new Intent(this, OrderDetailActivity.class);
                            intent.putExtra("orderId", prescription.getOrderId());
                            startActivityForResult(intent, 1);
                        }
                    }
                    break;
                }
                case 1: {//购药订单详情
                    // A missing or unparsable status is read as 0, so it is treated like an unpaid
                    // order and the status becomes 3.
                    int orderStatus = StringUtils.parseInt(data.getStringExtra("orderStatus"), 0);
                    switch (orderStatus) {
                        case 0: {//待付款
                            updateBuyStatus(3);
                            break;
                        }
                        case 1:
                        case 99: {//待配送、已完成
                            updateBuyStatus(1);
                            break;
                        }
                        // A cancelled order drops its id. The prescription becomes buyable (0)
                        // only before the deadline: with expireElapsedTime 6,800,000 and
                        // elapsedRealtime 6,000,000 it is 0; otherwise it is expired (2).
                        case 2: {//已取消
                            prescription.setOrderId("");
                            if (SystemClock.elapsedRealtime() < expireElapsedTime) {
                                updateBuyStatus(0);//可购药
                            } else {
                                updateBuyStatus(2);//已过期
                            }
                            break;
                        }
                    }
                    break;
                }
            }
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in initData.
        unregisterReceiver(prescChangeReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pendingReload) {
            // The flag is cleared before reloading so each missed broadcast causes only one
            // reload.
            pendingReload = false;
            loadData();
        }
    }

    @Override
    protected void initView() {
        setTitle(R.string.str_presc, true);
        //内容
        contentLayout = findViewById(R.id.item_presc_content_layout);
        doctorAdviceText = findViewById(R.id.item_presc_content_advice_text);
        medicineListView = findViewById(R.id.item_presc_content_list_view);
        //处方详情
        detailPanel = findViewById(R.id.item_presc_detail_panel);
        formText = findViewById(R.id.item_presc_detail_form_text);
        prescNumText = findViewById(R.id.item_presc_num_text);
        dayTimesRow = findViewById(R.id.item_presc_day_times_row);
        dayTimesText = findViewById(R.id.item_presc_day_times_text);
        usageText = findViewById(R.id.item_presc_usage_text);
        //底部
        buyButton = findViewById(R.id.foot_panel_buy_button);

    }
}
