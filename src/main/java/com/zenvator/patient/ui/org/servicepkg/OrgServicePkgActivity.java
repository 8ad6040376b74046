/*
 * Shows an organization's service packages on a fixed set of tabs taken from a string array, with
 * a list page and pull-to-refresh on each tab. initViews builds the pages and stores a TabHolder
 * as each page's tag. initData then attaches one ServicePkgAdapter per tab, registers a broadcast
 * receiver and loads only the first tab. Other tabs load when they are selected while still empty,
 * or when pulled. The broadcast and any RESULT_OK from a package detail screen reload the first
 * tab. The receiver is registered in initData and unregistered in onDestroy.
 */
package com.zenvator.patient.ui.org.servicepkg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.zenvator.adapter.TabPagerAdapter;
import com.zenvator.base.BaseActivity;
import com.zenvator.patient.ui.consult.DYActivity;
import com.zenvator.utils.ImageLoader;
import com.zenvator.utils.StringUtils;
import com.zenvator.widget.TabLayout;

import display.DisplayUtils;

import http.HttpTask;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import bean.ServicePackage;

import orgpackage.ServicePkgRequest;

import config.AppConfig;

import java.util.List;

import com.zenvator.patient.R;

/**
 * 科室服务活动页
 */
public class OrgServicePkgActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private TextView consultButton;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TabPagerAdapter tabAdapter;

    private String orgId;
    private String orgName;

    @Override
    protected void initViews() {
        // A missing or empty title extra falls back to the default title string.
        String title = getIntent().getStringExtra("title");
        String orgPkgName = getResources().getString(R.string.title_org_service_pkg);
        setToolbarTitle(TextUtils.isEmpty(title) ? orgPkgName : title, true);

        consultButton = findViewById(R.id.toolbar_right_view);
        consultButton.setVisibility(View.VISIBLE);
        consultButton.setText(R.string.action_consult);

        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager);

        tabAdapter = new TabPagerAdapter();
        viewPager.setAdapter(tabAdapter);
        tabLayout.setupWithViewPager(viewPager);

        LayoutInflater inflater = LayoutInflater.from(this);
        // The number of tabs comes from this resource array, one page per entry.
        for (String tabTitle : getResources().getStringArray(R.array.service_pkg_tabs)) {
            TabHolder holder = new TabHolder();
            View tabView = inflater.inflate(R.layout.page_service_pkg, viewPager, false);
            // The cast requires the page layout's root view to be a SmartRefreshLayout.
            holder.refreshLayout = (SmartRefreshLayout) tabView;
            holder.listView = holder.refreshLayout.findViewById(R.id.list_view);
            View emptyView = holder.refreshLayout.findViewById(R.id.txt_empty_data);
            holder.listView.setEmptyView(emptyView);

            // The holder is kept as the page's tag. Every later lookup goes through
            // tabAdapter.getTab(i).getView().getTag().
            tabView.setTag(holder);
            tabAdapter.addTab(tabTitle, tabView);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_org_service_pkg;
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        orgId = intent.getStringExtra("orgId");
        orgName = intent.getStringExtra("orgName");
        for (int i=0; i<tabAdapter.getCount(); i++) {
            TabHolder holder = (TabHolder) tabAdapter.getTab(i).getView().getTag();
            // Adapters are created here rather than in initViews, so onPageSelected and
            // loadPackages work only once initData has run.
            holder.adapter = new ServicePkgAdapter(this);
            holder.listView.setAdapter(holder.adapter);
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(AppConfig.getAction(30));
        // The receiver stays registered until onDestroy unregisters it, and the two calls must
        // stay paired.
        registerReceiver(refreshReceiver, filter);

        // Only the first tab is fetched at startup.
        loadPackages(0, true);
    }

    @Override
    protected void bindListeners() {
        consultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), DYActivity.class);
                intent.putExtra("orgId", orgId);
                intent.putExtra("orgName", orgName);
                startActivity(intent);
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                 TabHolder holder = (TabHolder) tabAdapter.getTab(position).getView().getTag();
                 // An adapter that is still empty triggers a load with the dialog. A tab whose
                 // last load returned no items loads again on every selection.
                 if (holder.adapter.isEmpty()) {
                     loadPackages(position, true);
                 }
            }
        });

        for (int i=0; i<tabAdapter.getCount(); i++) {
            final TabHolder holder = (TabHolder) tabAdapter.getTab(i).getView().getTag();
            // Copies the loop index into a final variable so each refresh listener reloads its own
            // tab.
            final int index = i;
            holder.refreshLayout.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                    loadPackages(index, false);
                }
            });

            // All tab lists share the activity as their item click listener.
            holder.listView.setOnItemClickListener(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Any RESULT_OK reloads only the first tab. The only request code used is 0, from
            // onItemClick.
            loadPackages(0, true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(refreshReceiver);
    }

    /**
     * Loads one tab and writes the result only into that tab's holder.
     */
    private void loadPackages(final int index, boolean showDialog) {
        final TabHolder holder = (TabHolder) tabAdapter.getTab(index).getView().getTag();
        ServicePkgRequest request = new ServicePkgRequest(this);
        // The first tab sends "1" and every other tab sends "0". For example, index 2 sends "0".
        request.setParams(index == 0 ? "1" : "0", orgId, orgName);
        request.setResultCallback(new HttpTask.ResultCallback<List<ServicePackage>>() {
            @Override
            public void onFailure(String sysTime, String msg, int errCode) {
                showError(msg);
                holder.refreshLayout.finishRefresh(false);
            }

            @Override
            public void onSuccess(String sysTime, String msg, List<ServicePackage> data) {
                // Clearing first makes a reload replace the tab's items instead of adding to them.
                holder.adapter.clear();
                holder.adapter.addAll(data);
                holder.refreshLayout.finishRefresh();
            }
        });
        request.execute(showDialog);
    }

    /**
     * Any broadcast matching the filter reloads the first tab with the dialog shown.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadPackages(0, true);
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is read through the list's own adapter and passed whole to the detail screen.
        ServicePackage servicePackage = (ServicePackage) parent.getItemAtPosition(position);
        Intent intent = new Intent(view.getContext(), OrgServicePkgInfoActivity.class);
        intent.putExtra("service_pkg", servicePackage);
        startActivityForResult(intent, 0);
    }

    /**
     * The views and adapter for one tab, found again through the page view's tag.
     */
    private class TabHolder {
        private SmartRefreshLayout refreshLayout;
        private ListView listView;
        private ServicePkgAdapter adapter;
    }

    /**
     * ArrayAdapter that reuses row views, keeping each row's views in a holder stored as the row's
     * tag.
     */
    public static class ServicePkgAdapter extends ArrayAdapter<ServicePackage> {

        private LayoutInflater inflater;
        private String[] statusLabels;

        public ServicePkgAdapter(Context context) {
            super(context, R.layout.item_service_pkg);
            inflater = LayoutInflater.from(getContext());
            statusLabels = context.getResources().getStringArray(R.array.service_pkg_status);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ServicePkgHolder holder;
            // Inflation, view lookup and adaptView run only for new rows, and recycled rows reuse
            // their stored holder.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_service_pkg, parent, false);
                holder = new ServicePkgHolder();
                holder.icon = convertView.findViewById(R.id.icon);
                holder.name = convertView.findViewById(R.id.pkg_name);
                holder.intro = convertView.findViewById(R.id.package_intro);
                holder.statusText = convertView.findViewById(R.id.status);
                holder.validDays = convertView.findViewById(R.id.valid_days);
                convertView.setTag(holder);

                DisplayUtils.adaptView(convertView);
            } else {
                holder = (ServicePkgHolder) convertView.getTag();
            }
            ServicePackage servicePackage = getItem(position);
            holder.name.setText(servicePackage.getPkgName());
            holder.intro.setText(servicePackage.getIntro());
            ImageLoader.loadImage(holder.icon, servicePackage.getImgUrl(), R.drawable.ic_service_pkg);

            // A status that cannot be parsed counts as 0 and shows no label. Status 2 is drawn in
            // the red color and all others in gray. The label is indexed by the status itself, so
            // "1" shows statusLabels[1].
            int status = StringUtils.parseInt(servicePackage.getStatus(), 0);
            holder.statusText.setTextColor(Color.parseColor(status == 2 ? "#FF5C5C" : "#666666"));
            holder.statusText.setText(status == 0 ? "" : statusLabels[status]);

            // Valid days are shown only when they parse to a number above 0, and unparseable text
            // gives -1 and a blank label. For example, "30" is formatted with the raw string "30".
            holder.validDays.setText(StringUtils.parseInt(servicePackage.getValidDays(), -1) > 0 ?
                    getContext().getString(R.string.valid_days_format, servicePackage.getValidDays()) : "");

            return convertView;
        }

        private class ServicePkgHolder {
            ImageView icon;
            TextView name;
            TextView intro;
            TextView statusText;
            TextView validDays;
        }
    }
}
