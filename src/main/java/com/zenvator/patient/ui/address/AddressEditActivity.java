/*
 * Creates a new delivery address, or edits and deletes an existing one. initData picks the mode
 * from the serializable "address" extra. For an edit it fills the form and the province, city and
 * district list; for a new entry it uses the "isFirst" extra to pre-check the default box. The
 * area list comes from that extra or from AreaSelectActivity's result, and save and compare read
 * it by index as province, city and district. Save and delete send requests and, on success,
 * return the address id (and, for save, the server's address) to the caller; leaving with unsaved
 * changes asks for confirmation first.
 */
package com.zenvator.patient.ui.address;

import dialog.DialogHelper;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import area.Area;

import http.HttpTask;

import com.zenvator.area.AreaSelectActivity;
import com.zenvator.base.BaseActivity;
import com.zenvator.patient.R;
import com.zenvator.utils.AreaUtils;
import com.zenvator.widget.CheckedLinearLayout;
import com.zenvator.widget.ContainsEmojiEditText;

import java.util.ArrayList;
import java.util.List;

import addressapi.DeleteAddressRequest;
import addressapi.SaveAddressRequest;

import model.Address;

/**
 * 地址编辑
 */
public class AddressEditActivity extends BaseActivity implements View.OnClickListener {
    private TextView cancelButton;
    private TextView saveButton;
    private ContainsEmojiEditText nameEdit;
    private TextView phoneEdit;
    private View areaSelectLayout;
    private TextView areaText;
    private ContainsEmojiEditText addressEdit;
    private CheckedLinearLayout defaultCheckBox;
    private TextView deleteButton;

    /**
     * Null when creating a new address; every method uses this null check to tell the two modes
     * apart.
     */
    private Address address;
    /**
     * Set only in new-address mode; it records the default box's starting state so isModified can
     * detect a change to it.
     */
    private boolean isFirst;

    /**
     * Holds the selected areas in province, city, district order; the save and edit-compare code
     * read indexes 0 to 2 directly.
     */
    private List<Area> areas = new ArrayList<>();

    /**
     * Checks the fields in a fixed order and reports only the first failure: with a name but no
     * phone the user sees the phone message even if area and street are also blank. The area check
     * passes only when both its text and the areas list are filled.
     */
    private boolean validateInput() {
        int errorRes = 0;
        boolean result = true;
        if (TextUtils.isEmpty(nameEdit.getText().toString())) {
            errorRes = R.string.nameCantEmpty;
            result = false;
        } else if (TextUtils.isEmpty(phoneEdit.getText().toString())) {
            errorRes = R.string.phoneNumCantEmpty;
            result = false;
        } else if (TextUtils.isEmpty(areaText.getText().toString()) || areas.size() == 0) {
            errorRes = R.string.areaCantEmpty;
            result = false;
        } else if (TextUtils.isEmpty(addressEdit.getText().toString())) {
            errorRes = R.string.addressCantEmpty;
            result = false;
        }

        if (!result) {
            showToast(errorRes);
        }
        return result;
    }

    /**
     * For a new address, any filled field counts as a change, and so does flipping the default box
     * away from its starting value. For an edit, each field is compared with the loaded address.
     * Example: an address loaded with isDefault 2 checks the box, so unchecking it makes the last
     * line return true.
     */
    private boolean isModified() {
        if (address == null) {
            if (!TextUtils.isEmpty(nameEdit.getText().toString()))
                return true;
            if (!TextUtils.isEmpty(phoneEdit.getText().toString()))
                return true;
            if (!TextUtils.isEmpty(areaText.getText().toString()))
                return true;
            if (!TextUtils.isEmpty(addressEdit.getText().toString()))
                return true;
            return isFirst != defaultCheckBox.isChecked();
        } else {
            if (!address.getUserName().equals(nameEdit.getText().toString()))
                return true;
            if (!address.getPhoneNo().equals(phoneEdit.getText().toString()))
                return true;
            String provinceId = areas.get(0).getAreaId();
            String cityId = areas.get(1).getAreaId();
            String districtId = areas.get(2).getAreaId();
            // The ids are compared as strings against the loaded address, so picking the same
            // three areas again in the selector is not a change.
            if (!provinceId.equals(address.getProvinceId()) || !cityId.equals(address.getCityInt()) || !districtId.equals(address.getAreaId()))
                return true;
            if (!address.getAddress().equals(addressEdit.getText().toString()))
                return true;
            return (address.getIsDefault() == 2) != defaultCheckBox.isChecked();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.address_edit;
    }

    @Override
    protected void initViews() {
        cancelButton = findViewById(R.id.btn_left);
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setText(R.string.cancel);
        saveButton = findViewById(R.id.btn_right);
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setText(R.string.save);
        nameEdit = findViewById(R.id.name);
        phoneEdit = findViewById(R.id.phoneNum);
        areaSelectLayout = findViewById(R.id.areaSelect);
        areaText = findViewById(R.id.area);
        addressEdit = findViewById(R.id.address);
        defaultCheckBox = findViewById(R.id.checks);
        deleteButton = findViewById(R.id.btn_delete);
    }

    @Override
    protected void initData() {
        nameEdit.setFilter("");
        addressEdit.setFilter("");
        Intent intent = getIntent();
        address = (Address)intent.getSerializableExtra("address");
        if (address != null) {
            setTitle(R.string.editAddress, false);
            nameEdit.setText(address.getUserName());
            phoneEdit.setText(address.getPhoneNo());
            // Looks up Area objects for the stored province, city and district ids, in that order.
            areas.addAll(AreaUtils.getAreas(this, new String[]{address.getProvinceId(), address.getCityInt(), address.getAreaId()}));
            // Area names are joined with a space after each and the trailing space is trimmed, so
            // three names A, B and C show as "A B C".
            String areaContent="";
            for (Area area : areas) {
                areaContent += area.getAreaName()+" ";
            }
            areaText.setText(areaContent.trim());
            addressEdit.setText(address.getAddress());
            // An isDefault value of 2 marks the default address, the same value save writes for a
            // checked box.
            defaultCheckBox.setChecked(address.getIsDefault() == 2);
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            setTitle(R.string.newAddress, false);
            // Defaults to true when the extra is missing, so the new address starts checked as
            // default.
            isFirst = intent.getBooleanExtra("isFirst", true);
            defaultCheckBox.setChecked(isFirst);
        }
    }

    @Override
    protected void initListeners() {
        cancelButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        areaSelectLayout.setOnClickListener(this);
        defaultCheckBox.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        addressEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Consumes Enter key events so the address field does not act on them; other
                // editor actions, and calls with no key event, fall through to the default
                // handling.
                if (event != null && event.getKeyCode()== KeyEvent.KEYCODE_ENTER){
                    return true;
                }
                return false;
            }
        });
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful result replaces the whole area list with the selector's "area" extra; a
        // cancelled selection keeps the previous areas and text.
        if (resultCode == RESULT_OK) {
            areas.clear();
            areas.addAll((List<Area>)data.getSerializableExtra("area"));
            String areaContent="";
            for (Area area : areas) {
                areaContent += area.getAreaName()+" ";
            }
            areaText.setText(areaContent.trim());
        }
    }

    @Override
    public void onBackPressed() {
        // Only the positive button finishes and discards the edits; the other button closes the
        // dialog and keeps the form.
        if (isModified()) {
            DialogHelper.showConfirmDialog(this, getString(R.string.noSaveInfoNotice1), getString(R.string.isSaveAndExit), getString(R.string.exit), getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            finish();
                        }
                    }
                });
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_delete:
                DialogHelper.showConfirmDialog(this, getString(R.string.noSaveInfoNotice1), getString(R.string.isDeleteAddress),
                    getString(R.string.delete), getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The delete request runs only after confirmation; this code makes the
                            // button visible only when an address was loaded, which is the address
                            // whose id is sent.
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                DeleteAddressRequest task = new DeleteAddressRequest(AddressEditActivity.this);
                                task.addParams(address.getAddressId());
                                task.setCallback(new HttpTask.ResultCallback<Void>() {
                                    @Override
                                    public void onSuccess(String sysTime, String resultDesc, Void entity) {
                                        showToast(resultDesc);
                                        Intent intent = new Intent();
                                        // The caller receives only the removed address's id, with
                                        // no address object.
                                        intent.putExtra("addressId", address.getAddressId());
                                        setResult(RESULT_OK, intent);
                                        finish();
                                    }

                                    @Override
                                    public void onFailure(String sysTime, String resultDesc, int code) {
                                        showToast(resultDesc);
                                    }
                                });
                                task.execute(true);
                            }
                        }
                    });
                break;
            case R.id.areaSelect:
                startActivityForResult(new Intent(this, AreaSelectActivity.class), 0);
                break;
            case R.id.btn_right:
                if (validateInput()) {
                    // The second argument tells the request whether this is a new address.
                    final SaveAddressRequest task = new SaveAddressRequest(this, address == null);
                    // A fresh Address is built from the form; the local name hides the field, so
                    // this.address is used to carry the existing id over in edit mode.
                    Address address = new Address();
                    if (this.address != null) {
                        address.setAddressId(this.address.getAddressId());
                    }
                    address.setAddress(addressEdit.getText().toString());
                    address.setUserName(nameEdit.getText().toString());
                    address.setPhoneNo(phoneEdit.getText().toString());
                    // The checkbox maps to 2 when checked and 0 otherwise.
                    address.setIsDefault(defaultCheckBox.isChecked() ? 2 : 0);
                    address.setProvinceId(areas.get(0).getAreaId());
                    address.setCityInt(areas.get(1).getAreaId());
                    address.setAreaId(areas.get(2).getAreaId());
                    task.addParams(address);
                    task.setCallback(new HttpTask.ResultCallback<Address>() {
                        @Override
                        public void onSuccess(String sysTime, String resultDesc, Address result) {
                            showToast(resultDesc);
                            Intent intent = new Intent();
                            // Returns the server's address and its id, which the list screen
                            // compares with the address it had selected.
                            intent.putExtra("addressId", result.getAddressId());
                            intent.putExtra("address", result);
                            setResult(RESULT_OK, intent);
                            finish();
                        }

                        @Override
                        public void onFailure(String sysTime, String resultDesc, int code) {
                            showToast(resultDesc);
                        }
                    });
                    task.execute(true);
                }
                break;
            case R.id.btn_left:
                // Cancel goes through the same unsaved-changes check as the back key.
                onBackPressed();
                break;
            case R.id.checks:
                // The checked layout is toggled by hand on each click.
                defaultCheckBox.toggle();
                break;
        }
    }
}
