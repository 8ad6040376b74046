/*
 * Lists an organization's health products under a header showing the package description, with
 * pull-to-refresh, and opens ProductDetailActivity for a tapped product. loadData(boolean) sends
 * ProductListRequest and replaces the adapter contents. Its flag shows the request's loading
 * dialog for the first load and for reloads after a child screen, but not for pull-to-refresh.
 * When the detail screen returns RESULT_OK, the list reloads so that the purchase markers update.
 */
package com.zenvator.patient.ui.org.buyproduct;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.zenvator.base.BaseActivity;
import com.zenvator.patient.R;
import com.zenvator.utils.StringUtils;
import com.zenvator.widget.EmptyLayout;

import java.util.List;
import java.util.Map;

import http.HttpTask;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import model.PackageBean;

import display.DisplayUtils;

import productapi.ProductListRequest;

/**
 * 产品列表页面
 */
public class ProductListActivity extends BaseActivity {
    private ListView listView;
    /**
     * Read from the intent once and forwarded unchanged to each detail screen.
     */
    private String orgId, orgName, orgAvatar;
    private SmartRefreshLayout refreshLayout;
    private TextView descText;
    private LinearLayout descLayout;
    private ProductAdapter productAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_product_list;
    }

    @Override
    protected void initView() {
        refreshLayout = findViewById(R.id.srl_product_list);
        listView = findViewById(R.id.lv_list);
        EmptyLayout emptyLayout = findViewById(R.id.el_layout);
        emptyLayout.setEmptyText(R.string.empty_product_text);
        // ListView shows this layout in place of the list when no products are loaded.
        listView.setEmptyView(emptyLayout);
        //头部说明分割
        View headerView = LayoutInflater.from(this).inflate(R.layout.header_product_list, listView, false);
        descText = headerView.findViewById(R.id.tv_package_desc);
        descLayout = headerView.findViewById(R.id.ll_service_days);
        DisplayUtils.adaptView(headerView);
        // The last argument makes the header row not selectable, so taps on it do not count as
        // item clicks.
        listView.addHeaderView(headerView, null, false);
    }

    @Override
    protected void initListener() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Passes false so the refresh header's animation is the only progress shown.
                loadData(false);
            }
        });
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        // Falls back to the default health-product title when the caller sends no title or an
        // empty one.
        setTitleText(TextUtils.isEmpty(title) ? getString(R.string.title_health_product) : title, true);
        orgId = intent.getStringExtra("orgId");
        orgName = intent.getStringExtra("orgName");
        orgAvatar = intent.getStringExtra("orgAvatar");
        productAdapter = new ProductAdapter(this);
        listView.setAdapter(productAdapter);
        loadData(true);
    }

    /**
     * 加载数据
     * @param loading 是否展示弹框
     */
    private void loadData(boolean loading) {
        ProductListRequest productRequest = new ProductListRequest(this);
        productRequest.setParams(orgId);
        productRequest.setCallback(new HttpTask.ResultCallback<Map<String, Object>>() {
            @Override
            public void onSuccess(String sysTime, String msg, Map<String, Object> dataMap) {
                String desc = (String) dataMap.get("proDesc");
                descText.setText(desc);
                // Hides the description section when the server sends no text or an empty string.
                descLayout.setVisibility(TextUtils.isEmpty(desc) ? View.GONE : View.VISIBLE);

                // Clears first, so each load replaces the list instead of appending to it.
                productAdapter.clear();
                productAdapter.addAll((List<PackageBean>) dataMap.get("list"));
                // Ends the pull-to-refresh animation after a successful load.
                refreshLayout.finishRefresh();
            }

            @Override
            public void onError(String sysTime, String msg, int errorCode) {
                showToast(msg);
                // Marks the refresh as failed and leaves the previously shown products in place.
                refreshLayout.finishRefresh(false);
            }
        });
        productRequest.start(loading);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode) {
            // A purchase on the detail screen reports RESULT_OK, which triggers a reload with the
            // loading dialog.
            loadData(true);
        }
    }

    /**
     * Not static, so its click handler can read orgId, orgName and orgAvatar and call
     * startActivityForResult on the activity.
     */
    private class ProductAdapter extends ArrayAdapter<PackageBean> {
        private LayoutInflater inflater;

        private ProductAdapter(Context context) {
            super(context, R.layout.item_product_list);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ProductViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ProductViewHolder();
                convertView = inflater.inflate(R.layout.item_product_list, parent, false);
                viewHolder.itemLayout = convertView.findViewById(R.id.ll_item_layout);
                viewHolder.packageNameView = convertView.findViewById(R.id.tv_package_name);
                viewHolder.priceView = convertView.findViewById(R.id.tv_price);
                viewHolder.boughtView = convertView.findViewById(R.id.tv_bought);
                viewHolder.contentView = convertView.findViewById(R.id.tv_package_content);
                convertView.setTag(viewHolder);
                DisplayUtils.adaptView(convertView);
            } else {
                viewHolder = (ProductViewHolder) convertView.getTag();
            }
            final PackageBean packageBean = getItem(position);
            viewHolder.packageNameView.setText(packageBean.getPackageName());
            viewHolder.priceView.setText(StringUtils.formatPrice(getContext(), packageBean.getPrice(), R.string.text_yuan));
            // Shows the "bought" marker only when isBuy is "1". Any other value hides it.
            viewHolder.boughtView.setVisibility("1".equals(packageBean.getIsBuy()) ? View.VISIBLE : View.GONE);
            viewHolder.contentView.setText(packageBean.getProductContent());

            // Sets a new listener on every bind, so a recycled row opens the package it now shows
            // rather than the one it showed before.
            viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), ProductDetailActivity.class);
                    intent.putExtra("orgId", orgId);
                    intent.putExtra("orgName", orgName);
                    intent.putExtra("orgAvatar", orgAvatar);
                    intent.putExtra("packageId", packageBean.getPackageId());
                    intent.putExtra("packageName", packageBean.getPackageName());
                    startActivityForResult(intent, 0);
                }
            });

            return convertView;
        }

        private class ProductViewHolder {
            LinearLayout itemLayout;
            TextView packageNameView, priceView, boughtView, contentView;
        }
    }
}
