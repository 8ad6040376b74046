/*
 * Shows two tabbed doctor lists in a ViewPager, each page a SmartRefreshLayout wrapping a ListView
 * with its own PatientAdapter. The first page is filled in one request by loadVipDoctors. The
 * second page is paged twenty rows at a time by loadDoctors, which works out the page number from
 * how many rows secondAdapter already holds. initViews must run before initData, which creates the
 * adapters that the listeners and the broadcast receiver use; the receiver registered in initData
 * is unregistered in onDestroy. Tapping a row on either page opens DoctorInfoActivity with that
 * row's DoctorBean.
 */
package com.zenvator.patient.ui.consult;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.zenvator.adapter.TabPagerAdapter;
import com.zenvator.base.BaseActivity;
import com.zenvator.patient.R;
import com.zenvator.widget.EmptyLayout;
import com.zenvator.widget.TabLayout;

import java.util.List;

import adapter.PatientAdapter;
import http.HttpTask;
import model.DoctorBean;
import service.DoctorListService;
import service.VipDoctorService;

/**
 * 名医列表
 */

public class MyDoctorActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private ImageView addButton;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private SmartRefreshLayout firstRefreshLayout;
    private SmartRefreshLayout secondRefreshLayout;
    private ListView firstListView;
    private ListView secondListView;
    private PatientAdapter firstAdapter;
    private PatientAdapter secondAdapter;
    private TabPagerAdapter pagerAdapter;

    /**
     * Reacts to the three actions registered in initData. For the vip and consult-change actions
     * it empties both lists and reloads the first page. Every received action, attention-change
     * included, ends with a full refresh of the second page with the loading dialog shown.
     */
    private BroadcastReceiver pushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.zenvator.patient.push.vip".equals(action)
                    || "com.zenvator.patient.push.consult.change".equals(action)) {
                firstAdapter.clear();
                loadVipDoctors();
                // Clearing secondAdapter here leaves the second list empty, so its empty view
                // shows until the refresh below returns.
                secondAdapter.clear();
            }
            loadDoctors(true, true);
        }
    };

    /**
     * 获取医生列表
     *
     * @param showLoading 是否显示等待框
     * @param refresh     刷新
     */
    private void loadDoctors(final boolean refresh, boolean showLoading) {
        DoctorListService httpTask = new DoctorListService(this);
        // On refresh page 1 is requested; otherwise the next page follows from the row count by
        // integer division. For example, 40 rows gives 40 / 20 + 1 = 3 and 25 rows gives 2.
        int pageNo = refresh ? 1 : secondAdapter.getCount() / 20 + 1;
        httpTask.setPage(pageNo);
        httpTask.setResultCallback(new HttpTask.ResultCallback<List<DoctorBean>>() {
            @Override
            public void onFailure(String sysTime, String msg, int code) {
                showError(msg);
                // Passing false marks the gesture as failed. Whether the refresh or the load-more
                // is finished depends on how this call was started, and the rows already shown are
                // left as they were.
                if (refresh) {
                    secondRefreshLayout.finishRefresh(false);
                } else {
                    secondRefreshLayout.finishLoadMore(false);
                }
            }

            @Override
            public void onSuccess(String sysTime, String msg, List<DoctorBean> beanList) {
                // A refresh replaces the list, while a load-more appends to it.
                if (refresh) {
                    secondAdapter.clear();
                }
                secondAdapter.addAll(beanList);

                // Load-more is offered only once at least one full page of 20 rows is shown, so a
                // first page shorter than 20 leaves it disabled.
                if (secondAdapter.getCount() >= 20) {
                    secondRefreshLayout.setEnableLoadMore(true);
                } else {
                    secondRefreshLayout.setEnableLoadMore(false);
                }

                if (refresh) {
                    secondRefreshLayout.finishRefresh();
                } else {
                    // A load-more page shorter than 20 rows is taken as the last one. For example,
                    // 7 rows ends with finishLoadMoreWithNoMoreData, so the footer stops asking
                    // for more.
                    if (beanList.size() < 20) {
                        secondRefreshLayout.finishLoadMoreWithNoMoreData();
                    } else {
                        secondRefreshLayout.finishLoadMore();
                    }
                }
            }
        });
        httpTask.execute(showLoading);
    }

    /**
     * Fetches the whole first-page list with no paging and always shows the loading dialog. A
     * success replaces the adapter contents and ends the first page's refresh.
     */
    private void loadVipDoctors() {
        HttpTask<List<DoctorBean>> httpTask = new VipDoctorService(this);
        httpTask.setResultCallback(new HttpTask.ResultCallback<List<DoctorBean>>() {
            @Override
            public void onFailure(String sysTime, String msg, int code) {
                showError(msg);
                firstRefreshLayout.finishRefresh(false);
            }

            @Override
            public void onSuccess(String sysTime, String msg, List<DoctorBean> beanList) {
                firstAdapter.clear();
                firstAdapter.addAll(beanList);
                firstRefreshLayout.finishRefresh();
            }
        });
        httpTask.execute(true);
    }

    @Override
    protected void initViews() {
        setTitle(R.string.app_vip_doctor, true);

        addButton = findViewById(R.id.top_theme_button);
        addButton.setImageResource(R.drawable.org_add);

        // The add button opens AddDoctorActivity and is shown only when the launching intent sets
        // the addable extra to true; without the extra it stays hidden.
        boolean addable = getIntent().getBooleanExtra("addable", false);
        addButton.setVisibility(addable ? View.VISIBLE : View.GONE);

        tabLayout = findViewById(R.id.tablayout);
        viewPager = findViewById(R.id.viewpager);

        pagerAdapter = new TabPagerAdapter();
        viewPager.setAdapter(pagerAdapter);

        tabLayout.setupWithViewPager(viewPager);

        LayoutInflater inflater = LayoutInflater.from(this);
        // Both pages inflate the same swipe_list layout with attachToRoot false, so the views are
        // not added to the ViewPager here but handed to pagerAdapter through addTab below. The
        // root view of each is the SmartRefreshLayout.
        View firstView = inflater.inflate(R.layout.swipe_list, viewPager, false);
        firstRefreshLayout = (SmartRefreshLayout) firstView;
        firstListView = firstRefreshLayout.findViewById(R.id.list_view);
        EmptyLayout emptyLayout = firstRefreshLayout.findViewById(R.id.error_layout);
        emptyLayout.setEmptyText(R.string.vip_doctor_empty_hint);
        // The ListView shows this EmptyLayout whenever its adapter has no rows.
        firstListView.setEmptyView(emptyLayout);

        View secondView = inflater.inflate(R.layout.swipe_list, viewPager, false);
        secondRefreshLayout = (SmartRefreshLayout) secondView;
        secondListView = secondRefreshLayout.findViewById(R.id.list_view);
        emptyLayout = secondRefreshLayout.findViewById(R.id.error_layout);
        emptyLayout.setEmptyText(R.string.vip_doctor_empty_hint);
        secondListView.setEmptyView(emptyLayout);

        // Tab order matters: position 0 is the first page and position 1 the second, matching the
        // position checks in the page listener in bindListeners.
        pagerAdapter.addTab(getString(R.string.doc_vip_title), firstView);
        pagerAdapter.addTab(getString(R.string.doc_attention_title), secondView);
    }

    @Override
    protected void initData() {
        // The adapters are created here, and they must exist before the receiver is registered
        // below because onReceive uses both.
        firstAdapter = new PatientAdapter(this);
        firstListView.setAdapter(firstAdapter);

        secondAdapter = new PatientAdapter(this);
        secondListView.setAdapter(secondAdapter);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zenvator.patient.push.vip");
        filter.addAction("com.zenvator.patient.push.consult.change");
        filter.addAction("com.zenvator.patient.push.attention.change");
        registerReceiver(pushReceiver, filter);

        // Only the first page is loaded at start. The second page is loaded by the page listener
        // once it is scrolled to while its adapter is empty.
        loadVipDoctors();
    }

    @Override
    protected void bindListeners() {
        // This callback fires on every scroll step, so whether a load starts is decided only by
        // the emptiness check for the current position.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (position == 0 && firstAdapter.isEmpty()) {
                    loadVipDoctors();
                } else if (position == 1 && secondAdapter.isEmpty()) {
                    loadDoctors(true, true);
                }
            }
        });

        firstRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadVipDoctors();
            }
        });
        // On the second page, pull-to-refresh reloads page 1 with the dialog, while load-more
        // fetches the next page without it.
        secondRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadDoctors(false, false);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadDoctors(true, true);
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), AddDoctorActivity.class);
                startActivity(intent);
            }
        });

        // Both lists share onItemClick, which reads the row from whichever list was tapped.
        firstListView.setOnItemClickListener(this);
        secondListView.setOnItemClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in initData.
        unregisterReceiver(pushReceiver);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.tablayout;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition goes through the tapped list's own adapter, so one handler serves both
        // pages.
        DoctorBean doctorBean = (DoctorBean) parent.getItemAtPosition(position);
        Intent intent = new Intent(this, DoctorInfoActivity.class);
        intent.putExtra("doctor_bean", doctorBean);
        startActivity(intent);
    }
}
