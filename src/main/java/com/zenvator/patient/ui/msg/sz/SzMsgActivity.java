/*
 * Lists follow-up messages from the local MessageStore in pages of 20, all under channel number 2,
 * the same value passed to the unread counter, the broadcast action and the server read task. On
 * open it shows stored rows at once, then asks the server through MsgReadTask and refills from the
 * store on success. Pull-to-refresh repeats that, while load more and incoming broadcasts read the
 * store only. pageOffset counts rows already shown, and fillList clears the adapter whenever it is
 * zero. An edited message returned from the advice detail replaces its row in place.
 */
package com.zenvator.patient.ui.msg.sz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.zenvator.base.BaseActivity;
import com.zenvator.patient.R;
import com.zenvator.patient.bean.db.MsgBean;
import com.zenvator.patient.ui.consult.DoctorInfoActivity;
import com.zenvator.patient.ui.healthrecord.ConsultAdviceDetailActivity;
import com.zenvator.utils.DateUtils;
import com.zenvator.utils.ImageLoader;
import com.zenvator.utils.JsonUtils;
import com.zenvator.utils.LogUtils;
import com.zenvator.utils.MsgCountManager;
import com.zenvator.utils.NetworkUtils;
import com.zenvator.widget.EmptyLayout;

import java.util.List;

import model.ConsultAdvice;
import model.DoctorBean;

import config.AppConfig;

import storage.MessageStore;

import display.DisplayUtils;

import http.HttpTask;

import json.JsonException;
import json.JsonObject;

import request.MsgReadTask;

/**
 * 随诊消息
 *
 */
public class SzMsgActivity extends BaseActivity {
    private SmartRefreshLayout refreshLayout;
    private ListView listView;
    private MessageStore msgRepository;
    /**
     * Number of rows already loaded from the store, used as the query offset; zero means the next
     * fillList starts a fresh list.
     */
    private int pageOffset = 0;

    private ArrayAdapter<MsgBean> adapter;
    /**
     * Fires on the broadcast action for channel 2. The unread count is cleared only when the
     * network is up, then the list restarts from offset 0 using local data, with no server call.
     */
    private BroadcastReceiver msgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (NetworkUtils.isAvailable(SzMsgActivity.this)) {
                MsgCountManager.getInstance().clearCount(2);
            }
            pageOffset = 0;
            loadMessages(false, false);
        }
    };

    @Override
    protected void initData() {
        msgRepository = MessageStore.getInstance();
        adapter = new SzMsgAdapter(this);
        listView.setAdapter(adapter);

        IntentFilter filter = new IntentFilter();
        filter.addAction(AppConfig.getMsgAction(2));
        // Registered here and unregistered in onDestroy, so the receiver lives for the whole
        // activity lifetime.
        registerReceiver(msgReceiver, filter);

        // Order matters: this first fillList shows stored rows without waiting for the network,
        // and the server read below resets pageOffset to 0 on success so its refill replaces those
        // rows instead of appending after them.
        fillList(true);
        loadMessages(true, true);
    }

    @Override
    protected void initViews() {
        setTitleBar(R.string.title_msg_sz, true);
        refreshLayout = findViewById(R.id.refreshLayout);
        listView = findViewById(R.id.listView);
        EmptyLayout emptyView = findViewById(R.id.emptyView);
        emptyView.setEmptyText(R.string.msg_list_empty);
        listView.setEmptyView(emptyView);
    }

    @Override
    protected void initListeners() {
        // Refresh goes to the server with showLoading false, and load more reads only the next
        // local page.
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
        return R.layout.activity_msg_sz;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return carries the possibly edited MsgBean. requestCode is not checked;
        // in this class startActivityForResult is only called, with 0, from the advice row.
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
        // Clears the unread count for channel 2 each time the screen becomes visible.
        MsgCountManager.getInstance().clearCount(2);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Each time the screen stops being visible, the store's state for channel 2 is set to
        // false, pairing with the count reset in onStart.
        msgRepository.updateMsgState(2, false);
    }

    /**
     * With refresh set, MsgReadTask runs first, and only on success is the offset reset and
     * the list refilled. On failure the shown rows stay as they were and the refresh indicator
     * ends as failed. Load more skips the server and reads the next local page.
     */
    private void loadMessages(final boolean refresh, boolean showLoading) {
        if(refresh) {
            MsgReadTask task = new MsgReadTask(this, 2);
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
     * Reads up to 20 rows from the store at pageOffset and appends them, clearing first when the
     * offset is zero. Example: offset 0 returns 20 rows, so load more is enabled and the offset
     * becomes 20; the next load more returns 7, the count is 27, the footer shows no more data and
     * the offset becomes 27.
     */
    private void fillList(boolean refresh) {
        if(pageOffset == 0) {
            adapter.clear();
        }
        List<MsgBean> msgBeanList = msgRepository.queryMsgList(2, 20, pageOffset);
        adapter.addAll(msgBeanList);
        // Load more stays enabled once at least one full page is shown, so a first page of fewer
        // than 20 rows turns it off.
        refreshLayout.setEnableLoadMore(adapter.getCount() >= 20);

        // A refresh always ends the refresh indicator; a load more that returned a short page
        // marks the end of data, otherwise the footer stays ready for the next page.
        if(refresh) {
            refreshLayout.finishRefresh();
        } else if (msgBeanList.size() < 20) {
            refreshLayout.finishLoadMoreWithNoMoreData();
        } else {
            refreshLayout.finishLoadMore();
        }
        // Advancing by the rows actually returned keeps the next query aligned even after a short
        // page.
        pageOffset += msgBeanList.size();
    }

    /**
     * Swaps in the edited message at the index of the first row with the same bizId, keeping list
     * order; if no row matches, nothing changes.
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
     * Inner, non-static class so its click handlers can call startActivityForResult on the
     * activity, which then receives the result.
     */
    private class SzMsgAdapter extends ArrayAdapter<MsgBean> {
        private LayoutInflater inflater;
        private AppConfig config;

        private SzMsgAdapter(Context context) {
            super(context, R.layout.item_msg_sz_overall);
            config = AppConfig.getInstance();
            inflater = LayoutInflater.from(context);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SzMsgViewHolder viewHolder;
            View view;
            // New rows are inflated and their child views cached in a tag holder;
            // DisplayUtils.adjust runs only on this inflation, and recycled views reuse the
            // holder.
            if(convertView == null) {
                viewHolder = new SzMsgViewHolder();
                view = inflater.inflate(R.layout.item_msg_sz_overall, parent, false);
                viewHolder.timeView = view.findViewById(R.id.time_tv);
                viewHolder.opinionLayout = view.findViewById(R.id.advice_layout);
                viewHolder.nameView = view.findViewById(R.id.name_tv);
                viewHolder.avatarView = view.findViewById(R.id.avatar_iv);
                viewHolder.descView = view.findViewById(R.id.content_tv);
                viewHolder.noticeView = view.findViewById(R.id.notice_tv);
                viewHolder.opinionView = view.findViewById(R.id.opinion_tv);
                viewHolder.evaLayout = view.findViewById(R.id.eva_layout);
                viewHolder.evaView = view.findViewById(R.id.evaluate_tv);
                viewHolder.refuseView = view.findViewById(R.id.refuse_reason_tv);
                view.setTag(viewHolder);
                DisplayUtils.adjust(view);
            } else {
                view = convertView;
                viewHolder = (SzMsgViewHolder) convertView.getTag();
            }

            // final because both click listeners capture it; listeners are reattached on every
            // bind, so a recycled view opens the item it currently shows.
            final MsgBean item = getItem(position);

            viewHolder.nameView.setText(item.getCreateName());
            viewHolder.timeView.setText(DateUtils.formatTime(item.getCreateTime(), false));
            String avatarUrl =
                    config.getAvatarUrl(item.getCreateBy(), 1, item.getAvatar());
            ImageLoader.loadImage(viewHolder.avatarView, avatarUrl, R.drawable.ic_doctor_default);
            viewHolder.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), DoctorInfoActivity.class);
                    DoctorBean docBean = new DoctorBean();
                    docBean.setName(item.getCreateName());
                    docBean.setId(item.getCreateBy());
                    docBean.setAvatar(item.getAvatar());
                    intent.putExtra("doctor_bean", docBean);
                    startActivity(intent);
                }
            });

            viewHolder.opinionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The advice id is the message's bizId, and the message itself goes along
                    // under "msgBean"; onActivityResult reads the same key back and replaceMessage
                    // matches on that bizId.
                    Intent intent = new Intent(v.getContext(), ConsultAdviceDetailActivity.class);
                    ConsultAdvice advice = new ConsultAdvice();
                    advice.setId(item.getBizId());
                    intent.putExtra("consultAdviceBean", advice);
                    intent.putExtra("msgBean", item);
                    SzMsgActivity.this.startActivityForResult(intent, 0);
                }
            });

            String msgCode = item.getMsgCode();

            // A content string that fails to parse is logged and replaced by an empty object, so
            // the lookups below never run on null.
            JsonObject jsonObject = null;
            try {
                jsonObject = new JsonObject(item.getMsgContent());
            } catch (JsonException e) {
                LogUtils.e(e);
            }
            if(jsonObject == null) {
                jsonObject = new JsonObject();
            }
            // All optional rows are hidden first because a recycled view may still show another
            // message's row; at most one branch below turns one back on.
            viewHolder.noticeView.setVisibility(View.GONE);
            viewHolder.refuseView.setVisibility(View.GONE);
            viewHolder.evaLayout.setVisibility(View.GONE);

            // With an opinion in the content, it replaces the description and the advice row
            // becomes tappable; without one the row is disabled, so its click listener does not
            // fire.
            String opinion = JsonUtils.getString(jsonObject, "opinion");
            if (TextUtils.isEmpty(opinion)) {
                viewHolder.descView.setText(item.getMsgDesc());
                viewHolder.opinionView.setVisibility(View.GONE);
                viewHolder.opinionLayout.setEnabled(false);
            } else {
                viewHolder.descView.setText(opinion);
                viewHolder.opinionView.setVisibility(View.VISIBLE);
                viewHolder.opinionLayout.setEnabled(true);
            }

            // Only these three codes show an extra row; any other code shows just the description
            // or opinion.
            if ("0205020".equals(msgCode)) {
                viewHolder.noticeView.setVisibility(View.VISIBLE);
            } else if ("0000000".equals(msgCode)) {
                viewHolder.evaLayout.setVisibility(View.VISIBLE);
                String evaContent = JsonUtils.getString(jsonObject, "evaContent");
                viewHolder.evaView.setText(evaContent);
            } else if ("0205010".equals(msgCode)) {
                viewHolder.refuseView.setVisibility(View.VISIBLE);
                String refuseMessage = JsonUtils.getString(jsonObject, "refuseMessage");
                String refuseText = getContext().getString(R.string.ca_refuse_reason_format, refuseMessage);
                viewHolder.refuseView.setText(refuseText);
            }

            return view;
        }

        private class SzMsgViewHolder {
            TextView timeView;
            LinearLayout opinionLayout;

            TextView nameView;
            ImageView avatarView;

            TextView descView;
            TextView noticeView;
            TextView opinionView;
            LinearLayout evaLayout;
            TextView evaView;
            TextView refuseView;
        }
    }
}
