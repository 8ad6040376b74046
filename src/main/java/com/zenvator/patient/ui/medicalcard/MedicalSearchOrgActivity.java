/*
 * Searches organisations by keyword through SearchOrgTask and returns the tapped one in the "org"
 * extra with RESULT_OK. One search runs with an empty keyword on start, and another runs on every
 * edit of the keyword box. An answer is kept only if its keyword still equals the box's trimmed
 * text, so a late answer to an older keyword cannot overwrite newer results. orgs and the
 * adapter's names are replaced together, which keeps list row i matched to orgs.get(i) for the
 * click handler.
 */
package com.zenvator.patient.ui.medicalcard;

import android.content.Intent;
import android.text.Editable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.zenvator.base.BaseActivity;
import com.zenvator.patient.R;
import com.zenvator.widget.SimpleTextWatcher;

import java.util.ArrayList;
import java.util.List;

import http.HttpTask;
import model.OrgBean;
import task.SearchOrgTask;

/** Finds an organisation by name and returns it as "org" (OrgBean, RESULT_OK). */
public class MedicalSearchOrgActivity extends BaseActivity {
    private EditText keywordEdit;
    private ListView listView;
    private ArrayAdapter<String> adapter;
    /**
     * Parallel to the adapter rows: entry i is the organisation whose short name is shown in row
     * i.
     */
    private List<OrgBean> orgs = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_medical_search_org;
    }

    @Override
    protected void initView() {
        setTitle(R.string.choose_org, true);
        keywordEdit = findViewById(R.id.et_keyword);
        listView = findViewById(R.id.lv_org);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        // An empty keyword fills the list before the user types anything.
        search("");
    }

    @Override
    protected void initListener() {
        keywordEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Each edit starts a new request; earlier requests are not cancelled, and their
                // answers are filtered in onSuccess instead.
                search(s.toString().trim());
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("org", orgs.get(position));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    private void search(final String keyword) {
        SearchOrgTask task = new SearchOrgTask(this);
        task.setParams(1, keyword);
        task.setCallback(new HttpTask.ResultCallback<List<OrgBean>>() {
            @Override
            public void onSuccess(String sysTime, String msg, List<OrgBean> data) {
                // For example, typing "ab" quickly starts searches for "a" and "ab". If the "a"
                // answer arrives last, the box reads "ab", the check fails and that answer is
                // dropped.
                if (keyword.equals(keywordEdit.getText().toString().trim())) {
                    orgs = data;
                    // Names are rebuilt from the same list just stored in orgs, so positions stay
                    // aligned.
                    adapter.clear();
                    for (OrgBean org : data) {
                        adapter.add(org.getShortName());
                    }
                }
            }

            @Override
            public void onFailure(String sysTime, String msg, int code) {
                // On failure the previous results stay in place and the message is shown.
                showToast(msg);
            }
        });
        task.execute(false);
    }
}
