/*
 * Shows a paged list of orders filtered by the "status" extra: a pull-down reloads it from the
 * start, a pull-up appends the next page, and each row changes or is removed when the detail
 * screen returns a new status. initData uses listView, so it relies on initViews having run first.
 * It sets the title, connects row clicks to OrderDetailActivity, registers statusReceiver and
 * starts the first load. Every server request goes through loadOrders. A refresh clears the
 * adapter before adding results, while a load-more passes the last shown order id as the cursor.
 * statusReceiver is registered in initData and unregistered in onDestroy, so the two calls must
 * stay paired.
 */
package com.zenvator.patient.ui.order;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.zenvator.base.BaseActivity;
import com.zenvator.patient.R;
import com.zenvator.widget.ItemClickListener;

import config.AppConfig;
import display.DisplayUtils;
import http.HttpTask;
import model.OrderBean;
import ordertask.OrderListTask;

import java.util.List;

public class OrderListActivity extends BaseActivity {
    /**
     * Status code from the launching intent. It sets the title, the request filter and the removal
     * rule in onActivityResult. It may be null or empty; it is then passed unchanged to the
     * request and the loading title is shown.
     */
    private String status;
    private OrderListAdapter adapter;

    private ListView listView;
    private SmartRefreshLayout refreshLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_list;
    }

    @Override
    protected void initViews() {
        refreshLayout = findViewById(R.id.refreshLayout);
        listView = findViewById(R.id.listView);
        View emptyView = findViewById(R.id.listview_empty);
        listView.setEmptyView(emptyView);
    }

    @Override
    protected void initData() {
        status = getIntent().getStringExtra("status");
        // The codes "0", "1", "2" and "99" each pick their own title resource; an empty or
        // unrecognised code falls back to the loading string.
        if (TextUtils.isEmpty(status)) {
            setTitle(R.string.loading, true);
        } else if ("0".equals(status)) {
            setTitle(R.string.order_status_nopay, true);
        } else if ("1".equals(status)) {
            setTitle(R.string.order_status_success, true);
        } else if ("2".equals(status)) {
            setTitle(R.string.order_status_fail, true);
        } else if ("99".equals(status)) {
            setTitle(R.string.order_status_overtime, true);
        } else {
            setTitle(R.string.loading, true);
        }

        // The row and its pay button both report here, and the view id tells them apart, so the
        // detail screen gets isPay=true only from the pay button. The list's own status is
        // forwarded along with the order id.
        adapter = new OrderListAdapter(this, new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                OrderBean bean = adapter.getItem(position);

                Intent intent = new Intent(view.getContext(), OrderDetailActivity.class);
                intent.putExtra("orderId", bean.getOrderId());
                intent.putExtra("orderStatus", OrderListActivity.this.status);
                switch (view.getId()) {
                case R.id.llyt_root:
                    break;
                case R.id.tv_paybtn:
                    intent.putExtra("isPay", true);
                    break;
                default:
                }
                // The request code is not checked in onActivityResult; any RESULT_OK with data is
                // treated as an order update.
                startActivityForResult(intent, 0);
            }
        });
        listView.setAdapter(adapter);

        // Any broadcast on this action triggers a full reload with the progress dialog shown.
        IntentFilter filter = new IntentFilter();
        filter.addAction(AppConfig.getBroadcastAction(28));
        registerReceiver(statusReceiver, filter);

        // The first load runs in refresh mode, so the cursor is empty and the progress dialog is
        // shown.
        loadOrders(true, true);
    }

    @Override
    protected void setListeners() {
        // A pull-down reloads from the first page without a dialog; a pull-up asks for the rows
        // after the last one shown.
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Finds the returned order by id, then removes it if it no longer belongs in this list or
        // rewrites its status fields in place. It stops at the first match and does nothing if no
        // row has that id.
        if (resultCode == RESULT_OK && data != null) {
            String orderId = data.getStringExtra("orderId");
            String orderStatus = data.getStringExtra("orderStatus");
            String orderStatusName = data.getStringExtra("orderStatusName");
            OrderBean orderBean;
            for (int i = 0; i < adapter.getCount(); i++) {
                orderBean = adapter.getItem(i);
                if (orderBean.getOrderId().equals(orderId)) {
                    // Example: on the "0" list a result status of "1" removes the row; on the "1"
                    // list a result of "2" or "99" removes it. Every other combination, including
                    // lists with other statuses, only updates the row's status text.
                    if (("0".equals(status) && !"0".equals(orderStatus)) || ("1".equals(status)
                            && ("2".equals(orderStatus) || "99".equals(orderStatus)))) {
                        adapter.remove(orderBean);
                    } else {
                        orderBean.setBalanceStatus(orderStatus);
                        orderBean.setBalanceStatusName(orderStatusName);
                        // ArrayAdapter cannot see field changes inside an item, so the list must
                        // be told to redraw.
                        adapter.notifyDataSetChanged();
                    }
                    return;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(statusReceiver);
    }

    /**
     * When refresh is true, it sends an empty cursor and replaces the rows; otherwise it sends the
     * last row's id as the cursor and appends the results. The load-more branch reads the last
     * item, so it expects a non-empty adapter. The lock is held only while the task is built and
     * started.
     */
    private synchronized void loadOrders(final boolean refresh, final boolean showProgDialog) {
        OrderListTask orderListTask = new OrderListTask(this);
        orderListTask.setParams(status, refresh ? "" : adapter.getItem(adapter.getCount() - 1).getOrderId());
        orderListTask.setCallback(new HttpTask.ResultCallback<List<OrderBean>>() {
            @Override
            public void onSuccess(String sysTime, String msg, List<OrderBean> data) {
                if (refresh) {
                    adapter.clear();
                }
                adapter.addAll(data);

                if ("0".equals(status)) {
                    // 未支付列表不允许上拉加载
                    refreshLayout.setEnableLoadMore(false);
                } else {
                    // Other lists allow load-more once at least 20 rows are shown. For example, a
                    // refresh returning 15 rows turns it off, and one returning 20 turns it on.
                    refreshLayout.setEnableLoadMore(adapter.getCount() >= 20);
                }
                if (refresh) {
                    refreshLayout.finishRefresh();
                } else {
                    // A page shorter than 20 rows counts as the last one: 20 rows keeps load-more
                    // active, while 7 rows marks that no more data is left.
                    if (data.size() < 20) {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    } else {
                        refreshLayout.finishLoadMore();
                    }
                }
            }

            @Override
            public void onFailure(String sysTime, String msg, int code) {
                // Passing false tells the refresh layout that the operation failed; the rows
                // already shown are kept.
                showError(msg);
                if (refresh) {
                    refreshLayout.finishRefresh(false);
                } else {
                    refreshLayout.finishLoadMore(false);
                }
            }
        });
        orderListTask.execute(showProgDialog);
    }

    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every matching broadcast reloads from the first page; the intent's contents are
            // ignored.
            loadOrders(true, true);
        }
    };

    /**
     * Renders one order per row and reuses row views through ViewHolder. The row container and the
     * pay button both report clicks to the ItemClickListener with the row position.
     */
    private static class OrderListAdapter extends ArrayAdapter<OrderBean> {
        private Resources resources;
        private LayoutInflater inflater;
        private ItemClickListener listener;
        private AppConfig appConfig;

        private OrderListAdapter(Context context, ItemClickListener itemListener) {
            super(context, R.layout.listitem_orderlist);
            resources = context.getResources();
            appConfig = AppConfig.getInstance();
            inflater = LayoutInflater.from(context);
            listener = itemListener;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.listitem_orderlist, parent, false);
                viewHolder.layout = convertView.findViewById(R.id.llyt_root);
                viewHolder.payName = convertView.findViewById(R.id.tv_paypart);
                viewHolder.statusText = convertView.findViewById(R.id.tv_status);
                viewHolder.icon = convertView.findViewById(R.id.iv_icon);
                viewHolder.serviceTypeText = convertView.findViewById(R.id.tv_paytype);
                viewHolder.totalText = convertView.findViewById(R.id.tv_totalprice);
                viewHolder.payButton = convertView.findViewById(R.id.tv_paybtn);
                convertView.setTag(viewHolder);
                // The views are adapted only when a row is first inflated; recycled rows keep that
                // adjustment.
                DisplayUtils.adaptView(convertView);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            OrderBean orderBean = getItem(position);
            viewHolder.payName.setText(orderBean.getPayName());
            // These are reset on every bind because views are recycled. The pay button starts
            // hidden and the status label visible, and then the status decides.
            viewHolder.payButton.setVisibility(View.GONE);
            String status = orderBean.getBalanceStatus();
            viewHolder.statusText.setVisibility(View.VISIBLE);
            // Only unpaid ("0") rows show the pay button; any other unrecognised status hides the
            // status label entirely.
            if ("0".equals(status)) {
                viewHolder.statusText.setText(R.string.order_status_nopay);
                viewHolder.statusText.setTextColor(resources.getColor(R.color.red));
                viewHolder.payButton.setVisibility(View.VISIBLE);
            } else if ("1".equals(status)) {
                viewHolder.statusText.setText(R.string.order_status_success);
                viewHolder.statusText.setTextColor(resources.getColor(R.color.blue));
            } else if ("2".equals(status)) {
                viewHolder.statusText.setText(R.string.order_status_fail);
                viewHolder.statusText.setTextColor(resources.getColor(R.color.yellow));
            } else if ("99".equals(status)) {
                viewHolder.statusText.setText(R.string.order_status_overtime);
                viewHolder.statusText.setTextColor(resources.getColor(R.color.gray));
            } else {
                viewHolder.statusText.setVisibility(View.GONE);
            }

            viewHolder.serviceTypeText.setText(orderBean.getServiceTypeName());
            viewHolder.totalText.setText(orderBean.getTotalView());
            viewHolder.icon.setImageResource(appConfig.getBizIconRes(orderBean.getBizType()));

            // A new listener is made on each bind so that it captures this row's position; both
            // clickable views share it.
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(v, position);
                    }
                }
            };

            viewHolder.layout.setOnClickListener(clickListener);
            viewHolder.payButton.setOnClickListener(clickListener);
            return convertView;
        }

        /**
         * Caches the row's child views so that getView skips findViewById on recycled rows.
         */
        private class ViewHolder {
            LinearLayout layout;
            TextView payName;
            TextView statusText;
            ImageView icon;
            TextView serviceTypeText;
            TextView totalText;
            TextView payButton;
        }
    }
}
