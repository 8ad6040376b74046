/*
 * Fills a referral list once from TieredMedicalListRequest, built with the flag true. Each row
 * opens TieredMedicalDetailActivity with that row's bean. The detail is opened with startActivity,
 * so the RESULT_OK it returns is not received here, and rows keep the state they were loaded with.
 */
package com.zenvator.patient.ui.org.tieredmedical;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenvator.base.BaseActivity;
import com.zenvator.patient.R;

import java.util.List;

import adapter.ReferralAdapter;
import http.HttpTask;
import model.TieredMedicalBean;
import referral.TieredMedicalListRequest;

/**
 * The patient's past (cancelled) referrals; a row opens its detail.
 */
public class TieredMedicalHistoryListActivity extends BaseActivity {
    private ListView listView;
    private ReferralAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_tiered_medical;
    }

    @Override
    protected void initViews() {
        setTitleRes(R.string.link_history_record, true);
        listView = findViewById(R.id.doctor_list);
        // The empty layout shows while the adapter has no rows: before the reply arrives, after a
        // failure, and for an empty reply.
        listView.setEmptyView(findViewById(R.id.emptyLayout));
    }

    @Override
    protected void initData() {
        adapter = new ReferralAdapter(this);
        listView.setAdapter(adapter);
        TieredMedicalListRequest request = new TieredMedicalListRequest(this, true);
        request.setResultCallback(new HttpTask.ResultCallback<List<TieredMedicalBean>>() {
            @Override
            public void onSuccess(String sysTime, String msg, List<TieredMedicalBean> data) {
                // The rows are appended to the adapter, which is created empty just above.
                adapter.addAll(data);
            }

            @Override
            public void onFailure(String sysTime, String msg, int errorCode) {
                // On failure the list stays empty and only a toast is shown.
                showToast(msg);
            }
        });
        request.execute(true);
    }

    @Override
    protected void initListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(view.getContext(), TieredMedicalDetailActivity.class);
                // The adapter's own item at the tapped position is passed as the detail's
                // "tieredMedicalBean".
                intent.putExtra("tieredMedicalBean", adapter.getItem(position));
                startActivity(intent);
            }
        });
    }
}
