/*
 * Shows the activity_have_no_item layout under a title taken from the launching intent's "title"
 * extra, and loads no data and sets no listeners.
 */
package com.zenvator.patient.ui.consult;

import com.zenvator.base.BaseActivity;
import com.zenvator.patient.R;

public class HaveNoItemActivity extends BaseActivity {
    @Override
    protected void initViews() {
        String title = getIntent().getStringExtra("title");
        setTitleBar(title,true);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_have_no_item;
    }
}
