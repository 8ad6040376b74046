/*
 * Lists the user's institution accounts from one unpaged request. loadData runs OrgAccountTask
 * with the progress flag set, appends the returned accounts to OrgAccountAdapter on success or
 * shows the message on failure, and invalidates the empty layout through the task's post-request
 * hook. The empty layout is also the list's empty view, and tapping it in its network-broken state
 * calls loadData again. initData and initListeners both use views that initViews looks up.
 */
package com.zenvator.patient.ui.center;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvator.base.BaseActivity;
import com.zenvator.patient.R;
import com.zenvator.utils.ImageLoader;
import com.zenvator.widget.EmptyLayout;

import display.DisplayUtils;
import http.HttpTask;

import java.util.List;

import model.OrgAccount;

import task.OrgAccountTask;

/**
 * 我的机构账户
 */
public class MyOrgAccountActivity extends BaseActivity {

    private ListView listView;
    private EmptyLayout emptyLayout;
    private OrgAccountAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_org_account;
    }

    private void loadData() {
        HttpTask<List<OrgAccount>> task = new OrgAccountTask(this);
        task.setCallback(new HttpTask.ResultCallback<List<OrgAccount>>() {
            @Override
            public void onSuccess(String sysTime, String message, List<OrgAccount> data) {
                // Appends to whatever the adapter already holds; nothing in this screen clears it.
                adapter.addAll(data);
            }

            @Override
            public void onFailure(String sysTime, String message, int code) {
                showMessage(message);
            }
        });
        // Set apart from the result callback, this post-request hook redraws the empty layout once
        // the request has finished.
        task.setOnPostRequestListener(new HttpTask.PostRequestListener() {
            @Override
            public void onPostRequest() {
                emptyLayout.invalidate();
            }
        });
        task.execute(true);
    }

    @Override
    protected void initData() {
        adapter = new OrgAccountAdapter(this);
        listView.setAdapter(adapter);
        loadData();
    }

    @Override
    protected void initListeners() {
        // A tap on the empty layout's network-broken state reruns the same loader.
        emptyLayout.setOnNetBrokenClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
    }

    @Override
    protected void initViews() {
        setTitleBar(R.string.title_my_org_account, true);
        listView = findViewById(R.id.listView);
        emptyLayout = findViewById(R.id.emptyLayout);
        emptyLayout.setEmptyText(R.string.title_no_org_account);
        listView.setEmptyView(emptyLayout);
    }

    private static class OrgAccountAdapter extends ArrayAdapter<OrgAccount> {
        private LayoutInflater inflater;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Same view holder pattern as the other lists: child views are looked up once per
            // inflated row and kept in its tag, so each call must set every view for recycled
            // rows.
            OrgAccountViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_org_account, parent, false);
                holder = new OrgAccountViewHolder();
                holder.logoView = convertView.findViewById(R.id.imgLogo);
                holder.orgShortNameView = convertView.findViewById(R.id.textOrgShortName);
                holder.packageNameView = convertView.findViewById(R.id.textPackageName);
                holder.moneyView = convertView.findViewById(R.id.textMoney);
                holder.percentView = convertView.findViewById(R.id.textPercent);
                holder.statusView = convertView.findViewById(R.id.textStatus);
                convertView.setTag(holder);

                // 设置控件的大小、间距、字体大小等
                DisplayUtils.adaptSize(convertView);
            } else {
                holder = (OrgAccountViewHolder) convertView.getTag();
            }

            OrgAccount orgAccount = getItem(position);
            // logo
            ImageLoader.load(holder.logoView, orgAccount.getOrgLogo(), R.drawable.ic_def_org);
            // 机构简称
            holder.orgShortNameView.setText(orgAccount.getOrgShortName());
            // 套餐名称
            holder.packageNameView.setText(orgAccount.getPackageName());
            // 金额
            String money = orgAccount.getMoney();
            // Empty or null money shows the no-data text; otherwise the value is placed as is into
            // the format_money_rmb string.
            if (TextUtils.isEmpty(money)) {
                holder.moneyView.setText(R.string.title_no_data);
            } else {
                holder.moneyView.setText(getContext().getString(R.string.format_money_rmb, money));
            }
            // 比例
            String percent = orgAccount.getPercent();
            if (TextUtils.isEmpty(percent)) {
                holder.percentView.setText(R.string.title_no_data);
            } else {
                // Percent arrives as a bare number and only gets a "%" suffix, e.g. "15" becomes
                // "15%".
                holder.percentView.setText(percent + "%");
            }
            // 机构状态
            String status = orgAccount.getOrgStatus();
            // The status label is hidden only for status "1"; any other value, null included,
            // shows it.
            holder.statusView.setVisibility("1".equals(status) ? View.GONE : View.VISIBLE);
            return convertView;
        }

        /**
         * The layout id given to super does not drive inflation, because getView inflates rows
         * itself with the stored inflater.
         */
        private OrgAccountAdapter(Context context) {
            super(context, R.layout.list_item_org_account);
            inflater = LayoutInflater.from(context);
        }

        private class OrgAccountViewHolder {
            ImageView logoView;
            TextView orgShortNameView;
            TextView packageNameView;
            TextView moneyView;
            TextView percentView;
            TextView statusView;
        }
    }
}
