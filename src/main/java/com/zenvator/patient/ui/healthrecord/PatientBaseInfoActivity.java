/*
 * Shows and edits a patient's base health record: labels for current result, drug allergy, age,
 * sex and marital status, plus two lists whose rows are read by string key from the shared patient
 * object. The patient first comes from the launching intent. A server fetch then replaces it, and
 * updateViews redraws every label and both adapters. Text fields are edited in child screens
 * opened with request codes 1 to 4, and onActivityResult writes the returned content back into the
 * patient and redraws the affected view. Sex and marital status are instead picked in an action
 * sheet and saved to the server directly through saveInfo.
 */
package com.zenvator.patient.ui.healthrecord;

import dialog.ActionSheetDialog;

import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import http.HttpTask;

import com.zenvator.base.BaseActivity;
import com.zenvator.patient.R;
import com.zenvator.patient.custom.PatientEditTextActivity;
import com.zenvator.patient.custom.PatientSimpleEditTextActivity;
import com.zenvator.utils.StringUtils;
import com.zenvator.widget.LabelTextView;

import model.PatientInfo;

import patient.healthrecord.ModifyHealthInfo;
import request.PatientInfoRequest;

import display.DisplayUtils;

public class PatientBaseInfoActivity extends BaseActivity {

    private LabelTextView currentResultView, drugAllergyView, ageView, sexView, maritalView;
    private ListView baseInfoList, historyList;
    /**
     * Both adapters read their row contents from this object in getView, so any reassignment or
     * change must be followed by notifyDataSetChanged, or the lists keep showing old values.
     */
    private PatientInfo patient;
    private BaseInfoAdapter baseInfoAdapter;
    private HistoryItemAdapter historyAdapter;

    /**
     * Copies the current patient into every label and makes both adapters re-read it. An empty age
     * clears the age label, but an empty marital value leaves that label as it was.
     */
    private void updateViews() {
        drugAllergyView.setText(patient.getDrugAllergy());
        currentResultView.setText(patient.getCurrentResult());
        sexView.setText(StringUtils.getSexName(this, patient.getSex()));
        if (!TextUtils.isEmpty(patient.getIsmarry())) {
            // "0" shows not married; any other non-empty value, e.g. "1", shows married.
            maritalView.setText(patient.getIsmarry().equals("0") ? R.string.not_married : R.string.married);
        }
        ageView.setText(TextUtils.isEmpty(patient.getAge()) ? "" : getString(R.string.format_age, patient.getAge()));
        baseInfoAdapter.notifyDataSetChanged();
        historyAdapter.notifyDataSetChanged();
    }

    /**
     * Sends one key/value change to the server and mirrors it into patient and its label only on
     * success; on failure the label keeps the old value and just the message is toasted. The
     * success branch handles only "sex" and "isMarry"; any other key would be sent but not
     * reflected locally.
     */
    private void saveInfo(final String key, final String value) {
        ModifyHealthInfo modifyHealthInfo = new ModifyHealthInfo(this);
        modifyHealthInfo.addParams(key, value);
        modifyHealthInfo.setCallback(new HttpTask.ResultCallback<Void>() {

            @Override
            public void onFail(String sysTime, String msg, int code) {
                showToast(msg);
            }

            @Override
            public void onSuccess(String sysTime, String msg, Void v) {
                showToast(msg);
                if ("sex".equals(key)) {
                    patient.setSex(value);
                    sexView.setText(StringUtils.getSexName(PatientBaseInfoActivity.this, value));
                    // Only a sex change sets RESULT_OK for the caller; a marital change does not.
                    setResult(RESULT_OK);
                } else if ("isMarry".equals(key)) {
                    patient.setIsmarry(value);
                    // value is the action-sheet index as text, so "0" is the first marital_label
                    // entry.
                    maritalView.setText(value.equals("0") ? R.string.not_married : R.string.married);
                }
            }
        });
        modifyHealthInfo.execute(true);
    }

    @Override
    protected void initData() {
        // Falls back to an empty PatientInfo so the views and adapters can read from it before the
        // fetch returns.
        patient = (PatientInfo) getIntent().getSerializableExtra("userBean");
        if (patient == null) {
            patient = new PatientInfo();
        }
        // Uses baseInfoList and historyList, so initViews must already have assigned them.
        baseInfoAdapter = new BaseInfoAdapter(this);
        baseInfoList.setAdapter(baseInfoAdapter);
        historyAdapter = new HistoryItemAdapter(this);
        historyList.setAdapter(historyAdapter);
        // Draws the intent's data at once; the request below then redraws with the server copy.
        updateViews();
        PatientInfoRequest patientInfoRequest = new PatientInfoRequest(this);
        patientInfoRequest.setCallback(new HttpTask.ResultCallback<PatientInfo>() {
            @Override
            public void onFail(String sysTime, String msg, int code) {
                showToast(msg);
            }

            @Override
            public void onSuccess(String sysTime, String msg, PatientInfo patientInfo) {
                // Replaces the whole object, so changes written into the previous patient before
                // this response arrives are not carried over.
                patient = patientInfo;
                updateViews();
            }
        });
        patientInfoRequest.execute(true);
    }

    @Override
    protected void initListeners() {
        currentResultView.showArrow();
        currentResultView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), CurrentResultActivity.class);
                intent.putExtra("content", patient.getCurrentResult());
                // Request code 1 is matched by case 1 in onActivityResult; codes 2, 3 and 4 follow
                // the same pairing.
                startActivityForResult(intent, 1);
            }
        });
        drugAllergyView.showArrow();
        drugAllergyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), DrugAllergyActivity.class);
                intent.putExtra("content", patient.getDrugAllergy());
                startActivityForResult(intent, 2);
            }
        });
        sexView.showArrow();
        sexView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionSheetDialog dialog = new ActionSheetDialog(v.getContext());
                dialog.setItems(R.array.sex_label);
                dialog.setSelection(StringUtils.parseInt(patient.getSex(), -1));
                dialog.setOnItemClickListener(new ActionSheetDialog.OnItemClickListener() {
                    @Override
                    public void onItemClick(int itemId, String item) {
                        // The chosen item index itself is sent as the sex code, so the order of
                        // R.array.sex_label defines the stored values.
                        saveInfo("sex", String.valueOf(itemId));
                    }
                });
                dialog.show();
            }
        });
        maritalView.showArrow();
        maritalView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionSheetDialog dialog = new ActionSheetDialog(v.getContext(), getString(R.string.marital));
                dialog.setItems(R.array.marital_label);
                if (!TextUtils.isEmpty(patient.getIsmarry())) {
                    // Any non-empty value other than "0" preselects index 1.
                    dialog.setSelection(patient.getIsmarry().equals("0") ? 0 : 1);
                }
                dialog.setOnItemClickListener(new ActionSheetDialog.OnItemClickListener() {
                    @Override
                    public void onItemClick(int itemId, String item) {
                        // As with sex, the item index becomes the stored value: 0 for the first
                        // marital_label entry, 1 for the second.
                        saveInfo("isMarry", String.valueOf(itemId));
                    }
                });
                dialog.show();
            }
        });
        baseInfoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
                final BaseInfoItem item = (BaseInfoItem) parent.getItemAtPosition(pos);
                Intent intent = new Intent(v.getContext(), PatientSimpleEditTextActivity.class);
                intent.putExtra("title", item.label);
                intent.putExtra("modifyType", item.key);
                if (!TextUtils.isEmpty(item.hint)) {
                    // The hint adds the item's unit hint in full-width parentheses after the
                    // format_please_input text; the address row has an empty hint, so no hint
                    // extra is sent for it.
                    intent.putExtra("hint", getString(R.string.format_please_input, item.label) + "（" + item.hint + "）");
                }
                // The editor gets the current value plus length limit, required flag and input
                // type, and the row key goes out as modifyType so case 3 can store the result
                // under the same key.
                intent.putExtra("content", patient.getInfo(item.key));
                intent.putExtra("maxLength", item.maxLength);
                intent.putExtra("isMust", item.mustFill);
                intent.putExtra("inputType", item.inputType);
                startActivityForResult(intent, 3);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is read only on RESULT_OK, and every child is expected to return the edited text as
        // the content extra.
        if (resultCode == RESULT_OK) {
            String result = data.getStringExtra("content");
            switch (requestCode) {
                case 1:
                    patient.setCurrentResult(result);
                    currentResultView.setText(result);
                    break;
                case 2:
                    patient.setDrugAllergy(result);
                    drugAllergyView.setText(result);
                    break;
                case 3:
                    // The key comes back from the child, so one request code serves every
                    // base-info row.
                    patient.putInfo(data.getStringExtra("modifyType"), result);
                    baseInfoAdapter.notifyDataSetChanged();
                    break;
                case 4:
                    patient.putInfo(data.getStringExtra("modifyType"), result);
                    historyAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    @Override
    protected void initViews() {
        initTitleBar(R.string.base_info, true);
        currentResultView = findViewById(R.id.result_text_view);
        drugAllergyView = findViewById(R.id.allergy_text_view);
        ageView = findViewById(R.id.age_text_view);
        sexView = findViewById(R.id.sex_text_view);
        maritalView = findViewById(R.id.marital_text_view);
        baseInfoList = findViewById(R.id.base_info_list);
        historyList = findViewById(R.id.history_list);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_patient_baseinfo;
    }

    /**
     * One editable row: display label, unit hint, patient info key, max length, required flag and
     * input type handed to the editor.
     */
    private static class BaseInfoItem {
        String label, hint, key;

        boolean mustFill;
        int inputType, maxLength;

        private BaseInfoItem(String label, String hint, String key, int maxLength, boolean mustFill, int inputType) {
            this.label = label;
            this.hint = hint;
            this.key = key;
            this.maxLength = maxLength;
            this.mustFill = mustFill;
            this.inputType = inputType;
        }
    }

    /**
     * name is the displayed label and value is the patient info key, not the text shown.
     */
    private static class HistoryItem {
        String name, value;

        private HistoryItem(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }

    /**
     * Fixed rows whose text is always looked up from patient at draw time, so notifyDataSetChanged
     * alone refreshes them.
     */
    private class BaseInfoAdapter extends ArrayAdapter<BaseInfoItem> {
        private LayoutInflater inflater;

        private BaseInfoAdapter(Context context) {
            super(context, R.layout.item_patient_baseinfo);
            inflater = LayoutInflater.from(context);
            // Height and weight are required numeric fields of at most 3 characters; birth address
            // is optional, up to 60 characters, with no hint and input type 0.
            addItem(R.string.height_label, R.string.height_unit,
                    "height", 3, true, InputType.TYPE_CLASS_NUMBER);
            addItem(R.string.weight_label, R.string.weight_unit,
                    "weight", 3, true, InputType.TYPE_CLASS_NUMBER);
            addItem(R.string.address_label, 0,
                    "birthAddress", 60, false, 0);
        }

        private void addItem(int label, int hint, String key, int maxLength, boolean mustFill, int inputType) {
            // A hint resource of 0 means none and becomes an empty string, which the list click
            // handler then skips.
            add(new BaseInfoItem(getContext().getString(label), hint == 0 ? "" : getString(hint), key, maxLength, mustFill, inputType));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // No holder is used: the inflated row itself is cast to LabelTextView below.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_patient_baseinfo, parent, false);
            }
            BaseInfoItem item = getItem(position);
            String content = patient.getInfo(item.key);
            LabelTextView labelText = (LabelTextView) convertView;
            labelText.showArrow();
            labelText.setLabel(item.label);
            labelText.setHint(getString(R.string.format_please_input, item.label));
            labelText.setText(content);
            return convertView;
        }
    }

    /**
     * Four history rows whose keys are sent verbatim as modifyType and also used with
     * patient.getInfo, so the keys here must match those the patient data uses.
     */
    private class HistoryItemAdapter extends ArrayAdapter<HistoryItem> {
        private LayoutInflater inflater;

        private HistoryItemAdapter(Context context) {
            super(context, R.layout.item_single_cell);
            inflater = LayoutInflater.from(context);
            addItem(R.string.past_history_label, "pastHistory");
            addItem(R.string.person_history_label, "persionHistory");
            addItem(R.string.obstetrical_history_label, "obstericalHistory");
            addItem(R.string.family_history_label, "familyHistory");
        }

        private void addItem(int label, String key) {
            add(new HistoryItem(getContext().getString(label), key));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                // Views are looked up, stored and adapted by DisplayUtils only when a row is first
                // inflated; recycled rows reuse the holder from the tag.
                convertView = inflater.inflate(R.layout.item_single_cell, parent, false);
                holder.labelView = convertView.findViewById(R.id.label_text_view);
                holder.contentView = convertView.findViewById(R.id.single_content_view);
                convertView.setTag(holder);
                DisplayUtils.adaptView(convertView);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final HistoryItem item = getItem(position);
            final String info = patient.getInfo(item.value);
            holder.labelView.showArrow();
            holder.labelView.setLabel(item.name);
            holder.labelView.setHint(getString(R.string.format_please_input, item.name));
            // The listener is rebound on every bind because recycled rows may show another item;
            // info is captured at bind time, so the editor opens with the value shown when the row
            // was last drawn, and request code 4 routes the result to case 4.
            holder.labelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), PatientEditTextActivity.class);
                    intent.putExtra("modifyType", item.value);
                    intent.putExtra("title", item.name);
                    intent.putExtra("content", info);
                    startActivityForResult(intent, 4);
                }
            });
            holder.contentView.setText(info);
            // Show the hint row when empty, otherwise the content text
            boolean emptyFlag = TextUtils.isEmpty(info);
            holder.labelView.setTextVisibility(emptyFlag ? View.VISIBLE : View.GONE);
            holder.contentView.setVisibility(emptyFlag ? View.GONE : View.VISIBLE);
            return convertView;
        }

        private class ViewHolder {
            LabelTextView labelView;
            TextView contentView;
        }
    }
}
