/*
 * Shows the details of one special service and lets the user buy it. The SpecialService passed in
 * the intent supplies the org and service ids for every request and intent. loadData fetches the
 * details and fills a list header, the doctor list, the price and the buy state. Buying opens
 * PayActivity with request code 0. When it returns RESULT_OK, onActivityResult passes the chosen
 * pay type to pay, whose success reloads the details. The header views are created in initView,
 * and both the callbacks and the listeners depend on them.
 */
package com.zenvator.patient.ui.org.specialservice;

import dialog.DialogHelper;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import orgrequest.SpecialServiceDetailRequest;
import orgrequest.SpecialServicePayRequest;

import http.HttpTask;

import com.zenvator.base.BaseActivity;
import com.zenvator.patient.R;
import com.zenvator.patient.ui.consult.DoctorInfoActivity;
import com.zenvator.patient.ui.pay.PayActivity;
import com.zenvator.utils.StringUtils;
import com.zenvator.widget.EmptyLayout;

import adapter.PatientAdapter;

import java.util.Map;

import model.DoctorBean;
import model.PayTypeBean;
import model.SpecialService;

import display.DisplayUtils;

/**
 * 特色服务详情
 */
public class SpecialServiceDetailActivity extends BaseActivity {
    private TextView introductView;
    private LinearLayout toggleRow;
    private ImageView arrowImage;
    private LinearLayout detailLayout;
    private TextView contentView;
    private TextView validDaysView;
    private TextView serviceObjView;
    private View doctorsSection;
    private ListView listView;
    private PatientAdapter doctorAdapter;
    private TextView priceView;
    private Button buyButton;

    /**
     * Set once from the intent and only read afterwards. The details loaded by loadData are shown
     * but never stored back here.
     */
    private SpecialService service;

    /**
     * Sends the payment chosen in PayActivity. A null pay type sends nothing.
     */
    private void pay(final String payTip, PayTypeBean payType) {
        if (payType == null) {
            return;
        }
        SpecialServicePayRequest request = new SpecialServicePayRequest(this);
        // The pay type gives type, amount or count, pay id and package id. The service gives
        // service id and org id.
        request.setParams(payType.getPayType(), payType.getPriceOrCount(), payType.getPayId(),
                service.getServiceId(), service.getOrgId(), payType.getPayPackageId());
        request.setResultCallback(new HttpTask.ResultCallback<Void>() {
            @Override
            public void onFail(String sysTime, String errMsg, int errorCode) {
                // Handling by error code: 2001 only shows a toast, and 2002 shows a toast and
                // closes the screen. 2003 asks whether to buy by another route, and confirming
                // reopens PayActivity. Any other code shows nothing.
                switch (errorCode) {
                    case 2001:
                        showToast(errMsg);
                        break;
                    case 2002:
                        showToast(errMsg);
                        finish();
                        break;
                    case 2003:
                        DialogHelper.showConfirmDialog(SpecialServiceDetailActivity.this, getString(R.string.prompt),
                                errMsg, getString(R.string.purchase_by_card), getString(R.string.register_cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Only the positive button acts. Cancelling just dismisses
                                        // the dialog.
                                        if (which == DialogInterface.BUTTON_POSITIVE) {
                                            startPayActivity();
                                        }
                                    }
                                });
                        break;
                }
            }

            @Override
            public void onSuccess(String sysTime, String successMessage, Void data) {
                // The tip from PayActivity is shown only when non-empty. The details are then
                // reloaded so the button switches to the purchased state.
                if (!TextUtils.isEmpty(payTip)) {
                    showToast(payTip);
                }
                loadData();
            }
        });
        request.execute(true);
    }

    /**
     * Opens payment with request code 0, which onActivityResult routes to pay(). All extras are
     * taken from the intent's service object.
     */
    private void startPayActivity() {
        Intent intent = new Intent(this, PayActivity.class);
        intent.putExtra("serviceObjId", service.getServiceId());
        intent.putExtra("serviceObjName", service.getOrgShortName());
        intent.putExtra("serviceObjHeadSculpture", service.getOrgLogo());
        intent.putExtra("bizType", 21);
        intent.putExtra("sourceId", service.getOrgId());
        startActivityForResult(intent, 0);
    }

    /**
     * Fetches the service details by org id and service id, and fills the header, the doctor list
     * and the bottom bar.
     */
    private void loadData() {
        SpecialServiceDetailRequest request = new SpecialServiceDetailRequest(this);
        request.setParams(service.getOrgId(), service.getServiceId());
        request.setResultCallback(new HttpTask.ResultCallback<Map<String, Object>>() {

            @Override
            public void onFail(String sysTime, String errMsg, int errorCode) {
                showToast(errMsg);
                // A failed detail load closes the screen after showing the message.
                finish();
            }

            @Override
            public void onSuccess(String sysTime, String successMessage, Map<String, Object> data) {
                // The detail object sits in the result map under "specialService" and is cast
                // without a check.
                SpecialService item = (SpecialService) data.get("specialService");
                setTitleText(item.getServiceName(), true);
                introductView.setText(item.getIntroduct());
                contentView.setText(item.getContent());
                // Days are shown as the number followed by the unit string, for example 30
                // followed by the day unit.
                validDaysView.setText(item.getValidDays() + getString(R.string.unit_day));
                serviceObjView.setText(item.getServiceObj());

                priceView.setText(StringUtils.formatPrice(SpecialServiceDetailActivity.this, item.getPrice(), R.string.price_text_doctor_consult));
                doctorAdapter.clear();
                // The list is cleared first, so a reload after paying replaces the doctors instead
                // of duplicating them.
                doctorAdapter.addAll(item.getListDoctor());
                // The doctors heading is hidden when there are no doctors, while the header with
                // the details stays visible.
                doctorsSection.setVisibility(doctorAdapter.isEmpty() ? View.GONE : View.VISIBLE);
                // The header holds the details, so the list stays shown without doctors too: the
                // empty view, the loading state until now, goes.
                listView.setEmptyView(null);
                findViewById(R.id.empty_layout).setVisibility(View.GONE);
                // Only the exact string "1" counts as purchased. Any other value leaves the buy
                // button enabled.
                boolean isBuy = item.getIsBuy().equals("1");
                detailLayout.setVisibility(isBuy ? View.GONE : View.VISIBLE);
                buyButton.setEnabled(!isBuy);
                buyButton.setText(isBuy ? R.string.purchased : R.string.purchase);
                // The arrow follows the detail visibility set above: up when the details are
                // hidden, down when they show. This matches the toggle listener's convention.
                arrowImage.setImageResource(isBuy ? R.drawable.service_arrow_up : R.drawable.service_arrow_down);
            }
        });
        request.execute(true);
    }

    @Override
    protected void initData() {
        // The screen requires this extra, because its service name is read immediately.
        service = (SpecialService) getIntent().getSerializableExtra("specialService");
        setTitleText(service.getServiceName(), true);
        doctorAdapter = new PatientAdapter(this);
        // listView is already assigned by initView, and the adapter must be set before loadData
        // fills it.
        listView.setAdapter(doctorAdapter);
        loadData();
    }

    @Override
    protected void initListener() {
        toggleRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the details open or closed and updates the arrow to match, using the same
                // up-when-hidden rule as loadData.
                boolean isShow = detailLayout.getVisibility() == View.VISIBLE;
                detailLayout.setVisibility(isShow ? View.GONE : View.VISIBLE);
                arrowImage.setImageResource(isShow ? R.drawable.service_arrow_up : R.drawable.service_arrow_down);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The ListView wraps its adapter for the header, so getItemAtPosition maps the
                // header-inclusive position to the right doctor.
                DoctorBean doctor = (DoctorBean) parent.getItemAtPosition(position);
                // The doctor is tagged with this service's id as pack id and with the org id
                // before it opens the doctor screen.
                doctor.setPackId(service.getServiceId());
                doctor.setOrgId(service.getOrgId());
                Intent intent = new Intent(view.getContext(), DoctorInfoActivity.class);
                intent.putExtra("doctor_bean", doctor);
                intent.putExtra("orgName", service.getOrgShortName());
                startActivity(intent);
            }
        });

        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPayActivity();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 0:
                // PayActivity returns the optional success tip and the selected pay type, both of
                // which go to pay().
                String payTip = data.getStringExtra("payTip");
                PayTypeBean payType = (PayTypeBean) data.getSerializableExtra("payListTypeBean");
                pay(payTip, payType);
                break;
            case 1:
                // A result for request code 1 reopens payment.
                startPayActivity();
                break;
        }
    }

    @Override
    protected void initView() {
        listView = findViewById(R.id.listview);
        EmptyLayout emptyLayout = findViewById(R.id.empty_layout);
        emptyLayout.setCheckNetwork(false);
        // The empty layout shows while the adapter is empty, which covers loading. loadData
        // removes it once details arrive.
        listView.setEmptyView(emptyLayout);
        View headerView = LayoutInflater.from(this).inflate(R.layout.header_special_service_detail, listView, false);
        toggleRow = headerView.findViewById(R.id.toggle_detail_row);
        arrowImage = headerView.findViewById(R.id.arrow_image);
        detailLayout = headerView.findViewById(R.id.detail_layout);
        introductView = headerView.findViewById(R.id.introduct_text_view);
        contentView = headerView.findViewById(R.id.content_text_view);
        validDaysView = headerView.findViewById(R.id.valid_days_text_view);
        serviceObjView = headerView.findViewById(R.id.service_obj_text_view);
        doctorsSection = headerView.findViewById(R.id.doctors_section);
        DisplayUtils.adaptView(headerView);
        // The header is not selectable, so taps on it never reach the item click listener.
        listView.addHeaderView(headerView, null, false);
        // The price and buy button belong to the activity layout, not the scrolling header.
        priceView = findViewById(R.id.price_text_view);
        buyButton = findViewById(R.id.buy_button);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_special_service_detail;
    }

}
