/*
 * Shows an organization's reservations in a paged pull-to-refresh list and keeps the activity
 * result set to the first maxSize loaded entries. initData reads orgId and size from the launching
 * intent, builds the adapter and starts the first load. Refresh and load-more gestures both call
 * loadReserves, which pages by sending the id of the last loaded item. Every successful load, and
 * every status change returned from ReserveInfoActivity, rebuilds the result intent through
 * returnResult, so the caller gets the current list whenever this screen closes. The adapter is
 * the shared state read by paging, result building and the detail-return path.
 */
package com.zenvator.patient.ui.org.reserve;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.zenvator.base.BaseActivity;
import com.zenvator.patient.R;
import com.zenvator.utils.DateUtils;
import com.zenvator.utils.StringUtils;
import com.zenvator.widget.EmptyLayout;

import api.ReserveListLoader;

import display.DisplayUtils;

import http.HttpTask;

import java.util.ArrayList;
import java.util.List;

import bean.ReserveBean;

public class ReserveListActivity extends BaseActivity {

    private SmartRefreshLayout refreshLayout;
    private ListView listView;

    private ReserveListAdapter adapter;

    private String orgId;
    private int maxSize; // 返回结果中最多包含的预约数量

    /**
     * isRefresh chooses between replacing the list and appending a page, and also decides which
     * gesture indicator is finished afterwards. isShowDialog is only passed on to loader.start.
     */
    private void loadReserves(final boolean isRefresh, boolean isShowDialog) {
        ReserveListLoader loader = new ReserveListLoader(this);
        String lastReserveId = "";
        // On refresh or with an empty list, lastReserveId stays empty; otherwise the last item's
        // id is sent with orgId as the paging parameter. The isEmpty check keeps getItem from
        // being called with index -1.
        if (!adapter.isEmpty() && !isRefresh) {
            lastReserveId = adapter.getItem(adapter.getCount() - 1).getReserveId();
        }
        loader.setParams(orgId, lastReserveId);
        loader.setCallback(new HttpTask.ResultCallback<List<ReserveBean>>() {
            @Override
            public void onFailure(String sysTime, String message, int errorCode) {
                // A failed request leaves the list unchanged and ends whichever gesture started it
                // with success false, so the header or footer stops spinning.
                showToast(message);
                if (isRefresh) {
                    refreshLayout.finishRefresh(false);
                } else {
                    refreshLayout.finishLoadMore(false);
                }
            }

            @Override
            public void onSuccess(String sysTime, String message, List<ReserveBean> result) {
                if (isRefresh) {
                    adapter.clear();
                }
                adapter.addAll(result);
                // 20 acts as the page size: load-more is offered only once at least 20 items are
                // held, so a first page of 12 items hides the footer.
                refreshLayout.setEnableLoadMore(adapter.getCount() >= 20);
                if (isRefresh) {
                    refreshLayout.finishRefresh();
                } else if (result.size() < 20) {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                } else {
                    refreshLayout.finishLoadMore();
                }
                // Calling returnResult after each success keeps the staged result current even if
                // the user leaves right after a load.
                returnResult();
            }
        });
        loader.start(isShowDialog);
    }

    // 将列表中前 maxSize 条预约作为结果返回
    private void returnResult() {
        // The count is clipped to maxSize. With 45 loaded and maxSize 30, the first 30 are
        // returned, and with maxSize 0 an empty list is returned. An ArrayList is used so the list
        // can travel as a Serializable extra.
        ArrayList<ReserveBean> beanList = new ArrayList<>();
        int count = adapter.getCount();
        count = Math.min(count, maxSize);
        for (int i = 0 ; i < count; i++) {
            beanList.add(adapter.getItem(i));
        }
        Intent intent = new Intent();
        intent.putExtra("reserveBeans", beanList);
        // setResult only stages the result, which is delivered when the activity finishes; each
        // later call replaces it.
        setResult(RESULT_OK, intent);
    }

    private static class ReserveListAdapter extends ArrayAdapter<ReserveBean> {

        private LayoutInflater inflater;

        /**
         * Matches items by reserveId and copies the status onto the first match only. The list is
         * refreshed even when no item matches.
         */
        private void updateStatus(ReserveBean bean) {
            for (int i = 0; i < getCount(); i++) {
                if (bean.getReserveId().equals(getItem(i).getReserveId())) {
                    getItem(i).setStatus(bean.getStatus());
                    break;
                }
            }
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            ReserveListViewHolder holder;
            // New rows are inflated, adapted by DisplayUtils once and cache their views in the
            // tag; recycled rows reuse the cached holder.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_reserve, parent, false);
                holder = new ReserveListViewHolder();
                holder.hospitalNameView = convertView.findViewById(R.id.hospital_name);
                holder.serviceView = convertView.findViewById(R.id.service);
                holder.timeView = convertView.findViewById(R.id.time);
                holder.statusView = convertView.findViewById(R.id.status);
                convertView.setTag(holder);
                DisplayUtils.adaptView(convertView);
            } else {
                holder = (ReserveListViewHolder) convertView.getTag();
            }
            ReserveBean bean = getItem(position);
            holder.hospitalNameView.setText(bean.getHospitalName());
            // 服务名数组的下标从 serviceId 17 开始
            holder.serviceView.setText(StringUtils.getArrayItem(getContext(), R.array.service, bean.getServiceId() - 17));
            holder.timeView.setText(DateUtils.formatTime(bean.getCreateTime()));
            int status = bean.getStatus();
            // Visibility is set on every bind because rows are recycled; otherwise a view hidden
            // for a negative status would stay hidden on the next row.
            holder.statusView.setVisibility(status < 0 ? View.GONE : View.VISIBLE);
            if (status >= 0) {
                holder.statusView.setText(StringUtils.getArrayItem(getContext(), R.array.status, bean.getStatus()));
            }
            return convertView;
        }

        private ReserveListAdapter(Context context) {
            super(context, R.layout.item_reserve);
            this.inflater = LayoutInflater.from(context);
        }

        private class ReserveListViewHolder {
            TextView statusView;
            TextView hospitalNameView;
            TextView serviceView;
            TextView timeView;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_list_reserve;
    }

    @Override
    protected void initViews() {
        setTitleRes(R.string.reserve_upload, true);
        refreshLayout = findViewById(R.id.smart_refresh_layout);
        listView = findViewById(R.id.list_view);
        EmptyLayout emptyView = findViewById(R.id.empty_layout);
        listView.setEmptyView(emptyView);

        // 列表顶部留出 30dp 的空白
        View headerView = new View(this);
        headerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dp2px(this, 30)));
        // The spacer is added as non-selectable. It shifts list positions by one, which is why
        // onItemClick reads parent.getItemAtPosition rather than adapter.getItem(position).
        listView.addHeaderView(headerView, null, false);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        orgId = intent.getStringExtra("orgId");
        // Without a "size" extra, maxSize is 0.
        maxSize = intent.getIntExtra("size", 0);
        adapter = new ReserveListAdapter(this);
        listView.setAdapter(adapter);
        // The adapter must exist before loading, because loadReserves reads it to find the last
        // item.
        loadReserves(true, true);
    }

    @Override
    protected void bindListeners() {
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Gesture-driven loads pass false for the dialog, since the refresh layout shows
                // its own progress.
                loadReserves(false, false);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadReserves(true, false);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ReserveBean bean = (ReserveBean) parent.getItemAtPosition(position);
                Intent intent = new Intent(ReserveListActivity.this, ReserveInfoActivity.class);
                intent.putExtra("reserveBean", bean);
                startActivityForResult(intent, 0);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The returned bean's status is copied into the matching list item. returnResult then runs
        // again so the staged result carries the new status.
        if (resultCode == RESULT_OK) {
            ReserveBean bean = (ReserveBean) data.getSerializableExtra("reserveBean");
            adapter.updateStatus(bean);
            returnResult();
        }
    }
}
