/*
 * Shows the messages selected by the value 3 from the local MessageStore, in a pull-to-refresh
 * list that loads 20 rows at a time, and lets the user accept or refuse pending requests. Refresh
 * goes through requestMsgs, which, on true, first runs MsgReadTask and hands off to loadMsgPage
 * when it succeeds. Load-more and the broadcast receiver read a local page directly. The offset
 * field is shared by all these paths: it counts rows already shown, and setting it to 0 makes the
 * next loadMsgPage clear the adapter. Refusals come back through onActivityResult, which moves the
 * updated message to the top.
 */
package com.zenvator.patient.ui.msg.hz;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import http.HttpTask;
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
import com.zenvator.utils.StringUtils;
import com.zenvator.widget.EmptyLayout;

import java.util.ArrayList;
import java.util.List;

import storage.MessageStore;

import model.DoctorInfo;

import patient.service.ConsultationReply;

import request.MsgReadTask;

import json.JsonArray;
import json.JsonException;
import json.JsonObject;

import display.DisplayUtils;

import config.AppConfig;

public class HzMsgActivity extends BaseActivity {

    private SmartRefreshLayout refreshLayout;
    private ArrayAdapter<MsgBean> adapter;

    private ListView listView;
    private MessageStore msgRepository;

    /**
     * Number of rows already loaded. It is the start index for the next queryMsgs call, and 0
     * means the next load replaces the list instead of appending to it.
     */
    private int offset = 0;

    /**
     * Runs for broadcasts with the action from AppConfig.getMsgAction(3), registered in initData.
     * It resets the unread count only when online, then rereads the first local page with no
     * server call.
     */
    private BroadcastReceiver msgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (NetworkUtils.isConnected(HzMsgActivity.this)) {
                MsgCountManager.getInstance().clearCount(3);
            }
            // Must be zeroed before the reload so loadMsgPage clears the old rows instead of
            // appending a duplicate first page.
            offset = 0;
            requestMsgs(false, false);
        }
    };

    /**
     * refresh=true first marks these messages read on the server through MsgReadTask, then
     * reloads from the local repository starting at offset 0. With false, it only reads the next
     * page locally and makes no network call.
     */
    private void requestMsgs(final boolean refresh, final boolean showLoading) {
        if (refresh) {
            MsgReadTask task = new MsgReadTask(this, 3);
            task.setCallback(new HttpTask.ResultCallback<Void>() {

                @Override
                public void onFailure(String sysTime, String message, int code) {
                    showToast(message);
                    if (refresh) {
                        refreshLayout.finishRefresh(false);
                    } else {
                        refreshLayout.finishLoadMore(false);
                    }
                }

                @Override
                public void onSuccess(String sysTime, String message, Void aVoid) {
                    // Reset so loadMsgPage clears the adapter and reads from the start, whatever
                    // offset the list had reached.
                    offset = 0;
                    loadMsgPage(refresh);
                }
            });
            // initData passes true here, while pull-to-refresh passes false.
            task.execute(showLoading);
        } else {
            // Load-more path: reads the page at the current offset. After the broadcast receiver
            // has zeroed offset, this replaces the whole list.
            loadMsgPage(refresh);
        }
    }

    /**
     * Reads up to 20 stored rows from offset, appends them and closes whichever indicator the
     * caller started. Example: a first read returning 20 rows leaves load-more enabled and offset
     * 20. A next read returning 7 gives 27 rows, ends with the no-more-data state and sets offset
     * to 27.
     */
    private void loadMsgPage(boolean refresh) {
        if (offset == 0) {
            adapter.clear();
        }
        List<MsgBean> msgBeanList = msgRepository.queryMsgs(3, 20, offset);
        adapter.addAll(msgBeanList);
        // 设置是否可以加载更多
        refreshLayout.setEnableLoadMore(adapter.getCount() >= 20);

        // On refresh, a short page is not marked as no-more-data here. Instead, load-more was
        // disabled above when fewer than 20 rows are shown in total.
        if (refresh) {
            refreshLayout.finishRefresh();
        } else {
            if (msgBeanList.size() < 20) {
                refreshLayout.finishLoadMoreWithNoMoreData();
            } else {
                refreshLayout.finishLoadMore();
            }
        }
        // Advances by the rows actually returned, so an empty page leaves offset unchanged.
        offset += msgBeanList.size();
    }

    /**
     * Finds the first row whose bizId equals the given message's, replaces it with the given
     * message at position 0 and scrolls to the top. Example: rows [A, B, C] and a returned B' with
     * B's bizId become [B', A, C]. With no match or a null argument, the list stays as it is.
     */
    protected void moveToTop(MsgBean msgBean) {
        if (msgBean == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            MsgBean sourceMsg = adapter.getItem(i);
            if (msgBean.getBizId().equals(sourceMsg.getBizId())) {
                adapter.remove(sourceMsg);
                adapter.insert(msgBean, 0);
                listView.setSelection(0);
                break;
            }
        }
    }

    /**
     * Order matters: the adapter must exist before either loader runs. The first loadMsgPage shows
     * stored messages at once, then requestMsgs(true, true) runs the server call with a loading
     * indicator and reloads on success.
     */
    @Override
    protected void initData() {
        msgRepository = MessageStore.getInstance();

        adapter = new HzMsgAdapter(this);
        listView.setAdapter(adapter);

        IntentFilter filter = new IntentFilter();
        filter.addAction(AppConfig.getMsgAction(3)); // 请求会诊变化
        // Unregistered in onDestroy.
        registerReceiver(msgReceiver, filter);

        loadMsgPage(true);
        requestMsgs(true, true);
    }

    @Override
    protected void initListener() {
        // Load-more reads the next local page only, while pull-to-refresh repeats the server call
        // without the loading indicator.
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                requestMsgs(false, false);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                requestMsgs(true, false);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked. The only launch for a result here is RefuseHzActivity with
        // code 0, which returns the updated message under "msgBean".
        if (resultCode == Activity.RESULT_OK) {
            MsgBean msgBean = (MsgBean) data.getSerializableExtra("msgBean");
            moveToTop(msgBean);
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
        // Clears the counter for value 3 each time the screen becomes visible. The receiver also
        // clears it, but only when online.
        MsgCountManager.getInstance().clearCount(3);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Passes the same value 3 used by the other message calls, with false, to the store's
        // updateReadState each time the screen stops being visible.
        msgRepository.updateReadState(3, false);
    }

    @Override
    protected void initView() {
        initTitle(R.string.hz_title, true);
        refreshLayout = findViewById(R.id.refreshLayout);
        listView = findViewById(R.id.listview);
        EmptyLayout emptyLayout = findViewById(R.id.emptyLayout);
        emptyLayout.setEmptyText(R.string.msg_hz_empty_desc);
        // The empty layout replaces the list whenever the adapter has no rows, for example after a
        // load that returns nothing.
        listView.setEmptyView(emptyLayout);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_hz_msg;
    }

    /**
     * Binds one message row: it parses the message's JSON content, fills the title, reason and a
     * nested list of doctors, then picks the text, colors and buttons by message code. Views are
     * recycled through MsgItemHolder, so every code branch sets textView and bottomLayout
     * visibility and the colors, overwriting what an earlier row left.
     */
    private class HzMsgAdapter extends ArrayAdapter<MsgBean> {

        private LayoutInflater inflater;
        private AppConfig settings;
        private int highlightColor;

        private HzMsgAdapter(Context context) {
            super(context, R.layout.act_hz_msg_item);
            inflater = LayoutInflater.from(context);
            settings = AppConfig.getInstance();
            // Read once here and also used by DoctorListAdapter rows through the
            // enclosing-instance reference.
            highlightColor = context.getResources().getColor(R.color.msg_desc);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MsgItemHolder holder;
            View itemView;
            if (convertView == null) {
                holder = new MsgItemHolder();
                itemView = inflater.inflate(R.layout.act_hz_msg_item, parent, false);
                holder.dateView = itemView.findViewById(R.id.date_tv);
                holder.titleView = itemView.findViewById(R.id.hz_title_tv);
                holder.patientView = itemView.findViewById(R.id.patient_tv);
                holder.doctorsView = itemView.findViewById(R.id.doctors_lv);
                holder.reasonView = itemView.findViewById(R.id.reason_tv);
                holder.bottomLayout = itemView.findViewById(R.id.bottom_btn_layout);
                holder.refuseView = itemView.findViewById(R.id.refuse_tv);
                holder.passView = itemView.findViewById(R.id.pass_tv);
                holder.textView = itemView.findViewById(R.id.text_tv);
                itemView.setTag(holder);
                // Scaling is applied once per newly inflated view, not again on reuse.
                DisplayUtils.scaleView(itemView);
            } else {
                holder = (MsgItemHolder) convertView.getTag();
                itemView = convertView;
            }
            final MsgBean msg = getItem(position);

            String msgStr = msg.getMsgContent();

            holder.dateView.setText(DateUtils.formatDate(msg.getCreateTime(), false));
            // Same value on every row: the stored userName setting, not anything from the message.
            holder.patientView.setText(settings.getString("userName"));
            try {
                JsonObject jo = new JsonObject(msgStr);

                // 会诊原因
                JsonObject business = JsonUtils.getObject(jo, "business");
                // Cleared first so a recycled view does not keep the previous row's reason when
                // business is missing or empty.
                holder.reasonView.setText("");
                if (business != null) {
                    if (business.length() > 0) {
                        String remarks = JsonUtils.getString(business, "remark");
                        holder.reasonView.setText(remarks);
                    }
                }

                // 医生信息
                JsonObject doctorObj = JsonUtils.getObject(jo, "doctor");
                // 医生姓名
                String doctorName = JsonUtils.getString(doctorObj, "attendDoctorName");
                // Same reset as for the reason. The title uses the hz_msg_hint format with the
                // attending doctor name only when the doctor object has at least one field.
                holder.titleView.setText("");
                if (doctorObj != null && doctorObj.length() > 0) {
                    holder.titleView.setText(getContext().getString(R.string.hz_msg_hint, doctorName));
                }

                // 会诊医生列表
                List<DoctorInfo> doctorInfoList = new ArrayList<>();
                JsonArray joArray = JsonUtils.getArray(jo, "list");
                // A missing array leaves doctorInfoList empty. Entries for which getObjectAt
                // returns null are skipped, so an array of 3 with one such entry yields 2 doctors.
                if (joArray != null) {
                    for (int i = 0; i < joArray.length(); i++) {
                        JsonObject doctorJo = JsonUtils.getObjectAt(joArray, i);
                        if (doctorJo != null) {
                            DoctorInfo doctorInfo = new DoctorInfo();
                            doctorInfo.setDoctorId(JsonUtils.getString(doctorJo, "doctorId"));
                            doctorInfo.setDoctorName(JsonUtils.getString(doctorJo, "doctorName"));
                            doctorInfo.setIMID(JsonUtils.getString(doctorJo, "IMID"));
                            doctorInfo.setPrice(JsonUtils.getString(doctorJo, "price"));
                            doctorInfoList.add(doctorInfo);
                        }
                    }
                }

                String msgCode = msg.getMsgCode();
                // The codes in this group show the message description and use the highlight color
                // for text and doctors. 0000004 below is the only other highlighted case.
                if ("0203040".equals(msgCode) ||
                        "0203180".equals(msgCode) ||
                        "0203150".equals(msgCode) ||
                        "0203060".equals(msgCode) ||
                        "0203170".equals(msgCode) ||
                        "0203080".equals(msgCode) ||
                        "0203090".equals(msgCode) ||
                        "0203100".equals(msgCode) ||
                        "0203110".equals(msgCode) ||
                        "0203120".equals(msgCode) ||
                        "0203130".equals(msgCode) ||
                        "0203050".equals(msgCode)) {

                    holder.textView.setVisibility(View.VISIBLE);
                    holder.textView.setText(msg.getMsgDesc());
                    holder.bottomLayout.setVisibility(View.GONE);

                    setTextColors(holder, true);
                    bindDoctors(doctorInfoList, holder.doctorsView, true);
                } else if ("0000002".equals(msgCode)) {
                    holder.textView.setVisibility(View.VISIBLE);
                    holder.textView.setText(R.string.msg_hz_text);
                    holder.bottomLayout.setVisibility(View.GONE);

                    setTextColors(holder, false);
                    bindDoctors(doctorInfoList, holder.doctorsView, false);
                } else if ("0000001".equals(msgCode)) {
                    holder.textView.setVisibility(View.VISIBLE);
                    holder.textView.setText(R.string.msg_hz_timeout);
                    holder.bottomLayout.setVisibility(View.GONE);

                    setTextColors(holder, false);
                    bindDoctors(doctorInfoList, holder.doctorsView, false);
                } else if ("0203020".equals(msgCode)) {
                    holder.textView.setVisibility(View.VISIBLE);
                    // 拒绝理由
                    String sReason = JsonUtils.getString(business, "messRefuse");
                    holder.textView.setText(
                            msg.getMsgDesc() + "\n\n" + getContext().getString(R.string.msg_hz_refuse_desc_p,
                                    sReason));
                    holder.bottomLayout.setVisibility(View.GONE);

                    setTextColors(holder, false);
                    bindDoctors(doctorInfoList, holder.doctorsView, false);
                } else if ("0000003".equals(msgCode)) {
                    holder.textView.setVisibility(View.VISIBLE);
                    holder.textView.setText(R.string.msg_hz_no_doctor);
                    holder.bottomLayout.setVisibility(View.GONE);

                    setTextColors(holder, false);
                    bindDoctors(doctorInfoList, holder.doctorsView, false);
                } else if ("0000004".equals(msgCode)) {
                    holder.textView.setVisibility(View.VISIBLE);
                    holder.textView.setText(getContext().getString(R.string.msg_hz_auto_p, doctorName));
                    holder.bottomLayout.setVisibility(View.GONE);

                    setTextColors(holder, true);
                    bindDoctors(doctorInfoList, holder.doctorsView, true);
                } else if ("0203010".equals(msgCode)) {// 会诊请求
                    holder.textView.setVisibility(View.GONE);
                    holder.bottomLayout.setVisibility(View.VISIBLE);
                    // 会诊确认
                    holder.passView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ConsultationReply cReply = new ConsultationReply(v.getContext());
                            // This is the same reply call RefuseHzActivity makes, but with false
                            // and an empty reason instead of true and the typed text.
                            cReply.addParams(msg, false, "");
                            cReply.setCallback(new HttpTask.ResultCallback<MsgBean>() {
                                @Override
                                public void onFailure(String sysTime, String message, int code) {
                                    showToast(message);
                                }

                                @Override
                                public void onSuccess(String sysTime, String message, MsgBean msgBean) {
                                    showToast(message);
                                    // Redraws rows from the adapter's current items; the list is
                                    // not reloaded.
                                    adapter.notifyDataSetChanged();
                                }
                            });
                            cReply.execute(true);
                        }
                    });
                    // 拒绝申请
                    holder.refuseView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(v.getContext(), RefuseHzActivity.class);
                            intent.putExtra("msgBean", msg);
                            // The result returns to onActivityResult, which moves the updated
                            // message to the top.
                            startActivityForResult(intent, 0);
                        }
                    });
                    setTextColors(holder, false);
                    bindDoctors(doctorInfoList, holder.doctorsView, false);
                } else {
                    holder.textView.setVisibility(View.VISIBLE);
                    holder.textView.setText(msg.getMsgDesc());
                    holder.bottomLayout.setVisibility(View.GONE);

                    setTextColors(holder, false);
                    bindDoctors(doctorInfoList, holder.doctorsView, false);
                }

            } catch (JsonException ex) {
                LogUtils.e(ex);
            }

            return itemView;
        }

        /**
         * Sets all four text views in both branches, so a recycled row never keeps the other
         * color.
         */
        private void setTextColors(MsgItemHolder holder, boolean isHighlight) {
            if (isHighlight) {
                holder.titleView.setTextColor(highlightColor);
                holder.patientView.setTextColor(highlightColor);
                holder.reasonView.setTextColor(highlightColor);
                holder.textView.setTextColor(highlightColor);
            } else {
                holder.titleView.setTextColor(Color.BLACK);
                holder.patientView.setTextColor(Color.BLACK);
                holder.reasonView.setTextColor(Color.BLACK);
                holder.textView.setTextColor(Color.BLACK);
            }
        }

        /**
         * A new DoctorListAdapter is attached on each bind so that the nested list's highlight
         * flag and items match this row.
         */
        private void bindDoctors(List<DoctorInfo> doctorInfoList, ListView listView, boolean isHighlight) {
            DoctorListAdapter adapter = new DoctorListAdapter(getContext(), isHighlight);
            listView.setAdapter(adapter);
            adapter.addAll(doctorInfoList);
        }

        private class DoctorListAdapter extends ArrayAdapter<DoctorInfo> {

            private boolean highlight;

            private DoctorListAdapter(Context context, boolean highlight) {
                super(context, R.layout.act_hz_msg_item_doctor_item);
                this.highlight = highlight;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                DoctorItemHolder holder;
                View itemView;
                if (convertView == null) {
                    holder = new DoctorItemHolder();
                    itemView = inflater.inflate(R.layout.act_hz_msg_item_doctor_item, parent, false);
                    holder.nameView = itemView.findViewById(R.id.sub_title_tv);
                    holder.priceView = itemView.findViewById(R.id.tag_tv);
                    itemView.setTag(holder);
                    DisplayUtils.scaleView(itemView);
                } else {
                    holder = (DoctorItemHolder) convertView.getTag();
                    itemView = convertView;
                }
                DoctorInfo doctorInfo = getItem(position);
                // The color is chosen per row from the flag fixed when this adapter was built for
                // the parent message.
                int textColor = Color.BLACK;
                if (highlight) {
                    textColor = highlightColor;
                }
                holder.nameView.setTextColor(textColor);
                holder.priceView.setTextColor(textColor);
                holder.nameView.setText(doctorInfo.getDoctorName());
                // The price is formatted through the center_hz_pay_price resource.
                holder.priceView.setText(StringUtils.formatPrice(getContext(), doctorInfo.getPrice(), R.string.center_hz_pay_price));
                return itemView;
            }

            private class DoctorItemHolder {
                TextView nameView;
                TextView priceView;
            }
        }

        private class MsgItemHolder {
            TextView dateView;
            TextView titleView;
            TextView patientView;
            ListView doctorsView;
            TextView reasonView;
            LinearLayout bottomLayout;
            TextView refuseView;
            TextView passView;
            TextView textView;
        }
    }
}
