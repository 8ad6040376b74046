/*
 * Lets the user pick one doctor of an organization and apply for a report reading from that
 * doctor. loadData fills a single-choice list; the confirm button then chains three asynchronous
 * steps: a real-name check, the apply request, and an action sheet choosing the record type. The
 * chosen type opens the health-record list for result, and a RESULT_OK from there closes this
 * screen with RESULT_OK as well, so the caller can reload. If the real-name check fails, the user
 * is sent to real-name verification and must confirm again afterwards. Tapping a doctor's avatar
 * opens that doctor's info screen.
 */
package com.zenvator.patient.ui.org.readreport;

import dialog.ActionSheetDialog;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenvator.base.BaseActivity;
import com.zenvator.patient.R;
import com.zenvator.patient.ui.center.RealNameActivity;
import com.zenvator.patient.ui.consult.DoctorInfoActivity;
import com.zenvator.patient.ui.healthrecord.HealthRecordListActivity;
import com.zenvator.utils.ImageLoader;
import com.zenvator.utils.StringUtils;
import com.zenvator.widget.EmptyLayout;

import http.HttpTask;

import java.util.List;
import java.util.Map;

import model.DoctorBean;
import model.DoctorItem;

import patient.profile.RealNameCheckRequest;

import service.ReportReadApplyRequest;

import display.DisplayUtils;

import request.DoctorListRequest;

import config.AppConfig;

public class ReportReadSelectDoctorActivity extends BaseActivity {
    private String orgId;
    private String orgName;
    private ListView listView;
    private EmptyLayout emptyLayout;
    private DoctorAdapter adapter;
    private Button confirmButton;

    /**
     * Replaces the doctor list for orgId and hides the confirm button when the organization
     * returns no doctors, so the empty layout is the only thing shown.
     */
    private void loadData() {
        DoctorListRequest request = new DoctorListRequest(this);
        request.setParams(orgId);
        request.setResultCallback(new HttpTask.ResultCallback<List<DoctorItem>>() {

            @Override
            public void onFailure(String sysTime, String msg, int code) {
                showToast(msg);
            }

            @Override
            public void onSuccess(String sysTime, String msg, List<DoctorItem> data) {
                adapter.clear();
                adapter.addAll(data);
                confirmButton.setVisibility(data.isEmpty() ? View.GONE : View.VISIBLE);
            }
        });
        // After the request finishes, the empty layout is redrawn so its state matches the list's
        // new contents.
        request.setOnPostRequestListener(new HttpTask.PostRequestListener() {
            @Override
            public void onPostRequest() {
                emptyLayout.invalidate();
            }
        });
        request.execute(true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_report_read_select_doctor;
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        orgId = intent.getStringExtra("orgId");
        orgName = intent.getStringExtra("orgName");
        adapter = new DoctorAdapter(this);
        listView.setAdapter(adapter);
        loadData();

    }

    @Override
    protected void initListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The choice is kept only in the ListView's single-choice state; confirm reads it
                // back from there instead of from a field.
                listView.setItemChecked(position, true);
            }
        });
        emptyLayout.setOnNetBrokenClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list has no header rows, so the checked position is used directly as the
                // adapter index.
                final int position = listView.getCheckedItemPosition();
                // Nothing is checked yet, so prompt and stop.
                if (position == ListView.INVALID_POSITION) {
                    showToast(R.string.appoint_doctor_hint);
                    return;
                }
                final DoctorItem item = adapter.getItem(position);
                // The apply request is sent only after the server confirms the user's real-name
                // status.
                HttpTask<Boolean> realNameCheckRequest = new RealNameCheckRequest(v.getContext());
                realNameCheckRequest.setResultCallback(new HttpTask.ResultCallback<Boolean>() {

                    @Override
                    public void onFailure(String sysTime, String msg, int code) {
                        showToast(msg);
                    }

                    @Override
                    public void onSuccess(String sysTime, String msg, Boolean isRealName) {
                        // A false result skips the apply request entirely and nothing from the
                        // selection is kept for the return trip.
                        if (isRealName) {
                            ReportReadApplyRequest request = new ReportReadApplyRequest(ReportReadSelectDoctorActivity.this);
                            // The apply response body is not read; success alone opens the
                            // record-type choice.
                            request.setParams(item.getDoctorId(), orgId);
                            request.setResultCallback(new HttpTask.ResultCallback<Map<String, Object>>() {

                                @Override
                                public void onFailure(String sysTime, String msg, int code) {
                                    showToast(msg);
                                }

                                @Override
                                public void onSuccess(String sysTime, String msg, Map<String, Object> data) {
                                    ActionSheetDialog dialog = new ActionSheetDialog(ReportReadSelectDoctorActivity.this);
                                    // The chosen sheet item id, 5 or 4, is passed on unchanged as
                                    // the "recordType" extra.
                                    dialog.addItem(5, R.string.record_type_all);
                                    dialog.addItem(4, R.string.record_type_check);
                                    dialog.setOnItemClickListener(new ActionSheetDialog.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(int itemId, String itemContent) {
                                            Intent intent = new Intent();
                                            intent.putExtra("doctorId", item.getDoctorId());
                                            // This screen's own extras, such as orgId and orgName,
                                            // are forwarded. Because they are merged after
                                            // "doctorId", an incoming extra with that name would
                                            // replace it. "select_doctor_key" and "recordType" are
                                            // put after the merge, so they take precedence.
                                            if (getIntent().getExtras() != null) {
                                                intent.putExtras(getIntent().getExtras());
                                            }
                                            intent.setClass(ReportReadSelectDoctorActivity.this, HealthRecordListActivity.class);
                                            intent.putExtra("select_doctor_key", item);
                                            intent.putExtra("recordType", itemId);
                                            startActivityForResult(intent, 0);
                                        }
                                    });
                                    dialog.show();
                                }
                            });
                            request.execute(true);
                        } else {
                            // Started without a result, so returning from verification does not
                            // continue the application automatically.
                            startActivity(new Intent(ReportReadSelectDoctorActivity.this, RealNameActivity.class));
                        }
                    }
                });
                realNameCheckRequest.execute(true);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK, whatever the request code, ends this screen and passes RESULT_OK back,
        // which makes the report-read screen that started it reload.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void initViews() {
        initTitle(R.string.select_doctor_title, true);
        listView = findViewById(R.id.listView);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        emptyLayout = findViewById(R.id.emptyLayout);
        emptyLayout.setEmptyText(R.string.report_read_no_doctor);
        listView.setEmptyView(emptyLayout);
        confirmButton = findViewById(R.id.confirm_button);
    }

    private class DoctorAdapter extends ArrayAdapter<DoctorItem> {
        private LayoutInflater inflater;
        /**
         * The singleton is cached once per adapter rather than fetched on every bind.
         */
        private AppConfig urlBuilder = AppConfig.getInstance();

        private DoctorAdapter(Context context) {
            super(context, R.layout.listitem_report_read_doctor);
            inflater = LayoutInflater.from(context);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            DoctorViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new DoctorViewHolder();
                convertView = inflater.inflate(R.layout.listitem_report_read_doctor, parent, false);
                viewHolder.avatar = convertView.findViewById(R.id.iv_doctor_avatar);
                viewHolder.doctorName = convertView.findViewById(R.id.tv_doctor_name);
                viewHolder.doctorTitle = convertView.findViewById(R.id.tv_doctor_title);
                viewHolder.hospitalName = convertView.findViewById(R.id.tv_hospital_name);
                viewHolder.roomName = convertView.findViewById(R.id.tv_room_name);
                viewHolder.doctorExports = convertView.findViewById(R.id.tv_doctor_exports);
                viewHolder.price = convertView.findViewById(R.id.price);
                // Price is made visible once at inflate time and never hidden, so recycled rows
                // keep it visible.
                viewHolder.price.setVisibility(View.VISIBLE);
                convertView.setTag(viewHolder);
                DisplayUtils.autoSize(convertView);
            } else {
                viewHolder = (DoctorViewHolder) convertView.getTag();
            }
            final DoctorItem item = getItem(position);

            // The listener is reassigned on each bind so a recycled row opens the doctor now shown
            // rather than an earlier one.
            viewHolder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike the report list, the full row data is copied into the bean, so the
                    // info screen gets name, avatar, hospital, room, title and expertise along
                    // with the id.
                    DoctorBean doctor = new DoctorBean();
                    doctor.setId(item.getDoctorId());
                    doctor.setName(item.getDoctorName());
                    doctor.setAvatar(item.getAvatar());
                    doctor.setHospitalName(item.getHospitalName());
                    doctor.setRoomName(item.getRoomName());
                    doctor.setTitle(item.getDoctorTitle());
                    doctor.setExports(item.getDoctorExports());
                    doctor.setOrgId(orgId);
                    Intent intent = new Intent(getContext(), DoctorInfoActivity.class);
                    intent.putExtra("doctor_bean", doctor);
                    intent.putExtra("orgName", orgName);
                    startActivity(intent);
                }
            });

            String url = urlBuilder.getAvatarUrl(item.getDoctorId(), 1, item.getAvatar());
            ImageLoader.displayImage(viewHolder.avatar, url, R.drawable.ic_row_doctor_avatar);
            viewHolder.doctorName.setText(item.getDoctorName());
            viewHolder.doctorExports.setText(item.getDoctorExports());
            viewHolder.hospitalName.setText(item.getHospitalName());
            viewHolder.doctorTitle.setText(item.getDoctorTitle());
            viewHolder.roomName.setText(item.getRoomName());
            // The price is formatted with the yuan unit string using the row view's context.
            viewHolder.price.setText(StringUtils.formatPrice(convertView.getContext(), item.getPrice(), R.string.yuan));
            return convertView;
        }

        private class DoctorViewHolder {
            ImageView avatar;
            TextView doctorName;
            TextView hospitalName;
            TextView roomName;
            TextView doctorTitle;
            TextView doctorExports;
            TextView price;
        }
    }
}
