/*
 * Lists the patient's payment orders, with pull-to-refresh and loading one page at a time.
 * loadOrders sends a PaymentOrderTask whose reply carries the account, the avatar file name and an
 * "orderList" page. A refresh clears the adapter first, while a load-more appends and asks for
 * orders after the last order already shown. The SmartRefreshLayout listener drives both paths,
 * and each result decides whether further loading stays enabled. PaymentAdapter renders each
 * PaymentOrder into a recycled row.
 */
package com.zenvator.patient.ui.center;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.zenvator.base.BaseActivity;
import com.zenvator.patient.R;
import com.zenvator.utils.DateUtils;
import com.zenvator.utils.ImageLoader;
import com.zenvator.widget.EmptyLayout;

import http.HttpTask;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import model.PaymentOrder;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import patient.profile.PaymentOrderTask;
import display.DisplayUtils;

import java.util.List;
import java.util.Map;

public class PaymentHistoryActivity extends BaseActivity {

    private TextView accountText;
    private ImageView avatarView;

    private SmartRefreshLayout refreshLayout;
    private ListView listView;

    private PaymentAdapter adapter;

    /**
     * isRefresh picks the paging cursor and which refresh-layout animation to close. show only
     * controls the progress indicator: true for the first load, false for loads started by a
     * gesture.
     */
    private void loadOrders(final boolean isRefresh, boolean show) {
        PaymentOrderTask task = new PaymentOrderTask(this);
        // An empty id asks for the first page. Otherwise the cursor is the id of the last order in
        // the adapter.
        task.setLastOrderId(isRefresh ? "" : adapter.lastOrderId());
        task.setCallback(new HttpTask.ResultCallback<Map<String, Object>>() {
            @Override
            public void onFailure(String sysTime, String message, int code) {
                showToast(message);
                // The finish call must match the gesture that started the request, or the refresh
                // header or the load-more footer keeps spinning.
                if (isRefresh) {
                    refreshLayout.finishRefresh(false);
                } else {
                    refreshLayout.finishLoadMore(false);
                }
            }

            @Override
            public void onSuccess(String sysTime, String message, Map<String, Object> extData) {
                if (isRefresh) {
                    adapter.clear();
                }

                accountText.setText(String.valueOf(extData.get("patientAccount")));
                // buildImageUrl receives the user's id, 0 and the returned headSculpture value.
                // headSculpture must be non-null, since toString is called on it.
                String headUrl = getUserInfo().buildImageUrl(getUserInfo().getString("userId"), 0, extData.get("headSculpture").toString());
                ImageLoader.display(avatarView, headUrl, R.drawable.default_avatar_small);

                // Unchecked cast: the reply must hold a List of PaymentOrder under "orderList".
                List<PaymentOrder> results = (List<PaymentOrder>) extData.get("orderList");

                adapter.addAll(results);
                // 20 is treated as a full page. Example: a first page of 12 orders leaves
                // load-more disabled, while 20 orders enables it.
                refreshLayout.setEnableLoadMore(adapter.getCount() >= 20);
                if (isRefresh) {
                    refreshLayout.finishRefresh();
                } else {
                    // A load-more that returns fewer than 20 orders, such as 7, marks the end, so
                    // the footer stops offering more.
                    if (results.size() < 20) {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    } else {
                        refreshLayout.finishLoadMore();
                    }
                }
            }
        });

        task.setShowProgress(show);
    }

    @Override
    protected void initData() {
        adapter = new PaymentAdapter(this);
        listView.setAdapter(adapter);

        loadOrders(true, true);
    }

    @Override
    protected void setListeners() {
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadOrders(false, false);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadOrders(true, false);
            }
        });
    }

    @Override
    protected void initViews() {
        setTitleBar(R.string.title_payment_history, true);

        accountText = findViewById(R.id.tv_account);
        avatarView = findViewById(R.id.icon_picture);

        refreshLayout = findViewById(R.id.refresh_layout);
        listView = findViewById(R.id.lv_result);

        EmptyLayout emptyLayout = findViewById(R.id.empty_layout);
        emptyLayout.setEmptyText(R.string.str_payment_empty_hint);
        listView.setEmptyView(emptyLayout);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_payment_history;
    }

    private class PaymentAdapter extends ArrayAdapter<PaymentOrder> {

        private LayoutInflater inflater;

        private PaymentAdapter(Context context) {
            super(context, R.layout.order_list_item);
            inflater = LayoutInflater.from(context);
        }

        /**
         * Returns "" for an empty list, the same value a refresh sends, so a load-more on an empty
         * list requests the first page.
         */
        private String lastOrderId() {
            return isEmpty() ? "" : getItem(getCount() - 1).getOrderId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            OrderViewHolder holder;
            // The row's views are inflated and looked up once, then kept in the tag for recycled
            // rows.
            if (convertView == null) {
                holder = new OrderViewHolder();
                convertView = inflater.inflate(R.layout.order_list_item, parent, false);
                holder.serviceTypeText = convertView.findViewById(R.id.tv_service_type_name);
                holder.amountText = convertView.findViewById(R.id.tv_total_view);
                holder.timeText = convertView.findViewById(R.id.tv_create_time);
                holder.serviceNameText = convertView.findViewById(R.id.tv_service_name);
                holder.statusText = convertView.findViewById(R.id.tv_balance_status);

                convertView.setTag(holder);
                DisplayUtils.adaptView(convertView);
            } else {
                holder = (OrderViewHolder) convertView.getTag();
            }

            PaymentOrder order = getItem(position);
            holder.amountText.setText(order.getTotalView());
            holder.serviceTypeText.setText(order.getServiceTypeName());
            holder.serviceNameText.setText(order.getServiceName());
            holder.timeText.setText(DateUtils.formatTime(order.getCreateTime()));
            holder.statusText.setText(order.getBalanceStatusName());
            return convertView;
        }

        private class OrderViewHolder {
            TextView amountText;
            TextView serviceTypeText;
            TextView timeText;
            TextView serviceNameText;
            TextView statusText;
        }
    }
}
