/*
 * Shows an organization's detail page in a web view and keeps track of whether the user follows
 * that organization. initData takes the organization from a link URI or from intent extras. A link
 * follows the organization at once, while extras only query the current state. Follow changes and
 * state queries are chained: a successful change broadcasts, re-queries and toasts. The overflow
 * menu toggles the follow state or creates a home-screen shortcut, and the web listener routes
 * links and switches the title bar's more and close buttons.
 */
package com.zenvator.patient.ui.org;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.request.transition.Transition;

import http.HttpTask;

import com.zenvator.base.BaseActivity;
import com.zenvator.base.LoadUrlActivity;
import com.zenvator.patient.R;
import com.zenvator.patient.ui.login.LauncherActivity;
import com.zenvator.utils.ImageLoader;
import com.zenvator.utils.LogUtils;
import com.zenvator.utils.ShortcutHelper;
import com.zenvator.widget.PopupMenu;
import com.zenvator.widget.RefreshWebView;

import web.OrgUrlHandler;

import patient.service.AttentionChangeRequest;
import patient.service.AttentionQueryRequest;

public class OrgDetailActivity extends BaseActivity {
    private String orgId;
    /**
     * Holds the follow state from the first successful query only; later queries leave it as it
     * is.
     */
    private String initialAttentionState;
    /**
     * "1" means followed; it starts at "0" until a query returns and is replaced by each
     * successful query.
     */
    private String attentionState = "0";
    private String orgName;
    private String orgLogo;
    private ImageView moreButton;
    private TextView closeButton;
    private ProgressBar progressBar;
    private RefreshWebView webView;
    /**
     * Filled by loadLogo and set back to null when the load is cleared; it stays null until the
     * image arrives.
     */
    private Bitmap logoBitmap;

    private void queryAttentionState() {
        AttentionQueryRequest request = new AttentionQueryRequest(this);
        request.setParams("4", orgId);
        request.setCallback(new HttpTask.ResultCallback<String>() {
            @Override
            public void onFail(String sysTime, String message, int errCode) {
                showToast(message);
            }

            @Override
            public void onSuccess(String sysTime, String message, String result) {
                attentionState = result;
                // Only the first result is captured, so a re-query after a change keeps the value
                // seen on opening.
                if (TextUtils.isEmpty(initialAttentionState)) {
                    initialAttentionState = attentionState;
                }
            }
        });
        request.execute(true);
    }

    private void changeAttentionState(final String state) {
        AttentionChangeRequest request = new AttentionChangeRequest(this);
        request.setParams("4", orgId, state);
        request.setCallback(new HttpTask.ResultCallback<Void>() {
            @Override
            public void onFail(String sysTime, String message, int errCode) {
                showToast(message);
            }

            @Override
            public void onSuccess(String sysTime, String message, Void result) {
                Intent intent = new Intent("com.zenvator.patient.push.attention.change");
                sendBroadcast(intent);
                // The state is fetched from the server again rather than set locally, so
                // attentionState only changes after the server confirms it.
                queryAttentionState();
                // The toast follows the requested state: "1" reports a follow, anything else an
                // unfollow.
                int msgId = "1".equals(state) ? R.string.str_follow_org_success : R.string.str_unfollow_org_success;
                showToastRes(msgId);
            }
        });
        request.execute(true);
    }

    public void loadLogo(final String url) {
        // Loads asynchronously with default_org as the placeholder; the shortcut uses whatever
        // bitmap has arrived by the time it is created.
        ImageLoader.loadBitmap(this, url, R.mipmap.default_org, new ImageLoader.ImageLoadCallback() {
            @Override
            public void onResourceReady(Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                logoBitmap = resource;
            }

            @Override
            public void onLoadCleared(@Nullable Drawable errorDrawable) {
                logoBitmap = null;
            }
        });
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        Uri data = intent.getData();
        if (data != null) {
            // Opened from a link: follow the organization right away
            orgId = data.getQueryParameter("orgId");
            orgName = data.getQueryParameter("name");
            orgLogo = data.getQueryParameter("logo");
            // A follow request is sent instead of a query; its success path re-queries, which then
            // sets both attentionState and initialAttentionState.
            changeAttentionState("1");
        } else {
            orgId = intent.getStringExtra("orgId");
            orgName = intent.getStringExtra("name");
            orgLogo = intent.getStringExtra("logo");
            queryAttentionState();
        }
        // The org id goes into the config only when present, so an empty link parameter leaves the
        // stored id unchanged.
        if (!TextUtils.isEmpty(orgId)) {
            getConfig().setOrgId(orgId);
        }
        loadLogo(orgLogo);
        setTitleText(orgName, true);
        String accessToken = getConfig().getString("accessToken");
        String ipPort = getConfig().getString("ip_port");
        String orgDetailUrl = ipPort + "yibao-h5?orgId=" + orgId + "&token=" + accessToken + "&sep=" + getConfig().getSep();
        webView.loadUrl(orgDetailUrl);
    }

    @Override
    protected void initListeners() {
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu menu = new PopupMenu(v.getContext(), v);
                // The first item's label reflects the current state: "Unfollow" when
                // attentionState is "1", otherwise "Follow".
                menu.addItem(0, getString("1".equals(attentionState) ? R.string.str_unfollow : R.string.str_follow));
                menu.addItem(1, getString(R.string.str_create_shortcut));
                menu.setOnPopupItemClickListener(new PopupMenu.ItemClickListener() {
                    @Override
                    public boolean onItemClick(int itemId) {
                        switch (itemId) {
                            case 0:
                                // This toggles the state: "0" becomes "1", and any other value
                                // becomes "0". For example, with attentionState "1" the request
                                // sends "0".
                                String nextState = "0".equals(attentionState) ? "1" : "0";
                                changeAttentionState(nextState);
                                break;
                            case 1:
                                // Any shortcut under orgName is removed first. The new one
                                // launches LauncherActivity with type 1 and the org id, logo and
                                // name in its bundle.
                                ShortcutHelper.removeShortcut(OrgDetailActivity.this, orgName);
                                LogUtils.d("orgDetail", "xyy==================== CREATE_SHORTCUT !!!");
                                Bundle bundle = new Bundle();
                                bundle.putInt("type", 1);
                                bundle.putString("orgId", orgId);
                                bundle.putString("logo", orgLogo);
                                bundle.putString("name", orgName);
                                ShortcutHelper.createShortcut(OrgDetailActivity.this, LauncherActivity.class, orgName, R.mipmap.default_org, logoBitmap, bundle);
                                showToastRes(R.string.str_shortcut_created);
                                break;
                        }
                        return false;
                    }
                });
                menu.show();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView.setOnRefreshWebListener(new RefreshWebView.WebViewListener() {
            @Override
            public boolean onUrlLoading(String url) {
                LogUtils.d("orgDetail", "==xy===onUrlLoading==url=" + url);
                // OrgUrlHandler sees the URL first; when it handles the URL, true is returned so
                // the web view does not load it.
                boolean isYibaoUrl = OrgUrlHandler.handleUrl(webView, orgId, orgName, orgLogo, url);
                if (!isYibaoUrl) {
                    // Unhandled http and https links return false and load in this web view; other
                    // schemes open the update tip page instead.
                    if (url.startsWith("http")) {
                        return false;
                    } else {
                        Intent intent = new Intent(OrgDetailActivity.this, LoadUrlActivity.class);
                        intent.putExtra("title", getString(R.string.str_update_tips));
                        intent.putExtra("url", getConfig().getString("ip_port") + "yibao-h5/updatetip");
                        startActivity(intent);
                        return true;
                    }
                }
                return true;
            }

            @Override
            public void onReceivedTitle(String title) {
                // The title bar follows the title of whichever page the web view is showing.
                setTitleText(title, true);
            }

            @Override
            public void onBackStateChanged(boolean isGoBack, boolean isRootPage) {
                // Going back hides the more button and shows the close button. Nothing here hides
                // the close button again once it has been shown.
                moreButton.setVisibility(isGoBack ? View.GONE : View.VISIBLE);
                if (isGoBack) {
                    closeButton.setVisibility(View.VISIBLE);
                }
                updateTitleBar();
            }

            @Override
            public void onProgressChanged(int progress) {
                if (progress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (progressBar.getVisibility() == View.GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(progress);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back steps through the web history first and leaves the activity only when there is no
        // page left to go back to.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.release();
    }

    @Override
    protected void initViews() {
        moreButton = findViewById(R.id.moreButton);
        // The shared title bar's more button is made visible with the overflow icon, and the close
        // button gets its label; the close button's visibility is only changed by
        // onBackStateChanged.
        moreButton.setVisibility(View.VISIBLE);
        moreButton.setImageResource(R.mipmap.icon_more);
        closeButton = findViewById(R.id.closeButton);
        closeButton.setText(R.string.str_my_doctor_close);
        progressBar = findViewById(R.id.progressBar);
        webView = findViewById(R.id.org_com_web);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_org_detail;
    }
}
