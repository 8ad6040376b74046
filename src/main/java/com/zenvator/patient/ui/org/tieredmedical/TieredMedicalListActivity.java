/*
 * Shows a pull-to-refresh list of tiered medical records loaded by TieredMedicalListRequest. The
 * list is reloaded in three cases: on first load, when the broadcast action from
 * AppConfig.getBroadcastAction(26) arrives, and when the user pulls down. Tapping a row opens
 * TieredMedicalDetailActivity for a result. onActivityResult then patches or removes that one row
 * locally instead of refetching. initData and initListeners use the views found in initViews, so
 * initViews must run before them.
 */
package com.zenvator.patient.ui.org.tieredmedical;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import adapter.ReferralAdapter;

import http.HttpTask;

import referral.TieredMedicalListRequest;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.zenvator.base.BaseActivity;
import com.zenvator.patient.R;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import model.TieredMedicalBean;

import java.util.List;

import config.AppConfig;

public class TieredMedicalListActivity extends BaseActivity {
    private TextView historyLink;

    private SmartRefreshLayout refreshLayout;

    private ListView listView;

    private ReferralAdapter adapter;

    /**
     * Reloads with the modal indicator whenever the broadcast arrives. It is registered in
     * initData and unregistered in onDestroy, so it only fires while the activity exists.
     */
    private BroadcastReceiver reloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadData(true);
        }
    };


    /**
     * showModal is passed straight to execute. The first load and broadcast reloads pass true, and
     * pull-to-refresh passes false. Both outcomes end the refresh animation. An error calls
     * finishRefresh(false) and keeps the rows already shown.
     */
    private void loadData(boolean showModal) {
        HttpTask<List<TieredMedicalBean>> task = new TieredMedicalListRequest(this);
        task.setResultCallback(new HttpTask.ResultCallback<List<TieredMedicalBean>>() {
            @Override
            public void onError(String sysTime, String errorMsg, int errorCode) {
                showToast(errorMsg);
                refreshLayout.finishRefresh(false);
            }

            @Override
            public void onSuccess(String sysTime, String msg, List<TieredMedicalBean> dataList) {
                // Clearing first makes each successful load replace the whole list rather than
                // append to it.
                adapter.clear();
                adapter.addAll(dataList);
                refreshLayout.finishRefresh();
            }
        });
        task.execute(showModal);
    }

    @Override
    protected void initData() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(AppConfig.getBroadcastAction(26));
        registerReceiver(reloadReceiver, filter);

        adapter = new ReferralAdapter(this);
        listView.setAdapter(adapter);

        loadData(true);
    }

    @Override
    protected void initListeners() {
        historyLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), TieredMedicalHistoryListActivity.class);
                startActivity(intent);
            }
        });

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadData(false);
            }
        });

        // The list has a non-selectable header at position 0, so taps reach here only for real
        // rows. getItemAtPosition resolves the header offset; for example, position 1 gives
        // adapter item 0.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(view.getContext(), TieredMedicalDetailActivity.class);
                TieredMedicalBean model = (TieredMedicalBean) parent.getItemAtPosition(position);
                // The same extra key is read back in onActivityResult, so the detail screen must
                // return the updated bean under "tieredMedicalBean".
                intent.putExtra("tieredMedicalBean", model);
                startActivityForResult(intent, 0);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Nothing changes unless the detail screen returned RESULT_OK and included data.
        if (resultCode != RESULT_OK) {
            return;
        }

        if (data == null) {
            return;
        }
        TieredMedicalBean model = (TieredMedicalBean)data.getSerializableExtra("tieredMedicalBean");
        // Finds the row by refId and stops at the first match. A returned status of "2" drops the
        // row; any other status is copied onto the existing bean. For example, a returned bean
        // with status "1" keeps the row and updates its status.
        for (int i = 0; i < adapter.getCount(); ++i) {
            TieredMedicalBean bean = adapter.getItem(i);
            if (bean.getRefId().equals(model.getRefId())) {
                if (model.getStatus().equals("2")) {
                    adapter.remove(bean);
                } else {
                    adapter.getItem(i).setStatus(model.getStatus());
                }
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(reloadReceiver);
    }

    @Override
    protected void initViews() {
        setTitleRes(R.string.title_tiered_medical, true);
        historyLink = findViewById(R.id.link_text);
        historyLink.setVisibility(View.VISIBLE);
        historyLink.setText(R.string.link_history_record);

        refreshLayout = findViewById(R.id.refresh_layout);
        listView =  findViewById(R.id.doctor_list);
        View emptyView = findViewById(R.id.emptyLayout);
        listView.setEmptyView(emptyView);
        // An empty, non-selectable header view shifts every list position by one. This is why item
        // clicks use getItemAtPosition rather than indexing the adapter directly.
        View headerView = new View(this);
        listView.addHeaderView(headerView, null,false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_tiered_medical;
    }
}
