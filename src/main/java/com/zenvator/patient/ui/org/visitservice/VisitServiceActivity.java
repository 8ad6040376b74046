/*
 * Shows an organization's visit service: an intro text and its team doctors, both from one
 * VisitServiceRequest whose result map holds "intro" and "list". A single inflated header (intro
 * plus doctor-list container) is moved after each load. It sits above the rows when there are
 * doctors and inside the empty layout when there are none. The add link opens
 * VisitAddDoctorActivity, and an OK result reloads without the modal. Tapping a doctor opens
 * DoctorInfoActivity unless the doctor's visit status is "0".
 */
package com.zenvator.patient.ui.org.visitservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvator.autolayout.widget.AutoLinearLayout;
import com.zenvator.base.BaseActivity;
import com.zenvator.patient.R;
import com.zenvator.patient.ui.consult.DoctorInfoActivity;
import com.zenvator.utils.ImageLoader;
import com.zenvator.widget.EmptyLayout;

import http.HttpTask;

import visit.VisitServiceRequest;

import model.DoctorBean;

import display.DisplayUtils;

import config.AppConfig;

import java.util.List;
import java.util.Map;

public class VisitServiceActivity extends BaseActivity {

    /**
     * A fixed wrapper registered once as the list header. Only its child, headerView, is added or
     * removed on each load.
     */
    private AutoLinearLayout headerLayout;

    /**
     * Inflated once and reused for every load. It is owned by either headerLayout or emptyLayout,
     * never both.
     */
    private View headerView;

    private View introLayout;

    private TextView introText;

    private TextView addDoctorButton;

    private LinearLayout doctorListContainer;

    private ListView listView;

    private EmptyLayout emptyLayout;

    private DoctorAdapter adapter;

    private String orgId;

    private String orgName;

    private DoctorBean selectedDoctor;

    @Override
    protected void initData() {
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        setTitleText(TextUtils.isEmpty(title) ? getString(R.string.visit_service_title) : title, true);

        orgId = intent.getStringExtra("orgId");
        orgName = intent.getStringExtra("orgName");

        adapter = new DoctorAdapter(this);
        listView.setAdapter(adapter);

        loadData(true);
    }

    private void loadData(boolean showModal) {
        VisitServiceRequest request = new VisitServiceRequest(this);
        request.setParams(orgId);
        request.setResultCallback(new HttpTask.ResultCallback<Map<String, Object>>() {
            @Override
            public void onError(String sysTime, String errorMsg, int errorCode) {
                showToast(errorMsg);
            }

            @Override
            public void onSuccess(String sysTime, String msg, Map<String, Object> result) {
                adapter.clear();

                // The result must contain a non-null "intro", since toString is called on it.
                // "list" may be null or empty, in which case the adapter stays empty.
                String intro = result.get("intro").toString();
                List<DoctorBean> list = (List<DoctorBean>)result.get("list");
                if (list != null && list.size() > 0) {
                    adapter.addAll(list);
                }
                introText.setText(intro);
                introLayout.setVisibility(TextUtils.isEmpty(intro) ? View.GONE : View.VISIBLE);

                // With no doctors the header is shown inside the empty view, otherwise above the list
                headerLayout.removeView(headerView);
                emptyLayout.removeHeader(headerView);
                // With 0 doctors, the container is hidden and the header appears in the empty
                // view. With 3 doctors, the container is shown and the header sits above the 3
                // rows.
                if (adapter.isEmpty()) {
                    doctorListContainer.setVisibility(View.GONE);
                    emptyLayout.addHeader(headerView);
                } else {
                    doctorListContainer.setVisibility(View.VISIBLE);
                    headerLayout.addView(headerView);
                }
            }
        });
        request.execute(showModal);
    }

    @Override
    protected void initListeners() {
        addDoctorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), VisitAddDoctorActivity.class);
                intent.putExtra("orgId", orgId);
                intent.putExtra("orgName", orgName);
                startActivityForResult(intent, 0);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The wrapper header at position 0 is not selectable, so getItemAtPosition always
                // yields a DoctorBean here.
                selectedDoctor = (DoctorBean)parent.getItemAtPosition(position);
                String status = selectedDoctor.getVisitStatus();
                // Only status "0" blocks the tap. Any other value still opens the detail page,
                // even though the adapter shows the offline label for every status except "1". For
                // example, status null is not "0", so the page opens, and it is not "1", so the
                // row shows offline.
                if ("0".equals(status))
                    return;

                // This sets orgId on the bean held by the adapter itself, before it is passed to
                // the detail page.
                selectedDoctor.setOrgId(orgId);

                Intent intent = new Intent(view.getContext(), DoctorInfoActivity.class);
                intent.putExtra("doctor_bean", selectedDoctor);
                intent.putExtra("orgName", orgName);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // Only VisitAddDoctorActivity is started for a result here. Its RESULT_OK means a doctor
        // was added, so the list is refetched without the modal indicator.
        loadData(false);
    }

    @Override
    protected void initViews() {
        addDoctorButton = findViewById(R.id.link_text);
        addDoctorButton.setText(R.string.title_add_team_doctor);
        addDoctorButton.setVisibility(View.VISIBLE);

        listView = findViewById(R.id.doctor_list);
        emptyLayout = findViewById(R.id.emptyLayout);
        emptyLayout.setEmptyText(R.string.tip_intro_team);
        listView.setEmptyView(emptyLayout);

        headerLayout = new AutoLinearLayout(this);
        // Children added as ListView headers need AbsListView.LayoutParams.
        headerLayout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        listView.addHeaderView(headerLayout, null, false);

        LayoutInflater inflater = LayoutInflater.from(this);
        // Passing listView as the parent gives correct layout params, and attachToRoot false
        // leaves the view unparented so it can be placed later.
        headerView = inflater.inflate(R.layout.header_team_service, listView, false);
        introLayout = headerView.findViewById(R.id.layout_service_intro);
        introText = headerView.findViewById(R.id.txtIntro);

        doctorListContainer = headerView.findViewById(R.id.doctorListContainer);

        // Until the first load decides, the header starts in the empty layout.
        emptyLayout.addHeader(headerView);
    }

    @Override
    protected int getLayoutId() {
        // This reuses the room list layout, which provides the doctor_list and emptyLayout ids
        // looked up in initViews.
        return R.layout.activity_visit_room_list;
    }

    /**
     * Renders each DoctorBean as an item_doctor row, using a ViewHolder cached in the row's tag.
     */
    private static class DoctorAdapter extends ArrayAdapter<DoctorBean> {
        private LayoutInflater inflater;
        private AppConfig appConfig;
        private class ViewHolder {
            View layoutDoctor;
            ImageView avatarImage;
            TextView nameText;
            TextView offlineText;
            TextView hospitalText;
            TextView roomText;
            TextView titleText;

            TextView featureText;
        }
        private DoctorAdapter(Context context) {
            super(context, R.layout.item_doctor);
            inflater = LayoutInflater.from(getContext());
            appConfig = AppConfig.getInstance();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;

            // Inflation, view lookups and DisplayUtils scaling happen only for new rows. Recycled
            // rows reuse the holder from their tag, so they are not scaled twice.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_doctor, parent, false);
                holder.layoutDoctor = convertView.findViewById(R.id.layoutDoctors);
                holder.avatarImage = convertView.findViewById(R.id.user_image);
                holder.nameText = convertView.findViewById(R.id.name);
                holder.titleText = convertView.findViewById(R.id.tv_title);
                holder.hospitalText = convertView.findViewById(R.id.hospName);
                holder.roomText = convertView.findViewById(R.id.depName);
                holder.offlineText = convertView.findViewById(R.id.txtOffline);
                holder.featureText = convertView.findViewById(R.id.tv_feature);
                convertView.setTag(holder);
                DisplayUtils.scaleView(convertView);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            DoctorBean doctor = getItem(position);
            String status = doctor.getVisitStatus();
            // A doctor counts as online only when status is exactly "1". Otherwise the row is
            // disabled and the offline label is shown.
            boolean online = "1".equals(status);
            holder.layoutDoctor.setEnabled(online);

            holder.offlineText.setVisibility(online ? View.GONE : View.VISIBLE);
            holder.nameText.setText(doctor.getName());
            holder.hospitalText.setText(doctor.getHospitalName());
            holder.titleText.setText(doctor.getTitle());
            String roomName = doctor.getRoomName();
            holder.roomText.setText(roomName);
            // The room line collapses when the doctor has no room name.
            holder.roomText.setVisibility(TextUtils.isEmpty(roomName) ? View.GONE : View.VISIBLE);

            holder.featureText.setText(doctor.getExports());

            // The avatar URL is built by AppConfig from the doctor id and avatar value.
            // doctor_default is used as the placeholder image.
            String url = appConfig.getAvatarUrl(doctor.getId(), 1, doctor.getAvatar());
            ImageLoader.loadImage(holder.avatarImage, url, R.drawable.doctor_default);
            return convertView;
        }

    }
}
