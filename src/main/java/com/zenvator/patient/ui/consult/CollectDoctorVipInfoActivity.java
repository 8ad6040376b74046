/*
 * Shows one doctor and that doctor's service packages, and lets the user buy one. The doctor
 * passed in the intent is shown at once, then reloaded from the server and shown again through
 * bindDoctorInfo, which fills the header and the package list. The header sits in the ListView's
 * header when there are packages and inside the empty layout when there are none, so it stays
 * visible either way. Each package row has a buy button that asks for confirmation and then calls
 * submitOrder, whose failure handling can lead to the recharge screen.
 */
package com.zenvator.patient.ui.consult;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import model.PackageBean;

import com.zenvator.autolayout.widget.AutoLinearLayout;
import com.zenvator.base.BaseActivity;
import com.zenvator.patient.R;
import com.zenvator.patient.ui.center.recharge.RechargeActivity;
import com.zenvator.photopicker.intent.PhotoPreviewIntent;
import com.zenvator.utils.ImageLoader;
import com.zenvator.utils.StringUtils;
import com.zenvator.widget.EmptyLayout;

import java.util.List;

import model.DoctorBean;

import patient.service.ApplyBuyPackage;
import request.GetDoctorInfo;

import dialog.DialogHelper;

import http.HttpTask;

import display.DisplayUtils;

/**
 * 职业医生服务包详细信息界面
 */
public class CollectDoctorVipInfoActivity extends BaseActivity {

    private ListView listView;
    private ImageView avatarView;
    private View headerView;
    private TextView nameText;
    private TextView titleText;
    private TextView roomNameText;
    private TextView hospitalText;
    private ProgressBar goodPraiseBar;
    private ProgressBar normalPraiseBar;
    private ProgressBar badPraiseBar;
    private PackageAdapter packageAdapter;
    private EmptyLayout emptyLayout;
    private AutoLinearLayout headerLayout;

    /**
     * Starts as the intent's "doctor_bean" and is replaced by each successful reload; it must be
     * non-null, since bindDoctorInfo, loadData and the avatar click dereference it.
     */
    private DoctorBean doctor;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_vip_info_of_doctor;
    }

    private void bindDoctorInfo() {
        // The avatar URL is built from the doctor's id and avatar value; bindListeners uses the
        // same arguments for the full-size preview.
        String avatarUrl = getAppData().getAvatarUrl(doctor.getId(), 1, doctor.getAvatar());
        ImageLoader.loadImage(avatarView, avatarUrl, R.drawable.default_person_avatar);
        nameText.setText(doctor.getName());
        titleText.setText(doctor.getTitle());
        roomNameText.setText(doctor.getRoomName());
        hospitalText.setText(doctor.getHospitalName());
        // Praise values arrive as strings and are converted to int for the bars' progress, so "80"
        // sets a bar to 80.
        goodPraiseBar.setProgress(StringUtils.toInt(doctor.getGoodPraise()));
        normalPraiseBar.setProgress(StringUtils.toInt(doctor.getNormalPraise()));
        badPraiseBar.setProgress(StringUtils.toInt(doctor.getBadPraise()));

        // A null package list leaves the adapter empty, which is then handled the same as having
        // no packages.
        packageAdapter.clear();
        if (doctor.getPlatPkgList() != null) {
            packageAdapter.addAll(doctor.getPlatPkgList());
        }
        // The header view may be in either container, so it is detached from both before being
        // placed; a View can have only one parent, and adding it while still attached elsewhere
        // would throw.
        headerLayout.removeView(headerView);
        emptyLayout.detachView(headerView);
        // An empty adapter makes the ListView hide itself and show emptyLayout, which would hide a
        // list header too; so the header goes into emptyLayout then, and into the list's header
        // container otherwise.
        if (packageAdapter.isEmpty()) {
            emptyLayout.attachView(headerView);
        } else {
            headerLayout.addView(headerView);
        }
    }

    // 加载医生详情
    private void loadData() {
        // Reloads by the current doctor's id. On success the fresh bean replaces the field and
        // everything is rebound; on failure the server message is toasted and the old data stays.
        GetDoctorInfo request = new GetDoctorInfo(this);
        request.setDoctorId(doctor.getId());
        request.setResultCallback(new HttpTask.ResultCallback<DoctorBean>() {
            @Override
            public void onFail(String sysTime, String responseMessage, int errorCode) {
                showToast(responseMessage);
            }

            @Override
            public void onSuccess(String sysTime, String responseMessage, DoctorBean resultData) {
                doctor = resultData;
                bindDoctorInfo();
            }
        });
        request.execute(true);
    }

    // 提交订单
    final void submitOrder(String packId) {
        // packId is the only parameter; success only toasts the server's message and reloads
        // nothing.
        ApplyBuyPackage request = new ApplyBuyPackage(this);
        request.addParams(packId);
        request.setResultCallback(new HttpTask.ResultCallback<Void>() {
            @Override
            public void onFail(String sysTime, String responseMessage, int errorCode) {
                // Only codes 2001 and 2002 give feedback. Any other failure code shows
                // nothing.
                if (2001 == errorCode){
                    showToast(responseMessage);
                }else if (2002 == errorCode) {
                    DialogHelper.showConfirmDialog(CollectDoctorVipInfoActivity.this, getString(R.string.error_no_money_do_act),
                            responseMessage, getString(R.string.confirm),
                            getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Only the positive button opens the recharge screen, with
                                    // accountEditable false; cancel just closes the dialog.
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        // 跳转充值
                                        Intent intent = new Intent(CollectDoctorVipInfoActivity.this,
                                                RechargeActivity.class);
                                        intent.putExtra("accountEditable", false);
                                        startActivity(intent);
                                    }
                                }
                            });
                }
            }

            @Override
            public void onSuccess(String responseCode, String responseMessage, Void resultData) {
                showToast(responseMessage);
            }
        });
        request.execute(true);
    }

    /**
     * Inner, non-static adapter, so its buy button can call submitOrder and getString on the
     * activity; every row uses item_package_vip.
     */
    class PackageAdapter extends ArrayAdapter<PackageBean> {

        private LayoutInflater inflater;

        /**
         * Caches a row's views in the row's tag, so recycled rows skip findViewById.
         */
        private class PackageViewHolder {
            ImageView levelIcon;
            TextView nameText;
            TextView priceText;
            TextView validText;
            TypeRowHolder[] typeRows;
            Button buyButton;
        }

        /**
         * One of the five service-type rows: the row is shown or hidden by its count, and
         * countText holds the formatted count.
         */
        private class TypeRowHolder {
            ViewGroup row;
            TextView countText;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final PackageViewHolder holder;
            if (null == convertView) {
                holder = new PackageViewHolder();
                convertView = inflater.inflate(R.layout.item_package_vip, parent, false);
                holder.levelIcon = convertView.findViewById(R.id.iv_level);
                holder.nameText = convertView.findViewById(R.id.tv_pkg_name);
                holder.priceText = convertView.findViewById(R.id.tv_price);
                holder.validText = convertView.findViewById(R.id.tv_valid);
                // The first five children of ll_content are the type rows, and child 1 of each row
                // is its count text; the lookups and casts here rely on that layout shape.
                ViewGroup typeGroup = convertView.findViewById(R.id.ll_content);
                holder.typeRows = new TypeRowHolder[5];
                for (int i = 0; i < 5; i++) {
                    holder.typeRows[i] = new TypeRowHolder();
                    holder.typeRows[i].row = (ViewGroup) typeGroup.getChildAt(i);
                    holder.typeRows[i].countText = (TextView) holder.typeRows[i].row.getChildAt(1);
                }
                holder.buyButton = convertView.findViewById(R.id.btn_buy);
                convertView.setTag(holder);

                // autoSize runs once per newly inflated row; recycled rows were already sized.
                DisplayUtils.autoSize(convertView);
            } else {
                holder = (PackageViewHolder) convertView.getTag();
            }
            final PackageBean item = getItem(position);
            // A missing or non-numeric pack type becomes 0. The number picks both the name from
            // pack_types and the icon's drawable level, so "2" shows the pack_types text for 2 and
            // image level 2.
            int packType = StringUtils.parseInt(item.getPackType(), 0);
            holder.nameText.setText(StringUtils.getArrayText(getContext(), R.array.pack_types, packType));
            holder.levelIcon.setImageLevel(packType);
            holder.validText.setText(getContext().getString(R.string.fmt_valid, item.getValid()));
            holder.priceText.setText(StringUtils.formatPrice(getContext(), item.getPackPrice(), R.string.fmt_format_currency));

            List<PackageBean.TypeItem> typeList = item.getTypeList();
            // Item i of the package's type list fills row i, so the list needs at least five
            // entries. A count that is 0 or not a number hides its row, so "3" shows the row while
            // "0" or "" hides it; the text is set either way.
            for (int i = 0; i < holder.typeRows.length; i++) {
                PackageBean.TypeItem packageType = typeList.get(i);
                String count = packageType.getCount();
                holder.typeRows[i].row.setVisibility(StringUtils.parseInt(count, 0) == 0 ? View.GONE : View.VISIBLE);
                holder.typeRows[i].countText.setText(StringUtils.formatCount(getContext(), count));
            }

            // The listener is set again on every bind, because a recycled row's button would
            // otherwise still buy the package it showed before.
            holder.buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String message;
                    // A price that parses to zero, or does not parse, gets the free-package
                    // wording: "0.00" and "" both ask to confirm a free package, while "99" fills
                    // fmt_is_sure_buy_package with "99".
                    if (StringUtils.parseFloat(item.getPackPrice(), 0.0f) == 0) {
                        message = getString(R.string.is_sure_buy_free_package);
                    } else {
                        message = getString(R.string.fmt_is_sure_buy_package, item.getPackPrice());
                    }
                    DialogHelper.showConfirmDialog(v.getContext(), getString(R.string.confirm_buy_package),
                            message, getString(R.string.confirm), getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        // 确认购买
                                        submitOrder(item.getPackId());
                                    }
                                }
                            });
                }
            });
            return convertView;
        }

        private PackageAdapter(Context context) {
            super(context, R.layout.item_package_vip);
            this.inflater = LayoutInflater.from(context);
        }
    }

    @Override
    protected void initData() {
        // The doctor must come in the intent as a Serializable under "doctor_bean"; the first bind
        // uses it, and loadData then rebinds with the server's copy.
        doctor = (DoctorBean) getIntent().getSerializableExtra("doctor_bean");
        packageAdapter = new PackageAdapter(this);
        listView.setAdapter(packageAdapter);

        bindDoctorInfo();

        loadData();
    }

    @Override
    protected void bindListeners() {
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a doctor with a non-empty avatar value opens the preview.
                if (!TextUtils.isEmpty(doctor.getAvatar())) {
                    PhotoPreviewIntent intent = new PhotoPreviewIntent(v.getContext());
                    intent.setPhotoPath(getAppData().getAvatarUrl(doctor.getId(),
                            1, doctor.getAvatar()));
                    startActivity(intent);
                }
            }
        });
        emptyLayout.setOnNetBrokenClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry reloads the doctor and packages with the loading indicator shown.
                loadData();
            }
        });
    }

    @Override
    protected void initViews() {
        initTitleBar(R.string.title_activity_vip_info_of_doctor, true);
        listView = findViewById(R.id.lv_content);
        emptyLayout = findViewById(R.id.el_empty);
        emptyLayout.setEmptyText(R.string.error_no_package);
        emptyLayout.setCheckNetwork(false);
        listView.setEmptyView(emptyLayout);

        // headerLayout is the lasting ListView header, added as non-selectable; bindDoctorInfo
        // moves headerView in and out of it.
        headerLayout = new AutoLinearLayout(this);
        headerLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        listView.addHeaderView(headerLayout, null, false);
        headerView = LayoutInflater.from(this).inflate(R.layout.header_of_doct_pkg, listView, false);
        avatarView = headerView.findViewById(R.id.iv_avatar);
        nameText = headerView.findViewById(R.id.tv_name);
        titleText = headerView.findViewById(R.id.tv_title);
        roomNameText = headerView.findViewById(R.id.tv_roomName);
        hospitalText = headerView.findViewById(R.id.tv_hospital);
        goodPraiseBar = headerView.findViewById(R.id.pb_good_parise);
        normalPraiseBar = headerView.findViewById(R.id.pb_normal_parise);
        badPraiseBar = headerView.findViewById(R.id.pb_bad_praise);
        DisplayUtils.autoSize(headerView);
        // Starts inside emptyLayout because the adapter is empty until the first bind.
        emptyLayout.attachView(headerView);
    }
}
