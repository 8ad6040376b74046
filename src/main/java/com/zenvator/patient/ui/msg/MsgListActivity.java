/*
 * Loads up to PAGE stored messages of the type given in the msgBizType extra from MessageStore,
 * and picks the adapter by type. Type 1 rows are converted to MzBean for AppointmentAdapter, type
 * 5 uses ChatMsgAdapter and every other type uses MsgAdapter. The list is read once in initData
 * and is not refreshed while the screen stays open. Visibility drives the read state: onStart
 * clears the type's count in MsgCountManager and onStop calls updateMsgState for the type. Only
 * type 6 rows react to taps.
 */
package com.zenvator.patient.ui.msg;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zenvator.base.BaseActivity;
import com.zenvator.patient.R;
import com.zenvator.patient.bean.db.MsgBean;
import com.zenvator.patient.bean.db.MzBean;
import com.zenvator.patient.ui.msg.system.SystemMsgDetailsActivity;
import com.zenvator.utils.JsonUtils;
import com.zenvator.utils.LogUtils;
import com.zenvator.utils.MsgCountManager;
import com.zenvator.widget.EmptyLayout;

import java.util.List;

import app.message.ui.AppointmentAdapter;
import app.message.ui.ChatMsgAdapter;
import app.message.ui.MsgAdapter;
import config.AppConfig;
import json.JsonException;
import json.JsonObject;
import storage.MessageStore;

/**
 * The stored messages of one type (extra "msgBizType"), newest first: appointments (1) as
 * appointment cards, leave message replies (5) as doctor notes, the others as notices; a system
 * message (6) opens its detail. Like the other message screens, the type's messages count as read
 * once the screen is left.
 */
public class MsgListActivity extends BaseActivity {
    /**
     * Passed to queryMsgList together with 0, and no other call asks for a further page, so this
     * single query decides everything the screen can show.
     */
    private static final int PAGE = 100;
    private int bizType;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_msg_list;
    }

    @Override
    protected void initData() {
        // A missing extra defaults to type 0, which then drives the title, the adapter choice and
        // both read-state calls.
        bizType = getIntent().getIntExtra("msgBizType", 0);
        setTitle(AppConfig.getInstance().getMsgTitle(bizType), true);
        ListView listView = findViewById(R.id.msg_list);
        EmptyLayout emptyLayout = findViewById(R.id.msg_list_empty);
        emptyLayout.setEmptyText(R.string.msg_list_empty);
        listView.setEmptyView(emptyLayout);
        List<MsgBean> messages = MessageStore.getInstance().queryMsgList(bizType, PAGE, 0);
        // Appointment messages need converting because AppointmentAdapter takes MzBean rows rather
        // than MsgBean.
        if (bizType == 1) {
            AppointmentAdapter adapter = new AppointmentAdapter(this, null);
            for (MsgBean msg : messages) {
                adapter.add(toMzBean(msg));
            }
            listView.setAdapter(adapter);
        } else {
            // Both adapters take MsgBean rows directly, so the list is added without conversion.
            ArrayAdapter<MsgBean> adapter = bizType == 5 ? new ChatMsgAdapter(this, null) : new MsgAdapter(this);
            adapter.addAll(messages);
            listView.setAdapter(adapter);
        }
    }

    @Override
    protected void initListeners() {
        ListView listView = findViewById(R.id.msg_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Other types ignore taps. For type 6, the tapped MsgBean itself is passed to the
                // detail screen.
                if (bizType == 6) {
                    startActivity(new Intent(MsgListActivity.this, SystemMsgDetailsActivity.class)
                            .putExtra("msgBean", (MsgBean) parent.getItemAtPosition(position)));
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This runs every time the screen becomes visible, including on return from the detail
        // screen.
        MsgCountManager.getInstance().clearCount(bizType);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // This runs on every stop, so leaving for the detail screen also triggers it, not only
        // closing the list.
        MessageStore.getInstance().updateMsgState(bizType, false);
    }

    /** The appointment an appointment message is about (its content). */
    private static MzBean toMzBean(MsgBean msg) {
        MzBean mz = new MzBean();
        // A JsonException is only logged, so a message with unreadable content still yields a row
        // carrying whatever fields were set before the failure.
        try {
            JsonObject json = new JsonObject(msg.getMsgContent());
            mz.setMzId(JsonUtils.getString(json, "mzId"));
            mz.setDoctorId(JsonUtils.getString(json, "doctorId"));
            mz.setDoctorName(JsonUtils.getString(json, "doctorName"));
            mz.setOrgId(JsonUtils.getString(json, "orgId"));
            mz.setBookType(JsonUtils.getInt(json, "bookType", 0));
            mz.setFriendName(JsonUtils.getString(json, "friendName"));
            mz.setState(JsonUtils.getInt(json, "state", 0));
            mz.setFaceTime(JsonUtils.getString(json, "faceTime"));
            mz.setIsHour(JsonUtils.getString(json, "isHour"));
            mz.setAddress(JsonUtils.getString(json, "address"));
            mz.setRemark(JsonUtils.getString(json, "remark"));
            mz.setPcard(JsonUtils.getString(json, "pcard"));
            mz.setHandleTime(JsonUtils.getString(json, "handleTime"));
            mz.setReason(JsonUtils.getString(json, "reason"));
            mz.setRefuse(JsonUtils.getString(json, "refuse"));
        } catch (JsonException e) {
            LogUtils.e(e);
        }
        // msgDesc is set outside the try, so it is present even when the content did not parse.
        mz.setMsgDesc(msg.getMsgDesc());
        return mz;
    }
}
