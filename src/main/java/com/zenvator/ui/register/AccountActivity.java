/*
 * Lets the user edit a dialling code and a user code, starting from the "country" and "usercode"
 * extras, and returns both to the caller. initData fills the fields and keeps the Country object.
 * The save button edits that same object and hands it back with RESULT_OK, so initData must have
 * run before a save.
 */
package com.zenvator.ui.register;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvator.base.BaseActivity;
import com.zenvator.patient.R;

import bean.Country;

/**
 * Edits an account: the dialling code of its region and the user code (phone number). Extras in
 * and out: "country" (Country) and "usercode"; the title bar's right button returns them
 * (RESULT_OK).
 */
public class AccountActivity extends BaseActivity {
    private EditText codeEdit, userCodeEdit;
    /**
     * Never null after initData: a missing extra is replaced by a new Country.
     */
    private Country country;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_account;
    }

    @Override
    protected void initViews() {
        setTitle(R.string.label_recharge_account, true);
        codeEdit = findViewById(R.id.et_country_code);
        userCodeEdit = findViewById(R.id.et_user_code);
        TextView saveView = findViewById(R.id.btn_right);
        saveView.setText(R.string.save);
        saveView.setVisibility(View.VISIBLE);
        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = codeEdit.getText().toString().trim();
                String userCode = userCodeEdit.getText().toString().trim();
                // Both fields are required. An empty one shows a hint and leaves the screen open
                // with nothing returned.
                if (TextUtils.isEmpty(code) || TextUtils.isEmpty(userCode)) {
                    showToast(R.string.input_recipient_phone_hint);
                    return;
                }
                // A typed code that differs from the country's code becomes both its name and its
                // code. An unchanged code keeps the original name.
                if (!code.equals(country.getCode())) {
                    country.setName(code);
                    country.setCode(code);
                }
                Intent intent = new Intent();
                intent.putExtra("country", country);
                intent.putExtra("usercode", userCode);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        // The object from the extra is the one edited and returned on save.
        country = (Country) getIntent().getSerializableExtra("country");
        if (country == null) {
            country = new Country();
        }
        codeEdit.setText(country.getCode());
        userCodeEdit.setText(getIntent().getStringExtra("usercode"));
    }
}
