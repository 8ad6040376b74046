/*
 * Builds each screen's window and content, then drives the subclass hooks. onCreate hides the
 * title feature unless keepsActionBar is true, colours the status bar and wraps the page layout
 * under a shared title bar. It then runs eight hooks: four for views, initData, then three for
 * listeners, so a subclass may use any of the aliases. The class also holds screen-wide state: the
 * title text and back flag, the lazily created loading dialog, and the number waiting for the call
 * permission. The many same-behaviour methods for toasts, titles and settings each forward to one
 * implementation.
 */
package com.zenvator.base;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.zenvator.net.load.DbManager;
import com.zenvator.patient.R;

import config.AppConfig;
import http.HttpTask;

/**
 * Skeleton of every screen: a title bar (back button, title and the extra title-bar views that
 * screens show themselves) above the layout of {@link #getLayoutId()}, then the hooks in the order
 * views, data, listeners. Subclasses implement one views hook and one listeners hook; all are
 * called.
 */
public abstract class BaseActivity extends FragmentActivity {

    /** Title-bar views a screen may look up; a page layout that has its own view of an id wins. */
    private static final int[] TITLE_BAR_IDS = {
            R.id.btn_right, R.id.btn_left, R.id.tv_title_bar_extra2, R.id.actionText,
            R.id.title_bar_right_text, R.id.toolbar_right_view, R.id.tv_right, R.id.tv_right1,
            R.id.tv_nav_right, R.id.title_iv_right, R.id.iv_more, R.id.moreButton, R.id.tl_title,
            R.id.titlebar_imageview_right, R.id.tv_title_text, R.id.ll_more
    };

    private TextView titleView;
    private ImageView backView;
    /**
     * The title text and back flag are stored apart from the views so that updateTitleBar can
     * reapply them at any time.
     */
    private CharSequence titleText;
    private boolean showBack;
    /**
     * Created on the first showLoading call and reused after that; onDestroy dismisses it.
     */
    private Dialog loadingDialog;
    /** The number that {@link #callPhone} asked the call permission for. */
    private String phoneToCall;

    protected abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, which is why it comes first in
        // onCreate.
        if (!keepsActionBar()) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        // getStatusBarColor returns a colour resource id, which is resolved here against the
        // current theme.
        getWindow().setStatusBarColor(getResources().getColor(getStatusBarColor(), getTheme()));
        int layoutId = getLayoutId();
        // A layout id of 0 skips the content view entirely; titleView then stays null, and the
        // title setters do nothing.
        if (layoutId != 0) {
            setContentView(buildContentView(layoutId));
        }
        // The order matters. All views hooks run after setContentView so that findViewById works,
        // then initData runs, then the listener hooks. A subclass that overrides several aliases
        // gets each one called once, in this order.
        initViews();
        initView();
        bindViews();
        initData();
        initListeners();
        setListeners();
        initListener();
        bindListeners();
    }

    /** The title bar over the inflated page layout. */
    private View buildContentView(int layoutId) {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LayoutInflater inflater = getLayoutInflater();
        View titleBar = inflater.inflate(R.layout.layout_title_bar, root, false);
        View content = inflater.inflate(layoutId, root, false);
        // The title bar is added to the root first, so a depth-first findViewById would otherwise
        // find the bar's copy of a shared id. Stripping the bar's id makes the page's own view
        // win. Example: a page with its own btn_right leaves the bar's btn_right as NO_ID. Every
        // listed id must exist in layout_title_bar, or the lookup on the next line returns null
        // and throws.
        for (int id : TITLE_BAR_IDS) {
            if (content.findViewById(id) != null) {
                titleBar.findViewById(id).setId(View.NO_ID);
            }
        }
        titleView = titleBar.findViewById(R.id.base_title);
        backView = titleBar.findViewById(R.id.base_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        root.addView(titleBar);
        // Height 0 with weight 1 makes the page fill whatever height the title bar leaves.
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return root;
    }

    // ---- Hooks: all empty here, each subclass overrides the ones it uses ----

    protected void initViews() {
    }

    protected void initView() {
    }

    protected void bindViews() {
    }

    protected void initData() {
    }

    protected void initListeners() {
    }

    protected void setListeners() {
    }

    protected void initListener() {
    }

    protected void bindListeners() {
    }

    /** True keeps the theme's action bar; by default it is hidden. */
    public boolean keepsActionBar() {
        return false;
    }

    /** Colour resource of the status bar. */
    protected int getStatusBarColor() {
        return R.color.base_status_bar;
    }

    @Override
    protected void onDestroy() {
        // Dismisses a loading dialog that is still showing before the window goes away.
        hideLoading();
        super.onDestroy();
    }

    // ---- Phone calls ----

    /**
     * Calls the number at once (ACTION_CALL, not the dialer), which needs the CALL_PHONE
     * permission: without it the permission is asked for (request code 0), and the number is
     * called once it is granted. A denial calls nothing.
     */
    public void callPhone(String number) {
        // Stored before the check so that onRequestPermissionsResult can dial the number once the
        // permission is granted; a later callPhone overwrites it.
        phoneToCall = number;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number)));
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 0, the code callPhone uses, leads to a call, and only when the first
        // result is a grant; an empty result array, as from a cancelled request, dials nothing.
        if (requestCode == 0 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneToCall)));
        }
    }

    // ---- Toasts and messages ----

    public void showToast(CharSequence text) {
        // Every toast and message alias below ends here, as a short toast.
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void showToast(int resId) {
        showToast(getString(resId));
    }

    public void showToastRes(int resId) {
        showToast(resId);
    }

    public void showToastText(String text) {
        showToast(text);
    }

    public void showMessage(String text) {
        showToast(text);
    }

    public void showMessage(int resId) {
        showToast(resId);
    }

    public void showError(String text) {
        showToast(text);
    }

    public void showTip(String text) {
        showToast(text);
    }

    /** Shows a modal loading dialog until {@link #hideLoading()}. */
    public void showLoading() {
        // The dialog is built once and reused, so repeated calls show the same dialog instead of
        // stacking new ones; because it is not cancelable, back and outside touches do not close
        // it.
        if (loadingDialog == null) {
            loadingDialog = HttpTask.createLoadingDialog(this);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();
    }

    public void hideLoading() {
        // Does nothing when no dialog was created or when it is already hidden, so onDestroy can
        // call it unconditionally.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    // ---- Title bar: the title, and a back arrow that finishes the screen when showBack ----

    public void setTitle(CharSequence title, boolean showBack) {
        // All the title setter aliases below lead into this method.
        titleText = title;
        this.showBack = showBack;
        updateTitleBar();
    }

    public void setTitle(int titleRes, boolean showBack) {
        setTitle(getString(titleRes), showBack);
    }

    public void setTitleBar(CharSequence title, boolean showBack) {
        setTitle(title, showBack);
    }

    public void setTitleBar(int titleRes, boolean showBack) {
        setTitle(titleRes, showBack);
    }

    public void initTitleBar(CharSequence title, boolean showBack) {
        setTitle(title, showBack);
    }

    public void initTitleBar(int titleRes, boolean showBack) {
        setTitle(titleRes, showBack);
    }

    public void initTitle(CharSequence title, boolean showBack) {
        setTitle(title, showBack);
    }

    public void initTitle(int titleRes, boolean showBack) {
        setTitle(titleRes, showBack);
    }

    public void setTitleText(CharSequence title, boolean showBack) {
        setTitle(title, showBack);
    }

    public void setTitleText(int titleRes, boolean showBack) {
        setTitle(titleRes, showBack);
    }

    public void setTitleRes(int titleRes, boolean showBack) {
        setTitle(titleRes, showBack);
    }

    public void setToolbarTitle(CharSequence title, boolean showBack) {
        setTitle(title, showBack);
    }

    public void setRecordName(CharSequence title, boolean showBack) {
        setTitle(title, showBack);
    }

    /** Shows the current title and back state again (screens without a layout have no bar). */
    public void updateTitleBar() {
        // titleView is null only when getLayoutId returned 0, because buildContentView is what
        // sets it.
        if (titleView == null) {
            return;
        }
        titleView.setText(titleText);
        backView.setVisibility(showBack ? View.VISIBLE : View.GONE);
    }

    /** Replaces the back arrow's picture: the drawable, or iconRes when it is null. */
    public void setLeftIcon(Drawable icon, int iconRes) {
        // Like updateTitleBar, this does nothing on screens built without a layout.
        if (backView == null) {
            return;
        }
        if (icon != null) {
            backView.setImageDrawable(icon);
        } else {
            backView.setImageResource(iconRes);
        }
    }

    /** The queue of files waiting for upload. */
    public DbManager getDbManager() {
        return DbManager.getInstance(this);
    }

    // ---- The app's settings, under every name the screens use ----

    public AppConfig getConfig() {
        // Every settings alias below returns this same AppConfig.getInstance() object.
        return AppConfig.getInstance();
    }

    public AppConfig getAppConfig() {
        return getConfig();
    }

    public AppConfig getPreferences() {
        return getConfig();
    }

    public AppConfig getPrefs() {
        return getConfig();
    }

    public AppConfig getUserStore() {
        return getConfig();
    }

    public AppConfig getUserInfo() {
        return getConfig();
    }

    public AppConfig getAppData() {
        return getConfig();
    }

    public AppConfig getAvatarStore() {
        return getConfig();
    }

    public AppConfig getUrlHelper() {
        return getConfig();
    }

    public AppConfig getAppManager() {
        return getConfig();
    }
}
