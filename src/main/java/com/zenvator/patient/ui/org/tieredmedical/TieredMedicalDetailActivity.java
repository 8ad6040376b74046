/*
 * Shows one referral, first from the copy passed in "tieredMedicalBean" and then again after the
 * server returns the current record for its refId. show() copies whichever bean is current into
 * the labelled views. Only a successful reload replaces the bean and sets RESULT_OK with it. If
 * the reload fails, the user sees a toast and the screen keeps the passed copy, so the caller
 * receives no result. The state link opens TieredMedicalStateActivity with the bean that is
 * current at the time of the tap.
 */
package com.zenvator.patient.ui.org.tieredmedical;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zenvator.base.BaseActivity;
import com.zenvator.patient.R;
import com.zenvator.utils.DateUtils;
import com.zenvator.utils.StringUtils;
import com.zenvator.widget.LabelTextView;

import http.HttpTask;
import model.TieredMedicalBean;
import referral.TieredMedicalDetailRequest;

/**
 * One referral, reloaded from the server: the organisations, the doctor, the time and the state,
 * with a link to its state history. Returns RESULT_OK with the referral as it is now
 * ("tieredMedicalBean"), so the list can show its state.
 */
public class TieredMedicalDetailActivity extends BaseActivity {
    private LabelTextView traOrgView, recOrgView, doctorView, timeView, statusView;
    private TextView stateLink;
    /**
     * Starts as the intent copy and is replaced by the server reply; show() and the state link
     * both read it.
     */
    private TieredMedicalBean bean;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_tiered_medical_detail;
    }

    @Override
    protected void initViews() {
        setTitleRes(R.string.title_tiered_medical_detail, true);
        traOrgView = findViewById(R.id.tv_tra_org);
        recOrgView = findViewById(R.id.tv_rec_org);
        doctorView = findViewById(R.id.tv_ref_doctor);
        timeView = findViewById(R.id.tv_ref_time);
        statusView = findViewById(R.id.tv_ref_status);
        stateLink = findViewById(R.id.tv_state_link);
    }

    @Override
    protected void initData() {
        bean = (TieredMedicalBean) getIntent().getSerializableExtra("tieredMedicalBean");
        // The passed copy is drawn first, so the screen is filled while the request runs.
        show();
        TieredMedicalDetailRequest request = new TieredMedicalDetailRequest(this);
        // Only the refId of the passed copy is sent; the rest of the reply overrides the copy.
        request.setParams(bean.getRefId());
        request.setResultCallback(new HttpTask.ResultCallback<TieredMedicalBean>() {
            @Override
            public void onSuccess(String sysTime, String msg, TieredMedicalBean data) {
                bean = data;
                show();
                // The result is set only here, so the list receives the fresh referral only after
                // a successful reload.
                setResult(RESULT_OK, new Intent().putExtra("tieredMedicalBean", bean));
            }

            @Override
            public void onFailure(String sysTime, String msg, int errorCode) {
                showToast(msg);
            }
        });
        request.execute(true);
    }

    @Override
    protected void initListeners() {
        stateLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If this is tapped before the reload finishes, the state screen gets the passed
                // copy as "model".
                startActivity(new Intent(v.getContext(), TieredMedicalStateActivity.class).putExtra("model", bean));
            }
        });
    }

    private void show() {
        traOrgView.setText(bean.getTraOrgShortName());
        recOrgView.setText(bean.getRecOrgShortName());
        doctorView.setText(bean.getRefDoctorName());
        // The creation time is formatted with DateUtils.formatDateTime.
        timeView.setText(DateUtils.formatDateTime(bean.getCreateTime()));
        // The status string is parsed as an index into row_referral_status, with 0 when it cannot
        // be parsed: "2" reads item 2, and a non-numeric status reads item 0.
        statusView.setText(StringUtils.getArrayItem(this, R.array.row_referral_status, StringUtils.parseInt(bean.getStatus(), 0)));
    }
}
