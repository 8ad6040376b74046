/*
 * Shows one doctor's profile and the actions a patient can take with that doctor. initData builds
 * a DoctorBean from the launch intent and renders it at once through bindDoctorInfo, which also
 * calls bindPackageInfo. loadDoctor then fetches the server copy, replaces the doctor field and
 * renders again. initData writes to views, so it needs initViews to have run first. Following goes
 * through setAttention, and finish reports whether the follow flag now differs from the value of
 * the last load. A broadcast receiver, registered in initData and unregistered in onDestroy,
 * reloads the doctor when a VIP push names this doctor's id.
 */
package com.zenvator.patient.ui.consult;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zenvator.base.BaseActivity;
import com.zenvator.nim.YbP2PMessageActivity;
import com.zenvator.patient.R;
import com.zenvator.patient.ui.center.RealNameActivity;
import com.zenvator.patient.ui.healthrecord.HealthRecordListActivity;
import com.zenvator.patient.ui.login.LauncherActivity;
import com.zenvator.patient.ui.msg.bookmz.AddBookMzActivity;
import com.zenvator.patient.ui.msg.ly.SecondLyMsgActivity;
import com.zenvator.patient.ui.org.bookreg.BookRegTypeSearchActivity;
import com.zenvator.photopicker.intent.PhotoPreviewIntent;
import com.zenvator.utils.ImageLoader;
import com.zenvator.utils.LogUtils;
import com.zenvator.utils.ShortcutHelper;
import com.zenvator.utils.StringUtils;
import com.zenvator.widget.CheckedLinearLayout;
import com.zenvator.widget.PopupMenu;

import adapter.CalendarAdapter;
import adapter.DepartmentAdapter;
import dialog.ContentDialog;
import display.DisplayUtils;
import healthrecord.RecordTypeRequest;
import http.HttpTask;
import model.DoctorBean;
import model.MyPackage;
import patient.profile.RealNameCheckRequest;
import service.BookMzPrecheckRequest;
import service.DoctorDetailRequest;
import patient.service.DoctorFollow;
import service.DoctorRoomRequest;
import dialog.ActionSheetDialog;

import json.JsonObject;
import json.JsonException;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** 医生详情 */
public class DoctorInfoActivity extends BaseActivity implements View.OnClickListener{

    /**
     * The doctor being shown. It starts as the object from the intent and is replaced by the
     * response object after each successful detail load. The anonymous callbacks read this field
     * when they run, so they always see the latest object.
     */
    private DoctorBean doctor;
    /**
     * Organisation name taken from the intent extra. It may be null and is only passed on to the
     * chat, booking and DY screens.
     */
    private String orgName;
    /** expandedContent 是否展开 */
    private boolean introExpanded = false;
    /** 套餐明细是否展开 */
    private boolean detailsExpanded = false;

    /**
     * Last bitmap from the avatar loader. It is null until the load finishes and again after the
     * loader clears it, so a shortcut created before then gets a null icon bitmap.
     */
    private Bitmap avatarBitmap;
    /**
     * Follow flag from the most recent successful detail load, and null before any load succeeds.
     * finish compares it with the doctor's current flag to decide whether to report a change.
     */
    private String attentionState;
    private ImageView avatarView;
    private ImageView moreButton;
    private TextView nameView;
    private TextView titleView;
    private TextView roomNameView;
    private TextView hospitalView;

    private ProgressBar goodPraiseBar;
    private ProgressBar normalPraiseBar;
    private ProgressBar badPraiseBar;

    private View practiceOrgView;
    private RadioGroup tabGroup;
    private ListView listView;
    private GridView gridView;
    /**
     * Text returned by DoctorRoomRequest. While it is null, the intro menu item does nothing.
     */
    private String introduction;

    private TextView headerHospitalView;
    private TextView headerRoomView;
    private View expandToggleView;
    private TextView expandText;
    private ImageView expandIcon;
    private TextView descriptionView;
    private TextView exportsView;
    private TextView emptyHintView;

    private View expandedContent;
    private ServiceAdapter serviceAdapter;
    private DepartmentAdapter departmentAdapter;
    private CalendarAdapter calendarAdapter;

    private CheckedTextView attentionText;
    private CheckedLinearLayout attentionLayout;

    // 医生套餐
    private View vipPanel;
    private View detailsToggleView;
    private ImageView levelIcon;
    private TextView packNameText;
    private TextView vipDaysText;
    private TextView detailsToggleText;
    private ImageView detailsToggleIcon;
    private TextView validityText;
    private View detailsView;
    /**
     * One cell per package quota. The cell order must match the totals and counts arrays built in
     * bindPackageInfo, because both are read by the same index.
     */
    private PackageCell[] packageCells = new PackageCell[5];
    /**
     * Views for one quota row. The container is hidden when the total is zero, totalText shows the
     * formatted total, and countText shows the count or the unlimited label.
     */
    private class PackageCell {
        ViewGroup container;
        TextView totalText;
        TextView countText;
    }
    private View nonVipView;
    private TextView vipInfoView;
    private View priceView;
    private ListView serviceListView;

    private TextView bookMzView;
    private TextView dyView;

    /**
     * Icons, titles and descriptions are parallel arrays read at index type minus one, so service
     * type 1 uses index 0 and type 5 uses index 4. All three must keep the same order and length.
     */
    private static final int[] serviceIconIds = {
            R.drawable.ic_service_chat,
            R.drawable.ic_service_message,
            R.drawable.ic_service_book_mz,
            R.drawable.ic_service_report,
            R.drawable.ic_service_book_reg};

    private static final int[] serviceTitleIds = {
            R.string.doctor_service_chat,
            R.string.doctor_service_message,
            R.string.doctor_service_book_mz,
            R.string.doctor_service_report,
            R.string.doctor_service_book_reg};

    /**
     * ServiceAdapter checks bounds only against this array's length, so the icon and title arrays
     * must be at least as long as this one.
     */
    private static final int[] serviceDescIds = {
            R.string.doctor_service_chat_desc,
            R.string.doctor_service_message_desc,
            R.string.doctor_service_book_mz_desc,
            R.string.doctor_service_report_desc,
            R.string.doctor_service_book_reg_desc};

    @Override
    protected void initData() {
        Intent intent = getIntent();
        orgName = intent.getStringExtra("orgName");

        // Both visibility extras default to false, which leaves the price block and the DY entry
        // visible.
        boolean hideDoctorPrice = intent.getBooleanExtra("hideDoctorPrice", false);
        priceView.setVisibility(hideDoctorPrice ? View.GONE : View.VISIBLE);

        boolean hideDyfz = intent.getBooleanExtra("hideDyfz", false);
        dyView.setVisibility(hideDyfz ? View.GONE : View.VISIBLE);

        // Three sources are tried in order: the deep-link Uri's query parameters (id, name and
        // orgId only), then the serialized doctor_bean extra, then separate string extras. A query
        // parameter that is missing leaves that field null.
        Uri data = intent.getData();
        if (data != null) {
            doctor = new DoctorBean();
            doctor.setId(data.getQueryParameter("doctorId"));
            doctor.setName(data.getQueryParameter("doctorName"));
            doctor.setOrgId(data.getQueryParameter("orgId"));
        } else {
            doctor = (DoctorBean) intent.getSerializableExtra("doctor_bean");
            if (doctor == null) {
                doctor = new DoctorBean();
                doctor.setName(intent.getStringExtra("name"));
                doctor.setId(intent.getStringExtra("uid"));
                doctor.setImid(intent.getStringExtra("imid"));
                doctor.setAvatar(intent.getStringExtra("imgUrl"));
                doctor.setOrgId(intent.getStringExtra("orgId"));
            }
        }

        // A null or empty orgId becomes "0". bindPackageInfo and finish only show package data,
        // the booking button and the follow result when orgId is "0".
        if (TextUtils.isEmpty(doctor.getOrgId())) {
            doctor.setOrgId("0");
        }

        // This registration is paired with the unconditional unregisterReceiver in onDestroy, so
        // the two must stay balanced.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zenvator.patient.push.vip");
        registerReceiver(vipReceiver, intentFilter);

        departmentAdapter = new DepartmentAdapter(this);
        gridView.setAdapter(departmentAdapter);

        calendarAdapter = new CalendarAdapter(this);
        listView.setAdapter(calendarAdapter);

        serviceAdapter = new ServiceAdapter(this);
        serviceListView.setAdapter(serviceAdapter);

        // Before the server list arrives, placeholder rows for types 1 and 2 are shown.
        // bindDoctorInfo replaces them only when the loaded doctor carries a non-null service
        // list.
        List<DoctorBean.ServiceItem> serviceItemList = new ArrayList<>();
        serviceItemList.add(new DoctorBean.ServiceItem(1));
        serviceItemList.add(new DoctorBean.ServiceItem(2));
        serviceAdapter.addAll(serviceItemList);

        // The first bind renders whatever the intent supplied. loadDoctor binds again once the
        // detail request succeeds.
        bindDoctorInfo();
        loadDoctor();

        // This request only stores the intro text for the popup menu and updates no views. A
        // failure shows a toast.
        DoctorRoomRequest request = new DoctorRoomRequest(this);
        request.setParams(doctor.getId());
        request.setCallback(new HttpTask.ResultCallback<String>() {
            @Override
            public void onFail(String sysTime, String errorMsg, int statusCode) {
                showToast(errorMsg);
            }

            @Override
            public void onSuccess(String sysTime, String msg, String response) {
                introduction = response;
            }
        });
        request.execute(true);

        // The intro section opens expanded. refreshExpandState syncs the icon, the content
        // visibility and the label with that state.
        introExpanded = true;
        refreshExpandState();
    }

    @Override
    protected void initListeners() {
        moreButton.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        attentionLayout.setOnClickListener(this);
        practiceOrgView.setOnClickListener(this);
        expandToggleView.setOnClickListener(this);

        vipInfoView.setOnClickListener(this);
        detailsToggleView.setOnClickListener(this);

        bookMzView.setOnClickListener(this);

        dyView.setOnClickListener(this);

        // The rb_date tab shows the calendar list and rb_department shows the department grid. Any
        // other checked id hides both.
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                listView.setVisibility(checkedId == R.id.rb_date ? View.VISIBLE : View.GONE);
                gridView.setVisibility(checkedId == R.id.rb_department ? View.VISIBLE : View.GONE);
            }
        });
        serviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each row's ServiceItem type selects the action: 1 chat, 2 message, 3 and 4 after
                // a real-name check, 5 registration search. Any other type does nothing.
                DoctorBean.ServiceItem item = (DoctorBean.ServiceItem) parent.getItemAtPosition(position);
                int type = item.getType();
                switch (type) {
                    case 1:
                        // 进入聊天
                        if (!TextUtils.isEmpty(doctor.getImid())) {
                            YbP2PMessageActivity.start(view.getContext(), doctor.getImid(), null,
                                    1, doctor.getOrgId(), orgName, false);
                        }
                        break;
                    case 2:
                        // 留言
                        Intent secondLyIntent = new Intent(view.getContext(), SecondLyMsgActivity.class);
                        secondLyIntent.putExtra("fromDoctor", true);
                        secondLyIntent.putExtra("orgId", doctor.getOrgId());
                        secondLyIntent.putExtra("doctorBean", doctor);
                        startActivity(secondLyIntent);
                        break;
                    case 3:
                    case 4:
                        // 预约门诊 | 选择健康档案，均需先实名认证
                        HttpTask<Boolean> checkRequest = new RealNameCheckRequest(DoctorInfoActivity.this);
                        checkRequest.setCallback(new HttpTask.ResultCallback<Boolean>() {
                            @Override
                            public void onFail(String sysTime, String errorMsg, int statusCode) {
                                showToast(errorMsg);
                            }

                            @Override
                            public void onSuccess(String sysTime, String msg, Boolean response) {
                                if (response) {
                                    if (type == 3) {
                                        openAddBookMz();
                                    } else {
                                        showHealthRecordChoice();
                                    }
                                } else {
                                    startActivity(new Intent(DoctorInfoActivity.this, RealNameActivity.class));
                                }
                            }
                        });
                        checkRequest.execute(true);
                        break;
                    case 5:
                        // 预约挂号
                        Intent bookRegListIntent = new Intent(view.getContext(), BookRegTypeSearchActivity.class);
                        bookRegListIntent.putExtra("orgId", doctor.getOrgId());
                        bookRegListIntent.putExtra("orgName", orgName);
                        bookRegListIntent.putExtra("docBean", doctor);
                        startActivity(bookRegListIntent);
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Views are matched by identity against the fields cached in initViews. A view that
        // matches none of them is ignored.
        if (view == avatarView) {
            // The preview uses the original avatar URL when present, and otherwise the URL built
            // by the avatar store from the doctor's id and avatar.
            String imageUrl = doctor.getOriginalAvatar();
            if (TextUtils.isEmpty(imageUrl)) {
                imageUrl = getAvatarStore().getAvatarUrl(doctor.getId(), 1, doctor.getAvatar());
            }
            PhotoPreviewIntent previewIntent = new PhotoPreviewIntent(this);
            previewIntent.setPhotoPath(imageUrl);
            startActivity(previewIntent);
        } else if (view == expandToggleView) {
            introExpanded = !introExpanded;
            refreshExpandState();
        } else if (view == practiceOrgView) {
            Intent intent = new Intent(this, PracticeOrgActivity.class);
            intent.putExtra("doctorId", doctor.getId());
            startActivity(intent);
        } else if (view == attentionLayout) {
            // The label decides the direction. If it currently reads the follow text, a follow
            // request is sent, otherwise an unfollow request. loadDoctor and setAttention must
            // therefore keep the label in sync with the real state.
            setAttention(getString(R.string.doctor_follow).equals(attentionText.getText()));
        } else if (view == moreButton) {
            PopupMenu menu = new PopupMenu(this, view);

            menu.addItem(1, getString(R.string.doctor_menu_intro));
            menu.addItem(2, getString(R.string.doctor_menu_shortcut));
            menu.setOnPopupItemClickListener(new PopupMenu.OnPopupItemClickListener() {
                @Override
                public boolean onPopupItemClick(int itemId) {
                    // Item 1 shows the intro text in a dialog once it has loaded. Item 2 replaces
                    // the home-screen shortcut for this doctor.
                    switch (itemId){
                        case 1:
                            if (introduction != null) {
                                ContentDialog dialog = new ContentDialog(DoctorInfoActivity.this);
                                dialog.setContent(introduction);
                                dialog.show();
                            }
                            break;
                        case 2:
                            // The existing shortcut under the doctor's name is removed before one
                            // is added under the same name.
                            ShortcutHelper.removeShortcut(DoctorInfoActivity.this, doctor.getName());
                            LogUtils.d("DoctorInfo", "kt==================== CREATE_SHORTCUT !!!");
                            // The bundle uses the same keys (uid, imid, name, imgUrl) that
                            // initData reads in its last fallback path.
                            Bundle bundle = new Bundle();
                            bundle.putInt("type", 0);
                            bundle.putString("uid",doctor.getId());
                            bundle.putString("imid",doctor.getImid());
                            bundle.putString("name",doctor.getName());
                            bundle.putString("imgUrl",doctor.getAvatar());
                            ShortcutHelper.addShortcut(DoctorInfoActivity.this, LauncherActivity.class, doctor.getName(),
                                    R.drawable.ic_doctor_shortcut, avatarBitmap, bundle);
                            showToastRes(R.string.doctor_shortcut_created);
                            break;
                    }
                    return false;
                }
            });
            menu.show();
        } else if (view == vipInfoView || view == bookMzView) {
            Intent intent = new Intent(this, CollectDoctorVipInfoActivity.class);
            intent.putExtra("doctor_bean", doctor);
            startActivity(intent);
        } else if (view == detailsToggleView) {
            // The package details start hidden (initViews sets them GONE), so the first tap
            // expands them.
            detailsExpanded = !detailsExpanded;
            detailsView.setVisibility(detailsExpanded ? View.VISIBLE : View.GONE);
            detailsToggleText.setText(detailsExpanded ? R.string.doctor_collapse : R.string.doctor_expand);
            detailsToggleIcon.setImageResource(detailsExpanded ? R.drawable.ic_toggle_expanded : R.drawable.ic_toggle_collapsed);
        } else if (view == dyView) {
            Intent intent = new Intent(this, DYActivity.class);
            intent.putExtra("orgId", doctor.getOrgId());
            intent.putExtra("orgName", orgName);
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // This matches the registration in initData. Unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        unregisterReceiver(vipReceiver);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_doctor_info;
    }

    @Override
    protected void initViews() {
        initTitle(R.string.title_doctor_detail, true);
        avatarView = findViewById(R.id.iv_avatar);
        nameView = findViewById(R.id.tv_name);
        attentionText = findViewById(R.id.ctv_attention);
        attentionLayout = findViewById(R.id.cll_attention);
        titleView = findViewById(R.id.tv_title);
        roomNameView = findViewById(R.id.tv_room_name);
        hospitalView = findViewById(R.id.tv_hospital);

        moreButton = findViewById(R.id.iv_more);
        moreButton.setImageResource(R.drawable.ic_title_more);
        moreButton.setVisibility(View.VISIBLE);

        goodPraiseBar = findViewById(R.id.pb_15);
        normalPraiseBar = findViewById(R.id.pb_5);
        badPraiseBar = findViewById(R.id.pb_13);

        practiceOrgView = findViewById(R.id.fl_practice_org);
        headerHospitalView = findViewById(R.id.tv_hospital_1);
        headerRoomView = findViewById(R.id.tv_room);

        expandToggleView = findViewById(R.id.ll_expand_toggle);
        expandText = findViewById(R.id.tv_expand_text);
        expandIcon = findViewById(R.id.iv_expand_icon);

        descriptionView = findViewById(R.id.tv_description);
        exportsView = findViewById(R.id.tv_exports);
        emptyHintView = findViewById(R.id.tv_empty_hint);

        expandedContent = findViewById(R.id.fl_expanded_content);
        tabGroup = findViewById(R.id.rg);
        gridView = findViewById(R.id.gv);
        listView = findViewById(R.id.list_view);

        // The header is added before initData sets the calendar adapter, and isSelectable is false
        // so taps on it are ignored. Header rows also shift the list's item positions by one.
        View headerView = LayoutInflater.from(this).inflate(R.layout.header_doctor_calendar, listView, false);
        listView.addHeaderView(headerView, null, false);

        vipPanel = findViewById(R.id.ll_vip);
        detailsToggleView = findViewById(R.id.ll_details_toggle);
        levelIcon = findViewById(R.id.iv_level_icon);
        packNameText = findViewById(R.id.tv_pack_name);
        vipDaysText = findViewById(R.id.tv_vip_days);
        detailsToggleText = findViewById(R.id.tv_details_toggle);
        detailsToggleIcon = findViewById(R.id.iv_details_toggle_icon);
        validityText = findViewById(R.id.tv_validity);

        detailsView = findViewById(R.id.fl_details);
        detailsView.setVisibility(View.GONE);
        // fl_details must have at least five children, each holding two groups whose child 1 is a
        // TextView; a different layout breaks the casts or returns null here.
        ViewGroup detailsGroup = vipPanel.findViewById(R.id.fl_details);
        // Cell i is taken from child i of fl_details, so child order in the layout must match the
        // quota order.
        for (int i = 0; i < packageCells.length; i++) {
            packageCells[i] = new PackageCell();
            packageCells[i].container = (ViewGroup) detailsGroup.getChildAt(i);
            ViewGroup firstGroup = (ViewGroup) packageCells[i].container.getChildAt(0);
            packageCells[i].totalText = (TextView) firstGroup.getChildAt(1);
            ViewGroup secondGroup = (ViewGroup) packageCells[i].container.getChildAt(1);
            packageCells[i].countText = (TextView) secondGroup.getChildAt(1);
        }

        nonVipView = findViewById(R.id.ll_non_vip);
        vipInfoView = findViewById(R.id.tv_show_vip_info);
        priceView = findViewById(R.id.ll_price);
        serviceListView = findViewById(R.id.list_view_service);
        bookMzView = findViewById(R.id.tv_book_mz);
        dyView = findViewById(R.id.tv_dy);
    }

    /** 收到 VIP 推送后刷新当前医生信息 */
    private BroadcastReceiver vipReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String doctorId = intent.getStringExtra("doctorId");
            if (!TextUtils.isEmpty(doctorId) && doctorId.equals(doctor.getId())) {
                loadDoctor();
            }
        }
    };

    /** 加载医生信息 */
    private void loadDoctor() {
        // Without a doctor id no request is sent and only a toast appears. The request sends id,
        // orgId and packId.
        if (!TextUtils.isEmpty(doctor.getId())) {
            DoctorDetailRequest detailRequest = new DoctorDetailRequest(this);
            detailRequest.setParams(doctor.getId(), doctor.getOrgId(), doctor.getPackId());
            detailRequest.setCallback(new HttpTask.ResultCallback<Map<String, Object>>() {
                @Override
                public void onFail(String sysTime, String errorMsg, int statusCode) {
                    showToast(errorMsg);
                    // After the toast, status code 2002 closes the screen. Any other failure
                    // leaves it open with the data already shown.
                    if (statusCode == 2002) {
                        finish();
                    }
                }

                @Override
                public void onSuccess(String sysTime, String msg, Map<String, Object> response) {
                    // The whole bean is replaced by the response's doctor. The avatar is saved in
                    // the store so later getAvatarUrl calls use the new value.
                    doctor = (DoctorBean) response.get("doctor");
                    getAvatarStore().saveAvatar(doctor.getId(), doctor.getAvatar());
                    attentionLayout.setVisibility(View.VISIBLE);

                    attentionState = doctor.getAttention();
                    // Only "1" counts as followed. The layout is checked while the doctor is not
                    // followed, which is the inverse of the follow flag.
                    boolean attention = "1".equals(attentionState);
                    attentionText.setText(attention ? R.string.doctor_unfollow : R.string.doctor_follow);
                    attentionLayout.setChecked(!attention);
                    // The data Uri stays on the intent, so every reload of an unfollowed doctor
                    // from a deep link sends a follow request again. attentionState was already
                    // set to the unfollowed value, so finish then reports a change.
                    if (!attention && getIntent() != null && getIntent().getData() != null) {
                        // 通过链接数据进入页面时，默认关注医生
                        setAttention(true);
                    }

                    bindDoctorInfo();
                }
            });
            detailRequest.execute(true);
        } else {
            showToastRes(R.string.doctor_id_empty);
        }
    }

    /** 绑定医生信息 */
    private void bindDoctorInfo() {
        LogUtils.d("DoctorInfo", "kt setDoctorInfo doctorName = " + doctor.getName());
        LogUtils.d("DoctorInfo", "kt setDoctorInfo doctorUid = " + doctor.getId());
        LogUtils.d("DoctorInfo", "kt setDoctorInfo doctorImid = " + doctor.getImid());
        // The avatar loads asynchronously with a placeholder. The callback stores the bitmap for
        // shortcut creation, and clearing resets it to null.
        ImageLoader.loadBitmap(this, getAvatarStore().getAvatarUrl(doctor.getId(), 1, doctor.getAvatar()),
                R.drawable.ic_row_doctor_avatar, new ImageLoader.ImageCallback() {
                    @Override
                    public void onResourceReady(Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        avatarBitmap = resource;
                        avatarView.setImageBitmap(resource);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                        avatarBitmap = null;
                    }
                });

        nameView.setText(doctor.getName());
        titleView.setText(doctor.getTitle());
        roomNameView.setText(doctor.getRoomName());
        hospitalView.setText(doctor.getHospitalName());
        headerRoomView.setText(doctor.getRoomName());
        headerHospitalView.setText(doctor.getHospitalName());

        String description = doctor.getDescription();
        descriptionView.setText(description);
        descriptionView.setVisibility(TextUtils.isEmpty(description) ? View.GONE : View.VISIBLE);

        String exports = doctor.getExports();
        exportsView.setText(exports);
        exportsView.setVisibility(TextUtils.isEmpty(exports) ? View.GONE : View.VISIBLE);

        // The empty hint appears only when both fields are empty. For example, an empty
        // description with non-empty exports hides the description and the hint and shows the
        // exports.
        emptyHintView.setVisibility(TextUtils.isEmpty(description) && TextUtils.isEmpty(exports)
                ? View.VISIBLE : View.GONE);

        // A null list keeps the current rows, either the placeholders or the previous load. An
        // empty non-null list clears them.
        List<DoctorBean.ServiceItem> serviceList = doctor.getSingleServiceList();
        if (serviceList != null) {
            serviceAdapter.clear();
            serviceAdapter.addAll(serviceList);
        }

        departmentAdapter.setData(doctor.getDepart());

        // A calendar string that fails to parse is logged, and the adapter keeps whatever calendar
        // it had before.
        if (!TextUtils.isEmpty(doctor.getConsultCalendar())) {
            try {
                JsonObject json = new JsonObject(doctor.getConsultCalendar());
                calendarAdapter.setCalendar(json);
            } catch (JsonException e) {
                LogUtils.e(e);
            }
        }

        // Praise values arrive as strings and are converted with StringUtils.toInt before being
        // set as progress.
        goodPraiseBar.setProgress(StringUtils.toInt(doctor.getGoodPraise()));
        normalPraiseBar.setProgress(StringUtils.toInt(doctor.getNormalPraise()));
        badPraiseBar.setProgress(StringUtils.toInt(doctor.getBadPraise()));

        bindPackageInfo();
    }

    /** 刷新展开状态 */
    private void refreshExpandState() {
        expandIcon.setImageResource(introExpanded ? R.drawable.ic_toggle_expanded : R.drawable.ic_toggle_collapsed);
        expandedContent.setVisibility(introExpanded ? View.VISIBLE : View.GONE);
        expandText.setText(introExpanded ? R.string.doctor_collapse : R.string.doctor_expand);
    }

    /** 绑定套餐信息 */
    private void bindPackageInfo() {
        // Package data, the booking button and the non-VIP view are handled only when orgId is
        // "0". Any other org hides all three.
        if ("0".equals(doctor.getOrgId())) {
            bookMzView.setVisibility(View.VISIBLE);

            String relationType = doctor.getRelationType();
            // relationType "0", "1" or "2" counts as VIP. Any other value, including null, shows
            // the non-VIP view.
            boolean isVip = "0".equals(relationType) || "1".equals(relationType) || "2".equals(relationType);
            vipPanel.setVisibility(isVip ? View.VISIBLE : View.GONE);
            nonVipView.setVisibility(isVip ? View.GONE : View.VISIBLE);

            MyPackage myPackage = doctor.getMyPackage();
            // A VIP doctor with no package hides the VIP panel. nonVipView was already hidden just
            // above, so neither view shows.
            if (isVip && myPackage != null) {
                // A pack type that cannot be parsed falls back to 0. The level picks both the icon
                // level and the item in pack_types.
                int level = StringUtils.toIntOrDefault(myPackage.getPackType(), 0);
                levelIcon.setImageLevel(level);
                packNameText.setText(StringUtils.getArrayItem(this, R.array.pack_types, level));

                int vipLeftDays = StringUtils.toIntOrDefault(myPackage.getVipLeftDays(), 0);
                // A positive day count shows the raw string in the days message. Zero, a negative
                // value or an unparsable value shows the expired message.
                if (vipLeftDays > 0) {
                    vipDaysText.setText(Html.fromHtml(getString(R.string.doctor_vip_days, myPackage.getVipLeftDays())));
                } else {
                    vipDaysText.setText(Html.fromHtml(getString(R.string.doctor_vip_expired)));
                }

                validityText.setText(getString(R.string.doctor_vip_validity, myPackage.getValidFrom(), myPackage.getValidTo()));

                String[] totals = {myPackage.getSzTotal(), myPackage.getLyTotal(), myPackage.getBrmzTotal(),
                        myPackage.getQymzTotal(), myPackage.getOrgerHzTotal()};
                String[] counts = {myPackage.getSzCount(), myPackage.getLyCount(), myPackage.getBrmzCount(),
                        myPackage.getQymzCount(), myPackage.getOrgerHz()};

                // Each cell reads totals[i] and counts[i]. A total of 0, or one that cannot be
                // parsed, hides the cell. A total of -1 shows the unlimited label instead of the
                // count. For example, total "5" with count "2" shows both formatted values.
                for (int i = 0; i < packageCells.length; i++) {
                    int total = StringUtils.toIntOrDefault(totals[i], 0);
                    packageCells[i].container.setVisibility(total == 0 ? View.GONE : View.VISIBLE);
                    packageCells[i].totalText.setText(StringUtils.formatCount(this, totals[i]));
                    if (total == -1) {
                        packageCells[i].countText.setText(R.string.doctor_vip_unlimited);
                    } else {
                        packageCells[i].countText.setText(StringUtils.formatCount(this, counts[i]));
                    }
                }
            } else {
                vipPanel.setVisibility(View.GONE);
            }
        } else {
            bookMzView.setVisibility(View.GONE);
            vipPanel.setVisibility(View.GONE);
            nonVipView.setVisibility(View.GONE);
        }
    }

    private void showHealthRecordChoice() {
        // The response content is ignored. Success only opens a two-item sheet, and the chosen
        // item id (5 or 4) becomes recordType.
        RecordTypeRequest request = new RecordTypeRequest(this);
        request.setParams(doctor.getId(), doctor.getOrgId());
        request.setCallback(new HttpTask.ResultCallback<Map<String, Object>>() {

            @Override
            public void onFail(String sysTime, String errorMsg, int statusCode) {
                showToast(errorMsg);
            }

            @Override
            public void onSuccess(String sysTime, String msg, Map<String, Object> response) {
                ActionSheetDialog dialog = new ActionSheetDialog(DoctorInfoActivity.this);
                dialog.addItem(5, R.string.record_type_all);
                dialog.addItem(4, R.string.record_type_check);
                dialog.setOnItemClickListener(new ActionSheetDialog.OnItemClickListener() {
                    @Override
                    public void onItemClick(int type, String value) {
                        // orgId is set before this screen's extras are copied, so an incoming
                        // orgId extra overrides the doctor's. The selected doctor and recordType
                        // are set afterwards, so they always win.
                        Intent intent = new Intent();
                        DoctorBean doctorSelection = new DoctorBean();
                        doctorSelection.setDoctorId(doctor.getId());
                        intent.putExtra("orgId", doctor.getOrgId());
                        if (getIntent().getExtras() != null)
                            intent.putExtras(getIntent().getExtras());
                        intent.setClass(DoctorInfoActivity.this, HealthRecordListActivity.class);
                        intent.putExtra("select_doctor_key", doctorSelection);
                        intent.putExtra("recordType", type);
                        startActivity(intent);
                    }
                });
                dialog.show();
            }
        });
        request.execute(true);
    }

    private void openAddBookMz() {
        // A precheck must succeed before the booking screen opens. A failure only shows the server
        // message.
        BookMzPrecheckRequest request = new BookMzPrecheckRequest(this);
        request.setParams(doctor.getId(), doctor.getOrgId());
        request.setCallback(new HttpTask.ResultCallback<Void>() {
            @Override
            public void onFail(String sysTime, String errorMsg, int statusCode) {
                showToast(errorMsg);
            }

            @Override
            public void onSuccess(String sysTime, String msg, Void response) {
                Intent intent = new Intent(DoctorInfoActivity.this, AddBookMzActivity.class);
                intent.putExtra("orgId", doctor.getOrgId());
                intent.putExtra("doctorId", doctor.getId());
                intent.putExtra("doctorName", doctor.getName());
                intent.putExtra("avatar", doctor.getAvatar());
                startActivity(intent);
            }
        });
        request.execute(true);
    }

    /** 设置关注状态 */
    private void setAttention(boolean attention) {
        // On success the UI follows the server's Boolean, not the requested direction. An
        // attention-change broadcast is also sent so other screens can refresh.
        DoctorFollow follow = new DoctorFollow(this, attention);
        follow.addParams(doctor.getId());
        follow.setCallback(new HttpTask.ResultCallback<Boolean>() {
            @Override
            public void onFail(String sysTime, String errorMsg, int statusCode) {
                showToast(errorMsg);
            }

            @Override
            public void onSuccess(String sysTime, String msg, Boolean response) {
                DoctorInfoActivity.this.sendBroadcast(new Intent("com.zenvator.patient.push.attention.change"));
                showToast(msg);
                doctor.setAttention(response ? "1" : "0");
                attentionText.setText(response ? R.string.doctor_unfollow : R.string.doctor_follow);
                attentionLayout.setChecked(!response);
            }
        });
        follow.execute(true);
    }

    @Override
    public void finish() {
        // 回传关注状态是否发生变化
        if ("0".equals(doctor.getOrgId()) && !TextUtils.isEmpty(attentionState)) {
            Intent intent = new Intent();
            intent.putExtra("isAttentionChanged", !attentionState.equals(doctor.getAttention()));
            setResult(RESULT_OK, intent);
        }
        super.finish();
    }

    /** service list view adapter */
    private class ServiceAdapter extends ArrayAdapter<DoctorBean.ServiceItem> {

        private LayoutInflater inflater;

        public ServiceAdapter(Context context) {
            super(context, R.layout.listitem_doctor_service);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            View view;
            // New rows are inflated, given a ViewHolder as their tag, and adapted once by
            // DisplayUtils. Recycled rows reuse the holder.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                view = inflater.inflate(R.layout.listitem_doctor_service, parent, false);
                viewHolder.iconView = view.findViewById(R.id.iv_icon);
                viewHolder.titleView = view.findViewById(R.id.title_view);
                viewHolder.descView = view.findViewById(R.id.desc_view);
                viewHolder.priceView = view.findViewById(R.id.price_view);

                view.setTag(viewHolder);

                DisplayUtils.adaptView(view);
            } else {
                view = convertView;
                viewHolder = (ViewHolder) view.getTag();
            }

            DoctorBean.ServiceItem item = getItem(position);
            int type = item.getType();
            int index = type - 1;
            // A type outside 1 to 5 sets none of the icon, title or description, so a recycled row
            // keeps the previous item's values.
            if (index >= 0 && index < serviceDescIds.length) {
                viewHolder.iconView.setImageResource(serviceIconIds[index]);
                viewHolder.descView.setText(serviceDescIds[index]);
                viewHolder.titleView.setText(serviceTitleIds[index]);
            }

            String price = item.getPrice();
            // Status "0" or an empty price shows the service-off text. Otherwise the price is
            // formatted into the price template.
            if (("0".equals(item.getStatus())) || TextUtils.isEmpty(price)) {
                viewHolder.priceView.setText(R.string.doctor_service_off);
            } else {
                viewHolder.priceView.setText(StringUtils.formatPrice(getContext(), price, R.string.doctor_service_price));
            }
            return view;
        }

        private class ViewHolder {
            ImageView iconView;
            TextView titleView;
            TextView descView;
            TextView priceView;
        }

    }
}
