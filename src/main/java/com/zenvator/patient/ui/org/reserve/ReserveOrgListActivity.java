/*
 * Loads the organizations available for a service, organization and package, lets the user mark
 * one and returns the pick. initData reads those parameters and the preselected organization,
 * creates the adapter and loads once. loadData fills an optional package-wide price line and the
 * list, then checks the row whose reservationItemBuyId matches selectedOrg. Row taps update
 * selectedOrg and the adapter's selectedId together. Confirm returns selectedOrg, which stays the
 * passed-in or empty object if nothing was tapped.
 */
package com.zenvator.patient.ui.org.reserve;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zenvator.base.BaseActivity;
import com.zenvator.patient.R;
import com.zenvator.widget.EmptyLayout;

import api.ReserveOrgListLoader;

import display.DisplayUtils;

import http.HttpTask;

import java.util.List;
import java.util.Map;

import model.ReserveOrgInfo;

public class ReserveOrgListActivity extends BaseActivity {

    private TextView priceView;
    private ListView listView;
    private TextView confirmView;

    private OrgListAdapter adapter;
    private ReserveOrgInfo selectedOrg;
    private int serviceId;
    private String orgId;
    private String buyPkgId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_reserve_org_list;
    }

    /**
     * The adapter is an inner class because getView calls the activity's getString to build the
     * detail text.
     */
    private class OrgListAdapter extends ArrayAdapter<ReserveOrgInfo> {

        private LayoutInflater inflater;
        /**
         * selectedId is compared with each row's reservationItemBuyId. setSelectedId does not
         * redraw, so callers follow it with notifyDataSetChanged.
         */
        private String selectedId;
        private boolean selectable;

        private void setSelectedId(String id) {
            this.selectedId = id;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            OrgListViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_reserve_org, parent, false);
                holder = new OrgListViewHolder();
                holder.nameView = convertView.findViewById(R.id.name);
                holder.detailView = convertView.findViewById(R.id.detail);
                holder.checkView = convertView.findViewById(R.id.check);
                convertView.setTag(holder);
                DisplayUtils.adaptView(convertView);
            } else {
                holder = (OrgListViewHolder) convertView.getTag();
            }
            ReserveOrgInfo org = getItem(position);
            holder.nameView.setText(org.getHospitalName());
            // The detail line appears only for rows whose type is not 1. It is wrapped in
            // full-width parentheses and holds either the free text (price exactly "0.00") or the
            // payment sum, then the limit unless the count is -1. For example, price "12.50" with
            // count 3 gives the payment_sum text for 12.50, a comma, then limit_count for 3.
            holder.detailView.setVisibility(org.getType() == 1 ? View.GONE : View.VISIBLE);
            if (org.getType() != 1) {
                String price = org.getPrice();
                String count = String.valueOf(org.getCount());
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("（");
                // The match is on the exact string, so "0" or "0.0" are shown as a payment.
                if ("0.00".equals(price)) {
                    stringBuilder.append(getString(R.string.buy_free));
                } else {
                    stringBuilder.append(getString(R.string.payment_sum, price));
                }
                if (!"-1".equals(count)) {
                    stringBuilder.append("，");
                    stringBuilder.append(getString(R.string.limit_count, count));
                }
                stringBuilder.append("）");
                holder.detailView.setText(stringBuilder.toString());
            }
            // The check icon shows only when the adapter was built selectable and the ids match.
            // It is set on every bind because rows are recycled.
            holder.checkView.setVisibility(selectable && org.getReservationItemBuyId().equals(selectedId) ? View.VISIBLE : View.GONE);
            return convertView;
        }

        private OrgListAdapter(Context context, boolean selectable) {
            super(context, R.layout.item_reserve_org);
            this.inflater = LayoutInflater.from(context);
            this.selectable = selectable;
        }

        private class OrgListViewHolder {
            TextView nameView;
            TextView detailView;
            ImageView checkView;
        }
    }

    @Override
    protected void initViews() {
        priceView = findViewById(R.id.price);
        listView = findViewById(R.id.list_view);
        EmptyLayout emptyLayout = findViewById(R.id.empty_layout);
        listView.setEmptyView(emptyLayout);
        confirmView = findViewById(R.id.confirm);
        confirmView.setText(R.string.confirm);
        confirmView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        setTitleText(intent.getStringExtra("title"), true);
        serviceId = intent.getIntExtra("serviceId", 0);
        orgId = intent.getStringExtra("orgId");
        buyPkgId = intent.getStringExtra("buyPkgId");
        selectedOrg = (ReserveOrgInfo) intent.getSerializableExtra("reserveOrgBean");
        if (selectedOrg == null) {
            selectedOrg = new ReserveOrgInfo();
        }
        adapter = new OrgListAdapter(this, true);
        listView.setAdapter(adapter);
        loadData();
    }

    private void loadData() {
        ReserveOrgListLoader loader = new ReserveOrgListLoader(this);
        loader.setParams(serviceId, orgId, buyPkgId);
        loader.setCallback(new HttpTask.ResultCallback<Map<String, Object>>() {
            @Override
            public void onFailure(String sysTime, String message, int errorCode) {
                showToast(message);
            }

            @Override
            public void onSuccess(String sysTime, String message, Map<String, Object> result) {
                // The result map carries "type" as an int. For type 1, a package-wide line built
                // from wholePrice and wholeCount is shown above the list; otherwise priceView
                // keeps its layout visibility.
                int type = (int)result.get("type");
                if (type == 1) {
                    priceView.setVisibility(View.VISIBLE);
                    String price = result.get("wholePrice").toString();
                    String count = result.get("wholeCount").toString();
                    StringBuilder sb = new StringBuilder(getString(R.string.buy_pkg));
                    if ("0.00".equals(price)) {
                        sb.append(getString(R.string.buy_free));
                        sb.append("，");
                    } else {
                        sb.append(getString(R.string.payment_sum, price));
                        sb.append("，");
                    }
                    // A wholeCount of "-1" shows the nonlimit text; any other count shows
                    // mall_limit followed by the count text, for example the count text for 5.
                    if ("-1".equals(count)) {
                        sb.append(getString(R.string.nonlimit));
                    } else {
                        sb.append(getString(R.string.mall_limit));
                        sb.append(getString(R.string.count, count));
                    }
                    priceView.setText(sb);
                }
                List<ReserveOrgInfo> orgList = (List<ReserveOrgInfo>)result.get("list");
                // Clearing first makes a reload replace the list instead of appending to it.
                adapter.clear();
                adapter.addAll(orgList);
                // The selection is reapplied after new data arrives so the preselected
                // organization gets its check mark.
                adapter.setSelectedId(selectedOrg.getReservationItemBuyId());
                adapter.notifyDataSetChanged();
            }
        });
        loader.start(true);
    }

    @Override
    protected void bindListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row becomes the selection at once; the previously checked row loses
                // its mark on the next redraw.
                selectedOrg = (ReserveOrgInfo) parent.getItemAtPosition(position);
                adapter.setSelectedId(selectedOrg.getReservationItemBuyId());
                adapter.notifyDataSetChanged();
            }
        });
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // Confirm returns selectedOrg as it stands, including the unchanged initial object
                // when no row was tapped.
                intent.putExtra("reserveOrgBean", selectedOrg);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
