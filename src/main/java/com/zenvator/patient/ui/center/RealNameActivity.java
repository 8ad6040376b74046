/*
 * Collects a real name, a certificate type and a certificate number, then submits them. Name and
 * number are edited in CustomSimpleEditTextActivity, started with request codes 0 and 1 and read
 * back in onActivityResult. The type comes from an ActionSheetDialog and is kept as its list index
 * in certType. The confirm button runs checkInput and then sends PerfectUserInfo; a successful
 * reply returns RESULT_OK and closes the screen.
 */
package com.zenvator.patient.ui.center;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenvator.base.BaseActivity;
import com.zenvator.custom.CustomSimpleEditTextActivity;
import com.zenvator.patient.R;

import dialog.ActionSheetDialog;
import http.HttpTask;
import patient.profile.PerfectUserInfo;

public class RealNameActivity extends BaseActivity implements View.OnClickListener {

    private View nameRow;
    private View typeRow;
    private View numberRow;

    private TextView nameText;
    private TextView typeText;
    private TextView numberText;

    private Button submitButton;

    /**
     * Index into R.array.cert_type_names, where -1 means no type has been chosen yet.
     */
    private int certType = -1;

    /**
     * Checks the fields in screen order and reports only the first missing one, so an empty name
     * is reported even when the type is also missing.
     */
    private boolean checkInput() {
        if (TextUtils.isEmpty(nameText.getText().toString())) {
            showToast(R.string.necessary_real_name);
            return false;
        }

        if (certType == -1) {
            showToast(R.string.necessary_cert_type);
            return false;
        }

        if (TextUtils.isEmpty(numberText.getText().toString())) {
            showToast(R.string.necessary_cert_number);
            return false;
        }

        return true;
    }

    @Override
    protected void setListeners() {
        nameRow.setOnClickListener(this);
        typeRow.setOnClickListener(this);
        numberRow.setOnClickListener(this);

        submitButton.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled edit or a result without data leaves the fields as they were.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }

        String content = data.getStringExtra("content");
        // Request codes must match those passed to startActivityForResult in onClick: 0 for the
        // name, 1 for the number.
        switch (requestCode) {
            case 0:
                nameText.setText(content);
                break;
            case 1:
                numberText.setText(content);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // The click ids are those of the row views set up in initViews, not of the text fields.
        switch (view.getId()) {
            case R.id.tv_change_real_name:
                Intent intent = new Intent(view.getContext(), CustomSimpleEditTextActivity.class);
                intent.putExtra("title", getString(R.string.real_name));
                intent.putExtra("hint", getString(R.string.necessary_real_name));
                // The current name is passed as "content", so the editor opens prefilled, capped
                // at 50 characters.
                intent.putExtra("maxLength", 50);
                intent.putExtra("content", nameText.getText().toString());
                startActivityForResult(intent, 0);
                break;
            case R.id.tv_change_cert_type:
                final ActionSheetDialog dialog = new ActionSheetDialog(this, getString(R.string.necessary_cert_type));
                dialog.setItems(R.array.cert_type_names);
                // Preselects the current type; -1 is passed when none has been chosen.
                dialog.setSelected(certType);
                dialog.setOnItemClickListener(new ActionSheetDialog.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position, String value) {
                        // Picking a different type clears the number, so it has to be entered
                        // again for the new type. Picking the same type keeps it.
                        if (certType != position) {
                            certType = position;
                            typeText.setText(value);

                            numberText.setText("");
                        }
                    }
                });
                dialog.show();
                break;
            case R.id.tv_change_cert_number:
                // The number can only be edited once a type has been chosen.
                if (certType == -1) {
                    showToast(R.string.necessary_cert_type);
                    break;
                }
                intent = new Intent(view.getContext(), CustomSimpleEditTextActivity.class);
                intent.putExtra("title", getString(R.string.cert_number));
                intent.putExtra("hint", getString(R.string.necessary_cert_number));
                intent.putExtra("maxLength", 18);
                // "verifyType" 0 is added only for type index 0; other types open the editor
                // without it. The intent variable declared in the first case is reused here, since
                // all switch cases share one scope.
                if (certType == 0) {
                    intent.putExtra("verifyType", 0);
                }

                intent.putExtra("content", numberText.getText().toString());
                startActivityForResult(intent, 1);
                break;
            case R.id.btn_confirm:
                if (checkInput()) {
                    PerfectUserInfo task = new PerfectUserInfo(this);
                    // Parameter order is name, type index, number.
                    task.addParams(nameText.getText().toString(), certType, numberText.getText().toString());
                    task.setCallback(new HttpTask.ResultCallback<Void>() {
                        @Override
                        public void onFailure(String sysTime, String message, int code) {
                            showToast(message);
                        }

                        @Override
                        public void onSuccess(String sysTime, String msg, Void data) {
                            showToast(msg);

                            // RESULT_OK tells the screen that started this one that the info was
                            // saved.
                            setResult(RESULT_OK);
                            finish();
                        }
                    });
                    task.setShowProgress(true);
                }
                break;
        }
    }

    /**
     * Nothing to load; all fields start empty.
     */
    @Override
    protected void initData() {

    }

    @Override
    protected void initViews() {
        setTitleBar(R.string.my_info, true);
        nameRow = findViewById(R.id.tv_change_real_name);
        typeRow = findViewById(R.id.tv_change_cert_type);
        numberRow = findViewById(R.id.tv_change_cert_number);

        nameText = findViewById(R.id.et_real_name);
        typeText = findViewById(R.id.tv_cert_type);
        numberText = findViewById(R.id.tv_cert_number);

        submitButton = findViewById(R.id.btn_confirm);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_real_name;
    }
}
