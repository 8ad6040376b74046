/*
 * Lists VIP messages from the local MessageStore in pages of 20 under channel number 7, using the
 * same flow as the follow-up list: stored rows first, a MsgReadTask call to the server, and a
 * refill from the store on success. Load more and incoming broadcasts read only the store. Each
 * row shows time, title, a description and an action button whose label and background depend on
 * the message code.
 */
package com.zenvator.patient.ui.msg.vip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.zenvator.base.BaseActivity;
import com.zenvator.patient.R;
import com.zenvator.patient.bean.db.MsgBean;
import com.zenvator.utils.DateUtils;
import com.zenvator.utils.JsonUtils;
import com.zenvator.utils.LogUtils;
import com.zenvator.utils.MsgCountManager;
import com.zenvator.utils.NetworkUtils;
import com.zenvator.widget.EmptyLayout;

import java.util.List;

import config.AppConfig;

import storage.MessageStore;

import display.DisplayUtils;

import http.HttpTask;

import json.JsonException;
import json.JsonObject;

import request.MsgReadTask;

/**
 * VIP消息
 *
 */
public class VipMsgActivity extends BaseActivity {
    private SmartRefreshLayout refreshLayout;
    private ListView listView;
    private MessageStore msgRepository;
    /**
     * Rows already shown; zero makes the next fillList clear the adapter before adding.
     */
    private int pageOffset = 0;

    private ArrayAdapter<MsgBean> adapter;
    /**
     * On the channel 7 broadcast, clears the unread count only if the network is up, then restarts
     * the list from offset 0 using local data only.
     */
    private BroadcastReceiver msgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (NetworkUtils.isAvailable(VipMsgActivity.this)) {
                MsgCountManager.getInstance().clearCount(7);
            }
            pageOffset = 0;
            loadMessages(false, false);
        }
    };

    @Override
    protected void initData() {
        msgRepository = MessageStore.getInstance();
        adapter = new VipMsgAdapter(this);
        listView.setAdapter(adapter);

        IntentFilter filter = new IntentFilter();
        filter.addAction(AppConfig.getMsgAction(7));
        registerReceiver(msgReceiver, filter);

        // Stored rows appear at once; the server read then resets pageOffset to 0 on success so
        // its refill replaces them rather than appending.
        fillList(true);
        loadMessages(true, true);
    }

    @Override
    protected void initViews() {
        setTitleBar(R.string.title_msg_vip, true);
        refreshLayout = findViewById(R.id.refreshLayout);
        listView = findViewById(R.id.listView);
        EmptyLayout emptyView = findViewById(R.id.emptyView);
        emptyView.setEmptyText(R.string.msg_vip_list_empty);
        listView.setEmptyView(emptyView);
    }

    @Override
    protected void initListeners() {
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                loadMessages(false, false);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                loadMessages(true, false);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        // Reuses the follow-up list layout, so it must contain refreshLayout, listView and
        // emptyView.
        return R.layout.activity_msg_sz;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An edited MsgBean returned with RESULT_OK replaces the row with the same bizId.
        if(resultCode == RESULT_OK) {
            MsgBean msgBean = (MsgBean) data.getSerializableExtra("msgBean");
            replaceMessage(msgBean);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(msgReceiver);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Cleared each time the screen becomes visible, while onStop sets the store's channel 7
        // state to false when it stops being visible.
        MsgCountManager.getInstance().clearCount(7);
    }

    @Override
    protected void onStop() {
        super.onStop();
        msgRepository.updateMsgState(7, false);
    }

    /**
     * A refresh asks the server through MsgReadTask; only on success is the offset reset and the
     * list refilled, while a failure shows the error toast and ends the refresh as failed, leaving
     * rows unchanged. Without refresh it reads the next local page directly.
     */
    private void loadMessages(final boolean refresh, boolean showLoading) {
        if(refresh) {
            MsgReadTask task = new MsgReadTask(this, 7);
            task.setCallback(new HttpTask.ResultCallback<Void>() {
                @Override
                public void onFail(String sysTime, String errorInfo, int code) {
                    showToast(errorInfo);
                    if(refresh) {
                        refreshLayout.finishRefresh(false);
                    } else {
                        refreshLayout.finishLoadMore(false);
                    }
                }

                @Override
                public void onSuccess(String sysTime, String msg, Void data) {
                    pageOffset = 0;
                    fillList(refresh);
                }
            });
            task.execute(showLoading);
        } else {
            fillList(refresh);
        }

    }

    /**
     * Example: offset 0 with 20 stored rows fills a full page, enables load more and sets the
     * offset to 20; a following load more that gets 5 rows shows 25, marks no more data and sets
     * the offset to 25.
     */
    private void fillList(boolean refresh) {
        if(pageOffset == 0) {
            adapter.clear();
        }
        List<MsgBean> msgBeanList = msgRepository.queryMsgList(7, 20, pageOffset);
        adapter.addAll(msgBeanList);
        // Load more needs at least one full page shown, so a first page under 20 rows disables it.
        refreshLayout.setEnableLoadMore(adapter.getCount() >= 20);

        if(refresh) {
            refreshLayout.finishRefresh();
        } else if (msgBeanList.size() < 20) {
            refreshLayout.finishLoadMoreWithNoMoreData();
        } else {
            refreshLayout.finishLoadMore();
        }
        // Adding the returned count, not 20, keeps the next offset exact after a short page.
        pageOffset += msgBeanList.size();
    }

    /**
     * Replaces the first row whose bizId matches, at the same index, keeping the order; no match
     * leaves the list as it is.
     */
    protected void replaceMessage(MsgBean msgBean) {
        if(msgBean == null) {
            return;
        }
        for(int i = 0; i < adapter.getCount(); ++i) {
            MsgBean msg = adapter.getItem(i);
            if(msgBean.getBizId().equals(msg.getBizId())) {
                adapter.remove(msg);
                adapter.insert(msgBean, i);
                return;
            }
        }
    }

    /**
     * Static, since rows need only the context from ArrayAdapter and no activity state.
     */
    private static class VipMsgAdapter extends ArrayAdapter<MsgBean> {
        private LayoutInflater inflater;

        private VipMsgAdapter(Context context) {
            super(context, R.layout.item_msg_vip);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            VipMsgViewHolder viewHolder;
            View view;
            // New rows are inflated and their views cached in a tag holder; DisplayUtils.adjust
            // runs once per inflated view, and recycled views reuse the holder.
            if(convertView == null) {
                viewHolder = new VipMsgViewHolder();
                view = inflater.inflate(R.layout.item_msg_vip, parent, false);
                viewHolder.timeView = view.findViewById(R.id.time_tv);
                viewHolder.titleView = view.findViewById(R.id.title_tv);
                viewHolder.descView = view.findViewById(R.id.content_tv);
                viewHolder.actionView = view.findViewById(R.id.action_btn);
                view.setTag(viewHolder);
                DisplayUtils.adjust(view);
            } else {
                view = convertView;
                viewHolder = (VipMsgViewHolder) convertView.getTag();
            }

            MsgBean item = getItem(position);

            viewHolder.timeView.setText(DateUtils.formatTime(item.getCreateTime(), false));
            viewHolder.titleView.setText(item.getMsgTitle());
            String msgCode = item.getMsgCode();
            String msgDesc = item.getMsgDesc();
            // Each recognised code sets both description and button: 0201010 gets the
            // gray_drawable background, and the other codes get a selector background.
            if ("0201010".equals(msgCode)) {
                viewHolder.descView.setText(msgDesc);
                viewHolder.actionView.setText(R.string.action_vip_pay_refund);
                viewHolder.actionView.setBackgroundResource(R.drawable.gray_drawable);
            } else if ("0201020".equals(msgCode)) {
                viewHolder.actionView.setText(R.string.action_vip_pay);
                viewHolder.actionView.setBackgroundResource(R.drawable.button_selector);
                // For 0201020 the refuse reason from the JSON content is appended after a blank
                // line through a format string; malformed content is logged and only the
                // description is shown.
                try {
                    JsonObject content = new JsonObject(item.getMsgContent());
                    String refuseMsg = JsonUtils.getString(content, "refuseMsg");
                    viewHolder.descView.setText(msgDesc + "\n\n" + getContext().getString(R.string.ca_refuse_reason_format, refuseMsg));
                } catch (JsonException e) {
                    LogUtils.e(e);
                    viewHolder.descView.setText(msgDesc);
                }
            } else if ("0201050".equals(msgCode)) {
                viewHolder.descView.setText(msgDesc);
                viewHolder.actionView.setText(R.string.action_vip_pay);
                viewHolder.actionView.setBackgroundResource(R.drawable.button_selector);
            }  else if ("0201030".equals(msgCode) || "0201040".equals(msgCode)) {
                viewHolder.descView.setText(msgDesc);
                viewHolder.actionView.setText(R.string.action_detail);
                viewHolder.actionView.setBackgroundResource(R.drawable.button_green_selector);
            }


            return view;
        }

        private class VipMsgViewHolder {
            TextView timeView;
            TextView titleView;
            TextView descView;
            TextView actionView;
        }
    }
}
