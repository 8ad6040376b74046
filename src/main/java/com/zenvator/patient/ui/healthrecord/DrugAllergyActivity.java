/*
 * Edits the patient's drug allergy text. It starts from the caller's "content" extra; tapping an
 * entry in a grid of preset allergy names appends that name to the text. Save sends the whole
 * text, and on success returns it as the "content" result and closes. On failure only a toast is
 * shown, and the text stays editable.
 */
package com.zenvator.patient.ui.healthrecord;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.zenvator.base.BaseActivity;
import com.zenvator.patient.R;

import http.HttpTask;

import patient.healthrecord.UpdateDrugAllergy;

import display.DisplayUtils;

/**
 * 药物过敏
 */
public class DrugAllergyActivity extends BaseActivity {

    private TextView submitView;
    private EditText contentEdit;
    private GridView gridView;

    /**
     * Fills itself from the drug_allergy_array resource in its constructor, so it needs no data
     * from the activity.
     */
    private static class AllergyAdapter extends ArrayAdapter<String> {
        private LayoutInflater inflater;

        private AllergyAdapter(Context context) {
            super(context, R.layout.item_text_view);
            inflater = LayoutInflater.from(context);
            addAll(context.getResources().getStringArray(R.array.drug_allergy_array));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_text_view, parent, false);
                // The row layout's root is cast to TextView below, so item_text_view must have a
                // TextView as its root.
                DisplayUtils.adaptView(convertView);
            }
            String content = getItem(position);
            ((TextView) convertView).setText(content);
            return convertView;
        }
    }

    @Override
    protected void initData() {
        // A missing extra leaves the field empty.
        contentEdit.setText(getIntent().getStringExtra("content"));

        AllergyAdapter adapter = new AllergyAdapter(this);
        gridView.setAdapter(adapter);
    }

    @Override
    protected void setListeners() {
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is sent as typed, without trimming, and the same string is returned to
                // the caller.
                final String content = contentEdit.getText().toString();
                UpdateDrugAllergy request = new UpdateDrugAllergy(DrugAllergyActivity.this);
                request.addParams(content);
                request.setCallback(new HttpTask.ResultCallback<Void>() {
                    @Override
                    public void onFailure(String sysTime, String msg, int code) {
                        showToast(msg);
                    }

                    @Override
                    public void onSuccess(String sysTime, String msg, Void result) {
                        showToast(msg);
                        Intent intent = new Intent();
                        intent.putExtra("content", content);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
                request.execute(true);
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A separator is added only when the field already has text: for example, "A" plus
                // a tap on "B" gives "A、B", while an empty field gets just "B". Tapping a name
                // that is already present appends it again.
                if (!TextUtils.isEmpty(contentEdit.getText().toString())) {
                    contentEdit.append("、");
                }
                contentEdit.append((String) parent.getItemAtPosition(position));
            }
        });
    }

    @Override
    protected void initViews() {
        initTitleBar(R.string.oasis_drug_allergy, true);
        // The title bar's right-hand view is reused as the save button, made visible with the save
        // label.
        submitView = findViewById(R.id.head_go_right);
        submitView.setVisibility(View.VISIBLE);
        submitView.setText(R.string.save);
        contentEdit = findViewById(R.id.et_content);
        gridView = findViewById(R.id.grid_view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_drug_allergy;
    }
}
