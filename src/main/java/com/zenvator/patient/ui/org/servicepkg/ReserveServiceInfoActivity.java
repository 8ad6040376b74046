/*
 * Shows the items of a reserved service package. It reads the package ids and service id from the
 * launching intent and sets the title from a string array. It sends a ReservePkgRequest and
 * appends the returned items to a list adapter, which renders hospital name, price and count
 * columns. The success callback writes into the adapter that initView creates, so that adapter
 * must exist before the request returns.
 */
package com.zenvator.patient.ui.org.servicepkg;

import pkgrequest.ReservePkgRequest;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenvator.base.BaseActivity;
import com.zenvator.patient.R;
import com.zenvator.utils.LogUtils;
import com.zenvator.utils.StringUtils;

import http.HttpTask;

import java.util.List;

import model.ServicePkgInfo.ServicePkgItem;

import display.DisplayUtils;

/**
 * 服务包子项详情
 */
public class ReserveServiceInfoActivity extends BaseActivity {
    private ServiceInfoAdapter adapter;
    private ListView listView;

    private String pkgId;
    private String buyPkgId;
    private int serviceId;

    /**
     * Row adapter whose price and count columns get a fixed width. Each newly inflated row is
     * sized from the widest expected text, so the columns line up whatever the values are.
     */
    private static class ServiceInfoAdapter extends ArrayAdapter<ServicePkgItem> {
        private LayoutInflater inflater;

        /**
         * Maps the raw count to display text. "-1" gives the positive-count string and "0" gives
         * the zero-count string. Any other number is formatted into the count template. An empty
         * string, or one that does not parse as an int, is logged and gives "".
         */
        public static String getCountText(Context context, String rawCount) {
            if (TextUtils.isEmpty(rawCount)) {
                return "";
            }
            try {
                int count = Integer.parseInt(rawCount);
                switch (count) {
                    case -1:
                        return context.getString(R.string.org_service_count_positive);
                    case 0:
                        return context.getString(R.string.org_service_count_0);
                    default:
                        // The raw string is passed rather than the parsed int, so "5" is shown
                        // exactly as it was received.
                        return context.getString(R.string.org_service_count_text, rawCount);
                }
            } catch (NumberFormatException e) {
                LogUtils.e(e);
                return "";
            }
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            View view;
            ServiceInfoHolder holder;
            // A new row is inflated and measured only here. Recycled rows keep the widths fixed
            // the first time.
            if (convertView == null) {
                holder = new ServiceInfoHolder();
                view = inflater.inflate(R.layout.item_service_info, parent, false);
                holder.hospitalNameView = view.findViewById(R.id.org_name_text_view);
                holder.priceView = view.findViewById(R.id.price_text_view);
                holder.countView = view.findViewById(R.id.count_text_view);
                // measure with the widest expected texts so the columns keep a fixed width
                holder.priceView.setText(StringUtils.formatPrice(getContext(), "888888.88", R.string.price_text));
                holder.countView.setText(R.string.org_service_count_free);
                // UNSPECIFIED specs let each text view report the natural width of its placeholder
                // text, with no limit from the parent. That width is then fixed, so shorter real
                // values in later rows leave the column width unchanged.
                int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                holder.priceView.measure(widthMeasureSpec, heightMeasureSpec);
                holder.countView.measure(widthMeasureSpec, heightMeasureSpec);
                holder.priceView.setWidth(holder.priceView.getMeasuredWidth());
                holder.countView.setWidth(holder.countView.getMeasuredWidth());
                // The placeholders were only there for measuring. They are cleared so they never
                // show if binding below sets nothing.
                holder.priceView.setText("");
                holder.countView.setText("");
                view.setTag(holder);
                DisplayUtils.adaptView(view);
            } else {
                view = convertView;
                // A recycled row reuses the holder stored with setTag, so findViewById runs once
                // per inflated view.
                holder = (ServiceInfoHolder) convertView.getTag();
            }

            // All three fields are rebound on every call, so a recycled row never shows a previous
            // item's values.
            ServicePkgItem item = getItem(position);
            holder.hospitalNameView.setText(item.getHospitalName());
            holder.priceView.setText(StringUtils.formatPrice(getContext(), item.getPrice(), R.string.price_text));
            holder.countView.setText(getCountText(getContext(), item.getCount()));
            return view;
        }

        class ServiceInfoHolder {
            private TextView hospitalNameView;
            private TextView priceView;
            private TextView countView;
        }

        private ServiceInfoAdapter(Context context) {
            super(context, R.layout.item_service_info);
            inflater = LayoutInflater.from(context);
        }
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        pkgId = intent.getStringExtra("pkgId");
        buyPkgId = intent.getStringExtra("buyPkgId");
        serviceId = intent.getIntExtra("serviceId", 0);
        // The title comes from a string array at index serviceId - 17, so serviceId 18 reads index
        // 1. A missing extra defaults serviceId to 0, which gives index -17.
        setTitleText(StringUtils.getStringArrayItem(this, R.array.pkg_service_names, serviceId - 17), true);
        ReservePkgRequest request = new ReservePkgRequest(this);
        // The service id is sent as text, for example 18 becomes "18".
        request.setParams(pkgId, buyPkgId, String.valueOf(serviceId));
        request.setResultCallback(new HttpTask.ResultCallback<List<ServicePkgItem>>() {
            @Override
            public void onFail(String sysTime, String errMsg, int errorCode) {
                // On failure only a toast is shown, and the list stays empty.
                showToast(errMsg);
            }

            @Override
            public void onSuccess(String sysTime, String successMessage, List<ServicePkgItem> data) {
                // Items are appended to whatever the adapter already holds. ArrayAdapter then
                // notifies the ListView to redraw.
                adapter.addAll(data);
            }
        });
        request.execute(true);
    }

    @Override
    protected void initView() {
        listView = findViewById(R.id.listview);
        // The adapter is created here, and the request callback in initData fills it.
        adapter = new ServiceInfoAdapter(this);
        listView.setAdapter(adapter);
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_reserve_service_info;
    }
}
