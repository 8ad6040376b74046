/*
 * Shows the notice list for one organisation, given as the "orgId" extra, and opens each notice as
 * a web page. initViews finds the list and the empty layout. initData then sets the title,
 * registers a receiver for the action from AppConfig.getActionName(25), attaches the adapter and
 * calls loadData. loadData builds a NoticeListTask whose success callback replaces the adapter
 * contents rather than adding to them, so reloads from the retry click or from the receiver start
 * from an empty list. The receiver registered in initData is unregistered in onDestroy.
 */
package com.zenvator.patient.ui.org.notice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvator.base.BaseActivity;
import com.zenvator.base.LoadUrlActivity;
import com.zenvator.patient.R;
import com.zenvator.patient.bean.db.MsgBean;
import com.zenvator.utils.DateUtils;
import com.zenvator.utils.MsgCountManager;
import com.zenvator.utils.NetworkUtils;
import com.zenvator.widget.EmptyLayout;

import http.HttpTask;

import java.util.List;

import model.MsgContent;

import display.DisplayUtils;

import request.NoticeListTask;

import config.AppConfig;

public class OrgNoticeActivity extends BaseActivity {

    private ListView listView;
    private EmptyLayout emptyLayout;
    private NoticeAdapter adapter;
    private String orgId;

    @Override
    protected int getLayoutId() {
        return R.layout.content_normal_list;
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // A missing or empty "title" extra falls back to the notice string resource.
        String title = intent.getStringExtra("title");
        if (TextUtils.isEmpty(title)) {
            title = getString(R.string.notice);
        }
        setTitleBar(title, true);
        orgId = intent.getStringExtra("orgId");

        IntentFilter orgFilter = new IntentFilter();
        orgFilter.addAction(AppConfig.getActionName(25));
        // Registered here and released in onDestroy, so the two calls must stay paired. The
        // receiver compares against orgId, which is assigned just above.
        registerReceiver(orgReceiver, orgFilter);

        adapter = new NoticeAdapter(this);
        // listView is only assigned in initViews, so this relies on initViews having run before
        // initData.
        listView.setAdapter(adapter);
        loadData();
    }

    @Override
    protected void initListeners() {
        emptyLayout.setOnNetBrokenClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition is used instead of adapter.getItem because the list has a
                // header view. The click position counts that header, and the list's wrapping
                // adapter shifts it back, so position 1 maps to adapter item 0.
                MsgBean msgBean = (MsgBean) parent.getItemAtPosition(position);
                // The cast assumes each notice bean carries a MsgContent. Its own orgId and
                // noticeId build the URL, not the activity's orgId field.
                MsgContent content = (MsgContent) msgBean.getMsgContentObj();

                Intent intent = new Intent(view.getContext(), LoadUrlActivity.class);
                // Example: with orgId "7" and noticeId "12" the path ends in
                // "yibao-h5/noticeDetail/?orgId=7&noticeId=12", after the "ip_port" config value.
                // The ids are appended as they are.
                String url = getAppConfig().getValue("ip_port") + "yibao-h5/noticeDetail/?orgId=" + content.getOrgId() + "&noticeId=" + content.getNoticeId();
                intent.putExtra("url", url);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initViews() {
        listView = findViewById(R.id.normal_list_view);
        emptyLayout = findViewById(R.id.empty_layout);
        listView.setEmptyView(emptyLayout);

        // The invisible header and footer are added as not selectable, so they take no clicks. The
        // header still shifts click positions by one, which is why the item listener goes through
        // getItemAtPosition.
        View headerView = new View(this);
        headerView.setVisibility(View.GONE);
        listView.addHeaderView(headerView, null, false);

        View footerView = new View(this);
        footerView.setVisibility(View.GONE);
        listView.addFooterView(footerView, null, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(orgReceiver);
    }

    /**
     * Reacts only to broadcasts whose "orgId" extra equals this screen's orgId and ignores the
     * rest. On a match it calls MsgCountManager.update(25) only when the network is available,
     * then reloads the list in either case.
     */
    private BroadcastReceiver orgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String noticeOrgId = intent.getStringExtra("orgId");
            if (orgId.equals(noticeOrgId)) {
                if (NetworkUtils.isNetworkAvailable(OrgNoticeActivity.this)) {
                    MsgCountManager.getInstance().update(25);
                }
                loadData();
            }
        }
    };

    /**
     * Each call builds a new NoticeListTask for the current orgId, so a retry or broadcast never
     * reuses an earlier task.
     */
    private void loadData() {
        NoticeListTask task = new NoticeListTask(this);
        task.setParams(orgId);
        task.setCallback(new HttpTask.ResultCallback<List<MsgBean>>() {
            @Override
            public void onFailure(String sysTime, String message, int errorCode) {
                showError(message);
            }

            @Override
            public void onSuccess(String sysTime, String description, List<MsgBean> msgBeanList) {
                // Clearing before addAll makes each successful load replace the rows. A failure
                // leaves the previous rows in place and only shows the message.
                adapter.clear();
                adapter.addAll(msgBeanList);
            }
        });
        task.setOnPostRequestListener(new HttpTask.PostRequestListener() {
            @Override
            public void onPostRequest() {
                // Invalidating the empty layout after the request lets it redraw to match the
                // list's new contents.
                emptyLayout.invalidate();
            }
        });
        task.setShowLoading(true);
    }

    private static class NoticeAdapter extends ArrayAdapter<MsgBean> {

        private LayoutInflater inflater;

        private NoticeAdapter(Context context) {
            super(context, R.layout.item_org_notice_list);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is inflated, given a holder and scaled by DisplayUtils.adapt only when no
            // recycled view is passed in. Recycled rows reuse the holder stored in their tag, so
            // adapt runs once per row view, not once per bind.
            ViewHolder vh;
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_org_notice_list, parent, false);
                vh.timeView = convertView.findViewById(R.id.tv_time);
                vh.descView = convertView.findViewById(R.id.tv_desc);
                convertView.setTag(vh);
                DisplayUtils.adapt(convertView);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            MsgBean msgBean = getItem(position);
            vh.timeView.setText(DateUtils.formatTime(msgBean.getCreateTime(), false));
            vh.descView.setText(msgBean.getMsgDesc());
            return convertView;
        }

        private class ViewHolder {

            TextView timeView;
            TextView descView;
        }
    }

}
