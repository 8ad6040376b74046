/*
 * Extends the multi-line editor so that after the base initEditView sets or hides the label by
 * labelId, a non-empty tip extra replaces the label text and makes the label visible. An empty tip
 * leaves the base result unchanged.
 */
package com.zenvator.custom;

import android.text.TextUtils;
import android.view.View;

/**
 * The multi-line editor with a tip above the field (extra "tip", none when empty); returns
 * "content" like CustomEditTextActivity.
 */
public class MultipleEditActivity extends CustomEditTextActivity {

    @Override
    public void initEditView(String title, int labelId, String hint, String content, int total) {
        super.initEditView(title, labelId, hint, content, total);
        String tip = getIntent().getStringExtra("tip");
        if (!TextUtils.isEmpty(tip)) {
            labelText.setText(tip);
            labelText.setVisibility(View.VISIBLE);
        }
    }
}
