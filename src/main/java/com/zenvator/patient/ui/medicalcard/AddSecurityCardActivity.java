/*
 * Lets the user register a card for a given patient from a number alone, with no organisation
 * choice: the number is typed on a child screen whose result fills the number field, and saving
 * sends an AddCardRequest. On success the screen returns RESULT_OK and closes, and on failure it
 * shows the server message and stays open.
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

import model.PatientInfo;

import request.AddCardRequest;

/**
 * 添加医保卡
 */
public class AddSecurityCardActivity extends BaseActivity {
    private PatientInfo person;
    private TextView nameText;
    private TextView cardNumberText;
    private TextView submitButton;
    private View cardRow;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_security_card;
    }

    @Override
    protected void initView() {
        setTitleBar(R.string.add_yibaoka, true);
        submitButton = findViewById(R.id.tv_title_bar_extra2);
        submitButton.setVisibility(View.VISIBLE);
        submitButton.setText(R.string.save);

        nameText = findViewById(R.id.tv_patient_name);
        cardRow = findViewById(R.id.fl_card_row);
        cardNumberText = findViewById(R.id.tv_card_number);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // Expects a "person" extra; initData relies on initView having already found nameText.
        person = (PatientInfo) intent.getSerializableExtra("person");
        nameText.setText(person.getPatientName());
    }

    @Override
    protected void initListener() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String cardNumber = cardNumberText.getText().toString();
                // An empty number stops the save with a toast and sends nothing.
                if (TextUtils.isEmpty(cardNumber)) {
                    showToast(R.string.input_card_number);
                    return;
                }
                AddCardRequest request = new AddCardRequest(view.getContext());
                // Sends "0" for both the first and third arguments, where the other add screen
                // sends an organisation id and "1".
                request.setParams("0", cardNumber, "0", person.getRelPatientId());
                request.setCallback(new HttpTask.ResultCallback<Void>() {
                    @Override
                    public void onFailure(String sysTime, String msg, int code) {
                        showMessage(msg);
                    }

                    @Override
                    public void onSuccess(String sysTime, String msg, Void obj) {
                        // Returning RESULT_OK makes the card list screen reload.
                        setResult(RESULT_OK);
                        finish();
                    }
                });
                request.start(true);
            }
        });
        cardRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the shared text editor seeded with the current number and hint, limited to
                // 20 characters.
                Intent intent = new Intent(view.getContext(), CustomSimpleEditTextActivity.class);
                intent.putExtra("title", getString(R.string.security_card_number));
                intent.putExtra("hint", cardNumberText.getHint().toString());
                intent.putExtra("content", cardNumberText.getText().toString());
                intent.putExtra("maxLength", 20);
                startActivityForResult(intent, 0);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only one child screen is launched here, so the request code is not checked; a cancelled
        // edit leaves the number unchanged.
        if (resultCode == RESULT_OK && data != null) {
            cardNumberText.setText(data.getStringExtra("content"));
        }
    }
}
