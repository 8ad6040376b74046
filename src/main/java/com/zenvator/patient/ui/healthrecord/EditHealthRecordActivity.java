/*
 * Shows a form that either creates a new check record or edits the PhysicalCheckRecord passed in
 * the "healthRecordBean" extra. initData picks the mode and fills the fields. Each row opens an
 * editor or picker through startActivityForResult: codes 0–2 are text editors, 3 is the camera, 4
 * is the multi-photo picker and 5 is the photo grid. onActivityResult writes each result back into
 * the text views or the photo adapter. Submit validates the fields and sends either
 * UpdateHealthRecord or AddHealthRecord. On success, onSaveSuccess broadcasts a change, uploads
 * the newly added local photos under the record id and finishes.
 */
package com.zenvator.patient.ui.healthrecord;

import dialog.ActionSheetDialog;
import dialog.DatePickerDialog;
import dialog.DialogHelper;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import http.HttpTask;

import com.zenvator.base.BaseActivity;
import com.zenvator.custom.CustomEditTextActivity;
import com.zenvator.custom.CustomSimpleEditTextActivity;
import com.zenvator.net.load.UploadTask;
import com.zenvator.net.load.UploadUtils;
import com.zenvator.patient.R;
import com.zenvator.photopicker.PhotoGridActivity;
import com.zenvator.photopicker.PhotoPickerActivity;
import com.zenvator.photopicker.SelectMode;
import com.zenvator.photopicker.intent.PhotoPickerIntent;
import com.zenvator.utils.DateUtils;
import com.zenvator.utils.FileUtils;
import com.zenvator.utils.LogUtils;
import com.zenvator.utils.PayActions;
import com.zenvator.utils.StringUtils;
import com.zenvator.widget.ItemClickListener;
import com.zenvator.widget.JustifyTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model.PhysicalCheckRecord;

import photo.PhotoAdapter;
import photo.PicBean;

import patient.healthrecord.AddHealthRecord;
import patient.healthrecord.UpdateHealthRecord;

import util.FileNameUtils;

/***
 * 编辑体检
 */
public class EditHealthRecordActivity extends BaseActivity implements View.OnClickListener {
    /**
     * String-array resources indexed by recorderType. In new mode initData reads
     * recorderTypeArrays[recorderType], so the type must be 0 to 4. The first item of the chosen
     * array becomes the default record name.
     */
    private static final int[] recorderTypeArrays = {R.array.recorder_types_xdt,
            R.array.recorder_types_physical_exam, R.array.recorder_types_3, R.array.recorder_types_dns,
            R.array.recorder_types_nying};
    private TextView backButton;// 后退按钮
    private LinearLayout dateLayout;// 日期布局
    private TextView dateText;// 日期
    private LinearLayout hospitalLayout; //医院名称
    private TextView hospitalText;
    private LinearLayout roomLayout; //科别
    private TextView roomText;
    private LinearLayout descriptionLayout; //摘录
    private TextView descriptionText;
    private LinearLayout typeLayout;
    private TextView typeText;
    private TextView fourthLabel;
    private LinearLayout extraLayout;
    private View typeDivider;
    private GridView photoGrid;
    private Button submitButton;// 提交按钮
    private JustifyTextView firstLabel;
    private JustifyTextView secondLabel;
    private JustifyTextView thirdLabel;
    private PhotoAdapter photoAdapter;
    /**
     * Ids of stored photos removed through the photo grid (request 5). On update they are joined
     * with commas, and while the list is non-empty the back press counts as unsaved.
     */
    private List<String> deletedPhotoIds = new ArrayList<String>();
    private String[] typeNames;// 记录名称
    private PhysicalCheckRecord healthRecordBean;
    /**
     * Date in the API format from DateUtils.toApiDate. It stays empty in new mode until a past
     * date is picked, and submit is refused while it is empty. The dateText view only shows a
     * display format; this field is what gets validated and sent.
     */
    private String checkTime;
    /**
     * Name sent with add or update. It starts as the bean's name or the first entry of typeNames
     * and is replaced by whatever is picked in the type sheet.
     */
    private String recordName;// 记录名称
    /**
     * Indexes recorderTypeArrays and recorder_types_0. The value 4 switches the form to a
     * different set of labels, hints, titles and validation messages.
     */
    private int recorderType;// 记录类型
    /**
     * Set just before the camera is launched, so onActivityResult can fall back to it when the
     * camera returns no data URI.
     */
    private String cameraImagePath;
    /**
     * First sort code given to newly added photos. In edit mode it is the last existing picture's
     * sort code plus one, so if that is 3, new photos get 4, 5 and so on.
     */
    private int nextSortCode = 1;//图片新的顺序

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_health_record;
    }

    @Override
    protected void bindViews() {
        backButton = findViewById(R.id.back);
        backButton.setVisibility(View.VISIBLE);
        dateLayout = findViewById(R.id.dateLayout);
        dateText = findViewById(R.id.date);
        hospitalLayout = findViewById(R.id.hospitalNameLayout);
        hospitalText = findViewById(R.id.hospitalNameText);
        roomLayout = findViewById(R.id.roomLayout);
        roomText = findViewById(R.id.roomText);
        descriptionLayout = findViewById(R.id.descriptionLayout);
        descriptionText = findViewById(R.id.descriptionText);
        typeLayout = findViewById(R.id.typeLayout);
        typeText = findViewById(R.id.typeText);
        typeDivider = findViewById(R.id.typeDivider);
        photoGrid = findViewById(R.id.photo_grid);
        submitButton = findViewById(R.id.submit);
        firstLabel = findViewById(R.id.firstLabel);
        secondLabel = findViewById(R.id.secondLabel);
        thirdLabel = findViewById(R.id.thirdLabel);
        fourthLabel = findViewById(R.id.fourthLabel);
        extraLayout = findViewById(R.id.extra_layout);
    }

    /**
     * Builds a map from upload key to local file path for every path in photoAdapter.getPaths().
     * Each path gets sortCode nextSortCode + i, so with nextSortCode 4 and two paths the codes are
     * 4 and 5. A missing extension is replaced by "jpg" before the key is built.
     */
    private Map<String,String> uploadPiclist(String healthRecordId){
        Map<String,String> picMap = new HashMap<>();
        for (int i=0;i<photoAdapter.getPaths().size();i++){
            String path = photoAdapter.getPaths().get(i);
            String fileName = FileUtils.getFileName(path);
            String encodeName = FileNameUtils.encodeFileName(fileName);
            String ext = FileUtils.getExtension(path);
            int sortCode = nextSortCode+i;
            if (TextUtils.isEmpty(ext)){
                ext = "jpg";
            }
            String key = UploadUtils.buildUploadKey(healthRecordId,sortCode,encodeName,ext);
            picMap.put(key,path);
        }
        return picMap;
    }

    /**
     * Runs only after a save has succeeded, because the keys and the request parameter need the
     * record id. No request is made when there are no local photos.
     */
    private void uploadPictures(String healthRecordId) {
        Map<String, String> picMap = uploadPiclist(healthRecordId);
        if (!picMap.isEmpty()) {
            UploadTask uploadTask = new UploadTask(this, "v34/patient/healthInfo/upload", picMap);
            uploadTask.addParam("healthRecordId", healthRecordId);
            uploadTask.execute();
        }
    }

    @Override
    protected void initData() {
        // Handles taps inside the photo grid. The add cell opens a camera/album sheet; a photo
        // cell opens PhotoGridActivity with request code 5.
        photoAdapter = new PhotoAdapter(this, 0, new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                switch (view.getId()) {
                    case R.id.add: {
                        // 拍照或从相册选择
                        ActionSheetDialog photoSheet = new ActionSheetDialog(view.getContext());
                        photoSheet.setItemsRes(R.array.presc_copy_photo_menu);
                        photoSheet.setOnItemClickListener(new ActionSheetDialog.OnItemClickListener() {
                            @Override
                            public void onItemClick(int itemPosition, String itemName) {
                                // Position 0 launches the camera and position 1 opens the album
                                // picker; any other position does nothing.
                                if (itemPosition != 0) {
                                    if (itemPosition == 1) {
                                        PhotoPickerIntent pickerIntent = new PhotoPickerIntent(EditHealthRecordActivity.this);
                                        pickerIntent.setSelectMode(SelectMode.MULTI);
                                        // The picker allows at most 10 photos in one selection,
                                        // and the paths come back through request code 4.
                                        pickerIntent.setMaxTotal(10);
                                        startActivityForResult(pickerIntent, 4);
                                    }
                                } else {
                                    // The target path is stored in a field before launching,
                                    // because the camera writes the full image to the EXTRA_OUTPUT
                                    // URI and the result may not carry it back.
                                    cameraImagePath = FileUtils.createImagePath(EditHealthRecordActivity.this);
                                    Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.getFileUri(EditHealthRecordActivity.this, cameraImagePath));
                                    startActivityForResult(captureIntent, 3);
                                }
                            }
                        });
                        photoSheet.show();
                        break;
                    }
                    case R.id.photoView:
                        Intent intent = new Intent(view.getContext(), PhotoGridActivity.class);
                        intent.putExtra("type", 1);
                        // The grid receives the current pictures and returns an edited
                        // "pictureList" plus a "deleteId", both handled under request code 5.
                        intent.putExtra("pictureList", photoAdapter.getPictureList());
                        startActivityForResult(intent, 5);
                        break;
                    default:
                        break;
                }
            }
        });
        photoGrid.setAdapter(photoAdapter);
        Intent intent = getIntent();
        // A non-null bean means edit mode: the type row is hidden and every field is prefilled
        // from the bean. A null bean means a new record whose type comes from the "recorderType"
        // extra.
        healthRecordBean = (PhysicalCheckRecord) intent.getSerializableExtra("healthRecordBean");
        if (healthRecordBean != null) {// 查看信息
            typeLayout.setVisibility(View.GONE);
            typeDivider.setVisibility(View.GONE);
            checkTime = healthRecordBean.getCheckTime();
            dateText.setText(DateUtils.formatDate(checkTime));
            hospitalText.setText(healthRecordBean.getHospitalName());
            roomText.setText(healthRecordBean.getRoomName());
            descriptionText.setText(healthRecordBean.getDescripiton());
            recordName = healthRecordBean.getHealthRecordName();
            recorderType = healthRecordBean.getRecorderType();
            setRecordName(recordName, false);
            ArrayList<PicBean> pictures = healthRecordBean.getPicList();
            if (pictures != null && pictures.size() > 0) {
                photoAdapter.setPictures(pictures);
                // Continues numbering after the existing pictures so that new uploads do not reuse
                // their sort codes.
                nextSortCode = pictures.get(pictures.size() - 1).getSortCode() + 1;
            }
        } else {// 新建记录
            typeLayout.setVisibility(View.VISIBLE);
            typeDivider.setVisibility(View.VISIBLE);
            // Defaults to 0 when the caller passes no type.
            recorderType = intent.getIntExtra("recorderType", 0);
            LogUtils.log("recorderType", "recorderType: " + recorderType);
            // For types other than 4 the title comes from recorder_types_0 at index recorderType;
            // the type 4 title is set in the block below, which runs in both modes.
            if (recorderType != 4) {
                setRecordName(StringUtils.getArrayItem(this, R.array.recorder_types_0, recorderType), false);
            }
            // typeNames is loaded only in new mode, and the type sheet reads it. In edit mode the
            // type row is hidden, so that sheet is not reachable from its view.
            typeNames = getResources().getStringArray(recorderTypeArrays[recorderType]);
            recordName = typeNames[0];
        }
        // Type 4 reuses the same four rows and their views, changing only the labels and hints. It
        // hides the type row, shows extra_layout and keeps the divider visible.
        if (recorderType == 4) {
            setTitleRes(R.string.recorder_types_nying, false);
            firstLabel.setText(R.string.child_birth_weight);
            secondLabel.setText(R.string.child_birth_method);
            thirdLabel.setText(R.string.pregnancies_time);
            fourthLabel.setText(R.string.child_trauma_injury);
            dateText.setHint(R.string.prompt_child_birth_weight);
            hospitalText.setHint(R.string.prompt_child_birth_method);
            roomText.setHint(R.string.prompt_pregnancies_time);
            descriptionText.setHint(R.string.prompt_child_trauma_injury);
            typeLayout.setVisibility(View.GONE);
            extraLayout.setVisibility(View.VISIBLE);
            typeDivider.setVisibility(View.VISIBLE);
        }
        // Shows the current name, which is the bean's name in edit mode or the first type name in
        // new mode.
        typeText.setText(recordName);
    }

    @Override
    protected void setListeners() {
        // All rows share this activity's onClick, which tells them apart by comparing view
        // references.
        backButton.setOnClickListener(this);
        dateLayout.setOnClickListener(this);
        hospitalLayout.setOnClickListener(this);
        roomLayout.setOnClickListener(this);
        descriptionLayout.setOnClickListener(this);
        typeLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result is ignored for every request code, so the fields and photos
        // stay unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // Camera result: some camera apps return a content URI in data, which is resolved to a
        // path; otherwise the image is at cameraImagePath. The file is then scanned so the media
        // store lists it.
        if (requestCode == 3) {
            String path = null;
            if ((data != null) && (data.getData() != null)) {
                path = FileUtils.getPathFromUri(this, data.getData());
            } else {
                path = cameraImagePath;
            }
            MediaScannerConnection.scanFile(this, new String[]{path}, new String[]{
                    "image/*"}, null);
            photoAdapter.addCameraPhoto(path);
        } else if (data != null) {
            if (requestCode == 4) {
                ArrayList<String> pathList = data.getStringArrayListExtra(PhotoPickerActivity.EXTRA_SELECT_RESULT);
                photoAdapter.addSelected(pathList);
            } else if (requestCode == 5) {
                ArrayList<PicBean> pictureList = (ArrayList<PicBean>) data.getSerializableExtra("pictureList");
                photoAdapter.setPictures(pictureList);
                // The grid reports one "deleteId" per return, and it is collected for the
                // comma-joined list sent on update.
                deletedPhotoIds.add(data.getStringExtra("deleteId"));
            } else {
                // Codes 0, 1 and 2 come from the text editors launched in onClick and carry the
                // edited text as "content". Any other code is ignored.
                String dataString = data.getStringExtra("content");
                switch (requestCode) {
                    case 0:
                        hospitalText.setText(dataString);
                        break;
                    case 1:
                        roomText.setText(dataString);
                        break;
                    case 2:
                        descriptionText.setText(dataString);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * In new mode a change means any filled date or text field. In edit mode it means a difference
     * from the bean's values or any removed photo, counting both grid deletions and adapter
     * removals. In both modes any locally added photo counts as a change.
     */
    private boolean hasUnsavedChanges() {
        if (healthRecordBean == null) {
            if (!TextUtils.isEmpty(checkTime))
                return true;
            if (!TextUtils.isEmpty(hospitalText.getText().toString()))
                return true;
            if (!TextUtils.isEmpty(roomText.getText().toString()))
                return true;
            if (!TextUtils.isEmpty(descriptionText.getText().toString()))
                return true;
        } else {
            if (!healthRecordBean.getCheckTime().equals(checkTime))
                return true;
            if (!healthRecordBean.getHospitalName().equals(hospitalText.getText().toString()))
                return true;
            if (!healthRecordBean.getRoomName().equals(roomText.getText().toString()))
                return true;
            if (!healthRecordBean.getDescripiton().equals(descriptionText.getText().toString()))
                return true;
            if (!deletedPhotoIds.isEmpty() || !TextUtils.isEmpty(photoAdapter.getRemovedIds())) {
                return true;
            }
        }
        // Reached when no field differs; it returns true only if local photo paths are waiting to
        // be uploaded.
        return photoAdapter.getPaths().size() > 0;
    }

    @Override
    public void onBackPressed() {
        // With changes, leaving requires the positive button of the confirm dialog. It calls
        // super.onBackPressed directly, because calling this method again would re-run the check
        // and show the dialog a second time.
        if (hasUnsavedChanges()) {
            DialogHelper.showConfirm(this, getString(R.string.tip_unsave_back),
                    getString(R.string.sure), getString(R.string.edit_cancel_confirm), getString(R.string.edit_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                EditHealthRecordActivity.super.onBackPressed();
                            }
                        }
                    });
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // The on-screen back button goes through onBackPressed so the same unsaved-changes check
        // applies.
        if (v == backButton) {
            onBackPressed();
        } else if (v == dateLayout) {// 选择检查时间
            // The date text currently shown is passed as the picker's starting value.
            DatePickerDialog.show(this, dateText.getText().toString().trim(), new DatePickerDialog.OnDateSelectListener() {
                @Override
                public void onDateSelected(long date) {
                    // Only timestamps before now are accepted. A later date leaves checkTime
                    // unchanged and shows a toast.
                    if (date < System.currentTimeMillis()) {
                        checkTime = DateUtils.toApiDate(date);
                        dateText.setText(DateUtils.formatDateTime(date));
                    } else {
                        showToast(R.string.tip_select_date_limit);
                    }
                }
            });
        } else if (v == hospitalLayout) {
            Intent intent = new Intent(this, CustomSimpleEditTextActivity.class);
            if (recorderType == 4) {
                intent.putExtra("title", getString(R.string.child_birth_method));
            } else {
                intent.putExtra("title", getString(R.string.hospital_name));
            }
            intent.putExtra("content", hospitalText.getText().toString());
            // Text rows allow at most 30 characters and the description allows at most 200; the
            // limit is enforced by the editor activity.
            intent.putExtra("maxLength", 30);
            // Request codes 0, 1 and 2 match the switch in onActivityResult that writes "content"
            // back to the hospital, room and description rows.
            startActivityForResult(intent, 0);
        } else if (v == roomLayout) {
            Intent intent = new Intent(this, CustomSimpleEditTextActivity.class);
            if (recorderType == 4) {
                intent.putExtra("title", getString(R.string.pregnancies_time));
            } else {
                intent.putExtra("title", getString(R.string.department));
            }
            intent.putExtra("content", roomText.getText().toString());
            intent.putExtra("maxLength", 30);
            startActivityForResult(intent, 1);
        } else if (v == descriptionLayout) {
            Intent intent = new Intent(this, CustomEditTextActivity.class);
            if (recorderType == 4) {
                intent.putExtra("title", getString(R.string.child_trauma_injury));
                intent.putExtra("hint", getString(R.string.prompt_child_trauma_injury));
            } else {
                intent.putExtra("title", getString(R.string.summary));
                intent.putExtra("hint", getString(R.string.prompt_medical_record));
            }
            intent.putExtra("content", descriptionText.getText().toString());
            intent.putExtra("maxLength", 200);
            startActivityForResult(intent, 2);
        } else if (v == typeLayout) {// 检查类型
            ActionSheetDialog dialog = new ActionSheetDialog(this, getString(R.string.select_record));
            // The sheet lists typeNames, and picking an entry replaces both recordName and the
            // text shown in the type row.
            dialog.setItems(typeNames);
            dialog.setOnItemClickListener(new ActionSheetDialog.OnItemClickListener() {
                @Override
                public void onItemClick(int position, String selectedName) {
                    recordName = selectedName;
                    typeText.setText(selectedName);
                }
            });
            dialog.show();
        } else if (v == submitButton) {
            final String hospitalName = hospitalText.getText().toString();
            final String roomName = roomText.getText().toString();
            final String description = descriptionText.getText().toString();
            String checkMessage = getString(R.string.tip_empty_time);
            String hospitalMessage = getString(R.string.tip_empty_hospital);
            String descriptionMessage = getString(R.string.tip_empty_descripiton);
            if (recorderType == 4) {
                checkMessage = getString(R.string.tip_empty_birth_weight);
                hospitalMessage = getString(R.string.tip_empty_birth_method);
                descriptionMessage = getString(R.string.tip_empty_trauma_injury);
            }
            // Checks run in order and only the first failure shows an error tip. Room is optional
            // for type 4, and description is optional once the adapter holds at least one picture.
            if (TextUtils.isEmpty(checkTime)) {
                DialogHelper.showTip(this, checkMessage, getString(R.string.tip_title_error), null);
            } else if (TextUtils.isEmpty(hospitalName)) {
                DialogHelper.showTip(this, hospitalMessage, getString(R.string.tip_title_error), null);
            } else if (TextUtils.isEmpty(roomName) && recorderType != 4) {
                DialogHelper.showTip(this, getString(R.string.tip_empty_room), getString(R.string.tip_title_error), null);
            } else if (TextUtils.isEmpty(description) && photoAdapter.getPictureList().size() <= 0) {
                DialogHelper.showTip(this, descriptionMessage, getString(R.string.tip_title_error), null);
            } else if (healthRecordBean != null) {
                UpdateHealthRecord update = new UpdateHealthRecord(this, recorderType);
                // Removals from the adapter are added at submit time, then every id is joined with
                // commas. For example, ids a and b become "a,b".
                deletedPhotoIds.add(photoAdapter.getRemovedIds());
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < deletedPhotoIds.size(); i++) {
                    if (i != 0) {
                        sb.append(",");
                    }
                    sb.append(deletedPhotoIds.get(i));
                }
                update.addParams(healthRecordBean.getId(), recordName, recorderType, checkTime, hospitalName, roomName, description, sb.toString());
                update.setResultCallback(new HttpTask.ResultCallback<Void>() {
                    @Override
                    public void onFailure(String sysTime, String tip, int code) {
                        showMessage(tip);
                    }

                    @Override
                    public void onSuccess(String sysTime, String tip, Void bean) {
                        // Update returns no id, so the existing record's id is reused for
                        // uploading the new photos.
                        onSaveSuccess(tip, healthRecordBean.getId());
                    }
                });
                update.execute(true);
            } else {
                AddHealthRecord addRecord = new AddHealthRecord(this, recorderType);
                addRecord.addParams(recordName, recorderType, checkTime, hospitalName, roomName, description);
                addRecord.setResultCallback(new HttpTask.ResultCallback<String>() {
                    @Override
                    public void onFailure(String sysTime, String tip, int code) {
                        showMessage(tip);
                    }

                    @Override
                    public void onSuccess(String sysTime, String tip, String healthRecordId) {
                        // Add returns the id of the new record, which is needed to key and send
                        // the photo upload.
                        onSaveSuccess(tip, healthRecordId);
                    }
                });
                addRecord.execute(true);
            }
        }
    }

    /**
     * Broadcasts ACTION_HEALTH_RECORD_UPDATE so listening screens can refresh, shows the server
     * tip and starts the photo upload. It then returns RESULT_OK to the caller and closes the
     * screen.
     */
    private void onSaveSuccess(String tip, String healthRecordId) {
        sendBroadcast(new Intent(PayActions.ACTION_HEALTH_RECORD_UPDATE));
        showMessage(tip);
        uploadPictures(healthRecordId);
        setResult(Activity.RESULT_OK);
        finish();
    }
}
