/*
 * Shows an organization's clinics in a colour-banded grid and sends a tapped clinic either to one
 * doctor's detail screen or to a doctor list. initData reads the intent extras, attaches the
 * adapter to the grid found in initView and calls loadData. loadData's callback fills the adapter
 * and stores roomId, which, together with the optional incoming doctor, decides where a tap goes.
 * A child screen that returns RESULT_OK makes this screen return RESULT_OK and close as well.
 */
package com.zenvator.patient.ui.org.bookreg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.zenvator.base.BaseActivity;
import com.zenvator.patient.R;
import com.zenvator.widget.EmptyLayout;

import java.util.ArrayList;
import java.util.Map;

import http.HttpTask;

import model.ClinicBean;
import model.DoctorBean;

import display.DisplayUtils;

import bookregapi.BookRegTypeRequest;

/**
 * 按科室-----分类查找页面
 */
public class BookRegTypeSearchActivity extends BaseActivity {
    private String orgId, orgName, orgAvatar;
    /**
     * Optional doctor from the "docBean" extra. When it is present, its id filters the request, a
     * tap can open that doctor's detail screen, and the search bar is left as the layout sets it.
     */
    private DoctorBean doctor;
    private View searchBar;
    private EmptyLayout emptyLayout;
    private GridView gridView;

    /**
     * Set by each successful load. Until the first response it is null, so taps go to the doctor
     * list.
     */
    private String roomId;
    private ClinicAdapter clinicAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_book_reg_type_search;
    }

    @Override
    protected void initView() {
        setTitleRes(R.string.text_type_search, true);
        searchBar = findViewById(R.id.ll_search_bar);
        emptyLayout = findViewById(R.id.el_layout);
        emptyLayout.setEmptyText(R.string.empty_search_text);
        gridView = findViewById(R.id.gv_clinic_list);
    }

    @Override
    protected void initListener() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ClinicBean clinic = (ClinicBean) parent.getItemAtPosition(position);
                // Reuses the incoming intent rather than a new one, so any other extras this
                // screen received travel on to the next screen.
                Intent intent = getIntent();
                intent.putExtra("orgId", orgId);
                intent.putExtra("orgName", orgName);
                // Example: opened with a docBean and a response roomId of "12", a tap opens the
                // doctor detail for the tapped clinic. Opened without a docBean, or with an empty
                // roomId, a tap opens the doctor list titled with the clinic name.
                if (doctor != null && !TextUtils.isEmpty(roomId)) {
                    intent.setClass(view.getContext(), BookRegDoctorDetailActivity.class);
                    intent.putExtra("roomId", roomId);
                    // Writes the clinic id onto the shared doctor object, so each later tap
                    // overwrites the value from the previous one.
                    doctor.setClinicId(clinic.getClinicId());
                    intent.putExtra("docBean", doctor);
                    startActivityForResult(intent, 0);
                } else {
                    intent.setClass(view.getContext(), BookRegDoctorListActivity.class);
                    intent.putExtra("title", clinic.getClinicName());
                    intent.putExtra("clinicId", clinic.getClinicId());
                    startActivityForResult(intent, 0);
                }

            }
        });

        searchBar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), BookRegSearchDoctorActivity.class);
                intent.putExtra("orgId", orgId);
                intent.putExtra("orgName", orgName);
                intent.putExtra("orgAvatar", orgAvatar);
                startActivityForResult(intent, 0);
            }

        });

        // Lets the user retry the whole load from the broken-network state of the empty layout.
        emptyLayout.setOnNetBrokenClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadData();
            }
        });
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // Null when the caller sent no "docBean" extra, which selects the plain clinic-list mode.
        doctor = (DoctorBean) intent.getSerializableExtra("docBean");
        orgId = intent.getStringExtra("orgId");
        orgName = intent.getStringExtra("orgName");
        orgAvatar = intent.getStringExtra("orgAvatar");
        clinicAdapter = new ClinicAdapter(this);
        gridView.setAdapter(clinicAdapter);

        loadData();
    }

    //加载数据
    private void loadData() {
        BookRegTypeRequest request = new BookRegTypeRequest(this);
        // Sends an empty doctor id when no doctor was passed in.
        request.setParams(orgId, "0", doctor == null ? "" : doctor.getId());
        request.setCallback(new HttpTask.ResultCallback<Map<String, Object>>() {
            @Override
            public void onSuccess(String sysTime, String msg, Map<String, Object> dataMap) {
                roomId = dataMap.get("roomId").toString();
                // Clears the grid before adding, so a retry replaces the clinics instead of
                // appending duplicates.
                clinicAdapter.clear();
                clinicAdapter.addAll((ArrayList<ClinicBean>) dataMap.get("list"));
                emptyLayout.setVisibility(clinicAdapter.isEmpty() ? View.VISIBLE : View.GONE);

                // Without a preselected doctor, the search bar is shown only when there are
                // clinics. With a doctor, its visibility is not changed here.
                if (doctor == null) {
                    searchBar.setVisibility(clinicAdapter.isEmpty() ? View.GONE : View.VISIBLE);
                }
            }

            @Override
            public void onError(String sysTime, String msg, int errorCode) {
                // On failure only a toast appears, and the grid and roomId keep their earlier
                // values.
                showToast(msg);
            }
        });
        request.start(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes a success from the doctor screens further back, so the whole booking chain can
        // close.
        if (Activity.RESULT_OK == resultCode) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    private static class ClinicAdapter extends ArrayAdapter<ClinicBean> {
        private LayoutInflater inflater;

        private ClinicAdapter(Context context) {
            super(context, R.layout.item_type_search);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ClinicViewHolder viewHolder;
            // View-holder pattern: a new row is inflated and scaled once, and recycled rows reuse
            // the stored TextView.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_type_search, parent, false);
                viewHolder = new ClinicViewHolder();
                viewHolder.nameView = convertView.findViewById(R.id.tv_name);
                convertView.setTag(viewHolder);
                DisplayUtils.adaptView(convertView);
            } else {
                viewHolder = (ClinicViewHolder) convertView.getTag();
            }

            ClinicBean clinic = getItem(position);
            viewHolder.nameView.setText(clinic.getClinicName());

            // Cycles the backgrounds through blue, orange and green. For example, position 4 gives
            // 4 % 3 = 1, which is orange. Positions are never negative, so the three cases cover
            // every row.
            switch (position % 3) {
                case 0:
                    viewHolder.nameView.setBackgroundResource(R.drawable.backgroud_blue);
                    break;
                case 1:
                    viewHolder.nameView.setBackgroundResource(R.drawable.backgroud_orange);
                    break;
                case 2:
                    viewHolder.nameView.setBackgroundResource(R.drawable.backgroud_green);
                    break;
            }

            return convertView;
        }

        private class ClinicViewHolder {
            TextView nameView;
        }
    }
}
