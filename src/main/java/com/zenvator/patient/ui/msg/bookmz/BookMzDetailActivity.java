/*
 * Shows one outpatient booking in two steps. initData fills the doctor name, address and remark
 * straight from the MzBean passed as the model extra. loadDetail then requests the full record by
 * its mzId. On success the name, telephone, visit time, remark and card are filled in; on failure
 * the early values stay and the error is shown.
 */
package com.zenvator.patient.ui.msg.bookmz;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.TextView;

import com.zenvator.base.BaseActivity;
import com.zenvator.patient.R;
import com.zenvator.patient.bean.db.MzBean;
import com.zenvator.utils.DateUtils;

import java.io.Serializable;

import http.HttpTask.ResultCallback;
import patientapi.MzDetailRequest;

/**
 * 预约门诊详情界面
 */
public class BookMzDetailActivity extends BaseActivity {

    private TextView nameView;
    private TextView telView;
    private TextView doctorNameView;
    private TextView faceTimeView;

    private TextView addressView;
    private TextView pcardView;
    private TextView remarkView;

    private void loadDetail(String mzId) {
        MzDetailRequest httpTask = new MzDetailRequest(this);
        httpTask.setParams(mzId);
        httpTask.setCallback(new ResultCallback<Serializable>() {

            @Override
            public void onSuccess(String sysTime, String resultMsg, Serializable serializable) {
                MzBean bookMzBean = (MzBean) serializable;

                // A booking with a friend name shows that name; with no friend name the patient's
                // own name shows. The telephone is the same in both cases.
                if (TextUtils.isEmpty(bookMzBean.getFriendName())) {
                    nameView.setText(bookMzBean.getPatientName());
                    telView.setText(bookMzBean.getTel());
                } else {
                    nameView.setText(bookMzBean.getFriendName());
                    telView.setText(bookMzBean.getTel());
                }
                // The isHour flag counts as set only when it equals the string "1". Any other
                // value, null included, passes false.
                String faceTime = DateUtils.formatFaceTime(BookMzDetailActivity.this,
                        bookMzBean.getFaceTime(), "1".equals(bookMzBean.getIsHour()));
                faceTimeView.setText(faceTime);

                // This replaces the remark set from the extra. An empty remark or card shows the
                // none string.
                if (!TextUtils.isEmpty(bookMzBean.getRemark())) {
                    remarkView.setText(bookMzBean.getRemark());
                } else {
                    remarkView.setText(R.string.none);
                }
                if (!TextUtils.isEmpty(bookMzBean.getPcard())) {
                    pcardView.setText(bookMzBean.getPcard());
                } else {
                    pcardView.setText(R.string.none);
                }
            }

            @Override
            public void onFailure(String sysTime, String errorMsg, int errorCode) {
                showError(errorMsg);
            }
        });
        httpTask.setShowLoading(true);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // The model extra must hold an MzBean; without it the next line throws
        // NullPointerException.
        MzBean bookMzBean = (MzBean) intent.getSerializableExtra("model");

        doctorNameView.setText(bookMzBean.getDoctorName());
        addressView.setText(bookMzBean.getAddress());
        // The remark is shown at once and replaced when the detail arrives.
        remarkView.setText(bookMzBean.getRemark());

        loadDetail(bookMzBean.getMzId());
    }

    @Override
    protected void bindListeners() {
    }

    @Override
    protected void initViews() {
        initTitleBar(R.string.book_mz_detail, true);
        
        nameView = findViewById(R.id.book_mz_name);
        telView = findViewById(R.id.book_mz_tel);
        doctorNameView = findViewById(R.id.book_mz_doctor_name);
        faceTimeView = findViewById(R.id.book_mz_face_time);
        addressView = findViewById(R.id.book_mz_address);
        pcardView = findViewById(R.id.book_mz_pcard);
        remarkView = findViewById(R.id.book_mz_remark);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_book_mz_detail;
    }

}
