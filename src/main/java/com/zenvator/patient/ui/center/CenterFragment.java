/*
 * Builds the personal center tab: a header with the user's name, avatar and unpaid-order badge,
 * plus rows that each open another screen. Every click goes through one onClick that compares the
 * tapped view with the stored fields, so a new row has to be found in initViews and registered in
 * bindClickListeners before it reacts. Profile data is read from the fragment's preferences in
 * onStart, and the badge is then refreshed from OrderCountTask. A newly picked avatar comes back
 * through onActivityResult, which stores the new address in preferences and broadcasts an update
 * action.
 */
package com.zenvator.patient.ui.center;

import dialog.ActionSheetDialog;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvator.base.BaseActivity;
import com.zenvator.base.BaseFragment;
import com.zenvator.patient.R;
import com.zenvator.patient.ui.address.AddressListActivity;
import com.zenvator.patient.ui.center.recharge.RechargeActivity;
import com.zenvator.patient.ui.consult.MyDoctorActivity;
import com.zenvator.patient.ui.medicalcard.MedicalPersonListActivity;
import com.zenvator.patient.ui.order.OrderListActivity;
import com.zenvator.patient.ui.org.tieredmedical.TieredMedicalListActivity;
import com.zenvator.photopicker.PhotoPickerActivity;
import com.zenvator.photopicker.PhotoPickerType;
import com.zenvator.photopicker.intent.PhotoPickerIntent;
import com.zenvator.ui.article.ArticleMyStoreActivity;
import com.zenvator.utils.ImageLoader;
import com.zenvator.utils.PayActions;

import java.util.ArrayList;

import http.HttpTask;
import ordertask.OrderCountTask;

public class CenterFragment extends BaseFragment implements View.OnClickListener {
    private ImageView settingsIcon, avatarImage;
    private LinearLayout profileLayout, allOrdersLayout;
    private RelativeLayout pendingPaymentLayout, pendingServiceLayout, allStatusLayout, refundLayout;
    private TextView userNameText, orderCountText;
    private LinearLayout accountLayout, medicalPersonLayout, rechargeLayout, myDoctorLayout, bookHistoryLayout, articleStoreLayout,
            tieredMedicalLayout, addressLayout, callServiceLayout;
    private String orgId;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my_profile;
    }

    @Override
    protected void initViews() {
        initTitle(R.string.label_center);
        profileLayout = findView(R.id.profile_layout);
        avatarImage = findView(R.id.image_view);
        userNameText = findView(R.id.tv_user_name);
        allOrdersLayout = findView(R.id.layout_all_order);
        pendingPaymentLayout = findView(R.id.layout_pending_payment);
        orderCountText = findView(R.id.tv_order_count);
        pendingServiceLayout = findView(R.id.layout_pending_service);
        allStatusLayout = findView(R.id.layout_all);
        refundLayout = findView(R.id.layout_refund);
        accountLayout = findView(R.id.layout_my_account);
        medicalPersonLayout = findView(R.id.layout_medical_person);
        rechargeLayout = findView(R.id.layout_recharge);
        myDoctorLayout = findView(R.id.layout_my_doctor);
        bookHistoryLayout = findView(R.id.layout_badge_history);
        articleStoreLayout = findView(R.id.layout_articles_store);
        tieredMedicalLayout = findView(R.id.layout_tiered_medical);
        addressLayout = findView(R.id.layout_address);
        callServiceLayout = findView(R.id.layout_call_service);
        // The settings entry reuses the title bar's right-hand image, which is made visible and
        // given the settings icon here.
        settingsIcon = findView(R.id.titlebar_imageview_right);
        settingsIcon.setVisibility(View.VISIBLE);
        settingsIcon.setImageResource(R.drawable.ic_setting_v2);
    }

    /**
     * Left empty because all header data is loaded in onStart, so it is refreshed every time the
     * fragment becomes visible.
     */
    @Override
    protected void initData() {
    }

    @Override
    protected void bindClickListeners() {
        settingsIcon.setOnClickListener(this);
        avatarImage.setOnClickListener(this);
        profileLayout.setOnClickListener(this);
        allOrdersLayout.setOnClickListener(this);
        pendingPaymentLayout.setOnClickListener(this);
        pendingServiceLayout.setOnClickListener(this);
        allStatusLayout.setOnClickListener(this);
        refundLayout.setOnClickListener(this);
        accountLayout.setOnClickListener(this);
        medicalPersonLayout.setOnClickListener(this);
        rechargeLayout.setOnClickListener(this);
        myDoctorLayout.setOnClickListener(this);
        bookHistoryLayout.setOnClickListener(this);
        articleStoreLayout.setOnClickListener(this);
        tieredMedicalLayout.setOnClickListener(this);
        addressLayout.setOnClickListener(this);
        callServiceLayout.setOnClickListener(this);
    }

    /**
     * The name, avatar and order count are re-read from preferences each time the fragment starts,
     * so changes made on other screens show on return; the order count is then asked of the server.
     */
    @Override
    public void onStart() {
        super.onStart();
        userNameText.setText(getPreferences().getString("userName"));
        String userId = getPreferences().getString("userId");
        String userAvatar = getPreferences().getString("userAvatar");
        // The avatar URL is built by the preferences helper from the user id, 0 and the stored
        // avatar value.
        String headImage = getPreferences().getHeadImageUrl(userId, 0, userAvatar);
        // R.drawable.ic_avatar is handed to ImageLoader.load as the default image for the avatar
        // view.
        ImageLoader.load(avatarImage, headImage, R.drawable.ic_avatar);
        //订单数量
        showOrderNum(getPreferences().getInt("orderNum"));
        // The server's count of unpaid orders replaces the stored one when it comes back.
        HttpTask<Integer> request = new OrderCountTask(getContext());
        // Before this answer arrives, the badge already shows the count stored by an earlier call.
        request.setCallback(new HttpTask.ResultCallback<Integer>() {
            @Override
            public void onFail(String sysTime, String errorMsg, int code) {
                // The stored count stays shown.
            }

            @Override
            public void onSuccess(String sysTime, String msg, Integer orderNum) {
                // The new count is saved so the next onStart can show it before the server
                // answers.
                getPreferences().putString("orderNum", String.valueOf(orderNum));
                showOrderNum(orderNum);
            }
        });
        // In ArticleListActivity the same execute argument carries isShowDialog, so false runs
        // this lookup without a progress dialog.
        request.execute(false);
    }

    private void showOrderNum(int orderNum) {
        // The badge appears only for a positive count, e.g. 3 shows "3", while 0 hides it
        // completely.
        if (orderNum > 0) {
            orderCountText.setText(String.valueOf(orderNum));
            orderCountText.setVisibility(View.VISIBLE);
        } else {
            orderCountText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result without data leaves the current avatar as it is.
        if (resultCode == Activity.RESULT_OK && data != null) {
            // Request code 0 is not checked here, so any OK result with data is read as the photo
            // picker's result list.
            ArrayList<String> photos = data.getStringArrayListExtra(PhotoPickerActivity.EXTRA_SELECT_RESULT);
            // Index 1 holds the address that is saved as "userAvatar", and index 0 is passed to
            // ImageLoader.show along with it.
            String url = photos.get(1);
            // An empty address at index 1 skips the display, the save and the broadcast.
            if (!TextUtils.isEmpty(url)) {
                ImageLoader.show(avatarImage, url, photos.get(0));
                getPreferences().putString("userAvatar", url);
                // Receivers listening for ACTION_HEALTH_RECORD_UPDATE are notified so they can
                // reload after the avatar change.
                getContext().sendBroadcast(new Intent(PayActions.ACTION_HEALTH_RECORD_UPDATE));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Views are compared by identity against the fields set in initViews, so each branch
        // matches exactly one bound view.
        if (v == settingsIcon) {
            startActivity(new Intent(getContext(), SettingActivity.class));
        } else if (v == avatarImage) {
            PhotoPickerIntent photoPickerIntent = new PhotoPickerIntent(getContext());
            photoPickerIntent.setSelectType(PhotoPickerType.AVATAR);
            // The picker is set to avatar mode with cropping and is given this upload path; its
            // result comes back to onActivityResult with request code 0.
            photoPickerIntent.setUploadUrl("patient/head/uploadV2");
            photoPickerIntent.setCrop(true);
            startActivityForResult(photoPickerIntent, 0);
        } else if (v == profileLayout) {
            startActivity(new Intent(getContext(), MyProfileActivity.class));
        } else if (v == allOrdersLayout) {
            //我的订单
            startActivity(new Intent(getContext(), OrderListActivity.class));
        } else if (v == pendingPaymentLayout) {
            Intent intent = new Intent(getContext(), OrderListActivity.class);
            // Each order shortcut opens the same list screen and differs only in the "status"
            // extra: "0" for pending payment, "1" for pending service, "99" for the all-status row
            // and "2" for refunds.
            intent.putExtra("status", "0");
            startActivity(intent);
        } else if (v == pendingServiceLayout) {
            Intent intent = new Intent(getContext(), OrderListActivity.class);
            intent.putExtra("status", "1");
            startActivity(intent);
        } else if (v == allStatusLayout) {
            Intent intent = new Intent(getContext(), OrderListActivity.class);
            intent.putExtra("status", "99");
            startActivity(intent);
        } else if (v == refundLayout) {
            Intent intent = new Intent(getContext(), OrderListActivity.class);
            intent.putExtra("status", "2");
            startActivity(intent);
        } else if (v == accountLayout) {
            //我的余额、服务卡
            startActivity(new Intent(getContext(), MyAccountActivity.class));
        } else if (v == medicalPersonLayout) {
            //就诊人
            Intent intent = new Intent(getContext(), MedicalPersonListActivity.class);
            // The medical person list receives this fragment's orgId field as its "orgId" extra.
            intent.putExtra("orgId", orgId);
            startActivity(intent);
        } else if (v == rechargeLayout) {
            //充值
            startActivity(new Intent(getContext(), RechargeActivity.class));
        } else if (v == myDoctorLayout) {
            //我的医生
            startActivity(new Intent(getContext(), MyDoctorActivity.class));
        } else if (v == bookHistoryLayout) {
            //预约记录
            Intent intent = new Intent(getContext(), MyBookHistoryActivity.class);
            // The booking history screen is opened with "isAll" set to true.
            intent.putExtra("isAll", true);
            startActivity(intent);
        } else if (v == articleStoreLayout) {
            //我的收藏
            startActivity(new Intent(getContext(), ArticleMyStoreActivity.class));
        } else if (v == tieredMedicalLayout) {
            //我的分级诊疗
            startActivity(new Intent(getContext(), TieredMedicalListActivity.class));
        } else if (v == addressLayout) {
            //地址管理
            startActivity(new Intent(getContext(), AddressListActivity.class));
        } else if (v == callServiceLayout) {
            //呼叫客服
            ActionSheetDialog dialog = new ActionSheetDialog(getContext(), getString(R.string.label_dial_phone));
            // The sheet's entries come from the array_customer_service_num string array resource.
            dialog.setItems(R.array.array_customer_service_num);
            dialog.setOnItemClickListener(new ActionSheetDialog.OnSheetItemClickListener() {
                @Override
                public void onItemClick(int position, String text) {
                    // The tapped item's text is used directly as the phone number. The screen's
                    // callPhone places the call immediately rather than opening the dialer first,
                    // once the call permission is granted.
                    ((BaseActivity) getActivity()).callPhone(text);
                }
            });
            dialog.show();
        }
    }

}
