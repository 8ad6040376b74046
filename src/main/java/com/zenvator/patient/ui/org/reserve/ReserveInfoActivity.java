/*
 * Shows one reservation and lets the user complete and submit it if it is still an unsubmitted
 * draft (status -1), or view it read-only after it has been submitted. initData reads the intent
 * extras and registers a broadcast receiver. It then renders a draft directly through showDetail,
 * or calls loadData, which fetches the record, replaces reserveBean and calls showDetail. Each
 * editable field opens a child activity under its own request code. onActivityResult writes the
 * returned value into reserveBean and into the views through updateText or updateLabelText, which
 * raise dataChanged for onBackPressed. Submitting runs validateInput, then
 * ReserveOrderServiceTask, then opens OrderServiceDetailActivity with the reservation serialized
 * as a JSON string.
 */
package com.zenvator.patient.ui.org.reserve;

import dialog.DialogHelper;
import dialog.ActionSheetDialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaScannerConnection;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvator.base.BaseActivity;
import com.zenvator.custom.CustomEditTextActivity;
import com.zenvator.custom.CustomSimpleEditTextActivity;
import com.zenvator.net.load.FileUploadTask;
import com.zenvator.net.load.UploadListener;
import com.zenvator.patient.R;
import com.zenvator.patient.ui.order.OrderServiceDetailActivity;
import com.zenvator.photopicker.SelectMode;
import com.zenvator.photopicker.intent.PhotoPickerIntent;
import com.zenvator.photopicker.intent.PhotoPreviewIntent;
import com.zenvator.utils.FileUtils;
import com.zenvator.utils.ImageLoader;
import com.zenvator.utils.DateUtils;
import com.zenvator.utils.JsonUtils;
import com.zenvator.utils.LogUtils;
import com.zenvator.utils.StringUtils;
import com.zenvator.widget.LabelTextView;

import http.HttpTask;
import json.JsonException;
import json.JsonObject;
import config.AppConfig;
import order.ReserveOrderServiceTask;
import reserve.CancelReserveTask;
import reserve.ReserveDetailTask;

import java.util.ArrayList;
import java.util.Map;

import bean.ReserveBean;
import model.ReserveOrgInfo;
import model.OrderServiceBean;

/**
 * 预约信息页面
 */

public class ReserveInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The cancel button is hidden at the start of every showDetail call and shown again only when
     * the status is 0.
     */
    private TextView cancelButton, // 取消 按钮
            actionView;
    private LinearLayout detailLayout, // 预约详情区域
            manualLayout; // 导诊

    /**
     * Set by the hospital picker result (request 600) and handed back to the picker when it is
     * opened again.
     */
    private ReserveOrgInfo reserveOrgBean; // 选择的医院
    /**
     * Comes from the launching intent and is sent unchanged to the picker and in the submitted
     * JSON.
     */
    private String buyPkgId;
    /**
     * Filled only from the hospital picker result; it is sent to ReserveOrderServiceTask and
     * becomes the serviceObjId of the order detail screen.
     */
    private String reservationItemBuyId;
    private String orgId;
    /**
     * Taken from the chosen hospital and passed to both the submit task and the order detail
     * screen.
     */
    private String price; // 价格
    /**
     * Created just before the camera is launched, so the request 501 branch can fall back to it
     * when the camera returns no Uri.
     */
    private String photoPath; // 拍照图片,用于传递到系统相机中

    /**
     * Built lazily on the first cancel click and reused afterwards; onDestroy and the broadcast
     * receiver both dismiss it if it is showing.
     */
    private DialogHelper cancelDialog;

    // 属性区域
    private TextView statusText, // 订单状态
            updateTimeText, // 订单时间
            statusLabel, // 订单状态字眼
            manualText;  // 导诊字符串

    private View certDivider; // 医院证明分隔线
    private LabelTextView userNameView; // 持卡人or就诊人
    private TextView titleView, // 医院
            serviceNameView, // 服务
            faceTimeView, // 就诊时间
            faceTimeHint; // 暂无时间提示
    private LinearLayout hospitalLayout; // 可点击区域
    private TextView hospitalNameView, // 医院名称
            roomNameView; // 科室
    private TextView descHint; // 补充说明提示
    private LinearLayout pcardLayout;
    private LabelTextView pcardView; // P卡
    private TextView pcardHint; // P卡提示
    private TextView certHintView; // 提供医院开具的XXX证明书 TxT
    private LinearLayout certLayout, // 证明书Layout
            certPhotoLayout; // 上传证明图片
    private ImageView certImageView; // 证明书图片
    private TextView certPhotoHint; // 请在此上传就诊医院开具的XXX证明
    private LabelTextView certNumView; // XXX证明编号
    private LabelTextView doctorNameView; // 医生姓名

    private View pcardDivider; // P卡分隔线
    private LabelTextView descView; // 补充说明
    private TextView descText; // 补充说明内容
    private Button submitButton;

    /**
     * The record being shown. loadData replaces it as a whole, so other code must not keep an
     * older reference. The code tests status -1 (draft), 0 (cancellable) and 2 or 3 (completed).
     */
    private ReserveBean reserveBean;
    /**
     * Set to true only by updateText and updateLabelText when a shown value actually changes;
     * onBackPressed is its only reader.
     */
    private boolean dataChanged = false;

    /**
     * Only binds views, so it does not depend on reserveBean; the description row is forced
     * visible here for every service and status.
     */
    @Override
    protected void initView() {
        cancelButton = findViewById(R.id.bt_reserve_info_cancel);
        actionView = findViewById(R.id.bt_reserve_info_action);
        detailLayout = findViewById(R.id.vg_reserve_info);
        manualLayout = findViewById(R.id.vg_reserve_manual);

        statusText = findViewById(R.id.tv_reserve_info_status);
        updateTimeText = findViewById(R.id.tv_reserve_info_time);
        statusLabel = findViewById(R.id.tv_reserve_info_statusLabel);
        manualText = findViewById(R.id.tv_reserve_info_manual);

        certDivider = findViewById(R.id.divider_reserve_info_cert);
        userNameView = findViewById(R.id.ltv_reserve_holder);
        userNameView.setMaxLines(2); // 最多显示2行
        serviceNameView = findViewById(R.id.tv_reserve_info_serviceName);
        faceTimeView = findViewById(R.id.tv_reserve_info_hospital_time);
        faceTimeHint = findViewById(R.id.tv_reserve_info_time_hint);
        hospitalLayout = findViewById(R.id.vg_reserve_info_hospital);
        descHint = findViewById(R.id.tv_reserve_desc_hint);
        titleView = findViewById(R.id.tv_reserve_info_hospital);
        hospitalNameView = findViewById(R.id.tv_reserve_info_hospital_name);
        roomNameView = findViewById(R.id.tv_reserve_info_hospital_room);

        pcardLayout = findViewById(R.id.vg_reserve_info_pcard);
        pcardView = findViewById(R.id.ltv_reserve_pcard);
        pcardHint = findViewById(R.id.tv_reserve_pcard_hint);
        certHintView = findViewById(R.id.tv_reserve_cert_hint);
        certLayout = findViewById(R.id.vg_reserve_info_cert);
        certPhotoLayout = findViewById(R.id.vg_reserve_info_add_photo);
        certImageView = findViewById(R.id.iv_reserve_info_photo);
        certPhotoHint = findViewById(R.id.tv_reserve_info_photo);
        certNumView = findViewById(R.id.ltv_reserve_certNum);
        doctorNameView = findViewById(R.id.ltv_reserve_doctor);

        pcardDivider = findViewById(R.id.divider_reserve_info_pcard);
        // Kept local because only its visibility is set here and nothing else uses it later.
        LinearLayout descLayout = findViewById(R.id.vg_reserve_info_desc);
        descView = findViewById(R.id.ltv_reserve_desc);
        descText = findViewById(R.id.tv_reserve_info_desc);
        submitButton = findViewById(R.id.bt_reserve_info_submit);
        descLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_reserve_info;
    }

    /**
     * The reserveBean extra must be present, since getStatus is called on it at once; initListener
     * also reads it, so initListener must run after this method.
     */
    @Override
    protected void initData() {
        Intent intent = getIntent();
        orgId = intent.getStringExtra("orgId");
        buyPkgId = intent.getStringExtra("buyPkgId");
        reserveBean = (ReserveBean) intent.getSerializableExtra("reserveBean");

        // 重要:注册,用于订单操作后刷新数据
        IntentFilter filter = new IntentFilter();
        // Action code 34 is the same business type used as bizType on submit and in the
        // certificate upload; the receiver registered here is unregistered in onDestroy.
        filter.addAction(AppConfig.getBroadcastAction(34));
        registerReceiver(reserveReceiver, filter);

        // 新创建的预约直接展示数据,否则从网络获取
        if (reserveBean.getStatus() == -1) {
            showDetail();
        } else {
            loadData();
        }
    }

    /**
     * Submit, cancel and certificate photo are always clickable. The certificate click branches on
     * status to either pick a new photo or preview the stored one. The editing rows get listeners
     * only for drafts, so a submitted record cannot be edited through them.
     */
    @Override
    public void initListener() {
        submitButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        actionView.setOnClickListener(this);
        certPhotoLayout.setOnClickListener(this);

        // 未提交订单可编辑
        if (reserveBean.getStatus() == -1) {
            hospitalLayout.setOnClickListener(this);
            certNumView.setOnClickListener(this);
            doctorNameView.setOnClickListener(this);
            descView.setOnClickListener(this);
            pcardView.setOnClickListener(this);
        }
    }

    /**
     * Every branch runs only on RESULT_OK. Codes: 100 order confirmed, 200 description, 300 P
     * card, 400 certificate number, 401 doctor, 500 gallery, 501 camera, 600 hospital.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) { // 确认预约则关闭页面
            // The order detail screen confirmed the order, so this page closes and tells its
            // caller it succeeded.
            if (requestCode == 100) {
                setResult(RESULT_OK);
                finish();
            } else if (requestCode == 200) { // 请选择补充说明
                String content = data.getStringExtra("content");
                reserveBean.setDesc(content);
                updateText(descText, content);
            } else if (requestCode == 300) { // 请输入P卡
                String content = data.getStringExtra("content");
                reserveBean.setPcard(content);
                updateLabelText(pcardView, content);
            } else if (requestCode == 400) { // 请输入XXX证明编号
                String content = data.getStringExtra("content");
                reserveBean.setHospitalCertNum(content);
                updateLabelText(certNumView, content);
            } else if (requestCode == 401) { // 请输入医生姓名
                String content = data.getStringExtra("content");
                reserveBean.setDoctorName(content);
                updateLabelText(doctorNameView, content);
            } else if (requestCode == 500) { // 相册
                if (data != null) {
                    // The picker was opened in single-select mode, so only the first path is used.
                    ArrayList<String> selectedPhotos = data.getStringArrayListExtra("select_result");
                    uploadHospitalCert(selectedPhotos.get(0));
                }
            } else if (requestCode == 501) { // 拍照
                // With EXTRA_OUTPUT the camera writes into photoPath and may return no data. A
                // returned Uri is used only when there is one.
                String imagePath = photoPath;
                if (data != null && data.getData() != null) {
                    imagePath = FileUtils.getPathFromUri(this, data.getData());
                }

                // 通知媒体库扫描拍照图片
                MediaScannerConnection.scanFile(this, new String[]{imagePath}, new String[]{"image/*"}, null);
                // The path is registered with the media scanner first; uploadHospitalCert then
                // returns without uploading if the path is empty.
                uploadHospitalCert(imagePath);
            } else if (requestCode == 600) { // 请选择医院
                // A hospital choice replaces the ids and price used on submit as well as the shown
                // hospital name.
                reserveOrgBean = (ReserveOrgInfo) data.getSerializableExtra("reserveOrgBean");
                reservationItemBuyId = reserveOrgBean.getReservationItemBuyId();
                price = reserveOrgBean.getPrice();

                String hospitalName = reserveOrgBean.getHospitalName();
                reserveBean.setHospitalName(hospitalName);
                updateText(hospitalNameView, hospitalName);

                // Service 20 has no department, so the room is left alone there. For other
                // services an empty room clears the bean field and hides the room row directly,
                // without marking dataChanged.
                if (20 != reserveBean.getServiceId()) {
                    // 就诊科室
                    String roomName = data.getStringExtra("room");
                    if (!TextUtils.isEmpty(roomName)) {
                        roomNameView.setVisibility(View.VISIBLE);
                        reserveBean.setRoomName(roomName);
                        updateText(roomNameView, roomName);
                    } else {
                        reserveBean.setRoomName("");
                        roomNameView.setText("");
                        roomNameView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * A changed draft asks before leaving, and the positive button finishes without setting a
     * result. In every other case the current reserveBean is returned with RESULT_OK, so the
     * caller sees changes such as a local cancel.
     */
    @Override
    public void onBackPressed() {
        if (reserveBean.getStatus() == -1 && dataChanged) {
            DialogHelper.showDialog(this, getString(R.string.dialog_tip_title),
                    getString(R.string.dialog_hint_discard_reserve_info), getString(R.string.dialog_button_ok),
                    getString(R.string.dialog_button_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            if (DialogInterface.BUTTON_POSITIVE == which) {
                                finish();
                            }
                        }
                    });
        } else {
            Intent intent = new Intent();
            intent.putExtra("reserveBean", reserveBean);
            setResult(RESULT_OK, intent);
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == submitButton) { // 提交
            // validateInput shows a toast for the first missing field, and nothing is sent.
            if (!validateInput(reserveBean.getServiceId())) return;

            ReserveOrderServiceTask task = new ReserveOrderServiceTask(this);
            // reservationItemBuyId and price come from the hospital picker, orgId from the
            // launching intent.
            task.setParams(reservationItemBuyId, reserveBean.getServiceId(), price, orgId);
            task.setCallback(new HttpTask.ResultCallback<Map<String, Object>>() {
                @Override
                public void onFailure(String sysTime, String msg, int errorCode) {
                    showMessage(msg);
                }

                @Override
                public void onSuccess(String sysTime, String msg, Map<String, Object> map) {
                    // Opened with request 100; a confirmed result there closes this page as well.
                    Intent intent = new Intent(ReserveInfoActivity.this, OrderServiceDetailActivity.class);
                    intent.putExtra("serviceObjId", reservationItemBuyId);
                    intent.putExtra("bizType", 34);
                    intent.putExtra("subBizType", String.valueOf(reserveBean.getServiceId()));
                    // The success map is expected to hold the keys serviceName and
                    // orderServiceBean.
                    intent.putExtra("serviceName", map.get("serviceName").toString());
                    intent.putExtra("orderServiceBean", (OrderServiceBean) map.get("orderServiceBean"));
                    intent.putExtra("sourceId", orgId);
                    intent.putExtra("price", price);

                    // Shared fields come first, then extras by service: 17 adds the P card, 18 and
                    // 19 add the certificate URL, certificate number and doctor, and 20 adds none.
                    // A JsonException is only printed, and the intent still carries whatever was
                    // put before it.
                    JsonObject object = new JsonObject();
                    try {
                        object.put("orgId", orgId);
                        object.putInt("serviceId", reserveBean.getServiceId());
                        object.put("roomName", reserveBean.getRoomName());
                        object.put("desc", reserveBean.getDesc());
                        object.put("buyPkgId", buyPkgId);
                        object.put("reservationItemBuyId", reservationItemBuyId);

                        switch (reserveBean.getServiceId()) {
                            case 17:
                                object.put("pcard", reserveBean.getPcard());
                                break;
                            case 18:
                            case 19:
                                object.put("hospitalCertUrl", reserveBean.getHospitalCertUrl());
                                object.put("hospitalCertNum", reserveBean.getHospitalCertNum());
                                object.put("doctorName", reserveBean.getDoctorName());
                                break;
                        }
                    } catch (JsonException e) {
                        e.printStackTrace();
                    }
                    intent.putExtra("reserveInfo", object.toString());

                    startActivityForResult(intent, 100);
                }
            });
            task.execute(true);
        } else if (v == cancelButton) { // 取消预约
            // Cancelling is possible only at status 0, which is also the only status that shows
            // the button.
            if (reserveBean.getStatus() == 0) {
                if (cancelDialog == null) {
                    cancelDialog = new DialogHelper(this,
                            getString(R.string.dialog_tip_title),
                            getString(R.string.dialog_hint_cancel_order), getString(R.string.dialog_button_sure),
                            getString(R.string.dialog_button_cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, int which) {
                                    if (DialogInterface.BUTTON_POSITIVE == which) {
                                        // The clicked view v supplies the context, since the
                                        // listener runs inside the dialog callback.
                                        CancelReserveTask task = new CancelReserveTask(v.getContext());
                                        task.setParams(reserveBean.getReserveId());
                                        task.setCallback(new HttpTask.ResultCallback<Void>() {
                                            @Override
                                            public void onFailure(String sysTime, String msg, int errorCode) {
                                                showMessage(msg);
                                            }

                                            @Override
                                            public void onSuccess(String sysTime, String msg, Void aVoid) {
                                                // 刷新详情
                                                loadData();
                                                // loadData runs asynchronously. Meanwhile status 3
                                                // is set locally and the bean is returned as the
                                                // result, so a caller reading it after back sees the
                                                // cancellation.
                                                Intent intent = new Intent();
                                                intent.putExtra("reserveBean", reserveBean);
                                                reserveBean.setStatus(3); // 本地更新状态
                                                setResult(RESULT_OK, intent);

                                                showToast(R.string.order_hint_tip12);
                                            }
                                        });
                                        task.execute(true);
                                    }
                                }
                            });
                }
                // Prevents a second show when the button is tapped while the dialog is already
                // open.
                if (!cancelDialog.isShowing()) {
                    cancelDialog.show();
                }
            }
        } else if (v == hospitalLayout) { // 选择医院, 需要修改科室、医院和时间
            // Service 20 opens a plain hospital list without the current hospital or room. Other
            // services open the hospital and department picker prefilled from the shown text. Both
            // return through request 600.
            Intent intent = new Intent();
            if (20 == reserveBean.getServiceId()) {
                intent.setClass(this, ReserveOrgListActivity.class);
                intent.putExtra("title", getString(R.string.swap_to_other_hospital));
            } else {
                intent.setClass(this, ReserveOrgActivity.class);
                intent.putExtra("title", getString(R.string.reserve_select_hospital));
                intent.putExtra("hospital", hospitalNameView.getText().toString());
                intent.putExtra("room", roomNameView.getText().toString());
            }
            if (reserveOrgBean != null) {
                intent.putExtra("reserveOrgBean", reserveOrgBean);
            }
            intent.putExtra("serviceId", reserveBean.getServiceId());
            intent.putExtra("orgId", orgId);
            intent.putExtra("buyPkgId", buyPkgId);
            startActivityForResult(intent, 600);
        } else if (v == certPhotoLayout) {
            // A draft offers camera (item 0) or gallery (item 1). A submitted record previews the
            // stored certificate URL instead.
            if (reserveBean.getStatus() == -1) {
                ActionSheetDialog dialog = new ActionSheetDialog(this);
                dialog.setItems(R.array.actionsheet_upphoto_amount);
                dialog.setOnItemClickListener(new ActionSheetDialog.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position, String item) {
                        switch (position) {
                            case 0:
                                // The path is stored before the camera starts because the request
                                // 501 result may not include it.
                                photoPath = FileUtils.createPhotoPath(ReserveInfoActivity.this);
                                Intent takeIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                takeIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.getUriForFile(ReserveInfoActivity.this, photoPath));
                                startActivityForResult(takeIntent, 501);
                                break;
                            case 1:
                                PhotoPickerIntent selectIntent = new PhotoPickerIntent(ReserveInfoActivity.this);
                                selectIntent.setSelectMode(SelectMode.SINGLE);
                                // Taking a photo has its own action sheet item, so the picker's
                                // own camera entry is turned off.
                                selectIntent.setShowCamera(false);
                                startActivityForResult(selectIntent, 500);
                                break;
                        }
                    }
                });
                dialog.show();
            } else {
                PhotoPreviewIntent intent = new PhotoPreviewIntent(this);
                intent.setPhotoPath(reserveBean.getHospitalCertUrl());
                startActivity(intent);
            }
        } else if (v == certNumView) { // XXXXX证明编号
            // Certificate number entry: at most 30 characters, limited to the digit and character
            // set resource, returned under request 400.
            Intent intent = new Intent(this, CustomSimpleEditTextActivity.class);
            intent.putExtra("title", getString(R.string.reserve_cert_number_title));
            intent.putExtra("hint", getString(R.string.reserve_cert_number));
            intent.putExtra("limitDigits", getString(R.string.digits_number_and_character));
            intent.putExtra("maxLength", 30);
            intent.putExtra("content", certNumView.getText().toString());
            startActivityForResult(intent, 400);
        } else if (v == doctorNameView) { // 医生姓名
            // Doctor name entry: at most 20 characters with the onlyEnglishChina flag, returned
            // under request 401.
            Intent intent = new Intent(this, CustomSimpleEditTextActivity.class);
            intent.putExtra("title", getString(R.string.order_reserve_doctor));
            intent.putExtra("maxLength", 20);
            intent.putExtra("onlyEnglishChina", true);
            intent.putExtra("hint", getString(R.string.order_reserve_doctor_hint));
            intent.putExtra("content", doctorNameView.getText().toString());
            startActivityForResult(intent, 401);
        } else if (v == descView) { // 补充说明
            // Description entry, up to 500 characters, prefilled from the shown text and returned
            // under request 200.
            Intent intent = new Intent(v.getContext(), CustomEditTextActivity.class);
            intent.putExtra("title", getString(R.string.reserve_num_three_desc));
            intent.putExtra("hint", getString(R.string.reserve_num_three_desc_hint));
            intent.putExtra("content", descText.getText().toString());
            intent.putExtra("maxLength", 500);
            startActivityForResult(intent, 200);
        } else if (v == pcardView) { // 填写P卡,预约ID=17
            // P card entry; no maxLength is passed, and the value returns under request 300.
            Intent intent = new Intent(this, CustomSimpleEditTextActivity.class);
            intent.putExtra("title", getString(R.string.reserve_pcard_title));
            intent.putExtra("hint", getString(R.string.reserve_pcard_hint));
            intent.putExtra("content", pcardView.getText().toString());
            startActivityForResult(intent, 300);
        }
    }

    /**
     * Undoes the registerReceiver from initData and closes a cancel dialog that is still open, so
     * its window does not outlive the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisterReceiver(reserveReceiver);
        if (cancelDialog != null && cancelDialog.isShowing()) {
            cancelDialog.dismiss();
        }
    }

    /**
     * 收到当前预约的广播后,刷新预约详情
     */
    private BroadcastReceiver reserveReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast must carry a reserveId extra. Only a broadcast for the reservation
            // shown here closes the cancel dialog and reloads.
            String reserveId = intent.getStringExtra("reserveId");
            if (reserveId.equals(reserveBean.getReserveId())) {
                if (cancelDialog != null && cancelDialog.isShowing()) {
                    cancelDialog.dismiss();
                }
                loadData();
            }
        }
    };

    /**
     * Writes and marks dataChanged only when the text differs. Picking the same hospital name
     * again leaves dataChanged unchanged.
     */
    private void updateText(TextView view, String text) {
        if (!view.getText().toString().equals(text)) {
            view.setText(text);
            dataChanged = true;
        }
    }

    /**
     * Same rule as updateText, for LabelTextView fields.
     */
    private void updateLabelText(LabelTextView view, String text) {
        if (!view.getText().toString().equals(text)) {
            view.setText(text);
            dataChanged = true;
        }
    }

    /**
     * Checks run in order and stop at the first failure, which shows one toast. For example,
     * service 18 with a hospital and an uploaded certificate but a blank certificate number shows
     * reserve_cert_number and never checks the doctor. The certificate is checked on reserveBean's
     * URL, the other fields on the shown text.
     */
    private boolean validateInput(int serviceId) {
        // The hospital message depends on the service, because only service 20 has no department
        // to pick.
        if (hospitalNameView.getText().toString().trim().isEmpty()) {
            if (serviceId == 20) { // 请选择医院
                showToast(R.string.toast_select_hospital);
            } else { // 请选择医院和科室
                showToast(R.string.toast_select_hospital_room);
            }
            return false;
        }

        if (serviceId == 17 && pcardView.getText().toString().trim().isEmpty()) { // 请填写住院P卡
            showToast(R.string.order_reserve_pcard_empty);
            return false;
        }

        // 服务ID=18/19,需要提供证明信息
        if (serviceId == 18 || serviceId == 19) {
            if (TextUtils.isEmpty(reserveBean.getHospitalCertUrl())) { // 请提供开具的证明
                showToast(R.string.reserve_cert_hint);
                return false;
            }
            if (certNumView.getText().toString().trim().isEmpty()) { // 证明编号
                showToast(R.string.reserve_cert_number);
                return false;
            }
            if (doctorNameView.getText().toString().trim().isEmpty()) { // 医生姓名
                showToast(R.string.order_reserve_doctor_empty);
                return false;
            }
        }

        // Every service needs a description, so this check runs last for all of them.
        if (descText.getText().toString().trim().isEmpty()) {
            showToast(R.string.reserve_empty_hint1);// 请选择补充说明
            return false;
        }
        return true;
    }

    /**
     * Rebuilds the screen from reserveBean. It runs for drafts from initData and after every
     * successful loadData, so each step sets visibility from the current bean rather than assuming
     * the starting layout.
     */
    private void showDetail() {
        // 取消按钮默认隐藏
        cancelButton.setVisibility(View.GONE);

        userNameView.setText(getPreferences().getString("userName")); // 持卡人or就诊人
        // The service name array is indexed by serviceId minus 17, so 17 maps to item 0 and 20 to
        // item 3.
        serviceNameView.setText(StringUtils.getArrayItem(this, R.array.reserve_type_name, reserveBean.getServiceId() - 17)); // 选择预约服务

        // 订单操作区域
        int status = reserveBean.getStatus();
        // A draft shows the editable title, the description hint and the submit button, and leaves
        // detail values empty for the user to fill.
        if (status == -1) { // -1:未提交
            setTitleText(R.string.order_hint_activate_reserve_n, true);

            // 内容区域
            descText.setMaxLines(2);
            descText.setEllipsize(TextUtils.TruncateAt.END);
            descHint.setVisibility(View.VISIBLE); // 请选择补充说明

            // 其他UI更新
            submitButton.setVisibility(View.VISIBLE);
        } else {                               // 已提交:不可编辑
            setTitleText(R.string.order_hint_activate_reserve, true);
            // The status array is indexed directly by status, so status 0 shows item 0; times are
            // formatted with DateUtils.
            statusText.setText(StringUtils.getArrayItem(this, R.array.reserve_order_status, reserveBean.getStatus()));
            updateTimeText.setText(DateUtils.formatTime(reserveBean.getUpdateTime()));

            // 医院科室
            hospitalNameView.setText(reserveBean.getHospitalName());
            String roomName = reserveBean.getRoomName();
            // The room row is only made visible here, and only when a room name exists.
            if (!TextUtils.isEmpty(roomName)) {
                roomNameView.setVisibility(View.VISIBLE);
                roomNameView.setText(roomName);
            }

            String faceTimeDesc = reserveBean.getFaceTime();
            // Without a visit time the placeholder hint stays and the time keeps its default
            // colour.
            if (!TextUtils.isEmpty(faceTimeDesc)) {
                // 时间颜色和隐藏时间提示
                faceTimeHint.setVisibility(View.GONE);
                faceTimeView.setTextColor(getResources().getColor(R.color.bg_main));
                faceTimeView.setText(DateUtils.formatTime(faceTimeDesc));
            }

            detailLayout.setVisibility(View.VISIBLE);
            descText.setText(reserveBean.getDesc());

            // The guide row is shown only when the server sent guide text.
            if (TextUtils.isEmpty(reserveBean.getManual())) {
                manualLayout.setVisibility(View.GONE);
            } else {
                manualLayout.setVisibility(View.VISIBLE);
                manualText.setText(reserveBean.getManual());
            }

            // 其他UI更新
            submitButton.setVisibility(View.GONE);
        }

        // 服务
        switch (reserveBean.getServiceId()) {
            // Only the section for the current service is made visible, and each section is
            // editable only in a draft.
            case 17: // P卡
                pcardLayout.setVisibility(View.VISIBLE);

                if (status == -1) { // 未添加,可编辑+P卡可编辑
                    descView.showArrow();
                    pcardView.showArrow();
                    pcardHint.setVisibility(View.VISIBLE);
                    // In a draft the hint sits under the P card row and takes the divider's place.
                    pcardDivider.setVisibility(View.GONE);
                } else {
                    pcardView.setText(reserveBean.getPcard());
                }
                break;

            case 18:
            case 19:
                certLayout.setVisibility(View.VISIBLE);
                if (status == -1) {  // 未添加,可编辑
                    certHintView.setVisibility(View.VISIBLE);
                    certDivider.setVisibility(View.GONE);

                    descView.showArrow();
                    certNumView.showArrow();
                    doctorNameView.showArrow();
                    certPhotoHint.setVisibility(View.VISIBLE);
                } else {
                    // A submitted record shows the uploaded certificate, with a placeholder image
                    // while it loads.
                    ImageLoader.loadImage(certImageView, reserveBean.getHospitalCertUrl(), R.mipmap.patient_big);
                    certNumView.setText(reserveBean.getHospitalCertNum());
                    doctorNameView.setText(reserveBean.getDoctorName());
                }
                break;
            // Service 20 relabels the hospital row as the inpatient hospital and changes its hint.
            case 20:
                titleView.setText(R.string.reserve_inhabiting_hospital); // 住院医院
                hospitalNameView.setHint(R.string.toast_select_hospital); // 请选择医院
                if (status == -1) {
                    descView.showArrow();
                }
                break;
        }

        // 按状态显示取消按钮或完成字眼
        switch (status) {
            // Status 0 brings the cancel button back, and 2 or 3 show the completed label; other
            // statuses keep the defaults set above.
            case 0: {      // 可取消
                cancelButton.setVisibility(View.VISIBLE);
                cancelButton.setText(R.string.cancel);
            }
            break;
            case 2:
            case 3:
                statusLabel.setText(R.string.reserve_complete);
                break;
        }
    }

    // 上传医院证明
    private void uploadHospitalCert(final String filePath) {
        // Empty paths are ignored, which covers a camera result that yields no path.
        if (TextUtils.isEmpty(filePath)) return;

        // The upload is tagged with business type 34, the same value used for the broadcast and on
        // submit.
        FileUploadTask task = new FileUploadTask(this, "v44/patient/reserve/upload", String.valueOf(34), filePath);
        task.setUploadListener(new UploadListener() {
            @Override
            public void onFailure(String path, String json, String error) {
                showMessage(error);
            }

            @Override
            public void onSuccess(String response) {
                // The returned url is shown and stored in reserveBean, where validateInput looks
                // for it for services 18 and 19. A parse failure is only logged, and no URL is
                // stored.
                try {
                    JsonObject object = new JsonObject(response);
                    String url = JsonUtils.getString(object, "url");
                    ImageLoader.loadImage(certImageView, url, R.mipmap.patient_big);
                    reserveBean.setHospitalCertUrl(url);
                } catch (JsonException e) {
                    LogUtils.e(e);
                }
            }
        });
        task.start();
    }

    /**
     * Fetches the record by its reserveId and replaces reserveBean with the server copy before
     * re-rendering. On failure the message is shown and the old bean stays.
     */
    private void loadData() {
        // 最新状态,如已经取消掉等
        ReserveDetailTask task = new ReserveDetailTask(this);
        task.setParams(reserveBean.getReserveId());
        task.setCallback(new HttpTask.ResultCallback<ReserveBean>() {
            @Override
            public void onFailure(String sysTime, String msg, int errorCode) {
                showMessage(msg);
            }

            @Override
            public void onSuccess(String sysTime, String msg, ReserveBean bean) {
                reserveBean = bean;
                showDetail();
            }
        });
        task.execute(true);
    }
}
