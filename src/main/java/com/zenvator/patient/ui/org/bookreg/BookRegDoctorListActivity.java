/*
 * Lists the doctors of one clinic room for a day picked from a horizontal two-week date strip.
 * DateAdapter holds the selected day, and every tap on the strip calls loadDoctors with the dialog
 * shown. The result replaces the list contents. A pull-to-refresh or the
 * com.zenvator.patient.push.vip broadcast reloads the list the same way. Tapping a doctor opens
 * BookRegDoctorDetailActivity. A RESULT_OK coming back is passed on to this screen's caller and
 * this screen closes. The receiver is registered in initData and unregistered in onDestroy, so
 * those two calls must stay paired.
 */
package com.zenvator.patient.ui.org.bookreg;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.PatientAdapter;

import clinic.DoctorListRequest;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.zenvator.base.BaseActivity;
import com.zenvator.patient.R;
import com.zenvator.utils.DateUtils;
import com.zenvator.widget.CheckedLinearLayout;
import com.zenvator.widget.EmptyLayout;

import http.HttpTask;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.Calendar;
import java.util.List;

import model.DoctorBean;

import display.DisplayUtils;

/**
 * 挂号-分科医生列表
 *
 */
public class BookRegDoctorListActivity extends BaseActivity {

    private SmartRefreshLayout refreshLayout;
    private ListView listView;
    private PatientAdapter doctorAdapter;
    private RecyclerView recyclerView;
    private DateAdapter adapter;

    /**
     * Set from the launching intent in initData. orgId, orgName and roomId go on to the detail
     * screen, while clinicId is only used in the list request.
     */
    private String orgId, orgName, roomId, clinicId;

    /**
     * Reloads the doctor list, with the progress dialog, whenever the com.zenvator.patient.push.vip
     * broadcast arrives while this screen exists.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadDoctors(true);
        }
    };

    @Override
    protected void initViews() {
        setTitle(R.string.title_doctors, true);
        recyclerView = findViewById(R.id.rv_date);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        // Runs after DateAdapter has already updated its selected day, so the reload uses the new
        // date.
        adapter = new DateAdapter(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDoctors(true);
            }
        });
        recyclerView.setAdapter(adapter);

        refreshLayout = findViewById(R.id.refresh_layout);
        listView = findViewById(R.id.lv_doctor);
        EmptyLayout emptyLayout = findViewById(R.id.empty_layout);
        emptyLayout.setEmptyText(R.string.string_no_doctor);
        listView.setEmptyView(emptyLayout);
        doctorAdapter = new PatientAdapter(this);
        listView.setAdapter(doctorAdapter);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        // A non-empty "title" extra replaces the default screen title.
        if (!TextUtils.isEmpty(title)) {
            setTitle(title, true);
        }
        orgId = intent.getStringExtra("orgId");
        orgName = intent.getStringExtra("orgName");
        roomId = intent.getStringExtra("roomId");
        clinicId = intent.getStringExtra("clinicId");

        // Registered here and unregistered in onDestroy. onDestroy unregisters it without a check,
        // so initData must have run first.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zenvator.patient.push.vip");
        registerReceiver(refreshReceiver, filter);
        loadDoctors(true);
    }

    @Override
    protected void bindListeners() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Pull-to-refresh reloads with showDialog false, passed on to request.execute.
                loadDoctors(false);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter item is a DoctorBean, sent whole as the "docBean" extra that the
                // detail screen reads.
                DoctorBean doctor = (DoctorBean) parent.getItemAtPosition(position);
                Intent intent = new Intent(view.getContext(), BookRegDoctorDetailActivity.class);
                intent.putExtra("orgId", orgId);
                intent.putExtra("orgName", orgName);
                intent.putExtra("roomId", roomId);
                intent.putExtra("docBean", doctor);
                startActivityForResult(intent, 0);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in initData.
        unregisterReceiver(refreshReceiver);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_book_reg_doctor_list;
    }

    /**
     * The request takes the strip's current selected day. That is today at first, and an empty
     * string after the leading item is tapped.
     */
    public void loadDoctors(boolean showDialog) {
        DoctorListRequest request = new DoctorListRequest(this);
        request.setParams(orgId, clinicId, roomId, adapter.getSelectedDay());
        request.setCallback(new HttpTask.ResultCallback<List<DoctorBean>>() {
            @Override
            public void onFail(String sysTime, String message, int type) {
                showMessage(message);
                // finishRefresh(false) ends the pull-to-refresh on failure, and finishRefresh()
                // below ends it on success.
                refreshLayout.finishRefresh(false);
            }

            @Override
            public void onSuccess(String sysTime, String message, List<DoctorBean> result) {
                // The whole list is replaced, not appended to.
                doctorAdapter.clear();
                doctorAdapter.addAll(result);
                refreshLayout.finishRefresh();
            }
        });
        request.execute(showDialog);
    }

    /**
     * Item 0 is a spacer. Items 1 to 14 are the 14 days stored in dayStamps, so any position p
     * maps to dayStamps[p - 1].
     */
    private static class DateAdapter extends RecyclerView.Adapter<DateAdapter.DateViewHolder> {

        private String[] weekNames;
        private LayoutInflater inflater;
        private Calendar calendar;
        /**
         * Fourteen consecutive days from the Monday worked out in the constructor.
         */
        private long[] dayStamps = new long[14];
        private View.OnClickListener clickListener;
        private String selectedDay;

        private DateAdapter(@NonNull Context context, View.OnClickListener clickListener) {
            this.clickListener = clickListener;
            inflater = LayoutInflater.from(context);
            weekNames = context.getResources().getStringArray(R.array.arr_weekday);
            calendar = DateUtils.getCalendar();

            // The selection starts as today's date, formatted the same way onBindViewHolder
            // formats each stamp so the two can be compared.
            selectedDay = DateUtils.formatDay(calendar.getTimeInMillis());
            int day = calendar.get(Calendar.DAY_OF_WEEK);
            // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, and the shift is 2 - day. On a
            // Wednesday (4) that moves back 2 days to Monday. On a Monday (2) it stays. On a
            // Sunday (1) it moves forward 1 day, to the next Monday.
            calendar.add(Calendar.DAY_OF_WEEK, 1 - (day - 1));
            for (int i = 0; i < 14; i++) {
                dayStamps[i] = calendar.getTimeInMillis();
                calendar.add(Calendar.DAY_OF_WEEK, 1);
            }
        }

        /**
         * Read by loadDoctors for every request.
         */
        private String getSelectedDay() {
            return selectedDay;
        }

        @NonNull
        @Override
        public DateViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_date, parent, false);
            final DateViewHolder holder = new DateViewHolder(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the spacer item gives an empty string. Tapping any other item gives
                    // the formatted date of dayStamps[position - 1].
                    selectedDay = holder.getLayoutPosition() == 0 ? "" : DateUtils.formatDay(dayStamps[holder.getLayoutPosition() - 1]);
                    // The whole strip is rebound so the check mark moves to the new day.
                    notifyDataSetChanged();
                    if (clickListener != null) {
                        clickListener.onClick(v);
                    }
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull final DateViewHolder holder, int position) {
            // The spacer item shows only its spacer view, while day items hide it and show the day
            // box.
            if (position == 0) {
                holder.spacerView.setVisibility(View.VISIBLE);
                holder.dayBox.setVisibility(View.GONE);
            } else {
                long dayStamp = dayStamps[position - 1];
                holder.spacerView.setVisibility(View.GONE);
                holder.dayBox.setVisibility(View.VISIBLE);
                holder.dayBox.setChecked(DateUtils.formatDay(dayStamp).equals(selectedDay));
                // The shared calendar is reset to this item's stamp before its fields are read.
                calendar.setTimeInMillis(dayStamp);
                // weekNames is indexed by DAY_OF_WEEK - 1, so the array needs seven entries in
                // Sunday-first order.
                holder.weekLabel.setText(weekNames[calendar.get(Calendar.DAY_OF_WEEK) - 1]);
                if (DateUtils.isToday(dayStamp)) {
                    holder.dayNumber.setText(R.string.string_today);
                } else {
                    holder.dayNumber.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
                }
            }
        }

        @Override
        public int getItemCount() {
            // One spacer plus the 14 entries of dayStamps.
            return 15;
        }

        static class DateViewHolder extends RecyclerView.ViewHolder {
            private View spacerView;
            private CheckedLinearLayout dayBox;
            private TextView weekLabel;
            private TextView dayNumber;

            private DateViewHolder(@NonNull View itemView) {
                super(itemView);
                // The layout is adjusted before its child views are looked up.
                DisplayUtils.adjust(itemView);
                spacerView = itemView.findViewById(R.id.v_spacer);
                dayBox = itemView.findViewById(R.id.ll_day);
                weekLabel = itemView.findViewById(R.id.tv_week);
                dayNumber = itemView.findViewById(R.id.tv_number);
            }
        }
    }
}
