/*
 * Shows a set of record-type choices and returns the chosen type to the caller. Each child of the
 * type container gets this activity as its click listener, and that child's index is returned as
 * the recorderType extra with RESULT_OK. The close button finishes without setting a result.
 */
package com.zenvator.patient.ui.healthrecord;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenvator.base.BaseActivity;
import com.zenvator.patient.R;

public class UploadAllRecordActivity extends BaseActivity implements View.OnClickListener {

    private ImageView closeButton;
    private ViewGroup typeContainer;

    @Override
    protected void initListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The record type is the clicked child's position in the container
        Intent intent = new Intent();
        intent.putExtra("recorderType", typeContainer.indexOfChild(v));
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void initViews() {
        closeButton = findViewById(R.id.upload_all_record_close);
        typeContainer = findViewById(R.id.type_container);
        // Only a child's index identifies a choice, so reordering the layout's children changes
        // the type codes the caller receives.
        for (int i = 0; i < typeContainer.getChildCount(); i++) {
            typeContainer.getChildAt(i).setOnClickListener(this);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_upload_all_record;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getStatusBarColor() {
        return android.R.color.transparent;
    }
}
