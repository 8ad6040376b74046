/*
 * Pages through report readings for one doctor, taken from the "id" extra, with pull-to-refresh
 * and load-more handled by SmartRefreshLayout. loadReports is the single loading path: a refresh
 * fetches from the start and replaces the rows, while a load-more sends the last shown item's
 * reportInterId as a cursor and appends. Paging assumes pages of 20 items, which decides both
 * whether load-more stays enabled and when the end is reached. Each row shows doctor and report
 * details, and tapping the avatar opens that doctor's info screen.
 */
package com.zenvator.patient.ui.org.readreport;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.zenvator.base.BaseActivity;
import com.zenvator.patient.R;
import com.zenvator.patient.ui.consult.DoctorInfoActivity;
import com.zenvator.utils.DateUtils;
import com.zenvator.utils.ImageLoader;
import com.zenvator.widget.EmptyLayout;

import http.HttpTask;

import java.util.List;

import model.DoctorBean;
import model.ReportItem;

import report.ReportReadListRequest;

import display.DisplayUtils;

import config.AppConfig;

public class ReportReadListActivity extends BaseActivity {
    private String orgId;
    private String orgName;
    private SmartRefreshLayout refreshLayout;
    private ListView listView;
    private ReportAdapter adapter;
    private String doctorId;

    /**
     * refresh chooses both the cursor and whether results replace or append; isShowDialog is
     * passed straight to execute and is true only for the first load.
     */
    private void loadReports(final boolean refresh, boolean isShowDialog) {
        ReportReadListRequest request = new ReportReadListRequest(this);
        String reportInterId = "";
        // On a load-more with an empty adapter the cursor stays "", so the first page is requested
        // but still appended.
        if (!refresh && !adapter.isEmpty()) {
            int count = adapter.getCount();
            ReportItem lastItem = adapter.getItem(count - 1);
            reportInterId = lastItem.getReportInterId();
        }
        request.setParams(doctorId, reportInterId);
        request.setResultCallback(new HttpTask.ResultCallback<List<ReportItem>>() {
            @Override
            public void onFailure(String sysTime, String msg, int code) {
                showToast(msg);
                // The refresh layout must be told which gesture ended, otherwise its indicator
                // keeps spinning; false marks the failure.
                if (refresh) {
                    refreshLayout.finishRefresh(false);
                } else {
                    refreshLayout.finishLoadMore(false);
                }
                // Error code 2010 closes the screen and reports RESULT_OK to whatever started it.
                if (code == 2010) {
                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onSuccess(String sysTime, String msg, List<ReportItem> list) {
                if (refresh) {
                    adapter.clear();
                }
                adapter.addAll(list);
                // Load-more is offered only once at least one full page is loaded: a first page of
                // 12 disables it, one of 20 enables it.
                refreshLayout.setEnableLoadMore(adapter.getCount() >= 20);
                if (refresh) {
                    refreshLayout.finishRefresh();
                } else if (list.size() < 20) {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                } else {
                    refreshLayout.finishLoadMore();
                }
            }
        });
        request.execute(isShowDialog);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_report_read_list;
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        orgId = intent.getStringExtra("orgId");
        orgName = intent.getStringExtra("orgName");
        doctorId = intent.getStringExtra("id");
        adapter = new ReportAdapter(this);
        listView.setAdapter(adapter);
        // The first load shows the dialog; later gestures pass false because the refresh layout
        // already shows progress.
        loadReports(true, true);
    }

    @Override
    protected void initListeners() {
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadReports(true, false);
            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadReports(false, false);
            }
        });
    }

    @Override
    protected void initViews() {
        initTitle(R.string.title_report_readings, true);
        refreshLayout = findViewById(R.id.refresh_layout);
        listView = findViewById(R.id.listView);
        EmptyLayout emptyLayout = findViewById(R.id.emptyLayout);
        emptyLayout.setEmptyText(R.string.empty_report_readings);
        listView.setEmptyView(emptyLayout);
    }

    /**
     * getView inflates rows itself, so the layout passed to the superclass only satisfies the
     * constructor.
     */
    private class ReportAdapter extends ArrayAdapter<ReportItem> {
        private LayoutInflater inflater;

        private ReportAdapter(Context context) {
            super(context, R.layout.listitem_report_read);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ReportViewHolder viewHolder;
            // Row views are recycled, and the holder stored as the tag avoids repeating the
            // findViewById lookups on every bind.
            if (convertView == null) {
                viewHolder = new ReportViewHolder();
                convertView = inflater.inflate(R.layout.listitem_report_read, parent, false);
                viewHolder.avatar = convertView.findViewById(R.id.doctor_avatar);
                viewHolder.doctorName = convertView.findViewById(R.id.doctor_name);
                viewHolder.hospitalName = convertView.findViewById(R.id.hospital_name);
                viewHolder.roomName = convertView.findViewById(R.id.room_name);
                viewHolder.doctorTitle = convertView.findViewById(R.id.doctor_title);
                viewHolder.doctorExports = convertView.findViewById(R.id.doctor_exports);
                viewHolder.reportTime = convertView.findViewById(R.id.report_time);
                viewHolder.reportContent = convertView.findViewById(R.id.report_content);
                convertView.setTag(viewHolder);
                DisplayUtils.autoSize(convertView);
            } else {
                viewHolder = (ReportViewHolder) convertView.getTag();
            }

            final ReportItem item = getItem(position);
            String url = AppConfig.getInstance().getAvatarUrl(item.getDoctorId(), 1, item.getAvatar());
            ImageLoader.displayImage(viewHolder.avatar, url, R.drawable.ic_row_doctor_avatar);

            viewHolder.doctorName.setText(item.getDoctorName());
            viewHolder.hospitalName.setText(item.getHospitalName());
            String roomName = item.getRoomName();
            viewHolder.roomName.setText(roomName);
            // Visibility is set on every bind because a recycled row may carry GONE from an
            // earlier item with no room name.
            viewHolder.roomName.setVisibility(TextUtils.isEmpty(roomName) ? View.GONE : View.VISIBLE);
            viewHolder.doctorExports.setText(item.getDoctorExports());
            viewHolder.reportTime.setText(DateUtils.formatTime(item.getReportInterTime(), false));
            viewHolder.reportContent.setText(item.getReportInterContent());
            viewHolder.doctorTitle.setText(item.getDoctorTitle());
            // The listener is replaced on each bind so a recycled row opens the doctor of the item
            // now shown, captured through the final item.
            viewHolder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the doctor id and orgId are set here; the info screen receives no other
                    // doctor fields from this list.
                    DoctorBean doctor = new DoctorBean();
                    doctor.setId(item.getDoctorId());
                    doctor.setOrgId(orgId);
                    Intent intent = new Intent(getContext(), DoctorInfoActivity.class);
                    intent.putExtra("doctor_bean", doctor);
                    intent.putExtra("orgName", orgName);
                    startActivity(intent);
                }
            });
            return convertView;
        }

        private class ReportViewHolder {
            ImageView avatar;
            TextView doctorName;
            TextView hospitalName;
            TextView roomName;
            TextView doctorTitle;
            TextView doctorExports;
            TextView reportTime;
            TextView reportContent;
        }
    }
}
