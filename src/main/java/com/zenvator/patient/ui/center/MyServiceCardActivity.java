/*
 * Shows the patient's service cards in a list. initData builds the adapter and calls loadData,
 * whose ServiceCardTask success callback replaces the adapter's contents with the returned maps.
 * Each map is one card, keyed by strings such as "docName", "packType" and per-service
 * "Total"/"Count" pairs. The EmptyLayout takes the list's place whenever the adapter is empty, and
 * tapping it in its net-broken state calls loadData again. ServiceCardAdapter renders each map
 * into a recycled row through cached view holders.
 */
package com.zenvator.patient.ui.center;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvator.base.BaseActivity;
import com.zenvator.patient.R;
import com.zenvator.utils.DateUtils;
import com.zenvator.utils.StringUtils;
import com.zenvator.widget.EmptyLayout;

import http.HttpTask;
import patient.profile.ServiceCardTask;
import display.DisplayUtils;

import java.util.List;
import java.util.Map;

public class MyServiceCardActivity extends BaseActivity {

    private ListView listView;
    private EmptyLayout emptyLayout;

    private ServiceCardAdapter adapter;

    /**
     * Configures one request, with the callbacks registered before setShowProgress(true) is
     * called. It writes into adapter, so it must not run before initData has created the adapter.
     */
    private void loadData() {
        HttpTask<List<Map<String, String>>> task = new ServiceCardTask(this);
        task.setCallback(new HttpTask.ResultCallback<List<Map<String, String>>>() {

            @Override
            public void onFailure(String sysTime, String message, int code) {
                showToast(message);
            }

            @Override
            public void onSuccess(String sysTime, String message, List<Map<String, String>> data) {
                // Clearing first makes a reload replace the cards rather than append a second copy
                // of them.
                adapter.clear();
                adapter.addAll(data);
            }
        });
        // Redraws the empty view once the request finishes, so its state follows the list.
        task.setOnPostRequestListener(new HttpTask.PostRequestListener() {
            @Override
            public void onFinish() {
                emptyLayout.invalidate();
            }
        });
        task.setShowProgress(true);
    }

    @Override
    protected void initData() {
        // listView is found in initViews, so this relies on initViews having run first. The
        // adapter is created before loadData because the success callback writes into it.
        adapter = new ServiceCardAdapter(this);
        listView.setAdapter(adapter);

        loadData();
    }

    @Override
    protected void setListeners() {
        // Retry path: the empty layout's net-broken click sends the same request again.
        emptyLayout.setOnNetBrokenClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadData();
            }
        });
    }

    @Override
    protected void initViews() {
        setTitleBar(R.string.title_my_service_card, true);
        listView = findViewById(R.id.lv_my_service_card);

        emptyLayout = findViewById(R.id.empty_layout);
        emptyLayout.setEmptyText(R.string.no_service_card_hint);
        // setEmptyView makes the ListView show this layout in its place while the adapter holds no
        // items.
        listView.setEmptyView(emptyLayout);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_service_card;
    }

    /**
     * Each row view is inflated once and then reused, and the holder stored in the view's tag
     * avoids repeated findViewById calls.
     */
    private static class ServiceCardAdapter extends ArrayAdapter<Map<String, String>> {

        private LayoutInflater inflater;

        private ServiceCardAdapter(Context context) {
            super(context, R.layout.card_list_item);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CardViewHolder holder;
            if (convertView == null) {
                holder = new CardViewHolder();
                convertView = inflater.inflate(R.layout.card_list_item, parent, false);
                holder.docNameText = convertView.findViewById(R.id.tv_doc_name);
                holder.hospitalText =  convertView.findViewById(R.id.tv_hospital);
                holder.detailLayout = convertView.findViewById(R.id.ll_card_detail);
                holder.packIcon = convertView.findViewById(R.id.icon_card_pack);
                holder.packText = convertView.findViewById(R.id.tv_card_pack);
                holder.leftDaysText = convertView.findViewById(R.id.tv_left_day);
                holder.hintText = convertView.findViewById(R.id.tv_my_card_hint);
                holder.validityText = convertView.findViewById(R.id.tv_card_validtiy);

                // The shared card_list_item layout is set up for this screen: ll_select is hidden
                // and ll_service_list is shown.
                convertView.findViewById(R.id.ll_select).setVisibility(View.GONE);
                ViewGroup serviceGroup = convertView.findViewById(R.id.ll_service_list);
                serviceGroup.setVisibility(View.VISIBLE);
                // The five rows are found by child position, not by id. In each row, child 0 holds
                // the fee TextView at index 1 and child 1 holds the balance TextView at index 1.
                // Reordering children in card_list_item breaks these casts.
                holder.serviceRows = new ServiceRowHolder[5];
                for (int i = 0; i < holder.serviceRows.length; i++) {
                    holder.serviceRows[i] = new ServiceRowHolder();
                    holder.serviceRows[i].container = (ViewGroup) serviceGroup.getChildAt(i);
                    ViewGroup feeLayout = (ViewGroup) holder.serviceRows[i].container.getChildAt(0);
                    holder.serviceRows[i].feeText = (TextView) feeLayout.getChildAt(1);
                    ViewGroup balanceLayout = (ViewGroup) holder.serviceRows[i].container.getChildAt(1);
                    holder.serviceRows[i].balanceText = (TextView) balanceLayout.getChildAt(1);
                }

                convertView.setTag(holder);
                DisplayUtils.adaptView(convertView);
            } else {
                holder = (CardViewHolder) convertView.getTag();
            }

            Map<String, String> map = getItem(position);
            holder.docNameText.setText(map.get("docName"));
            holder.hospitalText.setText(map.get("hospital"));
            // packType is read with 0 as the fallback argument. The same index picks the pack name
            // from R.array.pack_names and sets the icon's drawable level.
            int packType = StringUtils.toInt(map.get("packType"), 0);
            holder.packText.setText(StringUtils.getArrayItem(getContext(), R.array.pack_names, packType));
            holder.packIcon.setImageLevel(packType);
            // Example: leftDays "5" fills str_my_left_days with "5", while "0", a negative value
            // or a missing key shows str_my_left_days_hint instead. Both strings pass through
            // Html.fromHtml, so they may carry markup.
            if (StringUtils.toInt(map.get("leftDays"), 0) > 0) {
                holder.leftDaysText.setText(Html.fromHtml(getContext().getString(R.string.str_my_left_days,map.get("leftDays"))));
            } else {
                holder.leftDaysText.setText(Html.fromHtml(getContext().getString(R.string.str_my_left_days_hint)));
            }

            // validFrom and validTo must both be present as numeric strings, because
            // Long.parseLong is applied to them directly.
            holder.validityText.setText(DateUtils.formatPeriod(getContext(), Long.parseLong(map.get("validFrom")), Long.parseLong(map.get("validTo"))));

            // These are reset on every bind, so a recycled row never keeps an earlier row's state.
            holder.detailLayout.setEnabled(false);
            holder.hintText.setVisibility(View.GONE);
            // Key prefixes in row order: names[i] feeds serviceRows[i], so row 0 reads "szTotal"
            // and "szCount". The array's length must match the five holders.
            String[] names = new String[] {"sz", "ly", "brmz", "qymz", "hz"};
            for (int i = 0; i < holder.serviceRows.length; i++) {
                String total = map.get(names[i] + "Total");
                // A row is hidden when its Total parses to 0, which includes a missing key. For
                // example, "qymzTotal" set to "0" hides row 3.
                holder.serviceRows[i].container.setVisibility(StringUtils.toInt(total, 0) == 0 ? View.GONE : View.VISIBLE);
                holder.serviceRows[i].feeText.setText(StringUtils.formatMoney(getContext(), total));
                holder.serviceRows[i].balanceText.setText(StringUtils.formatMoney(getContext(), map.get(names[i] + "Count")));
            }
            return convertView;
        }

        /**
         * Caches the views of one inflated card, with one ServiceRowHolder per fixed service row.
         */
        private class CardViewHolder {
            private TextView docNameText;
            private TextView hospitalText;

            private LinearLayout detailLayout;
            private ImageView packIcon;
            private TextView packText;

            private TextView validityText;
            private TextView leftDaysText;
            private TextView hintText;
            private ServiceRowHolder[] serviceRows;
        }

        private class ServiceRowHolder {
            private ViewGroup container;
            private TextView feeText;
            private TextView balanceText;
        }
    }
}
