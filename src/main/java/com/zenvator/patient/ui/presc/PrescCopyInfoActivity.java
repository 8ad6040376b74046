/*
 * Shows one prescription copy, first from the PrescCopy passed in the "prescCopy" extra and then
 * from a fresh PrescCopyDetailTask load, and lets the user buy its prescription or open the
 * resulting order. The prescCopy field is the shared state: loadData replaces it, refreshUi
 * renders it, and the buy flow and updateBuyStatus change its Prescription in place. A broadcast
 * receiver reloads the copy when a matching prescription or copy id arrives, or defers the reload
 * to onResume when there is no network. Each load or buy-status change puts the current copy into
 * the activity result under "prescCopy" so the caller can update its own entry.
 */
package com.zenvator.patient.ui.presc;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvator.base.BaseActivity;
import com.zenvator.patient.R;
import com.zenvator.patient.ui.order.OrderDetailActivity;
import com.zenvator.photopicker.intent.PhotoPreviewIntent;
import com.zenvator.utils.DateUtils;
import com.zenvator.utils.ImageLoader;
import com.zenvator.utils.NetworkUtils;
import com.zenvator.utils.StringUtils;

import http.HttpTask;

import presctask.PrescCopyDetailTask;

import adapter.MedicineAdapter;

import model.PrescCopy;
import model.Prescription;

import display.DisplayUtils;

import config.AppConfig;

public class PrescCopyInfoActivity extends BaseActivity {
    private View prescPhotoLayout;
    private View prescLayout;
    private View dosageLayout;
    private View dayTimesLayout;
    private View remarkLayout;

    private TextView statusText;
    private TextView updateTimeText;
    private TextView remarkText;

    private PrescCopy prescCopy;
    private ImageView prescImage;
    /**
     * Set when a matching broadcast arrives while the network is unavailable; onResume clears it
     * and reloads once.
     */
    private boolean pendingReload;
    private TextView diagnosisText;
    private TextView prescContentText;
    private TextView medicineFormText;
    private TextView prescNumText;
    private TextView usageText;
    private TextView prescMedicineFormText;
    private TextView prescDoseNumText;
    private TextView dayTimesText;
    private TextView prescUsageText;
    private ListView medicineListView;
    private TextView copyTypeText;
    private TextView doctorAdviceText;
    private Button buyButton;
    /**
     * Deadline on the SystemClock.elapsedRealtime clock, set only when a load returns a
     * prescription; it decides whether a cancelled order sends the buy status back to 0 or to 2.
     */
    private long expireTime;
    private MedicineAdapter medicineAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_presc_copy_info;
    }

    @Override
    protected void initView() {
        initTitleBar(R.string.presc_copy_info_title, true);
        statusText = findViewById(R.id.status_text);
        updateTimeText = findViewById(R.id.update_time_text);
        remarkLayout = findViewById(R.id.remark_layout);
        remarkText = findViewById(R.id.remark_text);
        prescImage = findViewById(R.id.presc_image);
        prescPhotoLayout = findViewById(R.id.presc_photo_layout);
        diagnosisText = prescPhotoLayout.findViewById(R.id.diagnosis_text);
        prescContentText = prescPhotoLayout.findViewById(R.id.presc_content_text);
        medicineFormText = prescPhotoLayout.findViewById(R.id.medicine_form_text);
        prescNumText = prescPhotoLayout.findViewById(R.id.presc_num_text);
        usageText = prescPhotoLayout.findViewById(R.id.usage_text);
        prescLayout = findViewById(R.id.presc_layout);
        copyTypeText = prescLayout.findViewById(R.id.copy_type_text);
        doctorAdviceText = prescLayout.findViewById(R.id.doctor_advice_text);
        medicineListView = prescLayout.findViewById(R.id.medicine_list);
        dosageLayout = prescLayout.findViewById(R.id.dosage_layout);
        prescMedicineFormText = prescLayout.findViewById(R.id.medicine_form_text);
        prescDoseNumText = prescLayout.findViewById(R.id.presc_num_text);
        dayTimesLayout = prescLayout.findViewById(R.id.day_times_layout);
        dayTimesText = prescLayout.findViewById(R.id.day_times_text);
        prescUsageText = prescLayout.findViewById(R.id.usage_text);
        buyButton = findViewById(R.id.buy_button);
    }

    /**
     * Needs a non-null prescCopy with an id; on success the server object replaces the whole field
     * rather than merging into it.
     */
    private void loadData() {
        PrescCopyDetailTask task = new PrescCopyDetailTask(this);
        task.setPrescCopyId(prescCopy.getPrescCopyId());
        task.setCallback(new HttpTask.ResultCallback<PrescCopy>() {
            @Override
            public void onFailure(String sysTime, String retMessage, int code) {
                showToast(retMessage);
            }

            @Override
            public void onSuccess(String sysTime, String message, PrescCopy data) {
                prescCopy = data;
                refreshUi();
                Prescription presc = prescCopy.getPresc();
                if (presc != null) {
                    // The server time (sysTime) is the reference, not the device clock: with an
                    // end time 30 minutes after sysTime, expireTime becomes now-on-elapsedRealtime
                    // plus 30 minutes, so wall-clock changes on the device do not move it.
                    expireTime = SystemClock.elapsedRealtime()
                            + DateUtils.parseTime(presc.getPrescEndTime(), System.currentTimeMillis())
                            - DateUtils.parseTime(sysTime, System.currentTimeMillis());
                }
                // Reports every successful load to the caller, so it gets the latest copy even
                // when nothing else changes.
                Intent i = new Intent();
                i.putExtra("prescCopy", data);
                setResult(Activity.RESULT_OK, i);
            }
        });
        task.request(true);
    }

    @Override
    protected void initData() {
        // Must be non-null, because refreshUi, loadData and the click listeners all dereference it
        // without a check.
        prescCopy = (PrescCopy) getIntent().getSerializableExtra("prescCopy");
        medicineAdapter = new MedicineAdapter(this, 1);
        medicineListView.setAdapter(medicineAdapter);
        medicineListView.setDividerHeight(DisplayUtils.dp2px(this, 1));
        medicineListView.setBackgroundResource(R.color.color_e7);
        // Renders the passed-in copy right away so the screen is filled while the detail request
        // runs.
        refreshUi();
        IntentFilter filter = new IntentFilter();
        filter.addAction(AppConfig.getAction(27));
        filter.addAction("com.zenvator.patient.push.presc.copy");
        // Registered here and unregistered in onDestroy; both actions are handled by the same
        // receiver.
        registerReceiver(receiver, filter);
        loadData();
    }

    @Override
    protected void initListener() {
        prescImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no copy image there is nothing to preview, so the tap is ignored.
                if (TextUtils.isEmpty(prescCopy.getCopyPrescImg())) {
                    return;
                }
                PhotoPreviewIntent intent = new PhotoPreviewIntent(v.getContext());
                intent.setPhotoPath(prescCopy.getCopyPrescImg());
                startActivity(intent);
            }
        });
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Prescription presc = prescCopy.getPresc();
                // Status 3 opens the existing order (request 1); any other status opens order
                // creation (request 0). refreshUi enables the button only for statuses 0 and 3.
                if (presc.getBuyStatus() == 3) {
                    Intent i = new Intent(v.getContext(), OrderDetailActivity.class);
                    i.putExtra("orderId", presc.getOrderId());
                    startActivityForResult(i, 1);
                } else {
                    Intent i = new Intent(v.getContext(), PrescOrderAddActivity.class);
                    i.putExtra("presc", presc);
                    startActivityForResult(i, 0);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both request codes read extras from data, so an OK result is expected to carry an
        // Intent.
        if (resultCode == Activity.RESULT_OK) {
            Prescription presc = prescCopy.getPresc();
            switch (requestCode) {
                case 0:
                    // Order creation returns the new order id and status; updateBuyStatus runs
                    // before the id check, so the button changes even when no order id came back.
                    String orderId = data.getStringExtra("orderId");
                    int orderStatus = data.getIntExtra("buyStatus", -1);
                    updateBuyStatus(orderStatus);
                    if (!TextUtils.isEmpty(orderId)) {
                        presc.setOrderId(orderId);
                        presc.setBuyStatus(orderStatus);
                        // A new order already in status 3 goes straight to its detail screen,
                        // chaining into the request-1 branch below.
                        if (orderStatus == 3) {
                            Intent i = new Intent(this, OrderDetailActivity.class);
                            i.putExtra("orderId", presc.getOrderId());
                            startActivityForResult(i, 1);
                        }
                    }
                    break;
                case 1:
                    // 查看订单
                    int buyStatus = StringUtils.parseInt(data.getStringExtra("orderStatus"), 0);
                    switch (buyStatus) {
                        case 2:
                            presc.setOrderId("");
                            if (SystemClock.elapsedRealtime() < expireTime) {
                                updateBuyStatus(0);
                            } else {
                                updateBuyStatus(2);
                            }
                            break;
                        case 0:
                            updateBuyStatus(3);
                            break;
                        case 1:
                        case 99:
                            updateBuyStatus(1);
                            break;
                        default:
                            break;
                    }
                    break;
            }
        }
    }

    /**
     * Returns early when the status is unchanged, so the button and the activity result are only
     * touched on a real change. A -1 status, which is the default when buyStatus is missing from
     * the order result, hides the button.
     */
    private void updateBuyStatus(int buyStatus) {
        Prescription presc = prescCopy.getPresc();
        if (buyStatus == presc.getBuyStatus()) {
            return;
        }
        presc.setBuyStatus(buyStatus);
        buyButton.setVisibility(buyStatus >= 0 ? View.VISIBLE : View.GONE);
        buyButton.setEnabled(buyStatus == 0 || buyStatus == 3);
        buyButton.setText(StringUtils.getArrayItem(this, R.array.str_buy_status, buyStatus));
        Intent i = new Intent();
        i.putExtra("prescCopy", prescCopy);
        setResult(Activity.RESULT_OK, i);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads at most once per deferred broadcast, however many were received while offline.
        if (pendingReload) {
            pendingReload = false;
            loadData();
        }
    }

    /**
     * Action 27 is matched on the prescription id and the push action on the copy id; either one
     * reloads now when the network is available, or defers the reload to onResume.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (AppConfig.getAction(27).equals(action)) {
                String prescId = intent.getStringExtra("prescId");
                // A copy can have no prescription (refreshUi hides that section), so this is
                // checked before reading its id.
                if (prescCopy.getPresc() != null && prescCopy.getPresc().getPrescId().equals(prescId)) {
                    if (NetworkUtils.isAvailable(PrescCopyInfoActivity.this)) {
                        loadData();
                    } else {
                        pendingReload = true;
                    }
                }
            } else if ("com.zenvator.patient.push.presc.copy".equals(action)) {
                String prescCopyId = intent.getStringExtra("prescCopyId");
                if (prescCopy.getPrescCopyId().equals(prescCopyId)) {
                    if (NetworkUtils.isAvailable(PrescCopyInfoActivity.this)) {
                        loadData();
                    } else {
                        pendingReload = true;
                    }
                }
            }
        }
    };

    private void refreshUi() {
        statusText.setText(StringUtils.getArrayItem(this, R.array.presc_copy_status, StringUtils.parseInt(prescCopy.getStatus(), 0)));
        updateTimeText.setText(DateUtils.formatTime(prescCopy.getUpdateTime()));
        remarkText.setText(prescCopy.getRemark());
        // Visibility is decided from the text actually set, so both a null and an empty remark
        // hide the row.
        remarkLayout.setVisibility(TextUtils.isEmpty(remarkText.getText().toString()) ? View.GONE : View.VISIBLE);

        // The image view is hidden when there is no URL, but the loader is still called with the
        // empty value.
        prescImage.setVisibility(TextUtils.isEmpty(prescCopy.getCopyPrescImg()) ? View.GONE : View.VISIBLE);
        ImageLoader.display(prescImage, prescCopy.getCopyPrescImg(), R.drawable.img_upload_error);

        // The photo-details section shows only when the copy carries photo data; its fields are
        // not cleared when it is hidden.
        PrescCopy.PrescPhoto photo = prescCopy.getPrescPhoto();
        prescPhotoLayout.setVisibility(photo == null ? View.GONE : View.VISIBLE);
        if (photo != null) {
            diagnosisText.setText(photo.getDiagnosis());
            prescContentText.setText(photo.getPrescContent());
            medicineFormText.setText(photo.getMedicineForm());
            prescNumText.setText(String.valueOf(photo.getPrescNum()));
            usageText.setText(photo.getUsage());
        }

        Prescription presc = prescCopy.getPresc();
        prescLayout.setVisibility(presc == null ? View.GONE : View.VISIBLE);
        if (presc != null) {
            // Copy type "1" gets the photo label; every other value, null included, gets the
            // online label.
            copyTypeText.setText("1".equals(prescCopy.getCopyType())
                    ? R.string.presc_copy_type_photo : R.string.presc_copy_type_online);
            doctorAdviceText.setText(presc.getDoctorAdvice());
            // Clearing before adding keeps a reload from duplicating the medicine rows.
            medicineAdapter.clear();
            medicineAdapter.addAll(presc.getMedicineList());
            // Only prescription type 1 shows the dosage block; inside it the day-times row is
            // hidden when that value is empty.
            if (presc.getPrescType() == 1) {
                dosageLayout.setVisibility(View.VISIBLE);
                prescMedicineFormText.setText(StringUtils.getArrayItem(this, R.array.str_medicine_form, presc.getMedicineForm()));
                dayTimesLayout.setVisibility(TextUtils.isEmpty(presc.getDayTimes()) ? View.GONE : View.VISIBLE);
                dayTimesText.setText(presc.getDayTimes());
                prescDoseNumText.setText(String.valueOf(presc.getPrescNum()));
                prescUsageText.setText(presc.getUsage());
            } else {
                dosageLayout.setVisibility(View.GONE);
            }
            // Applies the same button rules as updateBuyStatus, but without its unchanged-status
            // check, so every render sets the button again from the current status.
            int buyStatus = presc.getBuyStatus();
            buyButton.setVisibility(buyStatus >= 0 ? View.VISIBLE : View.GONE);
            buyButton.setEnabled(buyStatus == 0 || buyStatus == 3);
            buyButton.setText(StringUtils.getArrayItem(this, R.array.str_buy_status, buyStatus));
        }
    }
}
