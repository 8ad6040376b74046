/*
 * Shows an organization's consult home page in a web view and routes the links tapped in it.
 * initData reads the OrgHomeInfo passed under "home", saves its id to the config, builds the start
 * URL from the stored server address, access token and sep value, and loads it with a bundled
 * error page as fallback. The listener set in initListeners reads orgInfo and currentUrl, so it
 * relies on initData having run before any link is tapped.
 */
package com.zenvator.patient.ui.org;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ProgressBar;

import bean.OrgHomeInfo;

import com.zenvator.base.BaseFragment;
import com.zenvator.base.LoadUrlActivity;
import com.zenvator.patient.R;
import com.zenvator.patient.ui.consult.ConsultFragment;
import com.zenvator.utils.LogUtils;
import com.zenvator.widget.RefreshWebView;

import web.OrgUrlHandler;

import patient.service.ConsultHomeRequest;

public class OrgConsultFragment extends BaseFragment {
    private ProgressBar progressBar;
    private RefreshWebView webView;
    private OrgHomeInfo orgInfo;
    private String currentUrl;

    @Override
    protected void initViews() {
        progressBar = findView(R.id.progressBar);
        webView = findView(R.id.org_com_web);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_org_consult;
    }

    @Override
    protected void initListeners() {
        webView.setOnRefreshWebListener(new RefreshWebView.WebViewListener() {
            @Override
            public boolean onUrlLoading(String url) {
                LogUtils.d("OrgConsultFragment","==xy===onUrlLoading==url="+url);
                // The start URL itself returns false so the web view loads the home page in place;
                // every other URL is consumed by returning true at the end.
                if (url.equals(currentUrl)) {
                    return false;
                }

                // OrgUrlHandler gets the first chance at the URL; the scheme checks below run only
                // when it reports false.
                if (!OrgUrlHandler.handleUrl(webView, orgInfo.getHomeId(), orgInfo.getHomeName(), orgInfo.getOrgLogo(), url)) {
                    Uri uri = Uri.parse(url);
                    // For the backyibao scheme, the consult state is reset to "0", a
                    // ConsultHomeRequest with "0" is sent, and the parent is told to reload. This
                    // requires the fragment to sit inside a ConsultFragment.
                    if ("backyibao".equals(uri.getScheme())) {
                        getConfig().saveConsultState("0", getString(R.string.str_consult_tip), "");
                        ConsultHomeRequest request = new ConsultHomeRequest(getContext());
                        request.setParams("0");
                        request.execute(false);
                        ((ConsultFragment) getParentFragment()).initData();
                    } else if (url.startsWith("http")) {
                        Intent intent = new Intent(getContext(), OrgSecondWebActivity.class);
                        intent.putExtra("orgId", orgInfo.getHomeId());
                        intent.putExtra("orgName", orgInfo.getHomeName());
                        intent.putExtra("orgAvatar", orgInfo.getOrgLogo());
                        intent.putExtra("title", uri.getQueryParameter("title"));
                        intent.putExtra("webUrl", url);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getContext(), LoadUrlActivity.class);
                        intent.putExtra("title", getString(R.string.str_update_tips));
                        intent.putExtra("url", getConfig().getString("ip_port") + "yibao-h5/updatetip");
                        startActivity(intent);
                    }
                }
                return true;
            }

            @Override
            public void onBackStateChanged(boolean isGoBack, boolean isRootPage) {
            }

            @Override
            public void onReceivedTitle(String title) {

            }

            @Override
            public void onProgressChanged(int progress) {
                // At 100 the bar hides. Below that it is shown again if hidden, so each new page
                // load brings it back.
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
    protected void initData() {
        orgInfo = (OrgHomeInfo) getArguments().getSerializable("home");
        // The org id is saved to the config before the URL that uses it is built.
        getConfig().setOrgId(orgInfo.getHomeId());
        String accessToken = getConfig().getString("accessToken");
        String ipPort = getConfig().getString("ip_port");
        currentUrl = ipPort + "yibao-h5/?orgId=" + orgInfo.getHomeId() + "&token=" + accessToken + "&isIndex=1&sep=" + getConfig().getSep();
        webView.loadUrlWithErrorPage(currentUrl, "file:///android_asset/err_404_home.html");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        webView.release();
    }
}
