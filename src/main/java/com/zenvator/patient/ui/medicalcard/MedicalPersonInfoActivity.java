/*
 * Shows one patient record and lets the user edit it, either blank for adding or filled from a
 * serialized PatientInfo passed in the "person" extra. The name, ID number and phone are edited in
 * CustomSimpleEditTextActivity, and the ID type is picked in an action sheet. Each editor's result
 * comes back through onActivityResult, which writes it into the item views and into the
 * identityType and identityCard fields. Saving reads those views and fields back, checks them in
 * validateInput, sends a SavePersonRequest and returns the server's copy to the caller. The person
 * field holds the last record shown and is the baseline that hasUnsavedChanges compares against
 * when Back is pressed.
 */
package com.zenvator.patient.ui.medicalcard;

import dialog.ActionSheetDialog;
import dialog.DialogHelper;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import http.HttpTask;

import com.zenvator.base.BaseActivity;
import com.zenvator.custom.CustomSimpleEditTextActivity;
import com.zenvator.patient.R;
import com.zenvator.utils.StringUtils;
import com.zenvator.widget.SimpleItemView;

import model.PatientInfo;

import request.LoadPersonRequest;
import request.SavePersonRequest;

public class MedicalPersonInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Last record passed to showPerson; null in add mode. It decides create versus update on save,
     * supplies the relPatientId that is kept, is forwarded to the card screens, and is the
     * baseline for change detection.
     */
    private PatientInfo person;

    private TextView actionButton;
    private SimpleItemView nameItem, identityTypeItem, identityCardItem, contactItem, cardCountItem, yicardItem;

    private View contentLayout;

    /**
     * Index into the id_type_option array. The value -1 means no type is chosen yet, which blocks
     * ID number entry and fails validation.
     */
    private int identityType = -1;
    /**
     * Raw ID number, kept apart from the item view because the view shows the text from
     * StringUtils.formatIdentityCard; saving and change checks use this raw value.
     */
    private String identityCard = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_medical_person_info;
    }

    @Override
    protected void initView() {
        // 保存按钮
        actionButton = findViewById(R.id.actionText);
        actionButton.setText(R.string.save);

        // 姓名
        nameItem = findViewById(R.id.nameItem);
        // 证件类型
        identityTypeItem = findViewById(R.id.identityTypeItem);
        // 证件号码
        identityCardItem = findViewById(R.id.identityCardItem);
        // 联系电话
        contactItem = findViewById(R.id.contactItem);
        contentLayout = findViewById(R.id.contentLayout);

        // 就诊卡
        cardCountItem = findViewById(R.id.visitCardItem);
        // 电子就诊卡
        yicardItem = findViewById(R.id.digitalCardItem);
    }

    /**
     * Fills the form from a record and makes it the new baseline. A null record hides the content
     * layout but leaves the Save button visible.
     */
    private void showPerson(PatientInfo patient) {
        this.person = patient;
        if (null != patient) {
            nameItem.setContentText(patient.getPatientName());
            identityType = patient.getIdentityType();
            identityTypeItem.setContentText(StringUtils.getArrayItem(this, R.array.id_type_option, identityType));
            identityCard = patient.getIdentityCard();
            identityCardItem.setContentText(StringUtils.formatIdentityCard(identityCard));
            contactItem.setContentText(patient.getContactNumber());

            // A count of 0 is shown as an empty cell, so 0 shows "" and 3 shows "3".
            cardCountItem.setContentText(patient.getPcardCnt() == 0 ? "" : String.valueOf(patient.getPcardCnt()));
            yicardItem.setContentText(TextUtils.isEmpty(patient.getYicard()) ? R.string.unbinding : R.string.bound);

            // A record whose relPatientId equals the stored userId gets disabled items and no Save
            // button. Any other record can be edited and saved.
            boolean editable = !patient.getRelPatientId().equals(getUserStore().getValue("userId"));
            nameItem.setEnabled(editable);
            identityTypeItem.setEnabled(editable);
            identityCardItem.setEnabled(editable);
            contactItem.setEnabled(editable);

            actionButton.setVisibility(editable ? View.VISIBLE : View.GONE);
        } else {
            actionButton.setVisibility(View.VISIBLE);
        }
        contentLayout.setVisibility(null == patient ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void initData() {
        // Without a "person" extra the screen is in add mode. With one, the intent copy is shown
        // at once and loadPerson then replaces it with the server copy, which also resets the
        // baseline.
        PatientInfo intentPerson = (PatientInfo) getIntent().getSerializableExtra("person");
        setTitle(null == intentPerson ? R.string.add_person_title : R.string.person_info, true);
        showPerson(intentPerson);

        if (null != intentPerson) {
            loadPerson(intentPerson.getRelPatientId());
        }
    }

    @Override
    protected void initListener() {
        actionButton.setOnClickListener(this);
        nameItem.setOnClickListener(this);
        identityTypeItem.setOnClickListener(this);
        identityCardItem.setOnClickListener(this);
        contactItem.setOnClickListener(this);
        cardCountItem.setOnClickListener(this);
        yicardItem.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Request codes 0 to 4 given here match the cases in onActivityResult: 0 name, 1 ID
        // number, 2 phone, 3 visit cards, 4 digital card.
        switch (v.getId()) {
            case R.id.nameItem:
                Intent nameIntent = new Intent(v.getContext(), CustomSimpleEditTextActivity.class);
                nameIntent.putExtra("title", getString(R.string.person_name));
                nameIntent.putExtra("hint", getString(R.string.hint_input_person_name));
                nameIntent.putExtra("maxLength", 50);
                nameIntent.putExtra("content", nameItem.getContentText());
                startActivityForResult(nameIntent, 0);
                break;
            case R.id.identityTypeItem:
                ActionSheetDialog actionSheetDialog = new ActionSheetDialog(this, getString(R.string.select_id_card_type));
                actionSheetDialog.setItemsArray(R.array.id_type_option);
                actionSheetDialog.setSelected(identityType);
                actionSheetDialog.setOnItemClickListener(new ActionSheetDialog.OnItemClickListener() {
                    @Override
                    public void onItemClick(int itemIndex, String itemValue) {
                        // Picking the same type again keeps the number. Picking a different one
                        // clears it, so switching from index 0 to 1 empties identityCard, and a
                        // number entered for the old type is not saved under the new one.
                        if (identityType != itemIndex) {
                            identityType = itemIndex;
                            identityTypeItem.setContentText(itemValue);
                            // 切换证件类型时清空证件号码
                            identityCard = "";
                            identityCardItem.setContentText("");
                        }
                    }
                });
                actionSheetDialog.show();
                break;
            case R.id.identityCardItem:
                // The ID number editor opens only after a type is chosen.
                if (identityType == -1) {
                    showToast(R.string.select_id_card_type);
                    return;
                }

                Intent idCardIntent = new Intent(v.getContext(), CustomSimpleEditTextActivity.class);
                idCardIntent.putExtra("title", getString(R.string.id_card_no));
                idCardIntent.putExtra("hint", getString(R.string.hint_input_id_card));
                idCardIntent.putExtra("maxLength", 18);
                // Only type index 0 passes verifyType 0 to the editor; other types open it without
                // that extra.
                if (identityType == 0) {
                    idCardIntent.putExtra("verifyType", 0);
                }
                // The raw number is passed, not the formatted text shown in the item.
                idCardIntent.putExtra("content", identityCard);
                startActivityForResult(idCardIntent, 1);
                break;
            case R.id.contactItem:
                Intent phoneIntent = new Intent(v.getContext(), CustomSimpleEditTextActivity.class);
                phoneIntent.putExtra("title", getString(R.string.contact_number));
                phoneIntent.putExtra("hint", getString(R.string.hint_input_contact_number));
                phoneIntent.putExtra("maxLength", 20);
                phoneIntent.putExtra("inputType", InputType.TYPE_CLASS_NUMBER);
                phoneIntent.putExtra("content", contactItem.getContentText());
                startActivityForResult(phoneIntent, 2);
                break;
            case R.id.visitCardItem:
                Intent medicalCardIntent = new Intent(v.getContext(), ManageMedicalCardActivity.class);
                // The orgId comes from this screen's own intent. The person is null in add mode.
                medicalCardIntent.putExtra("orgId", getIntent().getStringExtra("orgId"));
                medicalCardIntent.putExtra("sourceType", 1);
                medicalCardIntent.putExtra("person", person);
                startActivityForResult(medicalCardIntent, 3);
                break;
            case R.id.digitalCardItem:
                Intent digitalCardIntent = new Intent(v.getContext(), ManageMedicalCardActivity.class);
                digitalCardIntent.putExtra("orgId", getIntent().getStringExtra("orgId"));
                digitalCardIntent.putExtra("sourceType", 2);
                digitalCardIntent.putExtra("person", person);
                startActivityForResult(digitalCardIntent, 4);
                break;
            case R.id.actionText:
                if (validateInput()) {// 验证通过
                    // The second argument is true when no record was loaded, so the request
                    // creates rather than updates.
                    SavePersonRequest request = new SavePersonRequest(this, person == null);
                    // A new object is built, so only relPatientId and the four form values are
                    // sent, not the other fields of person.
                    PatientInfo patientInfo = new PatientInfo();
                    if (null != person) {
                        patientInfo.setRelPatientId(person.getRelPatientId());
                    }
                    patientInfo.setPatientName(nameItem.getContentText());
                    patientInfo.setIdentityType(identityType);
                    patientInfo.setIdentityCard(identityCard);
                    patientInfo.setContactNumber(contactItem.getContentText());
                    request.setParams(patientInfo);
                    request.setCallback(new HttpTask.ResultCallback<PatientInfo>() {
                        @Override
                        public void onFailure(String sysTime, String errMsg, int code) {
                            showToast(errMsg);
                        }

                        @Override
                        public void onSuccess(String sysTime, String msg, PatientInfo data) {
                            showToast(msg);
                            Intent intent = new Intent();
                            intent.putExtra("relPatientId", data.getRelPatientId());
                            intent.putExtra("person", data);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    });
                    request.start(true);
                }
                break;
        }
    }

    /**
     * Checks name, ID type, ID number and phone in that order. The first missing value shows its
     * hint and returns false, so only one message appears per tap.
     */
    private boolean validateInput() {
        if (TextUtils.isEmpty(nameItem.getContentText())) {
            showToast(R.string.hint_input_person_name);
            return false;
        }
        if (identityType == -1) {
            showToast(R.string.select_id_card_type);
            return false;
        }
        if (TextUtils.isEmpty(identityCard)) {
            showToast(R.string.hint_input_id_card);
            return false;
        }
        if (TextUtils.isEmpty(contactItem.getContentText())) {
            showToast(R.string.hint_input_contact_number);
            return false;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled editors leave the form unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    String name = data.getStringExtra("content");
                    nameItem.setContentText(name);
                    break;
                case 1:
                    // The raw value is stored for saving, and the item shows it formatted.
                    identityCard = data.getStringExtra("content");
                    identityCardItem.setContentText(StringUtils.formatIdentityCard(identityCard));
                    break;
                case 2:
                    String phone = data.getStringExtra("content");
                    contactItem.setContentText(phone);
                    break;
                case 3:
                    // A missing extra defaults to 0, which is shown as an empty cell.
                    int pcardCnt = data.getIntExtra("pcardCnt", 0);
                    cardCountItem.setContentText(pcardCnt == 0 ? "" : String.valueOf(pcardCnt));
                    break;
                case 4:
                    String yicard = data != null ? data.getStringExtra("yicard") : "";
                    yicardItem.setContentText(TextUtils.isEmpty(yicard) ? R.string.unbinding : R.string.bound);
                    break;
            }
        }
    }

    /**
     * 查看人员信息
     *
     * @param relPatientId 关联患者ID
     */
    private void loadPerson(String relPatientId) {
        // On success the server copy goes through showPerson. On failure a toast is shown and the
        // intent copy stays on screen.
        LoadPersonRequest request = new LoadPersonRequest(this);
        request.setParams(relPatientId);
        request.setCallback(new HttpTask.ResultCallback<PatientInfo>() {
            @Override
            public void onFailure(String sysTime, String errMsg, int code) {
                showToast(errMsg);
            }

            @Override
            public void onSuccess(String sysTime, String msg, PatientInfo data) {
                showPerson(data);
            }
        });
        request.start(true);
    }

    @Override
    public void onBackPressed() {
        // If there are changes, a confirm dialog is shown: only the positive button closes the
        // screen, and cancel keeps editing.
        if(hasUnsavedChanges()) {
            DialogHelper.showConfirmDialog(this, getString(R.string.tip), getString(R.string.quit_without_save_tips_msg),
                    getString(R.string.btn_confirm), getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if(which == DialogInterface.BUTTON_POSITIVE) {
                                finish();
                            }
                        }
                    });
        } else {
            super.onBackPressed();
        }
    }

    /**
     * In add mode, any content in the four fields counts as a change. In edit mode, the current
     * values are compared with person, so changing only the phone returns true.
     */
    private boolean hasUnsavedChanges() {
        if(person == null) {
            // The ID type is checked through the item's text here, because any choice fills that
            // text.
            return !(TextUtils.isEmpty(nameItem.getContentText()) && TextUtils.isEmpty(identityTypeItem.getContentText())
                    && TextUtils.isEmpty(identityCard) && TextUtils.isEmpty(contactItem.getContentText()));
        }
        // The ID type is compared by index and the ID number by its raw value, so display
        // formatting never counts as a change.
        return !(nameItem.getContentText().equals(person.getPatientName())
                && person.getIdentityType() == identityType && identityCard.equals(person.getIdentityCard())
                && contactItem.getContentText().equals(person.getContactNumber()));
    }

}
