/*
 * Shows a list whose first row is a locally built entry with id "0" for the patient's own home,
 * followed by the organisations that OrgListService returns. Tapping any row saves its id, short
 * name and logo through getConfig().saveConsultState and sends a ConsultHomeRequest with the id.
 * The screen then finishes with RESULT_OK without waiting for the report's answer.
 */
package com.zenvator.patient.ui.home;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenvator.base.BaseActivity;
import com.zenvator.patient.R;

import java.util.List;

import adapter.OrgAdapter;
import http.HttpTask;
import model.OrgBean;
import patient.service.ConsultHomeRequest;
import service.OrgListService;

/**
 * Picks the consult tab's home: the patient's own, or one of the organisations the patient
 * follows. The choice is kept as a setting and reported to the server; RESULT_OK means it changed.
 */
public class SelectHomeActivity extends BaseActivity {
    private ListView listView;
    private OrgAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_home;
    }

    @Override
    protected void initViews() {
        setTitle(R.string.title_select_home, true);
        listView = findViewById(R.id.select_home_list);
    }

    @Override
    protected void initData() {
        adapter = new OrgAdapter(this);
        // The own-home row is built here with id "0", the consult tip text as its name and an
        // empty logo. It is added before the network list, so it is always at position 0.
        OrgBean own = new OrgBean();
        own.setId("0");
        own.setShortName(getString(R.string.str_consult_tip));
        own.setOrgLogo("");
        adapter.add(own);
        listView.setAdapter(adapter);
        OrgListService request = new OrgListService(this);
        request.setCallback(new HttpTask.ResultCallback<List<OrgBean>>() {
            @Override
            public void onSuccess(String sysTime, String msg, List<OrgBean> orgs) {
                // Fetched organisations are appended after the own-home row. On failure only that
                // row stays and the message is shown.
                adapter.addAll(orgs);
            }

            @Override
            public void onFailure(String sysTime, String msg, int code) {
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
                OrgBean home = adapter.getItem(position);
                getConfig().saveConsultState(home.getId(), home.getShortName(), home.getOrgLogo());
                ConsultHomeRequest report = new ConsultHomeRequest(SelectHomeActivity.this);
                report.setParams(home.getId());
                // The report's outcome is never observed. The saved setting and RESULT_OK are set
                // whether or not it succeeds.
                report.execute(false);
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
