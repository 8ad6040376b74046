/*
 * Shows the doctors of one organisation in two lists, both filled by DoctorListTask: a keyword
 * search list inside filterPanel and a schedule list filtered by a horizontal two-week date strip.
 * loadSearchDoctors and loadOrgDoctors each page their own PatientAdapter 20 rows at a time. When
 * neither a keyword nor a date is set, the result of either call is copied into the other list as
 * well. DoctorDateAdapter holds the selected date that loadOrgDoctors sends, and a
 * "com.zenvator.patient.push.vip" broadcast reloads the schedule list. Tapping a row in either
 * list opens DoctorInfoActivity.
 */
package com.zenvator.patient.ui.org;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import http.HttpTask;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.zenvator.base.BaseActivity;
import com.zenvator.patient.R;
import com.zenvator.patient.ui.consult.DoctorInfoActivity;
import com.zenvator.utils.DateUtils;
import com.zenvator.widget.CheckedLinearLayout;
import com.zenvator.widget.EmptyLayout;
import com.zenvator.widget.SimpleTextWatcher;

import adapter.PatientAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import model.DoctorBean;

import task.DoctorListTask;

import display.DisplayUtils;

/**
 * 机构医生列表
 */
public class OrgDoctorListActivity extends BaseActivity implements
        AdapterView.OnItemClickListener {

    /**
     * orgId is the organisation passed in; roomOrgId, when non-empty, replaces it as the
     * organisation that both loaders query.
     */
    private String orgId, roomOrgId;
    /**
     * Set only by the IME search action (trimmed), or reset to "" when the box is emptied; typing
     * alone does not change it.
     */
    private String searchKeyword;
    /**
     * Adapter of the date-filtered schedule list; it is created in initData, so handlers that
     * touch it must not run before that.
     */
    private PatientAdapter scheduleAdapter;
    private ListView scheduleListView;
    private SmartRefreshLayout scheduleRefreshLayout;
    private DoctorDateAdapter dateAdapter;
    private RecyclerView dateRecyclerView;
    private TextView filterTextView;
    private ImageView filterArrowIcon;
    private EditText searchEditText;
    private ImageView searchClearIcon;
    private View filterPanel;
    /**
     * Adapter of the keyword search list shown inside filterPanel.
     */
    private PatientAdapter listAdapter;
    private ListView listView;
    private SmartRefreshLayout listRefreshLayout;
    /**
     * When true, a search response with appointmentStatus "1" decides whether filterTextView is
     * shown.
     */
    private boolean hasBookReg;
    private boolean hideDoctorPrice;

    @Override
    protected void initViews() {
        initTitleBar(R.string.org_consult_doctor, true);
        filterTextView = findViewById(R.id.filterTextView);
        filterTextView.setText(R.string.org_filter);
        filterArrowIcon = findViewById(R.id.filterArrowIcon);
        filterArrowIcon.setImageResource(R.mipmap.pat_arrow_pull_up);
        filterPanel = findViewById(R.id.filterPanel);
        searchEditText = findViewById(R.id.searchEditText);
        searchEditText.setHint(R.string.jg_search_hint);
        searchClearIcon = findViewById(R.id.searchClearIcon);
        // Both lists use the same included layout ids (simpleListLayout, listView, emptyLayout),
        // so each is looked up under its own parent: filterPanel here and dateSelectLayout below.
        listRefreshLayout = filterPanel.findViewById(R.id.simpleListLayout);
        listView = listRefreshLayout.findViewById(R.id.listView);
        EmptyLayout emptyLayout = listRefreshLayout.findViewById(R.id.emptyLayout);
        emptyLayout.setEmptyText(R.string.no_result_warn);
        listView.setEmptyView(emptyLayout);

        View dateSelectLayout = findViewById(R.id.dateSelectLayout);
        dateRecyclerView = findViewById(R.id.dateRecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        dateRecyclerView.setLayoutManager(layoutManager);
        // Every date tap reloads the schedule list from page 1, with progress shown, using the
        // newly selected date.
        dateAdapter = new DoctorDateAdapter(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadOrgDoctors(true, true);
            }
        });
        dateRecyclerView.setAdapter(dateAdapter);
        scheduleRefreshLayout = dateSelectLayout.findViewById(R.id.simpleListLayout);
        scheduleListView = scheduleRefreshLayout.findViewById(R.id.listView);
        EmptyLayout scheduleEmptyLayout = scheduleRefreshLayout.findViewById(R.id.emptyLayout);
        scheduleEmptyLayout.setEmptyText(R.string.no_result_warn);
        scheduleListView.setEmptyView(scheduleEmptyLayout);
    }

    /**
     * Horizontal strip of 15 cells: position 0 is "all" (no date filter) and positions 1 to 14 are
     * consecutive days starting at a Monday, read from dayTimestamps[position - 1].
     */
    private static class DoctorDateAdapter extends RecyclerView.Adapter<DoctorDateAdapter.DateViewHolder> {

        private View.OnClickListener onDateClickListener;
        private LayoutInflater inflater;
        private String[] weekdayNames;
        private long[] dayTimestamps = new long[14];
        /**
         * Holds the DateUtils.formatDate form of a day, or "" when "all" is chosen; it is compared
         * with each cell's formatted timestamp to mark the checked cell, and it is sent as the
         * date filter.
         */
        private String selectedDate;
        /**
         * One Calendar is reused by onBindViewHolder to read the weekday and day of month, so its
         * time is overwritten on every bind.
         */
        private Calendar calendar;

        private String getSelectedDate() {
            return selectedDate;
        }

        @Override
        public void onBindViewHolder(DateViewHolder dateViewHolder, int position) {
            if (position == 0) {
                dateViewHolder.allItemView.setVisibility(View.VISIBLE);
                dateViewHolder.dateItemLayout.setVisibility(View.GONE);
            } else {
                long timestamp = dayTimestamps[position - 1];
                dateViewHolder.allItemView.setVisibility(View.GONE);
                dateViewHolder.dateItemLayout.setVisibility(View.VISIBLE);
                // A cell is checked when its formatted day equals selectedDate, so the same test
                // works whether selectedDate came from today or from a tap.
                dateViewHolder.dateItemLayout.setChecked(DateUtils.formatDate(timestamp).equals(selectedDate));
                calendar.setTimeInMillis(timestamp);
                // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 indexes sys_weekday_list
                // from 0; the array must start at Sunday and hold 7 entries.
                dateViewHolder.weekdayText.setText(weekdayNames[calendar.get(Calendar.DAY_OF_WEEK) - 1]);

                if (DateUtils.isToday(timestamp)) {
                    dateViewHolder.dayText.setText(R.string.today);
                } else {
                    dateViewHolder.dayText.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
                }
            }
        }

        @Override
        public DateViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = inflater.inflate(R.layout.pat_item_doctor_date, viewGroup, false);
            final DateViewHolder holder = new DateViewHolder(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getLayoutPosition();
                    // Position 0 sets the filter to ""; other positions map back to
                    // dayTimestamps[position - 1]. notifyDataSetChanged rebinds every cell so the
                    // old check mark clears before the listener reloads.
                    selectedDate = position == 0 ? "" : DateUtils.formatDate(dayTimestamps[holder.getLayoutPosition() - 1]);
                    notifyDataSetChanged();
                    if (onDateClickListener != null) {
                        onDateClickListener.onClick(v);
                    }
                }
            });
            return holder;
        }

        private DoctorDateAdapter(Context context, View.OnClickListener onTabClickListener) {
            this.onDateClickListener = onTabClickListener;
            this.inflater = LayoutInflater.from(context);
            weekdayNames = context.getResources().getStringArray(R.array.sys_weekday_list);
            // 计算选中日期
            calendar = DateUtils.nowCalendar();
            selectedDate = DateUtils.formatDate(calendar.getTimeInMillis());
            // 计算日期列表
            calendar.add(Calendar.DAY_OF_WEEK, 1 - (calendar.get(Calendar.DAY_OF_WEEK) - 1));
            // Fills 14 timestamps, one per day for two weeks, each keeping the time of day of the
            // starting instant.
            for (int i = 0; i < 14; i++) {
                dayTimestamps[i] = calendar.getTimeInMillis();
                calendar.add(Calendar.DAY_OF_WEEK, 1);
            }
        }

        /**
         * 15 is the 14 entries of dayTimestamps plus the "all" cell; changing the array length
         * requires changing this count too.
         */
        @Override
        public int getItemCount() {
            // 多一个“全部”
            return 15;
        }

        static class DateViewHolder extends RecyclerView.ViewHolder {

            private View allItemView;
            private CheckedLinearLayout dateItemLayout;
            private TextView weekdayText;
            private TextView dayText;

            private DateViewHolder(View itemView) {
                super(itemView);
                DisplayUtils.adjustView(itemView);
                allItemView = itemView.findViewById(R.id.allItemView);
                dateItemLayout = itemView.findViewById(R.id.dateItemLayout);
                weekdayText = itemView.findViewById(R.id.weekdayText);
                dayText = itemView.findViewById(R.id.dayText);
            }
        }
    }

    @Override
    protected void initListeners() {
        filterTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the schedule side hides the search panel and swaps the text for the
                // arrow; the schedule is fetched here only while its adapter is still empty.
                filterTextView.setVisibility(View.GONE);
                filterArrowIcon.setVisibility(View.VISIBLE);
                filterPanel.setVisibility(View.GONE);
                if (scheduleAdapter.isEmpty()) {
                    loadOrgDoctors(true, true);
                }
            }
        });
        filterArrowIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reverses the tap above and shows the search panel again without reloading it.
                filterTextView.setVisibility(View.VISIBLE);
                filterArrowIcon.setVisibility(View.GONE);
                filterPanel.setVisibility(View.VISIBLE);
            }
        });

        // Pull-down reloads page 1 and pull-up asks for the next page; both pass false, so no
        // progress dialog is shown.
        scheduleRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadOrgDoctors(false, false);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadOrgDoctors(true, false);
            }
        });
        // Both lists share the onItemClick handler below.
        scheduleListView.setOnItemClickListener(this);

        listRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadSearchDoctors(false, false);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadSearchDoctors(true, false);
            }
        });
        listView.setOnItemClickListener(this);

        searchClearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setText("") fires the text watcher below, which resets searchKeyword to "" and
                // reloads before this call runs, so this request also goes out with an empty
                // keyword.
                searchEditText.setText("");
                loadSearchDoctors(true, true);
            }
        });
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the search action with a non-blank keyword starts a search; returning false
                // leaves the editor's default handling of the action in place.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchKeyword = searchEditText.getText().toString().trim();
                    if (!TextUtils.isEmpty(searchKeyword)) {
                        loadSearchDoctors(true, true);
                    }
                }
                return false;
            }
        });
        searchEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Emptying the box, by hand or through the clear icon, resets the keyword and
                // reloads the unfiltered list; non-empty text only shows the clear icon.
                if (editable.length() == 0) {
                    searchClearIcon.setVisibility(View.INVISIBLE);
                    searchKeyword = "";
                    loadSearchDoctors(true, true);
                } else {
                    searchClearIcon.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * 查询机构下医生列表
     *
     * @param isRefresh
     */
    private void loadOrgDoctors(final boolean isRefresh, boolean isShowProgress) {
        // Requests a page with an empty keyword and the strip's selected date. A refresh asks for
        // page 1; load-more asks for 1 + count / 20, so 40 rows give page 3 and 25 rows (a short
        // last page) give page 2 again.
        DoctorListTask task = new DoctorListTask(this);
        int page = 1;
        if (!isRefresh) {
            page = 1 + scheduleAdapter.getCount() / 20;
        }
        // roomOrgId is used whenever it is non-empty; otherwise orgId is used.
        task.setParams(page, TextUtils.isEmpty(roomOrgId) ? orgId : roomOrgId,
                "", dateAdapter.getSelectedDate());
        task.setCallback(new HttpTask.ResultCallback<Map<String, Object>>() {
            @Override
            public void onSuccess(String sysTime, String msg,
                                  Map<String, Object> result) {
                if (isRefresh) {
                    // Clearing only on refresh keeps the earlier pages when appending.
                    scheduleAdapter.clear();
                }
                List<DoctorBean> doctorList = (ArrayList<DoctorBean>) result.get("doctorList");
                scheduleAdapter.addAll(doctorList);
                // Load-more stays enabled once at least 20 rows are listed, and a load-more reply
                // with fewer than 20 rows ends paging with no more data.
                scheduleRefreshLayout.setEnableLoadMore(scheduleAdapter.getCount() >= 20);
                //标记刷新
                if (isRefresh) {
                    scheduleRefreshLayout.finishRefresh();
                } else {
                    if (doctorList.size() < 20) {
                        scheduleRefreshLayout.finishLoadMoreWithNoMoreData();
                    } else {
                        scheduleRefreshLayout.finishLoadMore();
                    }
                }
                // Only with no keyword and "all" dates is the result also copied into the search
                // list, so the two lists match in that state; otherwise the search list keeps its
                // own results.
                if (!TextUtils.isEmpty(searchKeyword) ||
                        !TextUtils.isEmpty(dateAdapter.getSelectedDate())) {
                    return;
                }
                if (isRefresh) {
                    listAdapter.clear();
                }
                listAdapter.addAll(doctorList);
                listRefreshLayout.setEnableLoadMore(listAdapter.getCount() >= 20);
            }

            @Override
            public void onFailure(String sysTime, String errorMessage, int code) {
                showError(errorMessage);
                if (isRefresh) {
                    // The false flag ends the pull gesture as failed, so the layout does not stay
                    // in its loading state.
                    scheduleRefreshLayout.finishRefresh(false);
                } else {
                    scheduleRefreshLayout.finishLoadMore(false);
                }
            }
        });
        task.execute(isShowProgress);
    }

    /**
     * 搜索机构下医生列表
     *
     * @param isRefresh
     */
    private void loadSearchDoctors(final boolean isRefresh, boolean isShowProgress) {
        // Pages the same way as loadOrgDoctors, but counts rows on listAdapter and sends
        // searchKeyword with an empty date.
        DoctorListTask task = new DoctorListTask(this);
        int page = 1;
        if (!isRefresh) {
            page = 1 + listAdapter.getCount() / 20;
        }
        task.setParams(page, TextUtils.isEmpty(roomOrgId) ? orgId : roomOrgId,
                searchKeyword, "");
        task.setCallback(new HttpTask.ResultCallback<Map<String, Object>>() {
            @Override
            public void onSuccess(String sysTime, String msg,
                                  Map<String, Object> result) {
                // With booking enabled and appointmentStatus "1", filterTextView is shown only
                // while the search panel is visible; otherwise it is hidden and the arrow remains.
                if (hasBookReg) {
                    Object state = result.get("appointmentStatus");
                    if ("1".equals(state)) {
                        filterTextView.setVisibility(filterPanel.getVisibility() == View.VISIBLE ?
                                View.VISIBLE : View.GONE);
                    }
                }
                if (isRefresh) {
                    listAdapter.clear();
                }
                List<DoctorBean> doctorList = (ArrayList<DoctorBean>) result.get("doctorList");
                listAdapter.addAll(doctorList);
                listRefreshLayout.setEnableLoadMore(listAdapter.getCount() >= 20);
                //标记刷新
                if (isRefresh) {
                    listRefreshLayout.finishRefresh();
                } else {
                    if (doctorList.size() < 20) {
                        listRefreshLayout.finishLoadMoreWithNoMoreData();
                    } else {
                        listRefreshLayout.finishLoadMore();
                    }
                }
                // Copies the result into the schedule list under the same no-keyword, all-dates
                // condition. Because the strip starts on today, this copy happens only after "all"
                // has been chosen.
                if (!TextUtils.isEmpty(searchKeyword) ||
                        !TextUtils.isEmpty(dateAdapter.getSelectedDate())) {
                    return;
                }
                if (isRefresh) {
                    scheduleAdapter.clear();
                }
                scheduleAdapter.addAll(doctorList);
                scheduleRefreshLayout.setEnableLoadMore(listAdapter.getCount() >= 20);
            }

            @Override
            public void onFailure(String sysTime, String errorMessage, int code) {
                showError(errorMessage);
                if (isRefresh) {
                    listRefreshLayout.finishRefresh(false);
                } else {
                    listRefreshLayout.finishLoadMore(false);
                }
            }
        });
        task.execute(isShowProgress);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pat_activity_org_doctor_list;
    }

    @Override
    protected void initData() {
        // The launch extras are read before any request, since both loaders need orgId or
        // roomOrgId.
        Intent intent = getIntent();
        // 标题
        String title = intent.getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            setTitle(title, true);
        }

        hasBookReg = intent.getBooleanExtra("hasBookReg", false);
        orgId = intent.getStringExtra("orgId");
        roomOrgId = intent.getStringExtra("roomOrgId");
        hideDoctorPrice = intent.getBooleanExtra("hideDoctorPrice", false);

        // listView and scheduleListView come from initViews, which must have run before this
        // point.
        listAdapter = new PatientAdapter(this);
        listView.setAdapter(listAdapter);

        scheduleAdapter = new PatientAdapter(this);
        scheduleListView.setAdapter(scheduleAdapter);

        // Registered here and unregistered in onDestroy; each broadcast reloads the schedule list
        // from page 1 with progress shown.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zenvator.patient.push.vip");
        registerReceiver(vipReceiver, filter);

        // The first load fills only the search list. The strip starts on today, so the schedule
        // list is not filled by it and loads when the filter text is first tapped.
        loadSearchDoctors(true, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initData.
        unregisterReceiver(vipReceiver);
    }

    private BroadcastReceiver vipReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadOrgDoctors(true, true);
        }
    };

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Intent parent = getIntent();
        // Serves both list views, so the bean comes from whichever adapter was tapped; it is
        // stamped with orgId even when the rows were fetched for roomOrgId.
        DoctorBean doctorBean = (DoctorBean) adapterView.getItemAtPosition(position);
        doctorBean.setOrgId(orgId);
        Intent intent = new Intent(this, DoctorInfoActivity.class);
        intent.putExtra("doctor_bean", doctorBean);
        // orgName is forwarded from this activity's own launch intent, not from the row.
        intent.putExtra("orgName", parent.getStringExtra("orgName"));
        intent.putExtra("hideDoctorPrice", hideDoctorPrice);
        startActivity(intent);
    }
}
