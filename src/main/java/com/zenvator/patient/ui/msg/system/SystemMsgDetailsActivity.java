/*
 * Shows one system message handed over in the launching intent: a fixed banner and title, the
 * message description, and a reply text and time read from the message's JSON content. initData
 * reads the view fields that initViews assigns, so initViews must run first.
 */
package com.zenvator.patient.ui.msg.system;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zenvator.base.BaseActivity;
import com.zenvator.patient.R;
import com.zenvator.patient.bean.db.MsgBean;
import com.zenvator.utils.DateUtils;
import com.zenvator.utils.JsonUtils;
import com.zenvator.utils.LogUtils;

import json.JsonException;
import json.JsonObject;

public class SystemMsgDetailsActivity extends BaseActivity {

    private View headerView;
    private TextView titleView;
    private TextView replyContentView;
    private TextView descView;
    private TextView replyTimeView;

    @Override
    protected void initData() {
        // Precondition: the intent carries a MsgBean under the "msgBean" key, since every line
        // below dereferences it.
        MsgBean msgBean = (MsgBean) getIntent().getSerializableExtra("msgBean");
        headerView.setBackgroundResource(R.drawable.monitor_banner_system);
        titleView.setText(R.string.msg_title_sys);
        descView.setText(msgBean.getMsgDesc());
        try {
            JsonObject content = new JsonObject(msgBean.getMsgContent());
            String replyContent = JsonUtils.getString(content, "replyContent");
            String replyTime = JsonUtils.getString(content, "replyTime");
            replyContentView.setText(replyContent);
            // An empty or absent replyTime falls back to the message's creation time, so the time
            // row always gets a value once the JSON parses.
            if (!TextUtils.isEmpty(replyTime)) {
                replyTimeView.setText(DateUtils.formatTime(replyTime, false));
            } else {
                replyTimeView.setText(DateUtils.formatTime(msgBean.getCreateTime(), false));
            }
        } catch (JsonException e) {
            LogUtils.e(e);
        }
    }

    @Override
    protected void initViews() {
        setTitleBar(R.string.title_msg_detail, true);
        headerView = findViewById(R.id.monitor_banner_view);
        titleView = findViewById(R.id.chat_stomachache_tv);
        replyContentView = findViewById(R.id.reply_title_tv);
        replyTimeView = findViewById(R.id.reply_time_tv);
        descView = findViewById(R.id.reply_tv);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_system_msg_details;
    }
}
