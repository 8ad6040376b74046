/*
 * Shows a web page in a RefreshWebView. initData passes the intent's title and url to loadContent,
 * which records the title, puts it on the title bar and loads the page. The listener set in
 * initListeners sends each link to handleUrl, fills an empty title with the page's own and drives
 * the progress bar. Back walks the web view's history before leaving the screen, and onDestroy
 * releases the web view.
 */
package com.zenvator.base;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import com.zenvator.patient.R;
import com.zenvator.widget.RefreshWebView;

/**
 * A web page screen. Extras: "title" (String; when empty the page's own title is shown) and
 * "url" (String). Subclasses may consume links in {@link #handleUrl} and pick what is loaded in
 * {@link #loadContent}. Back steps through the page history first.
 */
public class LoadUrlActivity extends BaseActivity {

    private RefreshWebView webView;
    private ProgressBar progressBar;
    /**
     * The title last given to loadContent; while it is empty, onReceivedTitle puts each page title
     * it receives on the bar instead.
     */
    private String title;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_load_url;
    }

    @Override
    protected void initViews() {
        webView = findViewById(R.id.load_url_web);
        progressBar = findViewById(R.id.load_url_progress);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // The third argument is empty, so loadContent falls back to the url extra; a non-empty
        // newUrl would take its place.
        loadContent(intent.getStringExtra("title"), intent.getStringExtra("url"), "");
    }

    @Override
    protected void initListeners() {
        webView.setOnRefreshWebListener(new RefreshWebView.WebViewListener() {
            @Override
            public boolean onUrlLoading(String url) {
                return handleUrl(url);
            }

            @Override
            public void onReceivedTitle(String pageTitle) {
                if (TextUtils.isEmpty(title)) {
                    setTitle(pageTitle, true);
                }
            }

            @Override
            public void onProgressChanged(int progress) {
                progressBar.setProgress(progress);
                // The bar hides only at exactly 100 and shows again for any lower value, so a new
                // load brings it back: 40 shows the bar, 100 hides it.
                progressBar.setVisibility(progress == 100 ? View.GONE : View.VISIBLE);
            }
        });
    }

    /** A link tapped in the page: true = consumed here, the page doesn't follow it. */
    protected boolean handleUrl(String url) {
        return false;
    }

    /** Shows the title and loads the page: newUrl when it is not empty, else url. */
    protected void loadContent(String title, String url, String newUrl) {
        this.title = title;
        setTitle(title, true);
        webView.loadUrl(TextUtils.isEmpty(newUrl) ? url : newUrl);
    }

    @Override
    public void onBackPressed() {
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
}
