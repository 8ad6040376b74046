/*
 * Displays read-only text: initViews sets the title bar from the title extra and puts the content
 * extra into the text view.
 */
package com.zenvator.custom;

import android.widget.TextView;

import com.zenvator.base.BaseActivity;
import com.zenvator.patient.R;

/** Shows a text to read (extras title and content). */
public class CustomTextViewActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_custom_text_view;
    }

    @Override
    protected void initViews() {
        setTitle(getIntent().getStringExtra("title"), true);
        ((TextView) findViewById(R.id.text_content)).setText(getIntent().getStringExtra("content"));
    }
}
