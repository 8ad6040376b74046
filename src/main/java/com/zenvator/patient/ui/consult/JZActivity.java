/*
 * Lists one organisation's doctors from the "orgId" extra, with a chat button for online doctors
 * and a button that phones the organisation. It reuses the activity_dy and list_item_dy_doctor
 * layouts and their tv_dy_prompt ids, with its own texts and the value 6. initViews assigns views
 * and the header, initData reads the extras and loads, and initListeners wires refresh and
 * calling; initData needs the views that initViews assigns. A load puts online doctors before
 * offline ones, stores tel, and places the service text in the header or the empty view.
 */
package com.zenvator.patient.ui.consult;

import dialog.DialogHelper;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.zenvator.autolayout.widget.AutoLinearLayout;
import com.zenvator.base.BaseActivity;
import com.zenvator.nim.YbP2PMessageActivity;
import com.zenvator.patient.R;
import com.zenvator.utils.ImageLoader;
import com.zenvator.widget.EmptyLayout;

import display.DisplayUtils;

import model.DoctorBean;

import http.HttpTask;

import java.util.List;
import java.util.Map;

import service.DoctorListTask;

import config.AppConfig;

public class JZActivity extends BaseActivity {
    /**
     * 电话
     */
    private String tel;
    /**
     * Shown only when a phone number came back and no doctor is online.
     */
    private LinearLayout emptyTipLayout;
    private SmartRefreshLayout refreshLayout;
    private EmptyLayout emptyLayout;
    private JZDoctorAdapter adapter;
    /**
     * Single TextView moved between headerLayout and emptyLayout on each load; it is never in
     * both.
     */
    private TextView serviceExpView;
    private String orgId;
    private String orgName;
    private TextView firstLabel;
    private TextView secondLabel;
    private ImageView callButton;
    private ListView listView;
    /**
     * Non-selectable header that carries serviceExpView while doctors are listed.
     */
    private AutoLinearLayout headerLayout;

    /**
     * Loads doctors for orgId with the value 6, the same one passed when a chat opens; the first
     * load passes true and pull-to-refresh passes false.
     */
    private void loadDoctors(boolean mustLoad) {
        DoctorListTask listTask = new DoctorListTask(this, 6);
        listTask.setOrgId(orgId);
        listTask.setCallback(new HttpTask.ResultCallback<Map<String, Object>>() {

            @Override
            public void onSuccess(String sysTime, String msg, Map<String, Object> map) {
                // Stored in the field so that the call dialog uses the number from the latest
                // successful load.
                tel = map.get("tel").toString();
                String serviceExp = map.get("serviceExp").toString();
                List<DoctorBean> onlineDoctors = (List<DoctorBean>) map.get("onList");
                List<DoctorBean> offlineDoctors = (List<DoctorBean>) map.get("offList");
                // Clearing makes a refresh replace the old list rather than append to it; online
                // doctors are added first, so they are listed on top.
                adapter.clear();
                adapter.addAll(onlineDoctors);
                adapter.addAll(offlineDoctors);
                refreshLayout.finishRefresh();
                // Example: a non-empty tel with no online doctors shows the tip even if offline
                // doctors exist; an empty tel always hides it.
                if (!TextUtils.isEmpty(tel) && onlineDoctors.isEmpty()) {
                    emptyTipLayout.setVisibility(View.VISIBLE);
                } else {
                    emptyTipLayout.setVisibility(View.GONE);
                }
                // Detach from both parents before re-adding, because a view with a parent cannot
                // be added again; an empty serviceExp leaves it detached.
                headerLayout.removeView(serviceExpView);
                emptyLayout.removeExtraView(serviceExpView);
                if (!TextUtils.isEmpty(serviceExp)) {
                    serviceExpView.setText(serviceExp);
                    // Example: no doctors and a non-empty serviceExp puts the text in the empty
                    // view that the ListView is showing; otherwise it goes into the header.
                    if (adapter.isEmpty()) {
                        emptyLayout.addExtraView(serviceExpView);
                    } else {
                        headerLayout.addView(serviceExpView);
                    }
                }
            }

            @Override
            public void onFailure(String sysTime, String msg, int operation) {
                showMessage(msg);
                // Marks the refresh as failed while the earlier doctors stay listed.
                refreshLayout.finishRefresh(false);
            }
        });
        listTask.execute(mustLoad);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        orgId = intent.getStringExtra("orgId");
        orgName = intent.getStringExtra("orgName");
        firstLabel.setText(R.string.jz_mp_prompt);
        secondLabel.setText(R.string.zxren);
        String title = intent.getStringExtra("title");
        // Uses the JZ title when the "title" extra is missing or empty.
        setTitleBar(TextUtils.isEmpty(title) ? getString(R.string.title_jz) : title, true);
        // Must be set before loadDoctors, whose callback fills it.
        adapter = new JZDoctorAdapter(this);
        listView.setAdapter(adapter);
        loadDoctors(true);
    }

    @Override
    protected void initListeners() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadDoctors(false);
            }
        });
        callButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The message is built on each tap, so it carries the tel of the most recent
                // successful load.
                DialogHelper.showDialog(v.getContext(), getString(R.string.title_warm_prompt), getString(R.string.jz_mp_phone_prompt) + tel,
                        getString(R.string.call_phone), getString(R.string.cancel), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the positive button dials. callPhone places the call
                                // directly, unlike ACTION_DIAL, once the CALL_PHONE permission
                                // is granted.
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    callPhone(tel);
                                }
                            }
                        });
            }
        });
    }

    @Override
    protected void initViews() {
        emptyTipLayout = findViewById(R.id.emptyTipLayout);
        firstLabel = findViewById(R.id.tv_dy_prompt1);
        secondLabel = findViewById(R.id.tv_dy_prompt2);
        callButton = findViewById(R.id.iv_phone);
        refreshLayout = findViewById(R.id.refreshLayout);
        listView = findViewById(R.id.listView);
        emptyLayout = findViewById(R.id.emptyLayout);
        // The ListView shows emptyLayout while the adapter has no doctors.
        listView.setEmptyView(emptyLayout);
        headerLayout = new AutoLinearLayout(this);
        // Header children of a ListView are laid out with AbsListView.LayoutParams.
        headerLayout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // isSelectable false stops header taps from acting as item clicks.
        listView.addHeaderView(headerLayout, null, false);
        // The parent is passed only to resolve layout params; attachToRoot false leaves the view
        // for onSuccess to place.
        serviceExpView = (TextView) LayoutInflater.from(this).inflate(R.layout.layout_dy_service_exp, headerLayout, false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_dy;
    }

    /**
     * Rows show the doctor's avatar, name, room, location and hospital, with a consult button
     * enabled only for online doctors.
     */
    private class JZDoctorAdapter extends ArrayAdapter<DoctorBean> {
        private LayoutInflater inflater;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view;
            // Fresh rows are inflated, tagged with a ViewHolder and auto-laid-out once; recycled
            // rows reuse the holder from their tag.
            if (convertView == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.list_item_dy_doctor, parent, false);
                LinearLayout itemLayout = view.findViewById(R.id.itemLayout);
                holder.avatarView = view.findViewById(R.id.iv_doctor_avatar);
                holder.nameView = view.findViewById(R.id.tv_doctor_name);
                holder.chatButton = view.findViewById(R.id.tv_immediate_consult);
                holder.roomView = view.findViewById(R.id.tv_doctor_room);
                holder.locationView = view.findViewById(R.id.tv_doctor_location);
                holder.hospitalView = view.findViewById(R.id.tv_doctor_hospital);
                view.setTag(holder);
                DisplayUtils.autoLayout(view);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            // All fields and the listener are rebound on every call, because recycled rows keep
            // the previous doctor's data.
            final DoctorBean doctor = getItem(position);
            String doctorAvatar = AppConfig.getInstance().getImageUrl(doctor.getId(), 1, doctor.getAvatar());
            ImageLoader.display(holder.avatarView, doctorAvatar, R.drawable.header_default);
            holder.nameView.setText(doctor.getName());
            holder.roomView.setText(doctor.getRoomName());
            // Example: province "A" and city "B" are shown as "A B".
            holder.locationView.setText(doctor.getProvince() + " " + doctor.getCity());
            holder.hospitalView.setText(doctor.getHospitalName());
            // Disabled buttons do not fire their click listener, so offline doctors cannot open a
            // chat and show black have_no_consult text.
            holder.chatButton.setEnabled(doctor.isOnline());
            holder.chatButton.setTextColor(doctor.isOnline() ? Color.WHITE : Color.BLACK);
            holder.chatButton.setText(doctor.isOnline() ? R.string.immediate_consult_jz : R.string.have_no_consult);
            holder.chatButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Starts the chat with the doctor's imid and the same 6 used for the list
                    // request, plus orgId and orgName.
                    YbP2PMessageActivity.start(v.getContext(), doctor.getImid(), null, 6, orgId, orgName, false);
                }
            });
            return view;
        }

        private class ViewHolder {
            ImageView avatarView;
            TextView nameView, roomView, locationView, hospitalView;
            TextView chatButton;
        }

        /**
         * ArrayAdapter's layout id goes unused for drawing, as getView inflates each row itself.
         */
        private JZDoctorAdapter(Context context) {
            super(context, R.layout.list_item_dy_doctor);
            inflater = LayoutInflater.from(context);
        }
    }
}
