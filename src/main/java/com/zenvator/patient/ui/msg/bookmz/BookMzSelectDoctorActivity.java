/*
 * Lists the doctors of one org and leads the user from a chosen doctor to the booking form.
 * loadData fetches the list for orgId into DoctorAdapter and shows the confirm button only when
 * the list is non-empty; the empty layout's retry reloads it. Tapping a row checks it in the
 * single-choice list. Confirm then runs a chain: a real-name check, then on true a precheck for
 * that doctor and org, then AddBookMzActivity with the doctor's details. A false real-name result
 * opens RealNameActivity instead, and tapping an avatar opens the doctor's profile.
 */
package com.zenvator.patient.ui.msg.bookmz;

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

import com.zenvator.base.BaseActivity;
import com.zenvator.patient.R;
import com.zenvator.patient.ui.center.RealNameActivity;
import com.zenvator.patient.ui.consult.DoctorInfoActivity;
import com.zenvator.utils.ImageLoader;
import com.zenvator.utils.StringUtils;
import com.zenvator.widget.EmptyLayout;

import java.util.List;

import bookingapi.BookMzDoctorListRequest;
import config.AppConfig;
import display.DisplayUtils;
import http.HttpTask.PostRequestListener;
import http.HttpTask.ResultCallback;
import model.DoctorBean;
import model.DoctorSummary;
import patient.profile.RealNameCheckRequest;
import service.BookMzPrecheckRequest;

/**
 * 预约门诊，选择医生界面
 */
public class BookMzSelectDoctorActivity extends BaseActivity implements View.OnClickListener {

    private ListView listView;
    private EmptyLayout emptyLayout;
    private Button confirmButton;

    private DoctorAdapter doctorAdapter;

    /**
     * Both values come from the intent. orgId drives the list request and the precheck; orgName
     * only goes to the doctor profile.
     */
    private String orgId;
    private String orgName;

    private void loadData() {
        BookMzDoctorListRequest httpTask = new BookMzDoctorListRequest(this);
        httpTask.setParams(orgId);
        httpTask.setCallback(new ResultCallback<List<DoctorSummary>>() {
            @Override
            public void onSuccess(String sysTime, String resultMsg, List<DoctorSummary> doctorSummaryList) {
                // The list is replaced, not appended, so a reload does not duplicate doctors. For
                // example, an empty result hides confirm, and three doctors show it.
                doctorAdapter.clear();
                doctorAdapter.addAll(doctorSummaryList);
                confirmButton.setVisibility(doctorAdapter.isEmpty() ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onFailure(String sysTime, String errorMsg, int errorCode) {
                // A failure leaves the current list and button as they were.
                showError(errorMsg);
            }
        });
        httpTask.setOnPostRequestListener(new PostRequestListener() {

            @Override
            public void onPostRequest() {
                // This redraws the empty layout after the request, separately from the result
                // callback.
                emptyLayout.invalidate();
            }
        });
        httpTask.setShowLoading(true);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        orgId = intent.getStringExtra("orgId");
        orgName = intent.getStringExtra("orgName");

        doctorAdapter = new DoctorAdapter(this);
        listView.setAdapter(doctorAdapter);

        loadData();
    }

    @Override
    protected void bindListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Checking the row records the selection that confirm later reads with
                // getCheckedItemPosition.
                listView.setItemChecked(position, true);
            }
        });

        confirmButton.setOnClickListener(this);
        emptyLayout.setOnNetBrokenClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Retry from the empty layout repeats the same request for orgId.
                loadData();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == confirmButton) {
            // With nothing checked this is INVALID_POSITION, and only a toast appears.
            int position = listView.getCheckedItemPosition();
            if (position != AdapterView.INVALID_POSITION) {
                // Checked positions count list headers but adapter positions do not, so the header
                // count is subtracted; for example, checked position 2 with one header gives
                // adapter item 1. This class adds no headers, so the offset here is 0.
                final DoctorSummary doctor = doctorAdapter.getItem(position - listView.getHeaderViewsCount());
                ResultCallback<Boolean> callback = new ResultCallback<Boolean>() {
                    @Override
                    public void onSuccess(String sysTime, String resultMsg, Boolean  result) {
                        // On true the precheck runs for this doctor and org; on false
                        // RealNameActivity opens. Each step starts only from the previous
                        // request's success callback.
                        if (result) {
                            BookMzPrecheckRequest bookMzCheckRequest = new BookMzPrecheckRequest(BookMzSelectDoctorActivity.this);
                            bookMzCheckRequest.setParams(doctor.getDoctorId(),orgId);
                            bookMzCheckRequest.setCallback(new ResultCallback<Void>() {

                                @Override
                                public void onSuccess(String sysTime, String resultMsg, Void aVoid) {
                                    // The form opens only after the precheck succeeds, carrying
                                    // the org, doctor id, name and avatar extras that
                                    // AddBookMzActivity reads.
                                    Intent intent = new Intent(BookMzSelectDoctorActivity.this, AddBookMzActivity.class);
                                    intent.putExtra("orgId", orgId);
                                    intent.putExtra("doctorId", doctor.getDoctorId());
                                    intent.putExtra("doctorName", doctor.getDoctorName());
                                    intent.putExtra("avatar", doctor.getAvatar());
                                    startActivity(intent);
                                }

                                @Override
                                public void onFailure(String sysTime, String errorMsg, int errorCode) {
                                    showError(errorMsg);
                                }
                            });
                            bookMzCheckRequest.setShowLoading(true);
                        } else {
                            Intent intent = new Intent(BookMzSelectDoctorActivity.this, RealNameActivity.class);
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onFailure(String sysTime, String errorMsg, int errorCode) {
                        showError(errorMsg);
                    }
                };

                // The real-name request takes no parameters. The chosen doctor reaches the
                // callbacks through the final local doctor.
                RealNameCheckRequest httpTask = new RealNameCheckRequest(this);
                httpTask.setCallback(callback);
                httpTask.setShowLoading(true);

            } else {
                showToast(R.string.appoint_doctor_hint);
            }

        }

    }

    @Override
    protected void initViews() {
        initTitleBar(R.string.select_doctor_title, true);

        listView = findViewById(R.id.system_message_lvMessage);
        // Single-choice mode is what lets getCheckedItemPosition report the tapped row.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        emptyLayout = findViewById(R.id.empty_layout);
        emptyLayout.setEmptyText(R.string.no_available_doctor);
        // The list shows emptyLayout in its place while the adapter has no items.
        listView.setEmptyView(emptyLayout);

        confirmButton = findViewById(R.id.select_dept_submit);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_book_mz_select_doctor;
    }

    /**
     * Rows are inflated and bound here in getView, with child views kept in a ViewHolder tag for
     * reuse.
     */
    private class DoctorAdapter extends ArrayAdapter<DoctorSummary> {

        private LayoutInflater inflater;

        private AppConfig config = AppConfig.getInstance();

        private DoctorAdapter(Context context) {
            super(context, R.layout.listitem_doctor_list);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Views are looked up only for new rows; recycled rows get their holder back from the
            // tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.listitem_doctor_list, parent, false);
                holder.avatar = convertView.findViewById(R.id.listitem_avatar);
                holder.name = convertView.findViewById(R.id.listitem_name);
                holder.title = convertView.findViewById(R.id.listitem_message_title);
                holder.hospitalName = convertView.findViewById(R.id.listitem_hospital_name);
                holder.roomName = convertView.findViewById(R.id.listitem_exports);
                holder.exports = convertView.findViewById(R.id.listitem_speciality);

                holder.price = convertView.findViewById(R.id.listitem_fee);
                // The fee view is made visible once, when the row is created, and recycled rows
                // keep that.
                holder.price.setVisibility(View.VISIBLE);

                convertView.setTag(holder);

                DisplayUtils.adjustView(convertView);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final DoctorSummary doctor = getItem(position);

            holder.name.setText(doctor.getDoctorName());
            holder.exports.setText(doctor.getDoctorExports());
            holder.hospitalName.setText(doctor.getHospitalName());
            holder.title.setText(doctor.getDoctorTitle());
            holder.roomName.setText(doctor.getRoomName());
            // The price is formatted with the yuan string resource as its unit.
            String price = StringUtils.formatPrice(getContext(), doctor.getPrice(), R.string.yuan);
            holder.price.setText(price);

            // The avatar URL uses the doctor id and avatar value with 1 as the middle argument,
            // and default_head_icon is the fallback.
            String url = config.getAvatarUrl(doctor.getDoctorId(), 1, doctor.getAvatar());
            ImageLoader.display(holder.avatar, url, R.drawable.default_head_icon);

            // A new listener is set on every bind, so a recycled row opens the doctor now at its
            // position, not the one it first showed.
            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DoctorBean bean = new DoctorBean();
                    bean.setId(doctor.getDoctorId());
                    bean.setName(doctor.getDoctorName());
                    bean.setAvatar(doctor.getAvatar());
                    bean.setHospitalName(doctor.getHospitalName());
                    bean.setRoomName(doctor.getRoomName());
                    bean.setTitle(doctor.getDoctorTitle());
                    bean.setExports(doctor.getDoctorExports());
                    // The org id comes from this activity, not from the summary, and orgName goes
                    // along as its own extra.
                    bean.setOrgId(orgId);
                    Intent intent = new Intent(getContext(), DoctorInfoActivity.class);
                    intent.putExtra("doctor_bean", bean);
                    intent.putExtra("orgName", orgName);
                    startActivity(intent);

                }
            });

            return convertView;
        }

        private class ViewHolder {
            ImageView avatar;
            TextView name;
            TextView title;
            TextView hospitalName;
            TextView roomName;

            TextView exports;
            TextView price;
        }
    }
}
