/*
 * Lets a patient photograph or pick one prescription image, upload it for recognition, correct the
 * recognized fields and submit them. The add-photo button opens a menu: the camera (after a
 * permission check) or the picker returns a path through onActivityResult. That path goes to
 * uploadPhoto, whose callback hands the response to fillPrescCopy. fillPrescCopy keeps the raw
 * response in recognizeResult and fills the editable rows. Each row opens MultipleEditActivity and
 * gets its text back under request codes 2 to 4. Submit reparses recognizeResult, overwrites it
 * with the edited values, sends it, and returns the resulting PrescCopy to the caller.
 */
package com.zenvator.patient.ui.presc;

import dialog.ActionSheetDialog;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zenvator.base.BaseActivity;
import com.zenvator.cameracrop.camera.CameraCropActivity;
import com.zenvator.custom.MultipleEditActivity;
import com.zenvator.net.load.UploadCallback;
import com.zenvator.net.load.UploadTask;
import com.zenvator.patient.R;
import com.zenvator.photopicker.PhotoPickerActivity;
import com.zenvator.photopicker.SelectMode;
import com.zenvator.photopicker.intent.PhotoPickerIntent;
import com.zenvator.photopicker.intent.PhotoPreviewIntent;
import com.zenvator.utils.ImageLoader;
import com.zenvator.utils.JsonUtils;
import com.zenvator.utils.LogUtils;
import com.zenvator.widget.NumberView;

import http.HttpTask;

import api.SubmitPrescCopyTask;

import model.PrescCopy;

import json.JsonException;
import json.JsonObject;

import common.OrgNameTask;

import java.util.ArrayList;

/**
 * 说明：上传处方照片
 */
public class PrescCopyPhotoActivity extends BaseActivity {

    private ImageView photoView;
    private Button addPhotoButton;
    private NumberView prescNumView;
    private View resultPanel;
    private TextView tipText;
    private TextView contentText, diagnosisText, usageText, orgNameText;
    private View contentRow, diagnosisRow, usageRow, orgNameRow;
    private Button submitButton;

    /**
     * Filled from "copyPrescImg" in the upload response; while it is empty, tapping the photo
     * opens no preview.
     */
    private String imageUrl;
    /**
     * Taken from the launching intent's "orgId" extra; used both for the organization name lookup
     * and as a field of the submitted JSON.
     */
    private String orgId;
    /**
     * Raw text of the latest upload response, stored even when the upload failed; submit needs it
     * non-empty and reparses it as the base of the request body.
     */
    private String recognizeResult;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_presc_copy_photo;
    }

    /**
     * Called for both success and error responses; isFailure only controls the tip.
     * recognizeResult is overwritten before parsing, so text that is not JSON leaves the old field
     * values on screen but later makes submit hit its JsonException branch.
     */
    private void fillPrescCopy(String data, boolean isFailure) {
        recognizeResult = data;
        resultPanel.setVisibility(View.VISIBLE);
        tipText.setVisibility(isFailure ? View.VISIBLE : View.GONE);
        try {
            JsonObject json = new JsonObject(data);
            imageUrl = JsonUtils.getString(json, "copyPrescImg");
            photoView.setVisibility(View.VISIBLE);
            ImageLoader.load(photoView, imageUrl, R.drawable.img_upload_error);

            String presContent = JsonUtils.getString(json, "prescContent");
            contentText.setText(presContent);
            // Only the content text hides when empty, because its row stays clickable; the
            // diagnosis and usage texts stay visible even with empty values.
            contentText.setVisibility(TextUtils.isEmpty(presContent) ? View.GONE : View.VISIBLE);
            diagnosisText.setText(JsonUtils.getString(json, "diagnosis"));
            usageText.setText(JsonUtils.getString(json, "usage"));

        } catch (JsonException e) {
            LogUtils.e(e);
        }
    }

    /**
     * 上传完毕，获取OCR结果
     */
    private void uploadPhoto(String filePath) {
        // A null or empty path starts no upload and leaves the current form untouched.
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        UploadTask uploadTask = new UploadTask(this, "v42/patient/prescCopy/upload", "0", filePath);
        uploadTask.setCallback(new UploadCallback() {
            @Override
            public void onError(String result) {
                // The error text goes through the same fill path with the failure flag set, so the
                // result panel opens with the tip shown.
                fillPrescCopy(result, true);
            }

            @Override
            public void onResult(String code, String data, String msg) {
                // The server message is shown for every result code, but only these two codes
                // refill the form; any other code keeps the previous recognition.
                showToast(msg);
                if ("IB7BA1".equals(code) || "IB7BA2".equals(code)) {
                    fillPrescCopy(data, false);
                }
            }
        });
        uploadTask.execute();
    }

    @Override
    protected void initData() {
        orgId = getIntent().getStringExtra("orgId");

        OrgNameTask orgNameTask = new OrgNameTask(this);
        // The two numeric arguments go straight to the org-name task; the callback below shows or
        // hides the organization row from the name it returns.
        orgNameTask.loadOrgName(orgId, 59, 16);
        orgNameTask.setCallback(new HttpTask.ResultCallback<String>() {
            @Override
            public void onFailure(String sysTime, String message, int code) {

            }

            @Override
            public void onSuccess(String sysTime, String msg, String orgName) {
                // An empty name hides the whole row instead of showing a blank label.
                orgNameRow.setVisibility(TextUtils.isEmpty(orgName) ? View.GONE : View.VISIBLE);
                orgNameText.setText(orgName);
            }
        });
        orgNameTask.setShowProgress(true);

    }

    @Override
    protected void initListener() {
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before any successful recognition there is no image address, so the tap is
                // ignored.
                if (TextUtils.isEmpty(imageUrl)) {
                    return;
                }
                PhotoPreviewIntent intent = new PhotoPreviewIntent(view.getContext());
                intent.setPhotoPath(imageUrl);
                startActivity(intent);
            }
        });
        addPhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActionSheetDialog dialog = new ActionSheetDialog(view.getContext());
                dialog.setMenu(R.array.presc_copy_photo_menu);
                dialog.setOnItemClickListener(new ActionSheetDialog.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position, String text) {
                        // Menu positions follow R.array.presc_copy_photo_menu: 0 takes a photo and
                        // 1 picks one from the gallery; any other position does nothing.
                        if (position == 0) {
                            // With the camera permission already granted, the crop camera opens at
                            // once with request code 0. Otherwise permission request 1 is raised,
                            // and onRequestPermissionsResult opens the same camera once it is
                            // granted.
                            if (ContextCompat.checkSelfPermission(PrescCopyPhotoActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                                Intent intent = new Intent(PrescCopyPhotoActivity.this, CameraCropActivity.class);
                                intent.putExtra("take_type", 0);
                                startActivityForResult(intent, 0);
                            } else {
                                ActivityCompat.requestPermissions(PrescCopyPhotoActivity.this, new String[]{Manifest.permission.CAMERA}, 1);
                            }

                        } else if (position == 1) {
                            PhotoPickerIntent intent = new PhotoPickerIntent(PrescCopyPhotoActivity.this);
                            // Single selection means the picker result list is read only at index
                            // 0 in onActivityResult.
                            intent.setSelectMode(SelectMode.SINGLE);
                            intent.setShowCamera(false);
                            startActivityForResult(intent, 1);
                        }
                    }
                });
                dialog.show();
            }
        });

        // One listener serves all four editable views. The clicked view id picks the editor's
        // title, hint, length limit and request code, and onActivityResult maps the code back to a
        // row. For example, the diagnosis row sends maxLength 200 and code 3, with an empty tip,
        // because only the content editor sets one.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), MultipleEditActivity.class);

                String title = "";
                String tip = "";
                String hint = "";
                String content = "";
                int requestCode = 0;
                int maxLength = 0;
                switch (view.getId()) {
                    // The content row and the content text both open the content editor, since the
                    // text view alone disappears when empty.
                    case R.id.item_presc_copy_content_layout:
                    case R.id.item_presc_copy_content_text: {
                        maxLength = 500;
                        requestCode = 2;
                        title = getString(R.string.app_presc_copy_content_title);
                        tip = getString(R.string.app_presc_copy_content_tip);
                        hint = getString(R.string.app_presc_copy_content_hint);
                        content = contentText.getText().toString();
                        break;
                    }
                    case R.id.item_presc_copy_diagnosis_layout: {
                        maxLength = 200;
                        requestCode = 3;
                        title = getString(R.string.app_presc_copy_diagnosis_title);
                        hint = getString(R.string.app_presc_copy_diagnosis_hint);
                        content = diagnosisText.getText().toString();
                        break;
                    }
                    case R.id.item_presc_copy_usage_layout: {
                        maxLength = 200;
                        requestCode = 4;
                        title = getString(R.string.app_presc_copy_usage_title);
                        hint = getString(R.string.app_presc_copy_usage_hint);
                        content = usageText.getText().toString();
                        break;
                    }
                }
                intent.putExtra("title", title);
                intent.putExtra("tip", tip);
                intent.putExtra("hint", hint);
                intent.putExtra("content", content);
                intent.putExtra("maxLength", maxLength);
                startActivityForResult(intent, requestCode);
            }
        };

        // Only these four views are registered, and each id has a case in the switch above.
        contentRow.setOnClickListener(onClickListener);
        contentText.setOnClickListener(onClickListener);
        diagnosisRow.setOnClickListener(onClickListener);
        usageRow.setOnClickListener(onClickListener);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in a fixed order: recognition present, then prescription count,
                // content, diagnosis and usage. The first missing item shows its own hint and
                // stops the submission.
                if (TextUtils.isEmpty(recognizeResult)) {
                    showToast(R.string.app_presc_see_photo);
                    return;
                }
                if (prescNumView.getNumber() == 0) {
                    showToast(R.string.app_presc_num_hint);
                    return;
                }
                if (TextUtils.isEmpty(contentText.getText().toString())) {
                    showToast(R.string.app_presc_copy_content_hint);
                    return;
                }
                if (TextUtils.isEmpty(diagnosisText.getText().toString())) {
                    showToast(R.string.app_presc_copy_diagnosis_hint);
                    return;
                }
                if (TextUtils.isEmpty(usageText.getText().toString())) {
                    showToast(R.string.app_presc_copy_usage_hint);
                    return;
                }
                try {
                    // Starting from the full recognition response keeps every field the server
                    // returned. The user-editable ones are then overwritten with what the screen
                    // shows now.
                    JsonObject jsonObject = new JsonObject(recognizeResult);
                    jsonObject.put("copyType", 1);
                    //增加orgid
                    jsonObject.put("orgId", orgId);
                    //对于需要编辑的项目，需要从界面控件中重新获取
                    jsonObject.put("prescContent", contentText.getText().toString());
                    // The count comes from the number view, which the checks above have already
                    // required to be non-zero.
                    jsonObject.put("prescNum", prescNumView.getNumber());
                    jsonObject.put("diagnosis", diagnosisText.getText().toString());
                    jsonObject.put("usage", usageText.getText().toString());
                    HttpTask<PrescCopy> task = new SubmitPrescCopyTask(v.getContext());
                    task.setParams(jsonObject);
                    task.setCallback(new HttpTask.ResultCallback<PrescCopy>() {
                        @Override
                        public void onFailure(String sysTime, String message, int code) {
                            showToast(message);
                        }

                        @Override
                        public void onSuccess(String sysTime, String msg, PrescCopy presc) {
                            showToast(R.string.app_submit_success);
                            Intent intent = new Intent();
                            // The created PrescCopy goes back to the caller under "prescCopy" with
                            // RESULT_OK before this screen closes.
                            intent.putExtra("prescCopy", presc);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    });
                    task.setShowProgress(true);
                } catch (JsonException e) {
                    // A failed upload's text is no prescription to submit: the photo is asked for
                    // again.
                    LogUtils.e(e);
                    showToast(R.string.app_presc_see_photo);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed child screens change nothing; only RESULT_OK results are applied.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0: {
                    if (data != null) {
                        // The crop camera hands back the file path under "image_path", which is
                        // uploaded immediately.
                        String imagePath = data.getStringExtra("image_path");
                        uploadPhoto(imagePath);
                    }
                    break;
                }
                case 1: {
                    if (data != null) {
                        ArrayList<String> list = data.getStringArrayListExtra(PhotoPickerActivity.EXTRA_SELECT_RESULT);
                        // The picker runs in single mode, so the first entry is the only chosen
                        // photo.
                        uploadPhoto(list.get(0));
                    }
                    break;
                }
                case 2: {
                    // A missing result clears the content and hides its text view, matching the
                    // empty rule in fillPrescCopy.
                    String content = data != null ? data.getStringExtra("content") : "";
                    contentText.setText(content);
                    contentText.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
                    break;
                }
                case 3: {
                    diagnosisText.setText(data != null ? data.getStringExtra("content") : "");
                    break;
                }
                case 4: {
                    usageText.setText(data != null ? data.getStringExtra("content") : "");
                    break;
                }
            }
        }
    }

    /**
     * 统一处理，包括拍照等权限同意后，调用功能
     *
     * @param requestCode  权限调用请求
     * @param permissions  权限列表
     * @param grantResults 是否同意
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 is the camera permission request raised from the photo menu; a grant
        // continues straight into the same camera launch with activity request code 0.
        if (requestCode == 1) {
            // 调用摄像头
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(PrescCopyPhotoActivity.this, CameraCropActivity.class);
                intent.putExtra("take_type", 0);
                startActivityForResult(intent, 0);
            } else {
                showToast(R.string.permission_request_camera);
            }
        }
    }

    @Override
    protected void initView() {
        setTitle(R.string.app_presc_copy, true);

        photoView = findViewById(R.id.item_presc_copy_photo_view);
        addPhotoButton = findViewById(R.id.item_presc_copy_photo_button);
        prescNumView = findViewById(R.id.item_presc_num);
        resultPanel = findViewById(R.id.item_presc_copy_result_panel);
        tipText = findViewById(R.id.item_presc_copy_tip);
        contentRow = findViewById(R.id.item_presc_copy_content_layout);
        contentText = findViewById(R.id.item_presc_copy_content_text);
        diagnosisRow = findViewById(R.id.item_presc_copy_diagnosis_layout);
        diagnosisText = findViewById(R.id.item_presc_copy_diagnosis_text);
        usageRow = findViewById(R.id.item_presc_copy_usage_layout);
        usageText = findViewById(R.id.item_presc_usage_text);
        orgNameRow = findViewById(R.id.item_presc_copy_org_name_layout);
        orgNameText = findViewById(R.id.item_presc_copy_org_name_text);
        submitButton = findViewById(R.id.item_presc_copy_submit_button);
    }

}
