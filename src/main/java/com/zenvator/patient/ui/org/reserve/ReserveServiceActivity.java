/*
 * Shows an organization's reservation records as a list and its service packages as tabbed pages,
 * and starts the screens that create, inspect or list reservations. initData depends on the views
 * found in initViews. loadReserves fetches one ReserveServiceInfo for orgId and feeds both the row
 * adapter and the page adapter from it. Child screens are started for result with request codes 0,
 * 1 and 2, and onActivityResult then patches one row's status, reloads everything, or swaps in a
 * returned list. Each package page builds its own ServiceItemAdapter, whose rows run a real-name
 * check before a new reservation can be opened.
 */
package com.zenvator.patient.ui.org.reserve;

import dialog.ActionSheetDialog;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.zenvator.base.BaseActivity;
import com.zenvator.patient.ui.center.RealNameActivity;
import com.zenvator.utils.DateUtils;
import com.zenvator.utils.StringUtils;
import com.zenvator.widget.TabLayout;

import display.DisplayUtils;

import http.HttpTask;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import bean.ReserveBean;
import bean.ReserveServiceInfo;
import bean.ReserveServiceInfo.ReservePackage;

import patient.profile.RealNameCheckRequest;

import orgreserve.ReserveServiceRequest;

import java.util.ArrayList;
import java.util.List;

import com.zenvator.patient.R;

/**
 * 医院科室套餐服务
 */
public class ReserveServiceActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private TextView phoneButton;
    private View listButton;
    private LinearLayout packageContainer;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Read from the intent in initData, sent with every reservation request and passed on to each
     * child screen.
     */
    private String orgId;

    private ReserveAdapter reserveAdapter;
    private PackagePagerAdapter packageAdapter;

    @Override
    protected void initViews() {
        // A missing or empty title extra falls back to the default title string.
        String title = getIntent().getStringExtra("title");
        setToolbarTitle(TextUtils.isEmpty(title) ? getString(R.string.title_reserve_service) : title, true);

        // The toolbar's right view is reused as the call button, and its clicks reach onClick
        // through bindListeners.
        phoneButton = findViewById(R.id.toolbar_right_view);
        phoneButton.setText(R.string.action_call);
        phoneButton.setVisibility(View.VISIBLE);

        refreshLayout = findViewById(R.id.refresh_layout);
        listButton = findViewById(R.id.view_button);
        recyclerView = findViewById(R.id.rv_reserves);
        packageContainer = findViewById(R.id.package_container);
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_reserve_service;
    }

    @Override
    protected void initData() {
        orgId = getIntent().getStringExtra("orgId");
        reserveAdapter = new ReserveAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(reserveAdapter);

        packageAdapter = new PackagePagerAdapter(this);
        viewPager.setAdapter(packageAdapter);
        // The tabs take their text from PackagePagerAdapter.getPageTitle, so they follow the page
        // adapter's data.
        tabLayout.setupWithViewPager(viewPager);

        // The first load shows the request dialog, while pull-to-refresh below reloads with false.
        loadReserves(true);
    }

    @Override
    public void bindListeners() {
        phoneButton.setOnClickListener(this);
        listButton.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadReserves(false);
            }
        });
    }

    /**
     * Replaces both the reserve rows and the package pages with the server data. showDialog is
     * forwarded to execute.
     */
    private void loadReserves(boolean showDialog) {
        ReserveServiceRequest request = new ReserveServiceRequest(this);
        request.setOrgId(orgId);
        request.setResultCallback(new HttpTask.ResultCallback<ReserveServiceInfo>() {
            @Override
            public void onFailure(String sysTime, String msg, int errCode) {
                // Ends the pull-to-refresh animation as failed. The call is made even when the
                // load was started without a pull.
                showError(msg);
                refreshLayout.finishRefresh(false);
            }

            @Override
            public void onSuccess(String sysTime, String msg, ReserveServiceInfo data) {
                // The adapter keeps this list object itself, so later updateStatus calls change
                // the rows held here.
                reserveAdapter.setReserves(data.getReserveBeanList());
                packageAdapter.setPackages(data.getPackageList());
                // The package area is hidden when there are no packages, including a null list,
                // because getCount returns 0 for null.
                packageContainer.setVisibility(packageAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);
                refreshLayout.finishRefresh();
            }
        });
        request.execute(showDialog);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored, so a cancelled child screen leaves the rows as
        // they are.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Code 1 comes from a service item in a package page that opened a new
                // reservation, so both rows and packages are fetched again.
                case 1:  // 已申请
                    loadReserves(true);
                    break;
                case 0:  // 列表状态修改
                    // Code 0 comes from tapping a row. The result intent must carry the changed
                    // bean, and only its status is copied into the matching row.
                    ReserveBean bean = (ReserveBean) data.getSerializableExtra("reserveBean");
                    reserveAdapter.updateStatus(bean);
                    break;
                case 2:
                    // Code 2 comes from the list button. The returned list replaces the rows
                    // directly, without a network request, and the package pages are left
                    // unchanged.
                    ArrayList<ReserveBean> reserveBeans = (ArrayList<ReserveBean>) data.getSerializableExtra("reserveBeans");
                    reserveAdapter.setReserves(reserveBeans);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are told apart by comparing view identity with the two stored buttons.
        if (v == phoneButton) {
            // The tapped item text is used directly as the number. callPhone dials at once, once
            // the CALL_PHONE permission is granted.
            ActionSheetDialog dialog = new ActionSheetDialog(this, getString(R.string.title_call_reserve));
            dialog.setItems(R.array.reserve_phones);
            dialog.setOnItemClickListener(new ActionSheetDialog.OnItemClickListener() {
                @Override
                public void onItemClick(int position, String item) {
                    callPhone(item);
                }
            });
            dialog.show();
        } else if (v == listButton){
            Intent intent = new Intent(this, ReserveListActivity.class);
            intent.putExtra("orgId", orgId);
            // Passes the number of rows shown now, read from the adapter.
            intent.putExtra("size", reserveAdapter.getItemCount());
            startActivityForResult(intent, 2);
        }
    }

    /**
     * Adapter for the reservation rows. A null list counts as empty.
     */
    private class ReserveAdapter extends RecyclerView.Adapter<ReserveAdapter.ReserveHolder> {

        private Context context;
        private LayoutInflater inflater;
        private List<ReserveBean> reserves;

        private ReserveAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        public void setReserves(List<ReserveBean> reserves) {
            this.reserves = reserves;
            notifyDataSetChanged();
        }

        /**
         * Linear search by reserveId. Only the first match gets the new status, and the rest of
         * the row is kept. An id that is not found changes nothing, but the list is still redrawn.
         */
        private void updateStatus(ReserveBean reserveBean) {
            if (reserves == null) {
                return;
            }
            for (int i=0; i<reserves.size(); i++) {
                if (reserveBean.getReserveId().equals(reserves.get(i).getReserveId())) {
                    reserves.get(i).setStatus(reserveBean.getStatus());
                    break;
                }
            }

            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return reserves == null ? 0 : reserves.size();
        }

        @NonNull
        @Override
        public ReserveHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_reserve_row, parent, false);
            DisplayUtils.adaptView(view);
            return new ReserveHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ReserveHolder holder, int position) {
            final ReserveBean bean = reserves.get(position);
            holder.hospitalName.setText(bean.getHospitalName());
            // Service ids map to array positions by subtracting 17, so id 17 reads item 0 and id
            // 20 reads item 3.
            holder.serviceName.setText(StringUtils.getArrayString(context, R.array.reserve_type_name, bean.getServiceId() - 17));
            holder.createTime.setText(DateUtils.formatDate(bean.getCreateTime()));

            // A negative status skips setting the label. New reservations started from a package
            // page carry status -1.
            if (bean.getStatus() >= 0) {
                holder.statusText.setText(StringUtils.getArrayString(context, R.array.reserve_order_status, bean.getStatus()));
            }

            holder.itemView.setClickable(true);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ReserveInfoActivity.class);
                    intent.putExtra("reserveBean", bean);
                    intent.putExtra("orgId", orgId);
                    // Request code 0 routes the detail screen's result to the single-row status
                    // update in onActivityResult.
                    startActivityForResult(intent, 0);
                }
            });
        }

        private class ReserveHolder extends RecyclerView.ViewHolder {

            TextView hospitalName;
            TextView serviceName;
            TextView createTime;
            TextView statusText;

            private ReserveHolder(View itemView) {
                super(itemView);

                hospitalName = itemView.findViewById(R.id.hospital_name);
                serviceName = itemView.findViewById(R.id.reserve_service);
                createTime = itemView.findViewById(R.id.create_time);
                statusText = itemView.findViewById(R.id.reserve_status);
            }
        }
    }

    /**
     * One page per package. Each page's root view is also the key object that ViewPager tracks.
     */
    private class PackagePagerAdapter extends PagerAdapter {

        private Context context;
        private LayoutInflater inflater;
        private List<ReservePackage> packages;

        PackagePagerAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        public void setPackages(List<ReservePackage> packages) {
            this.packages = packages;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return packages == null ? 0 : packages.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // Read by the tab layout for each tab's text. It reads the list directly and has no
            // null check.
            return packages.get(position).getPackageName();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Every call inflates a fresh page with its own list and adapter, and nothing is
            // cached between calls.
            View view = inflater.inflate(R.layout.page_reserve_package, container, false);
            RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            TextView manualText = view.findViewById(R.id.intro_content);

            ReservePackage reservePackage = packages.get(position);

            ServiceItemAdapter adapter = new ServiceItemAdapter(context);
            adapter.setPackage(reservePackage);

            recyclerView.setAdapter(adapter);
            manualText.setText(reservePackage.getManual());

            // The page must be added to the container before it is returned, because ViewPager
            // only shows views that are inside the container.
            container.addView(view);
            return view;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes ViewPager drop and rebuild every page on notifyDataSetChanged,
            // so pages created for old packages are replaced after a reload.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * Rows for the service ids of one package. It also keeps the package so its buyPkgId can be
     * sent when a reservation is opened.
     */
    private class ServiceItemAdapter extends RecyclerView.Adapter<ServiceItemAdapter.ServiceItemHolder> {

        private Context context;
        private LayoutInflater inflater;
        private List<Integer> serviceIds;
        private ReservePackage packageInfo;

        private ServiceItemAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        /**
         * Called before the adapter is attached, so no change notification is needed.
         */
        private void setPackage(ReservePackage reservePackage) {
            this.packageInfo = reservePackage;
            serviceIds = reservePackage.getServiceIds();
        }

        @Override
        public int getItemCount() {
            return serviceIds == null ? 0 : serviceIds.size();
        }

        @NonNull
        @Override
        public ServiceItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_reserve_service, parent, false);
            return new ServiceItemHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ServiceItemHolder holder, int position) {
            final int serviceId = serviceIds.get(position);
            // The same offset of 17 as in the reservation rows gives one index for the title, the
            // intro and the icon level. For example, id 18 selects the second entry of both arrays
            // and drawable level 1.
            int index = serviceId - 17;
            holder.title.setText(StringUtils.getArrayString(context, R.array.reserve_type_name, index));
            holder.subtitle.setText(StringUtils.getArrayString(context, R.array.reserve_service_intro, index));
            holder.icon.setImageLevel(index);

            holder.itemView.setClickable(true);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap first asks the server whether the user has passed the real-name
                    // check, with the dialog shown.
                    RealNameCheckRequest request = new RealNameCheckRequest(ReserveServiceActivity.this);
                    request.setResultCallback(new HttpTask.ResultCallback<Boolean>() {
                        @Override
                        public void onFailure(String sysTime, String msg, int errCode) {
                            showError(msg);
                        }

                        @Override
                        public void onSuccess(String sysTime, String msg, Boolean data) {
                            if (data) {
                                Intent intent = new Intent(ReserveServiceActivity.this, ReserveInfoActivity.class);
                                // The new bean carries only the service id and status -1, so the
                                // detail screen receives it with no reserveId.
                                ReserveBean reserveBean = new ReserveBean();
                                reserveBean.setServiceId(serviceId);
                                reserveBean.setStatus(-1);
                                intent.putExtra("reserveBean", reserveBean);
                                intent.putExtra("orgId", orgId);
                                intent.putExtra("buyPkgId", packageInfo.getBuyPkgId());
                                // Request code 1 makes onActivityResult fetch everything again
                                // once the new reservation is confirmed.
                                startActivityForResult(intent, 1);
                            } else {
                                // Started without a result, so returning from the real-name screen
                                // reloads nothing.
                                startActivity(new Intent(ReserveServiceActivity.this, RealNameActivity.class));
                            }

                        }
                    });
                    request.execute(true);
                }
            });
        }

        private class ServiceItemHolder extends RecyclerView.ViewHolder {

            ImageView icon;
            TextView title;
            TextView subtitle;

            private ServiceItemHolder(View itemView) {
                super(itemView);

                icon = itemView.findViewById(R.id.image);
                title = itemView.findViewById(R.id.title);
                subtitle = itemView.findViewById(R.id.subtitle);
            }
        }
    }
}
