/*
 * Collects a name, an ID card number and a face photo, then submits them in two steps. First the
 * photo file is uploaded with FileUploader, then the returned faceAuthPath is sent with the two
 * texts through FaceAuthSubmit. The name and the ID number are edited on
 * CustomSimpleEditTextActivity and the photo is taken on CameraFaceActivity; each is launched for
 * a result and told apart by request codes 0, 1 and 2 in onActivityResult. The camera opens only
 * once the CAMERA permission is held, either already or after the request with code 1 is granted,
 * and a successful submit returns RESULT_OK and closes the screen.
 */
package com.zenvator.patient.ui.center;

import android.Manifest;
import android.app.Activity;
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
import com.zenvator.camera.CameraFaceActivity;
import com.zenvator.custom.CustomSimpleEditTextActivity;
import com.zenvator.net.load.FileUploader;
import com.zenvator.net.load.UploadCallback;
import com.zenvator.patient.R;
import com.zenvator.utils.ImageLoader;
import com.zenvator.utils.JsonUtils;
import com.zenvator.utils.LogUtils;

import http.HttpTask;

import org.json.JSONException;
import org.json.JSONObject;

import patient.profile.FaceAuthSubmit;

/**
 * 人脸识别认证页面
 */
public class FaceAuthAddActivity extends BaseActivity {

    private View nameLayout, idCardLayout;
    private TextView nameText, idCardText;
    private View faceAuthImageContainer;
    private ImageView faceAuthImage;
    private TextView faceAuthHintText;
    /**
     * Local path of the captured photo, set only from the camera result; it stays null until then,
     * and validateInput rejects that.
     */
    private String faceAuthPath;
    private Button submitButton;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_faceauth_add;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void setListeners() {
        nameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), CustomSimpleEditTextActivity.class);
                intent.putExtra("title", getString(R.string.name));
                intent.putExtra("hint", getString(R.string.hint_input_name));
                // The editor is limited to 50 characters and prefilled with the current name, so
                // reopening it edits the earlier value.
                intent.putExtra("maxLength", 50);
                intent.putExtra("content", nameText.getText().toString());
                startActivityForResult(intent, 0);
            }
        });
        idCardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), CustomSimpleEditTextActivity.class);
                intent.putExtra("title", getString(R.string.label_id_card_no));
                intent.putExtra("hint", getString(R.string.hint_input_id_card));
                // The ID number editor is capped at 18 characters and is also given verifyType 0.
                intent.putExtra("maxLength", 18);
                intent.putExtra("verifyType", 0);
                intent.putExtra("content", idCardText.getText().toString());
                startActivityForResult(intent, 1);
            }
        });
        faceAuthImageContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 判断是否已经赋予权限
                if (ContextCompat.checkSelfPermission(FaceAuthAddActivity.this,
                        Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    startActivityForResult(new Intent(v.getContext(), CameraFaceActivity.class), 2);
                } else {
                    // Permission request code 1 is matched in onRequestPermissionsResult, which
                    // then opens the camera or shows an error.
                    ActivityCompat.requestPermissions(FaceAuthAddActivity.this, new String[]{Manifest.permission.CAMERA}, 1);
                }
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is uploaded unless name, ID number and photo are all present.
                if (validateInput()) {
                    FileUploader uploader = new FileUploader(FaceAuthAddActivity.this, "v10/patient/faceAuth/upload/add", "0", faceAuthPath);
                    uploader.setCallback(new UploadCallback() {
                        @Override
                        public void onSuccess(String result) {
                            try {
                                JSONObject response = new JSONObject(result);
                                // The image address returned by the upload, not the local path, is
                                // what FaceAuthSubmit sends.
                                String imageUrl = JsonUtils.getString(response, "faceAuthPath");
                                FaceAuthSubmit submit = new FaceAuthSubmit(FaceAuthAddActivity.this);
                                // The name and ID texts are read when the upload finishes, not
                                // when the button was tapped.
                                submit.addParams(nameText.getText().toString(), idCardText.getText().toString(), imageUrl);
                                submit.setCallback(new HttpTask.ResultCallback<Void>() {
                                    @Override
                                    public void onSuccess(String sysTime, String msg, Void data) {
                                        showToast(msg);
                                        // RESULT_OK tells the screen that started this one that
                                        // the submission went through.
                                        setResult(Activity.RESULT_OK);
                                        finish();
                                    }

                                    @Override
                                    public void onFailure(String sysTime, String msg, int code) {
                                        showToast(msg);
                                    }
                                });
                                submit.execute(true);
                            } catch (JSONException e) {
                                // A response that cannot be parsed as JSON is only logged, so the
                                // user sees no message and stays on the screen.
                                LogUtils.e(e);
                            }
                        }

                        @Override
                        public void onFailure(String sysTime, String msg, String responseBody) {
                            // On an upload failure the raw response body is shown, not msg.
                            showToast(responseBody);
                        }
                    });
                    uploader.upload();
                }
            }
        });
    }

    /**
     * Checks the fields in order (name, ID number, photo) and stops at the first one missing,
     * showing that field's message.
     */
    private boolean validateInput() {
        String name = nameText.getText().toString();
        if (TextUtils.isEmpty(name)) {
            showToast(R.string.hint_input_name);
            return false;
        }
        String idCardNo = idCardText.getText().toString();
        if (TextUtils.isEmpty(idCardNo)) {
            showToast(R.string.hint_input_id_card);
            return false;
        }
        if (TextUtils.isEmpty(faceAuthPath)) {
            showToast(R.string.error_input_face_image);
            return false;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null) {
            // The "content" extra only matters for request codes 0 and 1; the camera result
            // carries "faceAuthPath" instead.
            String content = data.getStringExtra("content");
            switch (requestCode) {
                case 0:
                    nameText.setText(content);
                    break;
                case 1:
                    idCardText.setText(content);
                    break;
                case 2:
                    String path = data.getStringExtra("faceAuthPath");
                    // An empty path from the camera keeps any photo that was taken before.
                    if (!TextUtils.isEmpty(path)) {
                        faceAuthPath = path;
                        ImageLoader.load(faceAuthImage, faceAuthPath, R.drawable.ic_add);
                        // The hint text is shown once a photo has been loaded into the image view.
                        faceAuthHintText.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // An empty grantResults array, which Android returns when the request is interrupted,
            // is handled like a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startActivityForResult(new Intent(this, CameraFaceActivity.class), 2);
            } else {
                showToast(R.string.error_camera_permission);
            }
        }
    }

    @Override
    protected void initViews() {
        initTitle(R.string.label_upload_face_image, true);
        nameLayout = findViewById(R.id.layout_name);
        idCardLayout = findViewById(R.id.layout_id_card);
        nameText = findViewById(R.id.tv_name);
        idCardText = findViewById(R.id.tv_id_card);
        faceAuthImageContainer = findViewById(R.id.layout_face_auth_image);
        faceAuthImage = findViewById(R.id.img_face_auth);
        faceAuthHintText = findViewById(R.id.tv_face_auth_hint);
        submitButton = findViewById(R.id.btn_submit);
    }
}
