/*
 * Shows a read-only summary of a prescription order whose id arrives in the intent extra "id".
 * initData starts a PrescInfoLoader request, and all drawing happens in its success callback,
 * which also reveals contentLayout. On failure only a message is shown and the content stays as
 * the layout left it. The screen registers no listeners.
 */
package com.zenvator.patient.ui.presc;

import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvator.base.BaseActivity;
import com.zenvator.patient.R;
import com.zenvator.utils.StringUtils;

import adapter.MedicineDetailAdapter;

import model.Prescription;

import prescloader.PrescInfoLoader;

import display.DisplayUtils;

import http.HttpTask;

/**
 * 处方订单详情
 */
public class PrescOrderInfoActivity extends BaseActivity {

    private View contentLayout, medicineFormLayout;
    private TextView medicineFormTitleText, medicineFormSubtitleText, medicineFormPriceText, prescNumPriceText, prescNumText;
    private ListView medicineListView;
    private View medicineFormPriceLayout, packagePriceLayout;
    private TextView packagePriceText, totalPriceText;
    
    /** 处方药品列表 */
    private MedicineDetailAdapter medicineAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_presc_order_info;
    }

    @Override
    protected void initViews() {
        initTitle(R.string.title_presc_confirm_order, true);

        contentLayout = findViewById(R.id.contentLayout);
        
        // 处方信息
        medicineListView = findViewById(R.id.medicineListView);
        medicineFormLayout = findViewById(R.id.medicineFormLayout);
        medicineFormTitleText = findViewById(R.id.medicineFormTitle);
        // Bound to the medicineFormOpenLayout id, the same row the order-add screen toggles with
        // isOpenForm; here it follows whether a form price exists.
        medicineFormPriceLayout = findViewById(R.id.medicineFormOpenLayout);
        medicineFormSubtitleText = findViewById(R.id.medicineFormSubtitle);
        medicineFormPriceText = findViewById(R.id.medicineFormPriceText);
        prescNumPriceText = findViewById(R.id.prescNumPriceText);
        prescNumText = findViewById(R.id.prescNumText);

        packagePriceLayout = findViewById(R.id.packagePriceLayout);
        packagePriceText = findViewById(R.id.packagePriceText);
        totalPriceText = findViewById(R.id.totalPriceText);
    }
    
    @Override
    protected void initListeners() {
    }

    @Override
    protected void initData() {
        String prescId = getIntent().getStringExtra("id");
        PrescInfoLoader loader = new PrescInfoLoader(this);
        loader.setPrescId(prescId);
        loader.setCallback(new HttpTask.ResultCallback<Prescription>() {

            @Override
            public void onFail(String sysTime, String message, int code) {
                showMessage(message);
            }

            @Override
            public void onSuccess(String sysTime, String message, Prescription result) {
                contentLayout.setVisibility(View.VISIBLE);
                
                // The adapter is built inside the callback because the prescription type, which
                // the adapter needs, is known only from the response.
                medicineAdapter = new MedicineDetailAdapter(PrescOrderInfoActivity.this, result.getPrescType());
                medicineAdapter.addAll(result.getMedicineList());
                medicineListView.setAdapter(medicineAdapter);

                int prescType = result.getPrescType();
                // Type 1 shows the medicine-form section. The form-price row is hidden when that
                // price string is null or empty, and a count of 0 is rendered as an empty string.
                if (prescType == 1) {
                    medicineFormLayout.setVisibility(View.VISIBLE);
                    medicineFormTitleText.setText(StringUtils.getArrayItem(PrescOrderInfoActivity.this, R.array.label_medicine_form_value, result.getMedicineForm()));
                    medicineFormPriceLayout.setVisibility(TextUtils.isEmpty(result.getMedicineFormPrice()) ? View.GONE : View.VISIBLE);
                    medicineFormSubtitleText.setText(StringUtils.getArrayItem(PrescOrderInfoActivity.this, R.array.label_medicine_form_subtitle, result.getMedicineForm()));
                    medicineFormPriceText.setText(getString(R.string.label_price_text, result.getMedicineFormPrice()));
                    prescNumPriceText.setText(getString(R.string.label_price_text, result.getPrescNumPrice()));
                    prescNumText.setText(getString(R.string.label_medicine_num, result.getPrescNum() == 0 ? "" : String.valueOf(result.getPrescNum())));
                }

                // Same list styling as the order-add screen: 1dp dividers on gray for type 1, 20dp
                // transparent gaps otherwise.
                medicineListView.setDividerHeight(DisplayUtils.dp2px(PrescOrderInfoActivity.this, prescType == 1 ? 1 : 20));
                medicineListView.setBackgroundResource(prescType == 1 ? R.color.bg_gray2 : android.R.color.transparent);

                String packagePrice = result.getPackagePrice();
                // The package-price row hides when the price is null or empty, while the total is
                // always shown.
                packagePriceLayout.setVisibility(TextUtils.isEmpty(packagePrice) ? View.GONE : View.VISIBLE);
                packagePriceText.setText(getString(R.string.label_price_text, packagePrice));
                totalPriceText.setText(getString(R.string.label_price_text, result.getTotlePrice()));
            }
        });
        loader.start(true);
    }

}
