/*
 * Shows the patient's profile and lets the user edit and save it. initData binds a placeholder
 * PatientInfo carrying the stored user name, then loadProfile fetches the real record and binds
 * again. The first tap on the right title button switches to edit mode and attaches click handlers
 * that open text editors, a date picker, an area picker or an action sheet; their results come
 * back through onActivityResult under request codes 0 to 4 into the views and the fields birthday,
 * identityType, provinceId and cityId. A later tap validates those values and sends them with
 * ModifyMyInfo, broadcasting an update and closing the screen on success.
 */
package com.zenvator.patient.ui.center;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvator.area.AreaSelectActivity;
import com.zenvator.base.BaseActivity;
import com.zenvator.custom.CustomSimpleEditTextActivity;
import com.zenvator.patient.R;
import com.zenvator.utils.DateUtils;
import com.zenvator.utils.PayActions;
import com.zenvator.utils.StringUtils;
import com.zenvator.widget.LabelTextView;

import area.Area;

import dialog.ActionSheetDialog;
import dialog.DateSelector;

import http.HttpTask;

import java.util.ArrayList;
import java.util.List;

import model.PatientInfo;

import patient.profile.ModifyMyInfo;
import task.PatientProfileTask;

/**
 *  个人资料修改
 */
public class MyProfileActivity extends BaseActivity {

    private TextView editButton;
    private LabelTextView nameView, birthdayView, areaView, mobileView, emailView, identityTypeView, idCardView;
    private LinearLayout faceAuthLayout;
    private TextView faceAuthStatusView;
    /**
     * Profile last bound to the views; loadProfile replaces it whole and bindProfile reads it.
     */
    private PatientInfo patientInfo;
    /**
     * False until the first edit-button tap; from then on every tap goes down the save path.
     */
    private boolean editing;
    /**
     * Raw birthday value as received from the profile or produced by DateUtils.formatRawDate, not
     * the displayed text; it is sent on save and used to open the date picker.
     */
    private String birthday;
    /**
     * Index into R.array.identity_types; -1 means no type chosen and keeps the ID number editor
     * from opening.
     */
    private int identityType = -1;
    /**
     * Filled only from the area picker result, where index 0 gives provinceId and index 1 gives
     * cityId.
     */
    private List<Area> selectedAreas = new ArrayList<>();
    /**
     * Set only when an area is picked in this screen; bindProfile does not fill them.
     */
    private String provinceId, cityId;

    /**
     * Runs asynchronously; onSuccess replaces patientInfo and rebinds every view. It is called
     * again when face authentication returns RESULT_OK.
     */
    private void loadProfile() {
        HttpTask<PatientInfo> task = new PatientProfileTask(this);
        task.setCallback(new HttpTask.ResultCallback<PatientInfo>() {
            @Override
            public void onSuccess(String sysTime, String message, PatientInfo data) {
                patientInfo = data;
                bindProfile();
            }

            @Override
            public void onFailure(String sysTime, String message, int code) {
                showMessage(message);
            }
        });
        task.execute(true);
    }

    private void bindProfile() {
        nameView.setText(patientInfo.getPatientName());
        // The raw value is kept for saving and for the date picker, only the view gets the
        // formatted text, and an empty birthday leaves the view as it was.
        birthday = patientInfo.getBirthday();
        if (!TextUtils.isEmpty(birthday)) {
            birthdayView.setText(DateUtils.formatDate(birthday));
        }
        String strProvince = patientInfo.getProvinceName();
        String strCity = patientInfo.getCityName();
        // The area text is set only when both the province name and the city name are present.
        if (!TextUtils.isEmpty(strProvince) && !TextUtils.isEmpty(strCity)) {
            areaView.setText(strProvince + " " + strCity);
        }
        mobileView.setText(patientInfo.getMobile());
        emailView.setText(patientInfo.getPatientEmail());
        identityType = patientInfo.getIdentityType();
        // The profile's identity type is used as the index into R.array.identity_types for the
        // displayed name.
        identityTypeView.setText(StringUtils.getArrayItem(this, R.array.identity_types, identityType));
        idCardView.setText(patientInfo.getIdentityCard());
        // Face authentication can be started only while its state is 0 (not added); 1 shows the
        // added label and any other value hides the label.
        faceAuthLayout.setClickable(patientInfo.getIsFaceAuth() == 0);
        switch (patientInfo.getIsFaceAuth()) {
            case 0:
                faceAuthStatusView.setBackgroundResource(R.drawable.round_label_rectangle_992);
                faceAuthStatusView.setText(R.string.title_to_add);
                faceAuthStatusView.setVisibility(View.VISIBLE);
                break;
            case 1:
                faceAuthStatusView.setBackgroundResource(R.drawable.round_label_rectangle_998);
                faceAuthStatusView.setText(R.string.title_added);
                faceAuthStatusView.setVisibility(View.VISIBLE);
                break;
            default:
                faceAuthStatusView.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_profile;
    }

    @Override
    protected void initData() {
        // Bound first so the stored user name appears at once; loadProfile's result later rebinds
        // every view.
        patientInfo = new PatientInfo();
        patientInfo.setPatientName(getPrefs().getString("userName"));
        bindProfile();
        loadProfile();
    }

    @Override
    protected void initListeners() {
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // First tap only: changes the title and the button to save mode and makes fields
                // editable by attaching their click handlers, then returns without saving. The
                // mobile field gets no handler and stays read-only.
                if (!editing) {
                    editing = true;
                    setTitleBar(R.string.title_start_edit, true);
                    editButton.setText(R.string.action_save);
                    nameView.setEditable();
                    nameView.setHint(R.string.title_input_real_name);
                    nameView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent toNameIntent = new Intent(v.getContext(), CustomSimpleEditTextActivity.class);
                            toNameIntent.putExtra("title", nameView.getLabel());
                            toNameIntent.putExtra("hint", getString(R.string.title_input_real_name));
                            // The editor returns its text in the "content" extra, handled under
                            // request code 0.
                            toNameIntent.putExtra("maxLength", 50);
                            toNameIntent.putExtra("content", nameView.getText().toString());
                            startActivityForResult(toNameIntent, 0);
                        }
                    });
                    birthdayView.setEditable();
                    birthdayView.setHint(R.string.title_select_birthday);
                    birthdayView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The picker opens at the current birthday, formatted from the raw
                            // field.
                            DateSelector.show(v.getContext(), DateUtils.formatDate(birthday),
                                    new DateSelector.OnDateSelectedListener() {
                                        @Override
                                        public void onDateSelected(long timestamp) {
                                            // Only instants before now are accepted; a future date
                                            // keeps the old birthday and shows a hint instead.
                                            if (timestamp < System.currentTimeMillis()) {
                                                // Stores the raw form for saving and shows the
                                                // display form in the view.
                                                birthday = DateUtils.formatRawDate(timestamp);
                                                birthdayView.setText(DateUtils.formatMillis(timestamp));
                                            } else {
                                                showMessage(R.string.hint_birthday_can_not_future);
                                            }
                                        }
                                    });
                        }
                    });
                    areaView.setEditable();
                    areaView.setHint(R.string.hint_select_live_area);
                    areaView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent toAreaIntent = new Intent(v.getContext(), AreaSelectActivity.class);
                            toAreaIntent.putExtra("title", getString(R.string.title_user_area));
                            toAreaIntent.putExtra("hasArea", false);
                            // The result comes back under request code 1 with the chosen areas in
                            // the "area" extra.
                            startActivityForResult(toAreaIntent, 1);
                        }
                    });
                    emailView.setEditable();
                    emailView.setHint(R.string.hint_email);
                    emailView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent mobileIntent = new Intent(v.getContext(), CustomSimpleEditTextActivity.class);
                            mobileIntent.putExtra("title", getString(R.string.label_patient_email));
                            mobileIntent.putExtra("content", emailView.getText().toString());
                            mobileIntent.putExtra("maxLength", 50);
                            mobileIntent.putExtra("inputType", InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                            mobileIntent.putExtra("verifyType", 1);
                            // Email input type and verifyType 1 are passed to the editor, and its
                            // result comes back under request code 2.
                            startActivityForResult(mobileIntent, 2);
                        }
                    });
                    identityTypeView.setEditable();
                    identityTypeView.setHint(R.string.hint_select_identity_type);
                    identityTypeView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActionSheetDialog dialog = new ActionSheetDialog(v.getContext(), getString(R.string.title_identity_type));
                            dialog.setItemsArray(R.array.identity_types);
                            // The sheet opens with the current identityType selected; -1 leaves
                            // nothing selected.
                            dialog.setSelectedIndex(identityType);
                            dialog.setOnItemClickListener(new ActionSheetDialog.OnItemClickListener() {
                                @Override
                                public void onItemClick(int position, String content) {
                                    // Only a change of type clears the ID number; picking the same
                                    // type again keeps what was entered.
                                    if (identityType != position) {
                                        identityType = position;
                                        identityTypeView.setText(content);
                                        // 清空之前输入的数据
                                        idCardView.setText("");
                                    }
                                }
                            });
                            dialog.show();
                        }
                    });
                    idCardView.setEditable();
                    idCardView.setHint(R.string.hint_input_identity_card);
                    idCardView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The ID number editor opens only after a type is chosen; type 0 adds
                            // verifyType 0, other types send none, and every type is limited to 18
                            // characters, with the result under request code 3.
                            if (identityType == -1) {
                                showMessage(R.string.hint_select_identity_type);
                                return;
                            }
                            Intent idCardIntent = new Intent(v.getContext(), CustomSimpleEditTextActivity.class);
                            idCardIntent.putExtra("title", getString(R.string.label_identity_card));
                            idCardIntent.putExtra("content", idCardView.getText().toString());
                            if (identityType == 0) {
                                idCardIntent.putExtra("verifyType", 0);
                            }
                            idCardIntent.putExtra("maxLength", 18);
                            startActivityForResult(idCardIntent, 3);
                        }
                    });
                    return;
                }
                // Save path: a name is required, and the ID number is required only when the
                // identity type view shows some text.
                String name = nameView.getText().toString();
                if (TextUtils.isEmpty(name)) {
                    showMessage(getString(R.string.hint_can_not_empty, nameView.getLabel()));
                    return;
                } else {
                    String identityCard = idCardView.getText().toString();
                    // 未选择证件类型时可不填证件号，否则须填写证件号
                    if (!identityTypeView.getText().toString().trim().isEmpty()
                            && TextUtils.isEmpty(identityCard)) {
                        showMessage(R.string.hint_input_identity_card);
                        return;
                    }
                    // Name, email and ID number are read from the views, while birthday,
                    // identityType, provinceId and cityId come from fields, and the province and
                    // city IDs are only set once an area is picked in this screen.
                    ModifyMyInfo task = new ModifyMyInfo(v.getContext());
                    task.addParams(name, birthday, emailView.getText().toString(), identityType,
                            identityCard, provinceId, cityId);
                    task.setCallback(new HttpTask.ResultCallback<Void>() {
                        @Override
                        public void onSuccess(String sysTime, String message, Void data) {
                            // 发送广播，通知档案信息已更新
                            sendBroadcast(new Intent(PayActions.ACTION_HEALTH_RECORD_UPDATE));
                            showMessage(message);
                            // The screen closes only on success; on failure it stays in edit mode
                            // so the user can save again.
                            finish();
                        }

                        @Override
                        public void onFailure(String sysTime, String message, int code) {
                            showMessage(message);
                        }
                    });
                    task.execute(true);
                }
            }
        });
        faceAuthLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 4; its RESULT_OK reloads the whole profile to pick up the new face
                // authentication state.
                startActivityForResult(new Intent(v.getContext(), FaceAuthAddActivity.class), 4);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Text editors return their value in "content", and a null Intent gives an empty
            // string. Results other than RESULT_OK are ignored, so cancelling an editor keeps the
            // old value.
            String value = data == null ? "" : data.getStringExtra("content");
            switch (requestCode) {
                case 0:
                    // 姓名
                    nameView.setText(value);
                    break;
                case 1:
                    // 现居住地所在区域
                    selectedAreas.clear();
                    // Reads the "area" list straight from data, which must then be present and
                    // hold at least two entries, province first and city second.
                    selectedAreas.addAll((List<Area>) data.getSerializableExtra("area"));
                    // Each name is followed by a space and the result is trimmed, e.g. two areas
                    // named A and B give "A B".
                    StringBuilder sbAreaName = new StringBuilder();
                    for (Area area : selectedAreas) {
                        sbAreaName.append(area.getAreaName()).append(" ");
                    }
                    // 保存新选区域的ID
                    provinceId = selectedAreas.get(0).getAreaId();
                    cityId = selectedAreas.get(1).getAreaId();
                    // 展示区域名
                    areaView.setText(sbAreaName.toString().trim());
                    break;
                case 2:
                    // 邮箱
                    emailView.setText(value);
                    break;
                case 3:
                    // 证件号
                    idCardView.setText(value);
                    break;
                case 4:
                    // 人脸识别认证结果
                    loadProfile();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void initViews() {
        setTitleBar(R.string.title_my_profile, true);
        // The right title button serves as both edit and save; its label changes on the first tap.
        editButton = findViewById(R.id.textRight);
        editButton.setText(R.string.title_edit);
        editButton.setVisibility(View.VISIBLE);
        nameView = findViewById(R.id.textName);
        birthdayView = findViewById(R.id.textBirthday);
        areaView = findViewById(R.id.textArea);
        mobileView = findViewById(R.id.textMobile);
        emailView = findViewById(R.id.textEmail);
        identityTypeView = findViewById(R.id.textIdentityType);
        idCardView = findViewById(R.id.textIdCard);
        faceAuthLayout = findViewById(R.id.layoutFaceAuth);
        faceAuthStatusView = findViewById(R.id.textFaceAuthStatus);
    }
}
