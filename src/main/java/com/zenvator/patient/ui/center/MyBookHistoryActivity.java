/*
 * Shows the user's appointment history as a pull-to-refresh, load-more list and opens the matching
 * detail screen for a tapped row. loadRecords sends a BookHistoryRequest, using the last loaded
 * row's create and treat times as the paging cursor, and its callback fills BookHistoryAdapter and
 * settles the refresh layout. The adapter draws each row and greys rows whose treat date falls
 * before the server time that comes with every response. A tapped row is kept in selectedItem so
 * that, when a register-type detail screen returns RESULT_OK, the same row can be given status "0"
 * and redrawn.
 */
package com.zenvator.patient.ui.center;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.zenvator.base.BaseActivity;
import com.zenvator.patient.R;
import com.zenvator.patient.bean.db.MzBean;
import com.zenvator.patient.ui.msg.bookmz.BookMzDetailActivity;
import com.zenvator.patient.ui.org.bookreg.BookRegDetailActivity;
import com.zenvator.utils.DateUtils;
import com.zenvator.utils.ImageLoader;
import com.zenvator.widget.EmptyLayout;

import config.AppConfig;
import display.DisplayUtils;
import http.HttpTask;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.util.List;

import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import model.AppointmentItem;
import model.ScheduleDetail;

import request.BookHistoryRequest;

/**
 *  预约挂号记录
 */
public class MyBookHistoryActivity extends BaseActivity {

    /**
     * These three filter fields come from the launching Intent extras "type", "doctorId" and
     * "isAll" (default false), and every page request uses them, so refresh and load-more always
     * share the same filter.
     */
    private String appointmentType;
    private String doctorId;
    private boolean isAll;
    private BookHistoryAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    private ListView listView;
    /**
     * Row last tapped in the list; onActivityResult looks this same object up in the adapter, so
     * it is set before any detail screen is started.
     */
    private AppointmentItem selectedItem;

    /**
     * refresh true replaces the list and ends the refresh animation; false appends a page and ends
     * load-more. isShowDialog goes to execute and is true only for the first load from initData,
     * while both pull gestures pass false.
     */
    private void loadRecords(final boolean refresh, boolean isShowDialog) {
        BookHistoryRequest bookRecordTask = new BookHistoryRequest(this, isAll);
        // An empty adapter has no last row to page from, so a load-more on an empty list falls
        // back to the first-page request with empty cursor values; this also keeps the null that
        // getLastItem returns for an empty list from being used.
        if (refresh || adapter.isEmpty()) {
            bookRecordTask.addParams(appointmentType, doctorId, "", "");
        } else {
            // Paging cursor: the next page is requested relative to the create time and treat time
            // of the last row already shown.
            AppointmentItem item = adapter.getLastItem();
            bookRecordTask.addParams(appointmentType, doctorId, item.getCreateTime(), item.getTreatTime());
        }
        bookRecordTask.setCallback(new HttpTask.ResultCallback<List<AppointmentItem>>() {
            @Override
            public void onFailure(String sysTime, String message, int code) {
                showMessage(message);
                if (refresh) {
                    refreshLayout.finishRefresh(false);
                } else {
                    refreshLayout.finishLoadMore(false);
                }
            }

            @Override
            public void onSuccess(String sysTime, String message, List<AppointmentItem> list) {
                // Clearing only inside a successful response keeps the old rows on screen when a
                // refresh fails.
                if (refresh) {
                    adapter.clear();
                }
                // The server time is kept as the current date. getView compares each
                // row's treat date against it to grey out past appointments.
                adapter.setCurrentDate(sysTime);
                adapter.addAll(list);
                // 每页 20 条，不足一页时不再加载更多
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
        bookRecordTask.execute(isShowDialog);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_book_history;
    }

    /**
     * Uses listView found in initViews; the adapter is attached and the extras read before
     * loadRecords, because the request needs the filters and its callback needs the adapter.
     */
    @Override
    protected void initData() {
        adapter = new BookHistoryAdapter(this);
        listView.setAdapter(adapter);
        Intent intent = getIntent();
        isAll = intent.getBooleanExtra("isAll", false);
        appointmentType = intent.getStringExtra("type");
        doctorId = intent.getStringExtra("doctorId");
        loadRecords(true, true);
    }

    @Override
    protected void initListeners() {
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            // 上拉加载更多
            @Override
            public void onLoadMore(@NonNull RefreshLayout layout) {
                loadRecords(false, false);
            }

            // 下拉刷新
            @Override
            public void onRefresh(@NonNull RefreshLayout layout) {
                loadRecords(true, false);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stored in the field rather than a local so onActivityResult can find the same
                // row later.
                selectedItem = (AppointmentItem) parent.getItemAtPosition(position);
                int apptType = selectedItem.getApptType();
                // Type 0 opens BookMzDetailActivity with an MzBean copied from the row, types 1 to
                // 3 open BookRegDetailActivity with a ScheduleDetail and wait for a result, and
                // any other type does nothing on tap.
                if (apptType == 0) {
                    Intent intent = new Intent(view.getContext(), BookMzDetailActivity.class);
                    MzBean bean = new MzBean();
                    bean.setIsHour(selectedItem.getTimeRange());
                    bean.setDoctorName(selectedItem.getDoctorName());
                    bean.setFaceTime(selectedItem.getTreatTime());
                    bean.setDoctorId(selectedItem.getDoctorId());
                    bean.setAddress(selectedItem.getPlace());
                    bean.setMzId(selectedItem.getId());
                    intent.putExtra("model", bean);
                    // Started without a result, so coming back from this screen never changes the
                    // row.
                    startActivity(intent);
                } else if (apptType == 1 || apptType == 2 || apptType == 3) {
                    Intent intent = new Intent(view.getContext(), BookRegDetailActivity.class);
                    ScheduleDetail sd = new ScheduleDetail();
                    sd.setApptType(apptType);
                    sd.setTimeLimit(selectedItem.getTimeRange());
                    sd.setDoctorName(selectedItem.getDoctorName());
                    sd.setTreatDate(selectedItem.getTreatTime());
                    sd.setDoctorId(selectedItem.getDoctorId());
                    sd.setPlace(selectedItem.getPlace());
                    sd.setId(selectedItem.getId());
                    intent.putExtra("model", sd);
                    // Request code 0 is the only one started here, and onActivityResult does not
                    // check the code; any RESULT_OK marks the selected row.
                    startActivityForResult(intent, 0);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // getPosition finds selectedItem in the adapter's list and that row's status becomes "0",
        // which makes getView show its status icon once notifyDataSetChanged redraws the list.
        if (resultCode == Activity.RESULT_OK) {
            AppointmentItem item = adapter.getItem(adapter.getPosition(selectedItem));
            item.setStatus("0");
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void initViews() {
        setTitleBar(R.string.title_my_book_history, true);
        refreshLayout = findViewById(R.id.refreshLayout);
        listView = findViewById(R.id.listView);
        EmptyLayout emptyLayout = findViewById(R.id.emptyLayout);
        emptyLayout.setEmptyText(R.string.title_no_book_history);
        // The list shows this empty layout whenever the adapter has no rows, including before the
        // first page arrives and after a refresh returns nothing.
        listView.setEmptyView(emptyLayout);
    }

    /**
     * Array-backed list of AppointmentItem rows that also keeps the server time used for the
     * expiry check; the Activity appends pages with addAll and clears it on a successful refresh.
     */
    private static class BookHistoryAdapter extends ArrayAdapter<AppointmentItem> {
        private LayoutInflater inflater;
        private String currentDate;

        /**
         * Returns null for an empty list; loadRecords only calls it when the adapter has rows.
         */
        private AppointmentItem getLastItem() {
            if (isEmpty()) {
                return null;
            }
            return getItem(getCount() - 1);
        }

        /**
         * Set on every successful response before new rows are added, so all rows, old and new,
         * are compared with the latest server time on their next draw.
         */
        public void setCurrentDate(String currentDate) {
            this.currentDate = currentDate;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // View holder pattern: a new row is inflated, its child views are looked up once and
            // kept in the tag, and recycled rows reuse that holder, so every view below is set on
            // each call or a recycled row would keep the previous item's values.
            BookHistoryViewHolder holder;
            if (convertView == null) {
                holder = new BookHistoryViewHolder();
                convertView = inflater.inflate(R.layout.list_item_book_history, parent, false);
                holder.avatar = convertView.findViewById(R.id.imgAvatar);
                holder.doctorNameView = convertView.findViewById(R.id.textDoctor);
                holder.actionButton = convertView.findViewById(R.id.textAction);
                holder.apptTypeView = convertView.findViewById(R.id.textTitle);
                holder.timeView = convertView.findViewById(R.id.textTime);
                holder.actionLabelView = convertView.findViewById(R.id.textActionLabel);
                holder.placeView = convertView.findViewById(R.id.textAddress);
                holder.statusIcon = convertView.findViewById(R.id.imgStatus);
                convertView.setTag(holder);

                // 设置控件的大小、间距、字体大小等
                DisplayUtils.adaptSize(convertView);
            } else {
                holder = (BookHistoryViewHolder) convertView.getTag();
            }
            AppointmentItem item = getItem(position);
            // 显示头像
            String avatarUrl = AppConfig.getInstance().getAvatarUrl(item.getDoctorId(), 1, item.getDoctorAvatar());
            // R.drawable.ic_def_doctor is passed as the fallback image for the doctor's avatar.
            ImageLoader.load(holder.avatar, avatarUrl, R.drawable.ic_def_doctor);
            // 就诊时间
            String timeLimit = item.getTreatTime();
            if (!TextUtils.isEmpty(timeLimit)) {
                // The date part is formatted and then a half-day label is appended for time range
                // "1", "2" or "3" (morning, afternoon, night); any other range discards that text
                // and shows the full date and time formatted from treatTime instead.
                timeLimit = DateUtils.formatDate(timeLimit) + " ";
                String apptTime = item.getTimeRange();
                if ("1".equals(apptTime)) {
                    timeLimit += getContext().getString(R.string.title_morning);
                } else if ("2".equals(apptTime)) {
                    timeLimit += getContext().getString(R.string.title_afternoon);
                } else if ("3".equals(apptTime)) {
                    timeLimit += getContext().getString(R.string.title_night);
                } else {
                    timeLimit = DateUtils.formatDateTime(item.getTreatTime());
                }
                holder.timeView.setText(timeLimit);
            } else {
                holder.timeView.setText(R.string.title_no_data);
            }
            // 具体的地点
            holder.placeView.setText(item.getPlace());
            holder.doctorNameView.setText(item.getDoctorName());
            // 是否已经过了就诊时间
            boolean isExpired = false;
            // Compares only the first eight characters of treat time and server time, parsed as
            // integers, so both must start with eight digits for parseInt to succeed. Only a
            // strictly smaller treat value counts as expired, so an equal prefix is not expired,
            // and an empty treat time or server time leaves the row not expired.
            if (!TextUtils.isEmpty(item.getTreatTime()) && !TextUtils.isEmpty(currentDate)
                    && Integer.parseInt(item.getTreatTime().substring(0, 8))
                    < Integer.parseInt(currentDate.substring(0, 8))) {
                isExpired = true;
            }
            // Expired rows get grey text and a grey button; the others get black text and a blue
            // or orange button by type.
            int textColor = isExpired ? Color.parseColor("#878787") : Color.BLACK;
            holder.doctorNameView.setTextColor(textColor);
            holder.timeView.setTextColor(textColor);
            holder.placeView.setTextColor(textColor);
            // 根据预约类型显示此条记录对应的操作按钮文字信息及背景
            int apptType = item.getApptType();
            // Type 0 rows label the time as a plain time and offer a details action; types 1 to 3
            // offer a cancel-appointment action, matching the two detail screens opened on tap.
            if (apptType == 0) {
                holder.apptTypeView.setText(R.string.title_book_left);
                holder.actionLabelView.setText(R.string.label_time);
                holder.actionButton.setText(R.string.action_detail);
                holder.actionButton.setBackgroundResource(isExpired ? R.drawable.button_solid_gray : R.drawable.button_solid_blue);
                holder.actionButton.setVisibility(View.VISIBLE);
            } else if (apptType == 1 || apptType == 2 || apptType == 3) {
                holder.apptTypeView.setText(R.string.title_book_reg);
                holder.actionLabelView.setText(R.string.label_visit_time);
                holder.actionButton.setText(R.string.action_cancel_appt);
                holder.actionButton.setBackgroundResource(isExpired ? R.drawable.button_solid_gray : R.drawable.button_solid_orange);
                holder.actionButton.setVisibility(View.VISIBLE);
            } else {
                // Unknown types show no type title or time label (a recycled row keeps none), and
                // hide the button but keep its space, because INVISIBLE is used rather than GONE.
                holder.apptTypeView.setText("");
                holder.actionLabelView.setText("");
                holder.actionButton.setVisibility(View.INVISIBLE);
            }
            // 状态为 "0" 时显示状态标识
            holder.statusIcon.setVisibility("0".equals(item.getStatus()) ? View.VISIBLE : View.GONE);
            return convertView;
        }

        /**
         * The layout id given to super is not what inflates rows, because getView inflates them
         * itself with the stored inflater.
         */
        private BookHistoryAdapter(Context context) {
            super(context, R.layout.list_item_book_history);
            inflater = LayoutInflater.from(context);
        }

        private class BookHistoryViewHolder {
            ImageView avatar; // 头像
            TextView doctorNameView; // 医生姓名
            TextView actionButton; // 操作按钮
            TextView apptTypeView; // 预约类型
            TextView timeView; // 就诊时间
            TextView actionLabelView; // 操作按钮label
            TextView placeView; // 就诊地址
            ImageView statusIcon; // 状态标识
        }
    }
}
