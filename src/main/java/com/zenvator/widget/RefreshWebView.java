/*
 * Installs its own WebViewClient and WebChromeClient in every constructor. Both forward page
 * events to the single listener field and check it for null each time. loadFailed is cleared when
 * a page starts, set by a load error, and reported by onPageFinished; firstLoad stays true only
 * until the first finished page. release clears the listener first, so no callback reaches the
 * screen while the view is torn down.
 */
package com.zenvator.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The app's web view: JavaScript on, and a {@link WebViewListener} that hears about link taps,
 * titles, progress, finished loads and the back-history state. A page loaded with
 * {@link #loadUrlWithErrorPage} is replaced by the error page when it fails to load.
 */
public class RefreshWebView extends WebView {

    /** Callbacks of the page; every method has a default, and some stand under two names. */
    public interface WebViewListener {

        /** A link was tapped: true = handled here, the web view doesn't load it. */
        default boolean onUrlLoading(String url) {
            // Chains to shouldOverrideUrl, so a listener may override either name. With neither
            // overridden, the web view loads the link itself.
            return shouldOverrideUrl(url);
        }

        default boolean shouldOverrideUrl(String url) {
            return false;
        }

        /**
         * Same chaining as above: override onTitleReceived if this method is not overridden.
         */
        default void onReceivedTitle(String title) {
            onTitleReceived(title);
        }

        default void onTitleReceived(String title) {
        }

        default void onProgressChanged(int progress) {
        }

        /** After each page: isGoBack = there is a page to go back to; isRootPage = there isn't. */
        default void onBackStateChanged(boolean isGoBack, boolean isRootPage) {
        }

        /** After each page: result = loaded without error; firstLoad = the first page of this view. */
        default void onLoadFinished(boolean result, boolean firstLoad) {
        }
    }

    private WebViewListener listener;
    private String errorPage;
    /**
     * Set by a main-frame or legacy load error, cleared in onPageStarted, and read in
     * onPageFinished.
     */
    private boolean loadFailed;
    /**
     * Cleared after the first onPageFinished, whether or not that page loaded.
     */
    private boolean firstLoad = true;

    public RefreshWebView(Context context) {
        super(context);
        init();
    }

    public RefreshWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RefreshWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setWebViewClient(new PageClient());
        setWebChromeClient(new ChromeClient());
    }

    public void setOnRefreshWebListener(WebViewListener listener) {
        this.listener = listener;
    }

    /** Loads url; if the page fails, errorPage (e.g. a file:///android_asset/ page) is shown. */
    public void loadUrlWithErrorPage(String url, String errorPage) {
        this.errorPage = errorPage;
        loadUrl(url);
    }

    /** Stops the page and frees the web view; call from the screen's onDestroy. */
    public void release() {
        listener = null;
        stopLoading();
        // The view is removed from its parent before destroy(). After destroy the WebView must not
        // be used again.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        removeAllViews();
        destroy();
    }

    public void destroyWebView() {
        release();
    }

    private void showErrorPage(String failingUrl) {
        loadFailed = true;
        // If the failing URL is the error page itself, it is not loaded again, which prevents an
        // endless reload. With no error page set, only loadFailed changes.
        if (errorPage != null && !errorPage.equals(failingUrl)) {
            loadUrl(errorPage);
        }
    }

    private class PageClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Returning false lets the web view load the link, so without a listener every link
            // loads.
            return listener != null && listener.onUrlLoading(request.getUrl().toString());
        }

        @Override
        @SuppressWarnings("deprecation")
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return listener != null && listener.onUrlLoading(url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Every new page counts as a success until an error arrives.
            loadFailed = false;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Only main-frame failures count, so a failed image or script on a page that loaded
            // does not bring up the error page.
            if (request.isForMainFrame()) {
                showErrorPage(request.getUrl().toString());
            }
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // This older callback carries no frame information, so every error it reports is
            // treated as a page failure.
            showErrorPage(failingUrl);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (listener != null) {
                // isGoBack and isRootPage are always opposites, both taken from canGoBack() at
                // this moment.
                listener.onLoadFinished(!loadFailed, firstLoad);
                listener.onBackStateChanged(canGoBack(), !canGoBack());
            }
            firstLoad = false;
        }
    }

    private class ChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (listener != null) {
                listener.onProgressChanged(newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            if (listener != null) {
                listener.onReceivedTitle(title);
            }
        }
    }
}
