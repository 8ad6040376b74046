/*
 * Lets the user pick one service option, submit an order for it, and go on to payment when the
 * server says the order is still unpaid. initData first shows the service passed in the intent,
 * then replaces the list with the options fetched by ServiceListTask. Tapping a row changes
 * selectedService and refreshes the button and price text. Confirm submits using the launch
 * intent's extras: when hasPay is "1" the screen finishes with RESULT_OK, otherwise pay info is
 * fetched and BottomPayActivity is opened. The submitting flag blocks repeated taps and is cleared
 * on each failure and whenever a launched activity returns.
 */
package com.zenvator.patient.ui.order;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import bean.PayType;

import com.zenvator.base.BaseActivity;
import com.zenvator.base.BottomPayActivity;
import com.zenvator.patient.R;
import com.zenvator.patient.ui.center.recharge.CMBPayActivity;
import com.zenvator.utils.StringUtils;

import display.DisplayUtils;
import http.HttpTask;
import model.OrderServiceBean;
import paytask.PayInfoTask;
import servicetask.OrderSubmitTask;
import servicetask.ServiceListTask;

import java.util.ArrayList;
import java.util.Map;

/**
 * 选择服务
 */
public class OrderServiceDetailActivity extends BaseActivity {
    private ServiceAdapter adapter;
    private TextView titleText;
    private ListView listView;
    private TextView priceDescText;
    private Button confirmButton;

    /**
     * Starts as the service from the intent and is replaced on each row tap; updatePriceView and
     * the submit call read it without a null check.
     */
    private OrderServiceBean selectedService;
    // 提交中
    private boolean submitting = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_service_detail;
    }

    @Override
    protected void initViews() {
        setTitle(R.string.order_title, true);

        titleText = findViewById(R.id.tv_title);
        listView = findViewById(R.id.listView);
        priceDescText = findViewById(R.id.tv_pricedesc);
        confirmButton = findViewById(R.id.btn_confirm);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        titleText.setText(intent.getStringExtra("serviceName"));

        // The intent must carry orderServiceBean, since setSelect is called on it directly.
        // Marking it selected makes the adapter check its row while no position has been chosen.
        selectedService = (OrderServiceBean) intent.getSerializableExtra("orderServiceBean");
        selectedService.setSelect(true);
        adapter = new ServiceAdapter(this);
        listView.setAdapter(adapter);

        // The passed-in service is shown alone until the fetched list arrives and onSuccess clears
        // it. selectedService still refers to that object until the user taps a row.
        adapter.add(selectedService);
        updatePriceView();
        ServiceListTask serviceListTask = new ServiceListTask(this);
        // bizType defaults to -1 when the extra is missing; the same default is used again on
        // submit.
        serviceListTask.setParams(intent.getStringExtra("serviceObjId"), intent.getIntExtra("bizType", -1),
                intent.getStringExtra("subBizType"), intent.getStringExtra("sourceId"),
                intent.getStringExtra("price"));
        serviceListTask.setCallback(new HttpTask.ResultCallback<ArrayList<OrderServiceBean>>() {
            @Override
            public void onSuccess(String sysTime, String msg, ArrayList<OrderServiceBean> data) {
                adapter.clear();
                adapter.addAll(data);
            }

            @Override
            public void onFailure(String sysTime, String msg, int code) {
                showError(msg);
            }
        });
        serviceListTask.execute(true);
    }

    @Override
    protected void setListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View currentItem, int position, long l) {
                // The ListView's checked position becomes the adapter's selectedPosition, which
                // from then on overrides every item's isSelect flag in getView.
                selectedService = (OrderServiceBean) adapterView.getItemAtPosition(position);
                adapter.setSelectedPosition(listView.getCheckedItemPosition());
                updatePriceView();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (submitting) {
                    // 提交中的不予处理后续点击事件
                    return;
                }
                // The flag is set before the request, so quick taps send only one order. Each
                // failure path and onActivityResult clear it; a submit with hasPay "1" finishes
                // the screen and leaves it set.
                submitting = true;
                OrderSubmitTask orderTask = new OrderSubmitTask(v.getContext());
                Intent intent = getIntent();
                orderTask.setOrderParams(intent.getStringExtra("serviceObjId"), intent.getIntExtra("bizType", -1),
                        intent.getStringExtra("subBizType"), intent.getStringExtra("sourceId"), selectedService);
                orderTask.setExtraParams(intent.getStringExtra("bizUrl"), intent.getStringExtra("bizContent"),
                        intent.getStringExtra("infoId"), intent.getStringExtra("appointmentInfo"),
                        intent.getStringExtra("reserveInfo"));
                orderTask.setCallback(new HttpTask.ResultCallback<Map<String, String>>() {
                    @Override
                    public void onSuccess(String sysTime, String msg, Map<String, String> data) {
                        // Reuses the launch intent as the result, so the caller gets back its own
                        // extras plus the order fields added here.
                        Intent intent = getIntent();
                        intent.putExtra("leaveMessage", data.get("leaveMessage"));
                        intent.putExtra("appointment", data.get("appointment"));
                        intent.putExtra("systime", sysTime);
                        final String orderId = data.get("orderId");
                        intent.putExtra("orderId", orderId);
                        String hasPay = data.get("hasPay");
                        if ("1".equals(hasPay)) {
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            // The order still needs payment, so pay details are fetched for the
                            // new order id. BottomPayActivity then gets CMBPayActivity's class
                            // name, type 1, the order id and the fetched PayType.
                            PayInfoTask payInfoTask = new PayInfoTask(OrderServiceDetailActivity.this);
                            payInfoTask.setParams(orderId);
                            payInfoTask.setCallback(new HttpTask.ResultCallback<PayType>() {
                                @Override
                                public void onSuccess(String sysTime, String msg, PayType data) {
                                    Intent payIntent = new Intent(OrderServiceDetailActivity.this,
                                            BottomPayActivity.class);
                                    payIntent.putExtra("netPayClassName", CMBPayActivity.class.getName());
                                    payIntent.putExtra("type", 1);
                                    payIntent.putExtra("id", orderId);
                                    payIntent.putExtra("payBean", data);
                                    startActivityForResult(payIntent, 0);
                                }

                                @Override
                                public void onFailure(String sysTime, String msg, int code) {
                                    submitting = false;
                                    showError(msg);
                                }
                            });
                            // Unlike the other tasks on this screen, this one is executed with
                            // false.
                            payInfoTask.execute(false);
                        }
                    }

                    @Override
                    public void onFailure(String sysTime, String msg, int code) {
                        submitting = false;
                        showError(msg);
                        // Error code 2002 also closes the screen with RESULT_OK and no data, after
                        // the error has been shown.
                        if (code == 2002) {
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                });
                orderTask.execute(true);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from a launched activity re-enables confirm, whether or not payment finished.
        submitting = false;

        // Only RESULT_OK with orderStatus "1" closes this screen and returns the launch intent;
        // any other result leaves it open for another attempt.
        if (resultCode == RESULT_OK && data != null) {
            String orderStatus = data.getStringExtra("orderStatus");
            if ("1".equals(orderStatus)) {
                // 支付完成
                setResult(RESULT_OK, getIntent());
                finish();
            }
        }
    }

    /**
     * The confirm button text and the price description come from the selected service, and the
     * description line is hidden when it is empty.
     */
    private void updatePriceView() {
        confirmButton.setText(selectedService.getCfmPayDes());
        final String priceDesc = selectedService.getDctPriceDes();
        priceDescText.setVisibility(TextUtils.isEmpty(priceDesc) ? View.GONE : View.VISIBLE);
        priceDescText.setText(priceDesc);
    }

    /**
     * Shows each service option with its name, organisation name, count and price. Services that
     * are not available are blocked from clicks by isEnabled and shown disabled by
     * setChildrenEnabled.
     */
    private static class ServiceAdapter extends ArrayAdapter<OrderServiceBean> {
        private LayoutInflater inflater;
        // 选中的位置
        private int selectedPosition = -1;

        private ServiceAdapter(Context context) {
            super(context, R.layout.listitem_order_service);
            inflater = LayoutInflater.from(getContext());
        }

        @Override
        public boolean isEnabled(int position) {
            // Unavailable services are not clickable, so onItemClick never fires for them.
            return getItem(position).isAvail();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ServiceViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.listitem_order_service, parent, false);
                holder = new ServiceViewHolder();
                holder.container = convertView.findViewById(R.id.llyt_container);
                holder.serviceNameText = convertView.findViewById(R.id.tv_servicename);
                holder.orgNameText = convertView.findViewById(R.id.tv_orgname);
                holder.priceText = convertView.findViewById(R.id.tv_price);
                holder.countText = convertView.findViewById(R.id.tv_count);
                convertView.setTag(holder);
                DisplayUtils.adaptView(convertView);
            } else {
                holder = (ServiceViewHolder) convertView.getTag();
            }

            OrderServiceBean service = getItem(position);
            holder.serviceNameText.setText(service.getServiceName());
            String orgShortName = service.getOrgShortName();
            holder.orgNameText.setVisibility(TextUtils.isEmpty(orgShortName) ? View.GONE : View.VISIBLE);
            holder.orgNameText.setText(orgShortName);

            // Sets the enabled state on the container and every descendant, so the whole row
            // reflects availability.
            holder.container.setEnabled(service.isAvail());
            setChildrenEnabled(holder.container, service.isAvail());

            // When formatCount gives empty text, the count line is hidden and the price uses the
            // plain format; otherwise it uses the count-aware format.
            String countTxt = StringUtils.formatCount(getContext(), service.getCount(), R.string.order_service_count);
            holder.countText.setVisibility(TextUtils.isEmpty(countTxt) ? View.GONE : View.VISIBLE);
            holder.countText.setText(countTxt);

            String priceTxt = StringUtils.formatPrice(getContext(), service.getPrice(), R.string.pay_price,
                    TextUtils.isEmpty(countTxt) ? R.string.order_service_price : R.string.order_service_price_count);
            holder.priceText.setVisibility(TextUtils.isEmpty(priceTxt) ? View.GONE : View.VISIBLE);
            holder.priceText.setText(priceTxt);

            boolean checked;
            // parent must be a ListView, because the check state is set on the list during bind.
            // Example: with selectedPosition 2 only row 2 is checked; with -1, the row whose item
            // has isSelect true, such as the intent's service, is checked.
            ListView listview = (ListView) parent;
            if (selectedPosition >= 0) {
                checked = selectedPosition == position;
            } else {
                checked = service.isSelect();
            }
            listview.setItemChecked(position, checked);
            return convertView;
        }

        private void setChildrenEnabled(View view, boolean enabled) {
            if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                // Walks the children from last to first, enabling or disabling each one and
                // recursing into nested groups; the view passed in is itself left unchanged.
                for (int i = viewGroup.getChildCount() - 1; i >= 0; i--) {
                    View childView = viewGroup.getChildAt(i);
                    childView.setEnabled(enabled);
                    setChildrenEnabled(childView, enabled);
                }
            }
        }

        private class ServiceViewHolder {
            View container;
            TextView serviceNameText;
            TextView orgNameText;
            TextView priceText;
            TextView countText;
        }

        /**
         * Once this is 0 or more, the items' isSelect flags no longer affect which row is checked.
         */
        private void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
            // 刷新上次选择的，和本次选中的
            notifyDataSetChanged();
        }
    }
}
