/*
 * Shows one service package's details in a list header above its usage records, and drives the
 * purchase. loadData fills the header fields and the record adapter from PackageDetailRequest. The
 * pay button opens PayActivity, and when that returns RESULT_OK with a payment choice,
 * onActivityResult sends BuyPackageRequest. A successful purchase, or error 2002 while loading,
 * sets RESULT_OK for the caller. The instance fields hold the org and package ids, which are
 * shared by the detail request, the pay intent and the buy request.
 */
package com.zenvator.patient.ui.org.buyproduct;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvator.base.BaseActivity;
import com.zenvator.patient.R;
import com.zenvator.patient.ui.pay.PayActivity;
import com.zenvator.utils.DateUtils;
import com.zenvator.utils.StringUtils;

import java.util.List;
import java.util.Map;

import http.HttpTask;

import model.PackageBean;
import model.PayTypeBean;

import display.DisplayUtils;

import productapi.BuyPackageRequest;
import productapi.PackageDetailRequest;

/**
 * 产品详情/购买页面
 */
public class ProductDetailActivity extends BaseActivity {
    private ListView listView;
    /**
     * packageId identifies the package in the detail request, the pay intent and the buy request.
     * orgName and orgAvatar are only passed on for display on the pay screen.
     */
    private String orgId, orgName, orgAvatar, packageId;
    private TextView packageDescView, serviceDaysView, priceView, contentView;
    private Button payButton;
    private LinearLayout bottomBar;
    private UseRecordAdapter useAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_product_detail;
    }

    @Override
    protected void initView() {
        listView = findViewById(R.id.lv_list);
        // Inflates with the ListView as parent but unattached, so the header gets list-compatible
        // layout params before addHeaderView adds it.
        View headerView = LayoutInflater.from(this).inflate(R.layout.header_product_detail, listView, false);
        packageDescView = headerView.findViewById(R.id.tv_package_desc);
        serviceDaysView = headerView.findViewById(R.id.tv_service_days);
        priceView = headerView.findViewById(R.id.tv_price);
        contentView = headerView.findViewById(R.id.tv_package_content);
        payButton = headerView.findViewById(R.id.btn_pay);
        // This bar lives inside the header, not at the bottom of the screen, and the data callback
        // toggles it.
        bottomBar = headerView.findViewById(R.id.ll_bottom_bar);
        DisplayUtils.adaptView(headerView);
        listView.addHeaderView(headerView);
    }

    @Override
    protected void initListener() {
        payButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The pay screen receives the package as the service object, the org name and
                // avatar for display, the org id as the source, and a fixed bizType.
                Intent intent = new Intent(v.getContext(), PayActivity.class);
                intent.putExtra("serviceObjId", packageId);
                intent.putExtra("serviceObjName", orgName);
                intent.putExtra("serviceObjHeadSculpture", orgAvatar);
                intent.putExtra("bizType", 23);
                intent.putExtra("sourceId", orgId);
                startActivityForResult(intent, 0);
            }
        });
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        orgId = intent.getStringExtra("orgId");
        orgName = intent.getStringExtra("orgName");
        orgAvatar = intent.getStringExtra("orgAvatar");
        packageId = intent.getStringExtra("packageId");
        // A provisional title from the caller. The server's package name replaces it when details
        // arrive.
        setTitleText(intent.getStringExtra("packageName"), true);
        useAdapter = new UseRecordAdapter(this);
        listView.setAdapter(useAdapter);

        loadData();
    }


    //加载服务包详情
    private void loadData() {
        PackageDetailRequest request = new PackageDetailRequest(this);
        request.setParams(orgId, packageId);
        request.setCallback(new HttpTask.ResultCallback<Map<String, Object>>() {

            @Override
            public void onSuccess(String sysTime, String msg, Map<String, Object> dataMap) {
                PackageBean bean = (PackageBean) dataMap.get("bean");
                packageDescView.setText(bean.getPackageDesc());
                setTitleText(bean.getPackageName(), true);
                // Appends the localized days suffix to the number, for example 30 followed by the
                // days string.
                serviceDaysView.setText(bean.getServiceDays() + getString(R.string.text_days));
                priceView.setText(StringUtils.formatPrice(ProductDetailActivity.this, bean.getPrice(), R.string.text_yuan));
                contentView.setText(bean.getProductContent());

                String isBuy = bean.getIsBuy();
                int total = bean.getTotal();
                // isBuy "0" shows the pay button. Any other value, including null, hides it.
                if ("0".equals(isBuy)) {
                    bottomBar.setVisibility(View.GONE);
                    payButton.setVisibility(View.VISIBLE);
                } else {
                    payButton.setVisibility(View.GONE);
                }
                // The button may stay visible but disabled. For example, total 0 greys it out even
                // when isBuy is "0".
                payButton.setEnabled(total > 0);

                useAdapter.clear();
                useAdapter.addAll((List<Map<String, String>>) dataMap.get("list"));
                // Runs after the isBuy branch, so the bar's final visibility depends only on
                // whether any usage records came back.
                bottomBar.setVisibility(useAdapter.isEmpty() ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onError(String sysTime, String msg, int errorCode) {
                showToast(msg);

                // For errorCode 2002 this screen reports OK before closing, so the caller reloads
                // its list.
                if (errorCode == 2002) {
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            }
        });
        request.start(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode) {
            // Read before the request starts and held as final so the success callback can show
            // it.
            final String payTip = data.getStringExtra("payTip");
            PayTypeBean payBean = (PayTypeBean) data.getSerializableExtra("payListTypeBean");
            // Without a payment choice in the result, no purchase request is sent.
            if (payBean != null) {
                BuyPackageRequest request = new BuyPackageRequest(this);
                request.setParams(packageId, payBean.getPayType(), payBean.getPriceOrCount(),
                        payBean.getPayId(), orgId, payBean.getPayPackageId());
                request.setCallback(new HttpTask.ResultCallback<Void>() {

                    @Override
                    public void onSuccess(String sysTime, String msg, Void data) {
                        showToast(payTip);
                        // Hides the button and records RESULT_OK, but stays open. The caller sees
                        // the result once the user leaves.
                        payButton.setVisibility(View.GONE);
                        setResult(Activity.RESULT_OK);
                    }

                    @Override
                    public void onError(String sysTime, String msg, int errorCode) {
                        showToast(msg);
                        // On 2002 the screen closes without setting a result in this callback.
                        if (errorCode == 2002) {
                            finish();
                        }
                    }
                });
                request.start(true);
            }
        }
    }

    /**
     * Binds each usage-record map, using its "content" and "useTime" keys, to a row. It reuses
     * views through a tag-stored holder.
     */
    private static class UseRecordAdapter extends ArrayAdapter<Map<String, String>> {
        private LayoutInflater inflater;

        private UseRecordAdapter(Context context) {
            super(context, R.layout.item_product_use_record);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            UseRecordViewHolder viewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_product_use_record, parent, false);
                viewHolder = new UseRecordViewHolder();
                viewHolder.contentView = convertView.findViewById(R.id.tv_content);
                viewHolder.useTimeView = convertView.findViewById(R.id.tv_use_time);
                convertView.setTag(viewHolder);
                DisplayUtils.adaptView(convertView);
            } else {
                viewHolder = (UseRecordViewHolder) convertView.getTag();
            }

            Map<String, String> map = getItem(position);
            // DateUtils formats the raw "useTime" value for display.
            viewHolder.useTimeView.setText(DateUtils.formatTime(map.get("useTime")));
            viewHolder.contentView.setText(map.get("content"));
            return convertView;
        }

        private class UseRecordViewHolder {
            TextView contentView, useTimeView;
        }
    }
}
