/*
 * Lets the user register a card for a given patient: the caller passes the patient and optionally
 * an organisation, the user picks an organisation and types a card number through two child
 * screens, and saving sends an AddCardRequest. Child results come back through onActivityResult,
 * with request code 0 for the organisation and 1 for the number, and update orgId and the number
 * field that the save handler reads. On a successful save the screen returns RESULT_OK and closes;
 * on failure it shows the server message and stays open.
 */
package com.zenvator.patient.ui.medicalcard;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zenvator.base.BaseActivity;
import com.zenvator.custom.CustomSimpleEditTextActivity;
import com.zenvator.patient.R;

import http.HttpTask;

import model.OrgBean;
import model.PatientInfo;

import request.AddCardRequest;

/**
 * 添加门诊卡
 */
public class AddMedicalCardActivity extends BaseActivity {
    private PatientInfo person;
    private String orgId;
    private TextView nameText, orgNameText;
    private TextView cardNumberText;
    private TextView submitButton;
    private View orgRow, orgArrow, cardNumberRow;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_medical_card;
    }

    @Override
    protected void initView() {
        setTitleBar(R.string.add_jingyiha, true);
        submitButton = findViewById(R.id.tv_title_bar_extra2);
        submitButton.setVisibility(View.VISIBLE);
        submitButton.setText(R.string.save);

        nameText = findViewById(R.id.tv_patient_name);

        orgRow = findViewById(R.id.fl_org_row);
        orgNameText = findViewById(R.id.tv_org_name);
        orgArrow = findViewById(R.id.tv_select_org);

        cardNumberRow = findViewById(R.id.fl_medical_card_row);
        cardNumberText = findViewById(R.id.tv_medical_card_number);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // Expects a "person" extra; initData writes into views found in initView, so initView has
        // to run first.
        person = (PatientInfo) intent.getSerializableExtra("person");
        nameText.setText(person.getPatientName());
        orgNameText.setText(intent.getStringExtra("orgName"));
        orgId = intent.getStringExtra("orgId");
        // A preset orgId locks the organisation: the arrow is hidden and the row disabled, so only
        // an empty or missing orgId lets the user pick one.
        orgArrow.setVisibility(TextUtils.isEmpty(orgId) ? View.VISIBLE : View.GONE);
        orgRow.setEnabled(TextUtils.isEmpty(orgId));
    }

    @Override
    protected void initListener() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in order, so with both fields empty only the organisation toast
                // shows.
                if (TextUtils.isEmpty(orgId)) {
                    showToast(R.string.choose_org);
                    return;
                }
                String cardNumber = cardNumberText.getText().toString();
                if (TextUtils.isEmpty(cardNumber)) {
                    showToast(R.string.input_card_number);
                    return;
                }
                AddCardRequest request = new AddCardRequest(view.getContext());
                // Passes "1" as the third argument, where the security-card screen passes "0", and
                // ties the card to the patient's related id.
                request.setParams(orgId, cardNumber, "1", person.getRelPatientId());
                request.setCallback(new HttpTask.ResultCallback<Void>() {
                    @Override
                    public void onFailure(String sysTime, String msg, int code) {
                        showMessage(msg);
                    }

                    @Override
                    public void onSuccess(String sysTime, String msg, Void obj) {
                        // The card list screen reloads on RESULT_OK, so the new card appears
                        // there.
                        setResult(RESULT_OK);
                        finish();
                    }
                });
                request.start(true);
            }
        });
        orgRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), MedicalSearchOrgActivity.class);
                startActivityForResult(intent, 0);
            }
        });
        cardNumberRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Edits the number on a separate screen seeded with the current text and hint,
                // with input capped at 20 characters; the result returns under request code 1.
                Intent intent = new Intent(view.getContext(), CustomSimpleEditTextActivity.class);
                intent.putExtra("title", getString(R.string.jingyiha_number));
                intent.putExtra("hint", cardNumberText.getHint().toString());
                intent.putExtra("content", cardNumberText.getText().toString());
                intent.putExtra("maxLength", 20);
                startActivityForResult(intent, 1);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or data-less results are ignored, keeping the previous organisation and
        // number.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case 0:
                    // Only the organisation's id is kept for saving; its short name is just
                    // displayed.
                    OrgBean org = (OrgBean) data.getSerializableExtra("org");
                    orgId = org.getId();
                    orgNameText.setText(org.getShortName());
                    break;
                case 1:
                    cardNumberText.setText(data.getStringExtra("content"));
                    break;
                default:
                    break;
            }
        }
    }
}
