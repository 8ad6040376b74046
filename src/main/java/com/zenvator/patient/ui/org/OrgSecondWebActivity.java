/*
 * Hosts a RefreshWebView for an organisation page whose URL, title, org id, name and avatar arrive
 * as intent extras. Link taps go first through OrgUrlHandler with the org fields, and unhandled
 * non-http links open the yibao-h5/updatetip page instead. Web history drives the back key, and
 * the page's title and load progress update the title bar and the progress bar.
 */
package com.zenvator.patient.ui.org;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvator.base.BaseActivity;
import com.zenvator.base.LoadUrlActivity;
import com.zenvator.patient.R;
import com.zenvator.utils.LogUtils;
import com.zenvator.widget.RefreshWebView;

import web.OrgUrlHandler;

public class OrgSecondWebActivity extends BaseActivity {

    private RefreshWebView webView;
    private ProgressBar progressBar;
    private TextView backButton;
    private String orgId;
    private String orgName;
    private String orgAvatar;

    @Override
    protected void initData() {
        Intent intent = getIntent();
        orgId = intent.getStringExtra("orgId");
        orgName = intent.getStringExtra("orgName");
        orgAvatar = intent.getStringExtra("orgAvatar");
        String title = intent.getStringExtra("title");
        // The title extra is used when present; otherwise orgName is used, and either is later
        // replaced by the page's own title through onTitleReceived.
        setTitle(TextUtils.isEmpty(title) ? orgName : title, true);
        String webUrl = intent.getStringExtra("webUrl");
        webView.loadUrl(webUrl);
    }

    @Override
    protected void initListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView.setOnRefreshWebListener(new RefreshWebView.WebViewListener() {

            @Override
            public boolean shouldOverrideUrl(String url) {
                LogUtils.d("OrgSecondWebActivity", "==zw===onUrlLoading==url=" + url);
                // Logs every intercepted URL, then lets OrgUrlHandler try it with this
                // organisation's fields.
                boolean result = OrgUrlHandler.handleUrl(webView, orgId, orgName, orgAvatar, url);
                // 未处理的非 http 链接，打开升级提示页
                if (!result && !url.startsWith("http")) {
                    Intent intent = new Intent(OrgSecondWebActivity.this, LoadUrlActivity.class);
                    intent.putExtra("title", getString(R.string.up_patient_tips));
                    String webUrl = getConfig().getStringValue("ip_port") + "yibao-h5/updatetip";
                    intent.putExtra("url", webUrl);
                    startActivity(intent);
                    return true;
                }
                return result;
            }

            @Override
            public void onTitleReceived(String title) {
                setTitle(title, true);
            }

            @Override
            public void onLoadFinished(boolean result, boolean firstLoad) {
                // The back button appears only after a successful load; hideLoading runs either
                // way.
                if (result) {
                    backButton.setVisibility(View.VISIBLE);
                }
                hideLoading();
            }

            @Override
            public void onProgressChanged(int newProgress) {
                // At 100 the bar is hidden; any lower value shows it again if hidden and sets the
                // progress.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (progressBar.getVisibility() == View.GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back steps through web history first and leaves the activity only when there is no
        // history left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.destroyWebView();
    }

    @Override
    protected void initViews() {
        webView = findViewById(R.id.webView);
        progressBar = findViewById(R.id.progressBar);
        backButton = findViewById(R.id.backButton);
        backButton.setText(R.string.back_text);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pat_activity_org_second_web;
    }
}
