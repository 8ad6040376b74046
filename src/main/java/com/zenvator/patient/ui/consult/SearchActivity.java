/*
 * Reads a trimmed keyword and, depending on which of four buttons was pressed, opens the
 * organisation, doctor, ICD or article search with it. The orgId and orgName extras this screen
 * received are passed on unchanged, so the target searches in the same organisation scope. When
 * the extras are absent, the forwarded values are null.
 */
package com.zenvator.patient.ui.consult;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zenvator.base.BaseActivity;
import com.zenvator.patient.R;
import com.zenvator.patient.ui.search.SearchArticleActivity;
import com.zenvator.patient.ui.search.SearchDoctorActivity;
import com.zenvator.patient.ui.search.SearchIcdActivity;
import com.zenvator.patient.ui.search.SearchOrgActivity;

/**
 * Takes a key and opens a search screen with it: organisations, or the articles of the home it
 * was opened from (extras orgId and orgName; none = all organisations).
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener {
    private EditText keyEdit;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_consult_search;
    }

    @Override
    protected void initViews() {
        setTitle(R.string.title_search, true);
        keyEdit = findViewById(R.id.edt_keyword);
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.btn_search_org).setOnClickListener(this);
        findViewById(R.id.btn_search_article).setOnClickListener(this);
        findViewById(R.id.btn_search_doctor).setOnClickListener(this);
        findViewById(R.id.btn_search_icd).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String key = keyEdit.getText().toString().trim();
        // A blank or all-space key stops here with a hint toast, so a search screen is never
        // opened with an empty key.
        if (TextUtils.isEmpty(key)) {
            showToast(R.string.hint_search_key);
            return;
        }
        // Any view id other than the org, doctor and icd buttons falls through to
        // SearchArticleActivity, and the article button relies on that.
        Intent intent = new Intent(this, v.getId() == R.id.btn_search_org ? SearchOrgActivity.class
                : v.getId() == R.id.btn_search_doctor ? SearchDoctorActivity.class
                : v.getId() == R.id.btn_search_icd ? SearchIcdActivity.class : SearchArticleActivity.class);
        intent.putExtra("key", key);
        // These are read from this screen's own launching intent on every click, so all four
        // targets get the same scope.
        intent.putExtra("orgId", getIntent().getStringExtra("orgId"));
        intent.putExtra("orgName", getIntent().getStringExtra("orgName"));
        startActivity(intent);
    }
}
