/*
 * Hosts a WebView that loads the payment page URL passed in by the caller and reports the outcome
 * through the activity result. initData installs the WebViewClient before wiping cookies and
 * loading, so the client sees the very first navigation. A success marker in a loaded resource
 * sets RESULT_OK with pay_result true, a close marker ends the screen, and other navigations go to
 * CMBKeyboardFunc.
 */
package com.zenvator.patient.ui.center.recharge;

import android.app.Activity;
import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cmb.pb.util.CMBKeyboardFunc;

import com.zenvator.base.BaseActivity;
import com.zenvator.patient.R;
import com.zenvator.utils.LogUtils;

public class CMBPayActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void initView() {
        initTitleBar(R.string.payment, true);

        webView = findViewById(R.id.webview);
    }

    @Override
    protected void initListener() {
    }

    /**
     * 清除cookie，请求数据
     */
    private void clearCookiesAndLoad() {
        try {
            // createInstance has to run before CookieSyncManager.getInstance, which throws
            // IllegalStateException otherwise; a cookie failure is only logged, so the page still
            // loads.
            CookieSyncManager.createInstance(getApplicationContext());
            CookieManager.getInstance().removeAllCookie();
            CookieSyncManager.getInstance().sync();
        } catch (Exception e) {
            LogUtils.e(e);
        }
        String url = getIntent().getStringExtra("url");
        webView.loadUrl(url);
    }

    public void setupWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSaveFormData(false);
        webSettings.setSavePassword(false);
        webSettings.setSupportZoom(false);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);

                // The result is only recorded here, without finishing; if no resource matches, the
                // screen ends with the default canceled result, which RechargeActivity treats as a
                // cancel.
                if (url.contains("MB_EUserP_PayOK")) {
                    Intent intent = new Intent();
                    intent.putExtra("pay_result", true);
                    setResult(Activity.RESULT_OK, intent);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A close URL ends the page unless it also contains PrePayEUserP. Other URLs go to
                // CMBKeyboardFunc; when it returns false, the default WebViewClient answer lets
                // the WebView load the URL itself.
                if (url.contains("closeNetPayPage") && !url.contains("PrePayEUserP")) {
                    finish();
                    return true;
                }

                CMBKeyboardFunc handle = new CMBKeyboardFunc(CMBPayActivity.this);
                return handle.HandleUrlCall(view, url) || super.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    @Override
    protected void initData() {
        setupWebView();
        clearCookiesAndLoad();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cmb_pay;
    }
}
