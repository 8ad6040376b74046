/*
 * Consult tab whose content depends on the app's current home. initData reads that home, and
 * showFragment swaps the child in R.id.content: MyConsultFragment for home id "0", otherwise
 * OrgConsultFragment given the home, with either the scan button or the more menu shown to match.
 * A new home is chosen in SelectHomeActivity; a RESULT_OK sets needRefresh, and the next onResume
 * runs initData again. onClick handles the four title bar views, using the home last read.
 */
package com.zenvator.patient.ui.consult;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import bean.OrgHomeInfo;

import com.bumptech.glide.request.transition.Transition;

import com.dtr.zxing.activity.CaptureActivity;
import com.zenvator.base.BaseFragment;
import com.zenvator.patient.R;
import com.zenvator.patient.ui.home.SelectHomeActivity;
import com.zenvator.patient.ui.login.LauncherActivity;
import com.zenvator.patient.ui.org.OrgConsultFragment;
import com.zenvator.utils.ImageLoader;
import com.zenvator.utils.LogUtils;
import com.zenvator.utils.ShortcutHelper;
import com.zenvator.widget.PopupMenu;

public class ConsultFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The child currently in R.id.content; showFragment replaces it each time.
     */
    private Fragment currentFragment;
    private View scanView;
    private View homeSelectView;
    private View moreView;
    private View searchView;
    private TextView titleText;
    /**
     * Set when SelectHomeActivity returns RESULT_OK, and cleared once onResume has rebuilt the
     * content.
     */
    private boolean needRefresh;
    private OrgHomeInfo home;
    /**
     * Org logo loaded in the background by showFragment and used as the shortcut icon; it is null
     * until a load finishes and after a failed load.
     */
    private Bitmap orgLogo;

    @Override
    protected int getLayoutId() {
        return R.layout.home_fragment_main_children;
    }

    @Override
    protected void bindListeners() {
        scanView.setOnClickListener(this);
        homeSelectView.setOnClickListener(this);
        searchView.setOnClickListener(this);
        moreView.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // getCurrentHome must give a non-null home, since showFragment reads its name and id at
        // once.
        home = getAppData().getCurrentHome();
        showFragment();
    }

    private void showFragment() {
        LogUtils.d("ConsultFragment", "zw==showFragment===" + home.toString());
        titleText.setText(home.getHomeName());
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // The old child is removed in the same transaction, so only one content fragment is ever
        // in R.id.content. After a recreation the field starts empty while the child manager has
        // restored the old child, so it is taken from there.
        if (null == currentFragment) {
            currentFragment = fragmentManager.findFragmentById(R.id.content);
        }
        if (null != currentFragment) {
            transaction.remove(currentFragment);
        }
        // Home id "0" gets MyConsultFragment with the scan button; any other id gets
        // OrgConsultFragment and the more menu.
        if ("0".equals(home.getHomeId())) {
            scanView.setVisibility(View.VISIBLE);
            moreView.setVisibility(View.GONE);
            currentFragment = new MyConsultFragment();
        } else {
            // The logo load is asynchronous, so orgLogo may still hold an earlier value or null if
            // the more menu is used right after a switch.
            ImageLoader.loadBitmap(getContext(), home.getOrgLogo(), R.drawable.default_avatar,
                    new ImageLoader.BitmapCallback() {
                        @Override
                        public void onResourceReady(Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            orgLogo = resource;
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            orgLogo = null;
                        }
                    });
            scanView.setVisibility(View.GONE);
            moreView.setVisibility(View.VISIBLE);
            currentFragment = new OrgConsultFragment();
            // The org page receives the whole home under the "home" key.
            Bundle args = new Bundle();
            args.putSerializable("home", home);
            currentFragment.setArguments(args);
        }
        transaction.add(R.id.content, currentFragment);
        transaction.commit();
        // Runs the transaction now, so the new child is attached before showFragment returns.
        fragmentManager.executePendingTransactions();
    }

    @Override
    protected void initViews() {
        homeSelectView = findView(R.id.rl_org_home);
        scanView = findView(R.id.rl_my_call);
        searchView = findView(R.id.iv_search);
        moreView = findView(R.id.ll_more);
        titleText = findView(R.id.tv_title_text);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK marks the content stale; a cancelled selection keeps the current page.
        if (resultCode == Activity.RESULT_OK) {
            // 机构修改，需要刷新数据
            needRefresh = true;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == scanView) {
            Intent intent = new Intent();
            intent.setClass(getContext(), CaptureActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP brings a CaptureActivity already in the task to the top and
            // closes the activities above it, instead of stacking another one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if (v == homeSelectView) {
            Intent intent = new Intent();
            intent.setClass(getContext(), SelectHomeActivity.class);
            // Request code 0; onActivityResult checks only the result code.
            startActivityForResult(intent, 0);
        } else if (v == searchView) {
            // Search is scoped to the current home by its id and name.
            Intent intent = new Intent(getContext(), SearchActivity.class);
            intent.putExtra("orgId", home.getHomeId());
            intent.putExtra("orgName", home.getHomeName());
            startActivity(intent);
        } else if (v == moreView) {
            PopupMenu menu = new PopupMenu(getContext(), findView(R.id.ll_more));
            menu.addItem(0, getString(R.string.title_qr));
            menu.addItem(1, getString(R.string.title_add_shortcut));
            menu.setOnPopupItemClickListener(new PopupMenu.OnPopupItemClickListener() {
                @Override
                public boolean onItemClick(int itemId) {
                    switch (itemId) {
                        case 0:
                            Intent intent = new Intent();
                            intent.setClass(getContext(), CaptureActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            break;
                        case 1:
                            // removeShortcut is called with the home name first, then a shortcut
                            // with that label is added that opens LauncherActivity with type 1 and
                            // the org's id, logo URL and name as extras.
                            ShortcutHelper.removeShortcut(getContext(), home.getHomeName());

                            LogUtils.d("orgHome", "zww==================== CREATE_SHORTCUT !!!");
                            Bundle args = new Bundle();
                            args.putInt("type", 1);
                            args.putString("orgId", home.getHomeId());
                            args.putString("logo", home.getOrgLogo());
                            args.putString("name", home.getHomeName());

                            // orgLogo may be null here if the logo has not loaded;
                            // R.drawable.default_avatar is passed alongside it.
                            ShortcutHelper.addShortcut(getContext(), LauncherActivity.class, home.getHomeName(), R.drawable.default_avatar, orgLogo, args);
                            showToastRes(R.string.nfc_shortcut_created);
                            break;
                        default:
                            break;
                    }
                    return false;
                }
            });
            menu.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared after the rebuild, so later resumes do not rebuild again.
        if (needRefresh) {
            initData();
            needRefresh = false;
        }
    }
}
