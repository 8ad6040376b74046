/*
 * Shows the state history of one tiered medical record. The record arrives as the "model" extra,
 * and its refId is used for a single TieredMedicalStateRequest whose results fill the list. There
 * is no refresh or retry: a failed request only shows a toast.
 */
package com.zenvator.patient.ui.org.tieredmedical;

import android.content.Intent;
import android.widget.ListView;

import bean.TieredMedicalStateBean;

import http.HttpTask;

import referral.TieredMedicalStateRequest;

import com.zenvator.base.BaseActivity;
import com.zenvator.patient.R;

import java.util.List;

import model.TieredMedicalBean;

import adapters.TieredMedicalStateAdapter;

public class TieredMedicalStateActivity extends BaseActivity {
    private ListView listView;

    private TieredMedicalStateAdapter adapter;


    @Override
    protected void initData() {
        adapter = new TieredMedicalStateAdapter(this);
        listView.setAdapter(adapter);

        Intent intent = getIntent();
        // The caller must supply a TieredMedicalBean under "model"; without it, getRefId is called
        // on null.
        TieredMedicalBean model = (TieredMedicalBean)intent.getSerializableExtra("model");
        TieredMedicalStateRequest request = new TieredMedicalStateRequest(this);
        request.setParams(model.getRefId());
        request.setResultCallback(new HttpTask.ResultCallback<List<TieredMedicalStateBean>>() {
            @Override
            public void onError(String sysTime, String errorMsg, int errorCode) {
                showToast(errorMsg);
            }

            @Override
            public void onSuccess(String sysTime, String msg, List<TieredMedicalStateBean> result) {
                // Replaces the whole list with the returned states. The adapter is created in
                // initData before the request, so this callback always has an adapter to fill.
                adapter.clear();
                adapter.addAll(result);
            }
        });
        request.execute(true);
    }

    @Override
    protected void initViews() {
        setTitleRes(R.string.tiered_state_title, true);
        listView = findViewById(R.id.doctor_list);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_tiered_medical_state;
    }
}
