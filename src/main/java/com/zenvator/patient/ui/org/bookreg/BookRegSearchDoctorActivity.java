/*
 * Searches one organisation's doctors while the user types. Each text change either clears the
 * list or sends a DoctorListRequest for the trimmed keyword. Replies whose keyword no longer
 * matches the field are dropped, so replies that arrive out of order never overwrite newer
 * results. Tapping a doctor starts the doctor detail for a result. If that screen returns
 * RESULT_OK, this screen passes RESULT_OK on and closes, so the screens behind it can close as
 * well.
 */
package com.zenvator.patient.ui.org.bookreg;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.zenvator.base.BaseActivity;
import com.zenvator.patient.R;
import com.zenvator.widget.EmptyLayout;
import com.zenvator.widget.SimpleTextWatcher;

import java.util.List;

import adapter.PatientAdapter;
import clinic.DoctorListRequest;
import http.HttpTask;
import model.DoctorBean;

/**
 * 挂号-搜索医生: finds the organisation's doctors by a keyword as it is typed; a doctor found opens
 * the booking detail, and a booking made there closes this screen with RESULT_OK.
 */
public class BookRegSearchDoctorActivity extends BaseActivity {
    private EditText keywordView;
    private ListView listView;
    /**
     * Holds only the latest accepted reply, because it is cleared before each refill.
     */
    private PatientAdapter doctorAdapter;
    /**
     * Read from the intent in initData; orgId scopes the search, and both are passed on to the
     * doctor detail screen.
     */
    private String orgId, orgName;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_book_reg_search_doctor;
    }

    @Override
    protected void initViews() {
        setTitle(R.string.title_doctors, true);
        keywordView = findViewById(R.id.et_keyword);
        listView = findViewById(R.id.lv_doctor);
        EmptyLayout emptyLayout = findViewById(R.id.empty_layout);
        emptyLayout.setEmptyText(R.string.string_no_doctor);
        listView.setEmptyView(emptyLayout);
        doctorAdapter = new PatientAdapter(this);
        listView.setAdapter(doctorAdapter);
    }

    @Override
    protected void initData() {
        orgId = getIntent().getStringExtra("orgId");
        orgName = getIntent().getStringExtra("orgName");
    }

    @Override
    protected void initListeners() {
        keywordView.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The keyword is trimmed, so text of spaces alone clears the list instead of
                // searching.
                String keyword = s.toString().trim();
                if (TextUtils.isEmpty(keyword)) {
                    // A reply still in flight for an earlier keyword is then dropped, because its
                    // keyword no longer matches the empty field.
                    doctorAdapter.clear();
                } else {
                    // One request is sent per text change; typing "ab" sends requests for "a" and
                    // "ab", and only the reply for "ab" is shown.
                    search(keyword);
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(view.getContext(), BookRegDoctorDetailActivity.class);
                intent.putExtra("orgId", orgId);
                intent.putExtra("orgName", orgName);
                // The whole doctor object from the adapter row is passed as "docBean".
                intent.putExtra("docBean", (DoctorBean) parent.getItemAtPosition(position));
                // The request code 0 is never checked; onActivityResult looks only at the result
                // code.
                startActivityForResult(intent, 0);
            }
        });
    }

    private void search(final String keyword) {
        DoctorListRequest request = new DoctorListRequest(this);
        // Only orgId is set here and the other three parameters are empty strings; the keyword is
        // added separately.
        request.setParams(orgId, "", "", "");
        request.setKeyword(keyword);
        request.setCallback(new HttpTask.ResultCallback<List<DoctorBean>>() {
            @Override
            public void onSuccess(String sysTime, String msg, List<DoctorBean> doctors) {
                // A reply to an older keyword is dropped.
                if (keyword.equals(keywordView.getText().toString().trim())) {
                    // The list is cleared first, so the results replace the old rows instead of
                    // being appended to them.
                    doctorAdapter.clear();
                    doctorAdapter.addAll(doctors);
                }
            }

            @Override
            public void onFailure(String sysTime, String msg, int type) {
                // A failed search shows the message and keeps the rows from the last successful
                // reply.
                showMessage(msg);
            }
        });
        request.execute(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A detail screen left without a booking (any other result) keeps the search open with its
        // results.
        if (resultCode == Activity.RESULT_OK) {
            // RESULT_OK is passed on before finish so that the screen that opened this one closes
            // too.
            setResult(Activity.RESULT_OK);
            finish();
        }
    }
}
